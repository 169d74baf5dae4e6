/*
 * Draws strings in OpenGL ES 2.0 from a bitmap font. load renders the printable ASCII characters
 * of a font asset into one texture as a grid of equal cells, then links a shader that tints the
 * texture's alpha with a uniform colour. A batch starts with begin, which sets the colour and
 * matrix. draw appends two triangles per character to a vertex array and sends the array to GL
 * whenever it holds CHARS_PER_BATCH characters, and end sends whatever remains. load must run with
 * the GL context current before any batch, and begin must come before draw.
 */
package halloween.smash.the.pumpkin.text;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import halloween.smash.the.pumpkin.MyGLRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws text with a font rendered once into a texture: each character is a textured quad, batched
 * between begin and end and drawn in one colour by its own small shader.
 */
public class GLText {

    /**
     * Printable ASCII runs from space (32) to tilde (126), which is 95 characters, so CHAR_CNT is
     * 96 and the unknown cell has index 95.
     */
    static final char CHAR_START = 32;
    static final char CHAR_END = 126;
    // The printable ASCII characters, then one cell for every other character, drawn as '?'.
    static final int CHAR_CNT = CHAR_END - CHAR_START + 2;
    static final int CHAR_UNKNOWN = CHAR_CNT - 1;
    /**
     * The most characters held before a flush; vertices is sized for exactly this many.
     */
    static final int CHARS_PER_BATCH = 32;
    // Per vertex x, y, u, v; two triangles per character.
    static final int FLOATS_PER_CHAR = 6 * 4;

    private final AssetManager assets;
    private int program;
    private int textureId;
    /**
     * Pixel size of every grid cell and every quad: the widest character plus padding on both
     * sides.
     */
    int cellWidth;
    int cellHeight;
    /**
     * Horizontal advance in pixels for each cell index, as measured by the paint.
     */
    final float[] charWidths = new float[CHAR_CNT];
    private final TextureRegion[] charRgn = new TextureRegion[CHAR_CNT];

    private final float[] color = new float[4];
    /**
     * Holds the caller's own array, so any change the caller makes to it before the flush shows up
     * in the drawn batch.
     */
    private float[] mvpMatrix;
    private final float[] vertices = new float[CHARS_PER_BATCH * FLOATS_PER_CHAR];
    private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Number of characters in vertices that have not yet been sent to GL.
     */
    private int numChars;

    public GLText(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Renders the font at the given size into a texture, each character in a cell padded by padX
     * and padY, and keeps each character's width and region. Needs the GL context.
     */
    public boolean load(String fontAsset, int size, int padX, int padY) {
        Typeface typeface = Typeface.createFromAsset(assets, fontAsset);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setColor(Color.WHITE);
        paint.setTypeface(typeface);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The descent rounded up to whole pixels; each glyph's baseline sits this far above its
        // cell's bottom padding.
        float fontDescent = (float) Math.ceil(Math.abs(fm.descent));

        char[] s = new char[1];
        float maxWidth = 0;
        for (int c = 0; c < CHAR_CNT; c++) {
            // The last cell is drawn as '?', and draw maps every unknown character to it.
            s[0] = c == CHAR_UNKNOWN ? '?' : (char) (CHAR_START + c);
            charWidths[c] = paint.measureText(s, 0, 1);
            maxWidth = Math.max(maxWidth, charWidths[c]);
        }
        // A widest glyph of 11.3 px with padX 2 gives 12 + 4 = 16.
        cellWidth = (int) Math.ceil(maxWidth) + 2 * padX;
        // top is negative above the baseline and bottom is positive below it, so their absolute
        // values add up to the full line height.
        cellHeight = (int) Math.ceil(Math.abs(fm.top) + Math.abs(fm.bottom)) + 2 * padY;

        // Doubles a square texture, starting at 64, until the grid holds all 96 cells. For 16 by
        // 20 px cells, 64 gives 4 x 3 = 12 cells, 128 gives 8 x 6 = 48, and 256 gives 16 x 12 =
        // 192, so 256 is chosen.
        int textureSize = 64;
        while ((textureSize / cellWidth) * (textureSize / cellHeight) < CHAR_CNT) {
            textureSize *= 2;
        }
        int columns = textureSize / cellWidth;
        Bitmap bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ARGB_8888);
        // The background is fully transparent, so only glyph pixels carry the alpha that the
        // shader uses.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        for (int c = 0; c < CHAR_CNT; c++) {
            s[0] = c == CHAR_UNKNOWN ? '?' : (char) (CHAR_START + c);
            // Cell c sits at column c % columns and row c / columns. With 16 columns and 16 px
            // cells, 'A' (c = 33) lands in column 1 of row 2, at left 16.
            int left = (c % columns) * cellWidth;
            int top = (c / columns) * cellHeight;
            // The text is drawn at its baseline: the cell bottom minus padY minus the descent.
            canvas.drawText(s, 0, 1, left + padX, top + cellHeight - padY - fontDescent, paint);
            // Each region records the cell's pixel rectangle within the texture, as used by
            // addChar.
            charRgn[c] = new TextureRegion(textureSize, textureSize, left, top, cellWidth, cellHeight);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
                "uniform mat4 u_MVPMatrix;" + "attribute vec4 a_Position;" + "attribute vec2 a_TexCoord;" +
                        "varying vec2 v_TexCoord;" + "void main() {" + "  v_TexCoord = a_TexCoord;" +
                        "  gl_Position = u_MVPMatrix * a_Position;" + "}"));
        // The colour comes from u_Color; the glyph shape comes only through the texture's alpha,
        // so blending must be on for the edges to show.
        GLES20.glAttachShader(program, MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float;" + "uniform sampler2D u_Texture;" + "uniform vec4 u_Color;" +
                        "varying vec2 v_TexCoord;" + "void main() {" +
                        "  gl_FragColor = vec4(u_Color.rgb, u_Color.a * texture2D(u_Texture, v_TexCoord).a);" + "}"));
        GLES20.glLinkProgram(program);
        // Returns true on every path through the method.
        return true;
    }

    /**
     * Starts a batch in the given colour, such as "#FF0000", with vpMatrix taking font pixels to
     * the screen.
     */
    public void begin(String hexColour, float alpha, float[] vpMatrix) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The alpha
        // argument replaces any alpha in the string.
        int c = Color.parseColor(hexColour);
        // Channels go from 0-255 to 0-1; 0xFF gives 1.0.
        color[0] = Color.red(c) / 255f;
        color[1] = Color.green(c) / 255f;
        color[2] = Color.blue(c) / 255f;
        color[3] = alpha;
        mvpMatrix = vpMatrix;
        // Any characters added since the last flush are dropped here without being drawn.
        numChars = 0;
    }

    /**
     * Adds the text with its first character cell's bottom-left corner at x, y; each following
     * character starts its own width further along +x.
     */
    public void draw(String text, float x, float y) {
        float letterX = x;
        for (int i = 0; i < text.length(); i++) {
            // The cell index comes from the char code: 'A' (65) gives 33. Codes below space or at
            // 127 and above map to the '?' cell.
            int c = text.charAt(i) - CHAR_START;
            if (c < 0 || c >= CHAR_UNKNOWN) {
                c = CHAR_UNKNOWN;
            }
            // Flushes a full batch before adding the 33rd character.
            if (numChars == CHARS_PER_BATCH) {
                flush();
            }
            addChar(letterX, y, charRgn[c]);
            // The pen advances by the measured width rather than cellWidth, so neighbouring quads
            // overlap by their padding.
            letterX += charWidths[c];
        }
    }

    public void end() {
        // Without this call, the last partial batch is never drawn.
        flush();
    }

    private void addChar(float x, float y, TextureRegion r) {
        // Each quad is cellWidth by cellHeight in the units of the matrix given to begin.
        float x2 = x + cellWidth;
        float y2 = y + cellHeight;
        // Bitmap rows run downwards, so the cell's top edge (v1) goes to the quad's top (y2).
        float[] quad = {x, y, r.u1, r.v2, x2, y, r.u2, r.v2, x2, y2, r.u2, r.v1,
                x, y, r.u1, r.v2, x2, y2, r.u2, r.v1, x, y2, r.u1, r.v1};
        // Each character takes 24 floats, so character n starts at index n x 24.
        System.arraycopy(quad, 0, vertices, numChars * FLOATS_PER_CHAR, FLOATS_PER_CHAR);
        numChars++;
    }

    private void flush() {
        if (numChars == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The texture is bound to unit 0, and the sampler is set to read from it.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture"), 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "u_Color"), 1, color, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVPMatrix"), 1, false, mvpMatrix, 0);

        vertexBuffer.clear();
        // Copies only the filled part of vertices.
        vertexBuffer.put(vertices, 0, numChars * FLOATS_PER_CHAR);
        int positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        int texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoord");
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        vertexBuffer.position(0);
        // The stride is 16 bytes, or 4 floats per vertex. Positions start at float 0 and texture
        // coordinates at float 2 of the same buffer, so the buffer's position must be set before
        // each pointer call.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        vertexBuffer.position(2);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        // Each character has 6 vertices, since it is drawn as two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, numChars * 6);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        numChars = 0;
    }
}
