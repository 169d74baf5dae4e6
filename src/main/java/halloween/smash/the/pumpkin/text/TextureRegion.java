/*
 * Converts a pixel rectangle into texture coordinates from 0 to 1. For example, a 64x32 region at
 * (128,0) in a 256x256 texture gives u 0.5 to 0.75 and v 0 to 0.125.
 */
package halloween.smash.the.pumpkin.text;

class TextureRegion {
    public float u1;
    public float v1;
    public float u2;
    public float v2;

    public TextureRegion(float texWidth, float texHeight, float x, float y,
                         float width, float height) {
        u1 = x / texWidth;
        v1 = y / texHeight;
        u2 = u1 + width / texWidth;
        v2 = v1 + height / texHeight;
    }
}
