/*
 * Renders one fixed test string in white on a grey background through GLText, as a minimal
 * renderer for a GLSurfaceView.
 */
package halloween.smash.the.pumpkin.text;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one line of text with GLText, in pixel coordinates from the bottom-left corner.
 */
class Texample2Renderer implements GLSurfaceView.Renderer {

    private final Context context;
    private GLText glText;
    private final float[] mVPMatrix = new float[16];

    public Texample2Renderer(Context context) {
        this.context = context;
    }

    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
        glText = new GLText(context.getAssets());
        // The font is rendered at 14 px with 2 px padding. This happens here because load needs
        // the GL context.
        glText.load("blocked.ttf", 14, 2, 2);
    }

    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Maps one unit to one pixel, with the origin at the bottom left, so GLText's pixel-sized
        // quads keep their size.
        Matrix.orthoM(mVPMatrix, 0, 0, width, 0, height, -1, 1);
    }

    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Blending must be on because the text shader shapes glyphs only through alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        glText.begin("#FFFFFF", 1.0f, mVPMatrix);
        glText.draw("Test String :)", 50, 50);
        glText.end();
    }
}
