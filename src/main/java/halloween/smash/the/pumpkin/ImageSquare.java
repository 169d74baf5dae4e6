/*
 * Builds a textured square from one drawable resource and draws it with the shared image shader
 * program. The constructor copies the square's corners, texture coordinates and index list into
 * direct, native-order buffers that GL reads from, then uploads the decoded bitmap into a new
 * texture. draw binds those buffers and that texture to the program's vPosition, a_texCoord,
 * uMVPMatrix and s_texture inputs and renders two triangles. Subclasses differ only in the
 * drawable they pass, and some look it up by a name built from a number.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A square of ±0.2 (Stars.squareCoords) showing one drawable, drawn with ShaderDefs.sp_Image.
 */
public class ImageSquare {

    // Texture corners in the order of squareCoords: top left, bottom left, bottom right, top right.
    static final float uvs[] = {0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f};
    /**
     * The two triangles 0-1-2 and 0-2-3 share the top-left to bottom-right diagonal, so together
     * they cover the quad.
     */
    static final short drawOrder[] = {0, 1, 2, 0, 2, 3};

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer uvBuffer;
    private final ShortBuffer drawListBuffer;
    private final int texture;

    public ImageSquare(Context context, int drawableId) {
        // Each float takes 4 bytes, and glVertexAttribPointer reads from direct, native-order
        // storage.
        ByteBuffer bb = ByteBuffer.allocateDirect(Stars.squareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(Stars.squareCoords);
        // Rewinds so GL reads from the first coordinate rather than from the end, where put left
        // the position.
        vertexBuffer.position(0);

        ByteBuffer bba = ByteBuffer.allocateDirect(uvs.length * 4);
        bba.order(ByteOrder.nativeOrder());
        uvBuffer = bba.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // Each short index takes 2 bytes.
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        int[] texturenames = new int[1];
        GLES20.glGenTextures(1, texturenames, 0);
        texture = texturenames[0];
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawableId);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Uploads the bitmap at mip level 0; GL holds its own copy once this returns, so the
        // bitmap's memory can be released.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        bmp.recycle();
    }

    /**
     * Draws with ShaderDefs.sp_Image as it is when called: Stars links it after the shapes are built.
     */
    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(ShaderDefs.sp_Image);

        int positionHandle = GLES20.glGetAttribLocation(ShaderDefs.sp_Image, "vPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Each vertex has Stars.COORDS_PER_VERTEX floats, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(positionHandle, Stars.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        int texCoordHandle = GLES20.glGetAttribLocation(ShaderDefs.sp_Image, "a_texCoord");
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, uvBuffer);

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(ShaderDefs.sp_Image, "uMVPMatrix"), 1, false, mvpMatrix, 0);

        // The texture goes on unit 0, and s_texture is set to 0 so the shader samples from that
        // unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(ShaderDefs.sp_Image, "s_texture"), 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disabling the arrays keeps later draws with other programs from reading these
        // attributes.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /**
     * Returns the id of the drawable with this name in the app's package, or 0 if there is none;
     * Lives with a count of 3 asks for "lives3".
     */
    static int drawableNamed(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
