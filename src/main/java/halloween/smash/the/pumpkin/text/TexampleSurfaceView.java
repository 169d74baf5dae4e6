/*
 * Surface view that requests an OpenGL ES 2 context before attaching Texample2Renderer, which
 * GLSurfaceView requires.
 */
package halloween.smash.the.pumpkin.text;

import android.content.Context;
import android.opengl.GLSurfaceView;

class TexampleSurfaceView extends GLSurfaceView {
    public TexampleSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new Texample2Renderer(context));
    }
}
