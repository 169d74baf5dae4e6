package halloween.smash.the.pumpkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

/**
 * A geometric figure drawn with GLES20 drawing list functions.
 */
public class Stars {

    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;


    // number of coordinates per vertex in this array
    static final int COORDS_PER_VERTEX = 3;
    static float squareCoords[] = {
            -0.2f, 0.2f, 0.0f,   // top left
            -0.2f, -0.2f, 0.0f,   // bottom left
            0.2f, -0.2f, 0.0f,   // bottom right
            0.2f, 0.2f, 0.0f}; // top right
    /**
     * These arrays are static, so every Stars instance shares them. Each constructor overwrites
     * them, and draw takes indices.length from whichever instance was built last.
     */
    public static short indices[];
    public static float vertices[];
    public static float uvs[];
    public FloatBuffer uvBuffer;

    Random rnd;
    /**
     * Each star takes 12 vertex floats, 6 indices and 8 UV floats, and every array and buffer is
     * sized from this. Indices are read as unsigned shorts, so at most 16384 quads (65536
     * vertices) can be addressed.
     */
    int numberOfStars = 1;

    // Set color with red, green, blue and alpha (opacity) values
    float color[] = {0.2f, 0.6098039f, 0.8980392f, 1.0f};
    float ssu = 1.0f;
    float ssx = 1.0f;
    float ssy = 1.0f;

    private final String vertexShaderCode =
            // This matrix member variable provides a hook to manipulate
            // the coordinates of the objects that use this vertex shader
            "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;" + "void main() {" +

                    // The matrix must be included as a modifier of gl_Position.
                    // Note that the uMVPMatrix factor *must be first* in order
                    // for the matrix multiplication product to be correct.
                    "  gl_Position = uMVPMatrix * vPosition;" + "}";
    // Use to access and set the view transformation
    private int mMVPMatrixHandle;

    private final String fragmentShaderCode =
            "precision mediump float;" + "uniform vec4 vColor;" + "void main() {" +
                    "  gl_FragColor = vColor;" + "}";

    private int mPositionHandle;
    private int mColorHandle;


    /**
     * Sets up the drawing object data for use in an OpenGL ES context.
     */
    public Stars(Context context) {


        // The Context must be an OpenGLES20Activity, or this cast throws ClassCastException. The
        // constructor also makes GL calls, so it has to run on the thread that holds a current
        // GLES 2.0 context.
        float screenAspectRatio = ((OpenGLES20Activity) context).screenAspectRatio;
        getCoordenadasCuadricula(screenAspectRatio);


        setupTriangle(screenAspectRatio);
        // Type 0 selects setupNotes, which fills the UV buffer and uploads the atlas texture.
        setupBackground(context, 0);

        int vertexShader = ShaderDefs.loadShader(GLES20.GL_VERTEX_SHADER,
                "uniform \tmat4 \t\tuMVPMatrix;" + "attribute \tvec4 \t\tvPosition;" + "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" + "}");
        int fragmentShader = ShaderDefs.loadShader(GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float;" + "void main() {" +
                        "  gl_FragColor = vec4(0.5,0,0,1);" + "}");

        // The programs live in static ShaderDefs fields, so building another Stars replaces the
        // programs that every user of those fields sees.
        ShaderDefs.sp_SolidColor = GLES20.glCreateProgram();
        GLES20.glAttachShader(ShaderDefs.sp_SolidColor, vertexShader);
        GLES20.glAttachShader(ShaderDefs.sp_SolidColor, fragmentShader);
        GLES20.glLinkProgram(ShaderDefs.sp_SolidColor);

        // The names vPosition, a_texCoord, uMVPMatrix and s_texture must match the strings draw
        // looks up. A mismatch makes those lookups return -1.
        vertexShader = ShaderDefs.loadShader(GLES20.GL_VERTEX_SHADER,
                "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;" + "attribute vec2 a_texCoord;" +
                        "varying vec2 v_texCoord;" + "void main() {" + "  gl_Position = uMVPMatrix * vPosition;" +
                        "  v_texCoord = a_texCoord;" + "}");
        fragmentShader = ShaderDefs.loadShader(GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float;" + "varying vec2 v_texCoord;" + "uniform sampler2D s_texture;" +
                        "void main() {" + "  gl_FragColor = texture2D( s_texture, v_texCoord );" + "}");

        ShaderDefs.sp_Image = GLES20.glCreateProgram();
        GLES20.glAttachShader(ShaderDefs.sp_Image, vertexShader);
        GLES20.glAttachShader(ShaderDefs.sp_Image, fragmentShader);
        GLES20.glLinkProgram(ShaderDefs.sp_Image);

    }

    /**
     * Fills Constants.coordenadasPumpkins with the x, y origin of each cell in a 4 by 6 grid. The
     * spacing scales with the aspect ratio.
     */
    private void getCoordenadasCuadricula(float screenAspectRatio) {

        // Example at aspect ratio 2.0: widthGlobes = 0.5 × 1.73 = 0.865 and heightGlobes = (0.5 /
        // 6) × 1.1 ≈ 0.0917.
        float widthGlobes = screenAspectRatio / 4f;
        float heightGlobes = (1.0f / screenAspectRatio) / 6f;


        float multiplyingFactor = 1.73f;
        float heightMultiplyingFactor = 1.1f;

        widthGlobes = widthGlobes * multiplyingFactor;
        heightGlobes = heightGlobes * heightMultiplyingFactor;

        int indexx = 0;
        //coordenadas x, y del centro de los globos a pintar

        for (int i = 0; i < 4; i++) {
            // The grid is 4 columns by 6 rows. These bounds match nextInt(4) and nextInt(6) in
            // setupTriangle.
            for (int j = 0; j < 6; j++) {

                // Columns start half a cell left of -aspect/2. At aspect 2.0, i = 0 gives -1.0 -
                // 0.4325 = -1.4325 and i = 3 gives 1.1625.
                float offset_x = i * widthGlobes - screenAspectRatio / 2.0f - widthGlobes / 2.0f;
                // Rows start at -(1/aspect)/2. At aspect 2.0, j = 0 gives -0.25 and j = 5 gives
                // about 0.208.
                float offset_y = j * heightGlobes - (1.0f / screenAspectRatio) / 2.0f;

                // Pre-increment means slot 0 is never written. The 24 cells fill indices 1 to 48,
                // with x at odd and y at even indices, so coordenadasPumpkins needs at least 49
                // entries and readers must start at 1.
                Constants.coordenadasPumpkins[++indexx] = offset_x;
                Constants.coordenadasPumpkins[++indexx] = offset_y;

            }
        }

        // This logs 48, which is the last index written, not the number of cells.
        Log.e("indexx ", indexx + "");


    }

    /**
     * Builds numberOfStars quads, each placed at a random grid cell, and fills vertexBuffer and
     * drawListBuffer. draw relies on this having run.
     */
    public void setupTriangle(float screenAspectRatio) {

        // A new unseeded Random is created on each call, so each construction can place the star
        // in a different cell.
        rnd = new Random();

        // We have to create the vertices of our quads.
        vertices = new float[numberOfStars * 4 * 3];
        for (int i = 0; i < numberOfStars; i++) {

            // These are the same spacing formulas as getCoordenadasCuadricula, so the random cell
            // lands on one of its 24 grid points. Change both places together.
            float widthGlobes = screenAspectRatio / 4f;
            float heightGlobes = (1.0f / screenAspectRatio) / 6f;


            float multiplyingFactor = 1.73f;
            float heightMultiplyingFactor = 1.1f;

            widthGlobes = widthGlobes * multiplyingFactor;
            heightGlobes = heightGlobes * heightMultiplyingFactor;

            //coordenadas x, y del centro de los globos a pintar

            float offset_x = rnd.nextInt(4) * widthGlobes - screenAspectRatio / 2.0f - widthGlobes / 2.0f;
            // nextInt(4) gives 0 to 3 and nextInt(6) gives 0 to 5, the same column and row ranges
            // as the grid loop.
            float offset_y = rnd.nextInt(6) * heightGlobes - (1.0f / screenAspectRatio) / 2.0f;


            Log.e("offsetX " + offset_x, "offset y " + offset_y);

            // This is overwritten on every pass, so with more than one star only the last star's
            // position remains.
            Constants.coordenadasNotaBorrar[0] = offset_x; //TODO: usar mejor nuevas variables de ancho y alto para no borrar la coordenada de tantas veces como globos haya
            Constants.coordenadasNotaBorrar[1] = offset_y;

            // The cell point is the quad's bottom-left corner. The quad is a fixed 0.2 by 0.2
            // whatever the aspect ratio, and its corners are stored top-left, bottom-left,
            // bottom-right, top-right.
            vertices[i * 4 * 3 + 0] = offset_x;
            vertices[i * 4 * 3 + 1] = 0.2f + offset_y;
            vertices[i * 4 * 3 + 2] = 0.0f;

            vertices[i * 4 * 3 + 3] = offset_x;
            vertices[i * 4 * 3 + 4] = offset_y;
            vertices[i * 4 * 3 + 5] = 0.0f;

            vertices[i * 4 * 3 + 6] = 0.2f + offset_x;
            vertices[i * 4 * 3 + 7] = offset_y;
            vertices[i * 4 * 3 + 8] = 0.0f;

            vertices[i * 4 * 3 + 9] = 0.2f + offset_x;
            vertices[i * 4 * 3 + 10] = 0.2f + offset_y;
            vertices[i * 4 * 3 + 11] = 0.0f;
        }
        // The indices for all textured quads.
        indices = new short[numberOfStars * 6];
        // Corners 0,1,2 and 0,2,3 split each quad along its top-left to bottom-right diagonal.
        // Both triangles wind counterclockwise, which matters if face culling is enabled.
        int last = 0;
        for (int i = 0; i < numberOfStars; i++) {
            // We need to set the indices required to draw a rectangle.
            // Triangle 1
            indices[i * 6 + 0] = (short) (last + 0);
            indices[i * 6 + 1] = (short) (last + 1);
            indices[i * 6 + 2] = (short) (last + 2);

            // Triangle 2
            indices[i * 6 + 3] = (short) (last + 0);
            indices[i * 6 + 4] = (short) (last + 2);
            indices[i * 6 + 5] = (short) (last + 3);

            // We need to increase the last index by 4 as we have used four points.
            last = last + 4;
        }


        // The vertex buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        // The buffer is direct and in native order because GL reads its raw memory. The default
        // big-endian order would hand GL byte-swapped floats on little-endian devices.
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        // put leaves the position at the end. Rewinding to 0 makes glVertexAttribPointer start
        // reading at the first vertex.
        vertexBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(indices);
        // The position is rewound for the same reason, so glDrawElements reads from the first
        // index.
        drawListBuffer.position(0);
    }

    /**
     * Produces the same UVs and texture upload as setupNotes.
     */
    public void setupImage(Context context) {
        // Create our UV coordinates.

        // ************************ COORDENADAS A LAS QUE APUNTAN LAS TEXTURAS *****************************
        Random rnd = new Random();

        uvs = new float[numberOfStars * 4 * 2];

        for (int i = 0; i < numberOfStars; i++) {

            //       u2           u1
            //
            //       v1           v2
            //
            //  u1, v1   u2, v1  u2, v2  u1, v2

            int random_u_offset = rnd.nextInt(2);
            // Uses the same mapping as setupNotes: u base 0.25, v base 0.
            int random_v_offset = rnd.nextInt(2);

            // top left
            uvs[i * 4 * 2 + 0] = (random_u_offset + 1) * 0.125f + (2 * 0.125f);      // u1
            uvs[i * 4 * 2 + 1] = random_v_offset * 0.125f + (0 * 0.125f);      // v1

            // bottom left
            uvs[i * 4 * 2 + 2] = (random_u_offset + 1) * 0.125f + (2 * 0.125f);      // u2
            uvs[i * 4 * 2 + 3] = (random_v_offset + 1) * 0.125f + (0 * 0.125f);      // v1

            // bottom right
            uvs[i * 4 * 2 + 4] = random_u_offset * 0.125f + (2 * 0.125f);      // u2
            uvs[i * 4 * 2 + 5] = (random_v_offset + 1) * 0.125f + (0 * 0.125f);    // v2

            // top right
            uvs[i * 4 * 2 + 6] = random_u_offset * 0.125f + (2 * 0.125f);      // u1
            uvs[i * 4 * 2 + 7] = random_v_offset * 0.125f + (0 * 0.125f);     // v2

        }

        ByteBuffer bba = ByteBuffer.allocateDirect(uvs.length * 4);
        bba.order(ByteOrder.nativeOrder());
        uvBuffer = bba.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // *******************************TEXTURE*********************************************
        // Let's create our texture handle.
        int[] texturenames = new int[1];
        // Generate a texture.
        GLES20.glGenTextures(1, texturenames, 0);

        // The drawable is looked up by name at run time, so renaming it is not caught at compile
        // time. getIdentifier returns 0 for a missing name.
        int id = context.getResources().getIdentifier("drawable/texture_atlas_big", null, context.getPackageName());

        // Read the resource from our drawable file.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        // Set the active texture unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // And bind it to our handle.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);
        // This is the filter when we are minifying. The GL_LINEAR_MIPMAP_NEAREST
        // and GL_NEAREST_MIPMAP_NEAREST might give better results. The NEAREST
        // filter is cheaper.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // This is the filter used when we are magnifying.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Now we are ready to actually send our texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        // Recycling must stay after texImage2D. By this point the pixels have been copied into the
        // GL texture, so freeing the Bitmap does not affect what is drawn.
        bmp.recycle();
    }


    /**
     * Chooses which atlas region the star shows, and every branch uploads the atlas texture again.
     */
    public void setupBackground(Context context, int tipo) {


        // Types 8 to 11 reuse the loaders of types 3, 4, 0 and 6. Any other value loads nothing
        // and leaves uvs, uvBuffer and the bound texture as they were.
        if (tipo == 0) {
            setupNotes(context);
        }
        if (tipo == 1) {
            setupFaces(context);
        }
        if (tipo == 2) {
            setupStars(context);
        }
        if (tipo == 3) {
            setupGuitars(context);
        }
        if (tipo == 4) {
            setupDrums(context);
        }
        if (tipo == 5) {
            setupSnow(context);
        }
        if (tipo == 6) {
            setupSkulls(context);
        }
        if (tipo == 7) {
            setupHearts(context);
        }
        if (tipo == 8) {
            setupGuitars(context);
        }
        if (tipo == 9) {
            setupDrums(context);
        }
        if (tipo == 10) {
            setupNotes(context);
        }
        if (tipo == 11) {
            setupSkulls(context);
        }
    }

    public void setupNotes(Context context) {

        // ************************ COORDENADAS A LAS QUE APUNTAN LAS TEXTURAS *****************************
        Random rnd = new Random();
        uvs = new float[numberOfStars * 4 * 2];


        for (int i = 0; i < numberOfStars; i++) {

            //       u2           u1
            //
            //       v1           v2
            //
            //  u1, v1   u2, v1  u2, v2  u1, v2

            int random_u_offset = rnd.nextInt(2);
            // The atlas is cut in steps of 0.125. Each star shows one of a 2 × 2 block of
            // eighth-size tiles, and the constant multiple of 0.125 sets the block's base: here u
            // 0.25, v 0. For example, with random_u_offset 1 and random_v_offset 0, the left
            // corners get u 0.5, the right corners u 0.375, the top corners v 0 and the bottom
            // corners v 0.125.
            int random_v_offset = rnd.nextInt(2);

            // top left
            uvs[i * 4 * 2 + 0] = (random_u_offset + 1) * 0.125f + (2 * 0.125f);      // u1
            uvs[i * 4 * 2 + 1] = random_v_offset * 0.125f + (0 * 0.125f);      // v1

            // bottom left
            uvs[i * 4 * 2 + 2] = (random_u_offset + 1) * 0.125f + (2 * 0.125f);      // u2
            uvs[i * 4 * 2 + 3] = (random_v_offset + 1) * 0.125f + (0 * 0.125f);      // v1

            // bottom right
            uvs[i * 4 * 2 + 4] = random_u_offset * 0.125f + (2 * 0.125f);      // u2
            uvs[i * 4 * 2 + 5] = (random_v_offset + 1) * 0.125f + (0 * 0.125f);    // v2

            // top right
            uvs[i * 4 * 2 + 6] = random_u_offset * 0.125f + (2 * 0.125f);      // u1
            uvs[i * 4 * 2 + 7] = random_v_offset * 0.125f + (0 * 0.125f);     // v2

        }


        ByteBuffer bba = ByteBuffer.allocateDirect(uvs.length * 4);
        bba.order(ByteOrder.nativeOrder());
        uvBuffer = bba.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // *******************************TEXTURE*********************************************
        // Let's create our texture handle.
        int[] texturenames = new int[1];
        // Generate a texture.
        GLES20.glGenTextures(1, texturenames, 0);

        // Every call generates a fresh texture name kept only in a local array, and nothing in
        // this class deletes it. The texture stays in use only while it remains bound to unit 0.
        int id = context.getResources().getIdentifier("drawable/texture_atlas_big", null, context.getPackageName());

        // Read the resource from our drawable file.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        // Set the active texture unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // And bind it to our handle.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);
        // This is the filter when we are minifying. The GL_LINEAR_MIPMAP_NEAREST
        // and GL_NEAREST_MIPMAP_NEAREST might give better results. The NEAREST
        // filter is cheaper.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        // This is the filter used when we are magnifying.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Now we are ready to actually send our texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        bmp.recycle();
    }

    public void setupHearts(Context context) {


        // ************************ COORDENADAS A LAS QUE APUNTAN LAS TEXTURAS *****************************
        Random rnd = new Random();
        uvs = new float[numberOfStars * 4 * 2];


        for (int i = 0; i < numberOfStars; i++) {

            //       u2           u1
            //
            //       v1           v2
            //
            //  u1, v1   u2, v1  u2, v2  u1, v2

            int random_u_offset = rnd.nextInt(2);
            // The block base is u 0.5, v 0, so tiles fall within u 0.5 to 0.75 and v 0 to 0.25.
            int random_v_offset = rnd.nextInt(2);

            // top left
            uvs[i * 4 * 2 + 0] = (random_u_offset + 1) * 0.125f + (4 * 0.125f);      // u1
            uvs[i * 4 * 2 + 1] = random_v_offset * 0.125f + (0 * 0.125f);      // v1

            // bottom left
            uvs[i * 4 * 2 + 2] = (random_u_offset + 1) * 0.125f + (4 * 0.125f);      // u2
            uvs[i * 4 * 2 + 3] = (random_v_offset + 1) * 0.125f + (0 * 0.125f);      // v1

            // bottom right
            uvs[i * 4 * 2 + 4] = random_u_offset * 0.125f + (4 * 0.125f);      // u2
            uvs[i * 4 * 2 + 5] = (random_v_offset + 1) * 0.125f + (0 * 0.125f);    // v2

            // top right
            uvs[i * 4 * 2 + 6] = random_u_offset * 0.125f + (4 * 0.125f);      // u1
            uvs[i * 4 * 2 + 7] = random_v_offset * 0.125f + (0 * 0.125f);     // v2

        }


        ByteBuffer bba = ByteBuffer.allocateDirect(uvs.length * 4);
        bba.order(ByteOrder.nativeOrder());
        uvBuffer = bba.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // *******************************TEXTURE*********************************************
        // Let's create our texture handle.
        int[] texturenames = new int[1];
        // Generate a texture.
        GLES20.glGenTextures(1, texturenames, 0);

        int id = context.getResources().getIdentifier("drawable/texture_atlas_big", null, context.getPackageName());

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);

        // GL_LINEAR keeps the texture complete without mipmaps. A mipmap min filter, including the
        // GL default, would need mipmap levels that this code never builds.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        bmp.recycle();
    }

    public void setupStars(Context context) {


        // ************************ COORDENADAS A LAS QUE APUNTAN LAS TEXTURAS *****************************
        Random rnd = new Random();
        uvs = new float[numberOfStars * 4 * 2];


        for (int i = 0; i < numberOfStars; i++) {

            //       u2           u1
            //
            //       v1           v2
            //
            //  u1, v1   u2, v1  u2, v2  u1, v2

            int random_u_offset = rnd.nextInt(2);
            // The block base is u 0, v 0, so tiles fall within u 0 to 0.25 and v 0 to 0.25.
            int random_v_offset = rnd.nextInt(2);

            // top left
            uvs[i * 4 * 2 + 0] = (random_u_offset + 1) * 0.125f + (0 * 0.125f);      // u1
            uvs[i * 4 * 2 + 1] = random_v_offset * 0.125f + (0 * 0.125f);      // v1

            // bottom left
            uvs[i * 4 * 2 + 2] = (random_u_offset + 1) * 0.125f + (0 * 0.125f);      // u2
            uvs[i * 4 * 2 + 3] = (random_v_offset + 1) * 0.125f + (0 * 0.125f);      // v1

            // bottom right
            uvs[i * 4 * 2 + 4] = random_u_offset * 0.125f + (0 * 0.125f);      // u2
            uvs[i * 4 * 2 + 5] = (random_v_offset + 1) * 0.125f + (0 * 0.125f);    // v2

            // top right
            uvs[i * 4 * 2 + 6] = random_u_offset * 0.125f + (0 * 0.125f);      // u1
            uvs[i * 4 * 2 + 7] = random_v_offset * 0.125f + (0 * 0.125f);     // v2

        }


        ByteBuffer bba = ByteBuffer.allocateDirect(uvs.length * 4);
        bba.order(ByteOrder.nativeOrder());
        uvBuffer = bba.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // *******************************TEXTURE*********************************************
        // Let's create our texture handle.
        int[] texturenames = new int[1];
        // Generate a texture.
        GLES20.glGenTextures(1, texturenames, 0);

        int id = context.getResources().getIdentifier("drawable/texture_atlas_big", null, context.getPackageName());

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        bmp.recycle();
    }

    public void setupDrums(Context context) {


        // ************************ COORDENADAS A LAS QUE APUNTAN LAS TEXTURAS *****************************
        Random rnd = new Random();
        uvs = new float[numberOfStars * 4 * 2];


        for (int i = 0; i < numberOfStars; i++) {

            //       u2           u1
            //
            //       v1           v2
            //
            //  u1, v1   u2, v1  u2, v2  u1, v2

            int random_u_offset = rnd.nextInt(2);
            // The block base is u 0.5, v 0.25, so tiles fall within u 0.5 to 0.75 and v 0.25 to
            // 0.5.
            int random_v_offset = rnd.nextInt(2);

            // top left
            uvs[i * 4 * 2 + 0] = (random_u_offset + 1) * 0.125f + (4 * 0.125f);      // u1
            uvs[i * 4 * 2 + 1] = random_v_offset * 0.125f + (2 * 0.125f);      // v1

            // bottom left
            uvs[i * 4 * 2 + 2] = (random_u_offset + 1) * 0.125f + (4 * 0.125f);      // u2
            uvs[i * 4 * 2 + 3] = (random_v_offset + 1) * 0.125f + (2 * 0.125f);      // v1

            // bottom right
            uvs[i * 4 * 2 + 4] = random_u_offset * 0.125f + (4 * 0.125f);      // u2
            uvs[i * 4 * 2 + 5] = (random_v_offset + 1) * 0.125f + (2 * 0.125f);    // v2

            // top right
            uvs[i * 4 * 2 + 6] = random_u_offset * 0.125f + (4 * 0.125f);      // u1
            uvs[i * 4 * 2 + 7] = random_v_offset * 0.125f + (2 * 0.125f);     // v2

        }


        ByteBuffer bba = ByteBuffer.allocateDirect(uvs.length * 4);
        bba.order(ByteOrder.nativeOrder());
        uvBuffer = bba.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // *******************************TEXTURE*********************************************
        // Let's create our texture handle.
        int[] texturenames = new int[1];
        // Generate a texture.
        GLES20.glGenTextures(1, texturenames, 0);

        int id = context.getResources().getIdentifier("drawable/texture_atlas_big", null, context.getPackageName());

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        bmp.recycle();
    }

    public void setupGuitars(Context context) {


        // ************************ COORDENADAS A LAS QUE APUNTAN LAS TEXTURAS *****************************
        Random rnd = new Random();
        uvs = new float[numberOfStars * 4 * 2];


        for (int i = 0; i < numberOfStars; i++) {

            //       u2           u1
            //
            //       v1           v2
            //
            //  u1, v1   u2, v1  u2, v2  u1, v2

            int random_u_offset = rnd.nextInt(2);
            // The block base is u 0.25, v 0.25, so tiles fall within u 0.25 to 0.5 and v 0.25 to
            // 0.5.
            int random_v_offset = rnd.nextInt(2);

            // top left
            uvs[i * 4 * 2 + 0] = (random_u_offset + 1) * 0.125f + (2 * 0.125f);      // u1
            uvs[i * 4 * 2 + 1] = random_v_offset * 0.125f + (2 * 0.125f);      // v1

            // bottom left
            uvs[i * 4 * 2 + 2] = (random_u_offset + 1) * 0.125f + (2 * 0.125f);      // u2
            uvs[i * 4 * 2 + 3] = (random_v_offset + 1) * 0.125f + (2 * 0.125f);      // v1

            // bottom right
            uvs[i * 4 * 2 + 4] = random_u_offset * 0.125f + (2 * 0.125f);      // u2
            uvs[i * 4 * 2 + 5] = (random_v_offset + 1) * 0.125f + (2 * 0.125f);    // v2

            // top right
            uvs[i * 4 * 2 + 6] = random_u_offset * 0.125f + (2 * 0.125f);      // u1
            uvs[i * 4 * 2 + 7] = random_v_offset * 0.125f + (2 * 0.125f);     // v2

        }


        ByteBuffer bba = ByteBuffer.allocateDirect(uvs.length * 4);
        bba.order(ByteOrder.nativeOrder());
        uvBuffer = bba.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // *******************************TEXTURE*********************************************
        // Let's create our texture handle.
        int[] texturenames = new int[1];
        // Generate a texture.
        GLES20.glGenTextures(1, texturenames, 0);

        int id = context.getResources().getIdentifier("drawable/texture_atlas_big", null, context.getPackageName());

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        bmp.recycle();
    }

    public void setupSkulls(Context context) {

        // ************************ COORDENADAS A LAS QUE APUNTAN LAS TEXTURAS *****************************
        Random rnd = new Random();

        uvs = new float[numberOfStars * 4 * 2];

        for (int i = 0; i < numberOfStars; i++) {

            //       u2           u1
            //
            //       v1           v2
            //
            //  u1, v1   u2, v1  u2, v2  u1, v2

            int random_u_offset = rnd.nextInt(2);
            // The block base is u 0, v 0.25, so tiles fall within u 0 to 0.25 and v 0.25 to 0.5.
            int random_v_offset = rnd.nextInt(2);

            // top left
            uvs[i * 4 * 2 + 0] = (random_u_offset + 1) * 0.125f + (0 * 0.125f);      // u1
            uvs[i * 4 * 2 + 1] = random_v_offset * 0.125f + (2 * 0.125f);      // v1

            // bottom left
            uvs[i * 4 * 2 + 2] = (random_u_offset + 1) * 0.125f + (0 * 0.125f);      // u2
            uvs[i * 4 * 2 + 3] = (random_v_offset + 1) * 0.125f + (2 * 0.125f);      // v1


            // bottom right
            uvs[i * 4 * 2 + 4] = random_u_offset * 0.125f + (0 * 0.125f);      // u2
            uvs[i * 4 * 2 + 5] = (random_v_offset + 1) * 0.125f + (2 * 0.125f);    // v2

            // top right
            uvs[i * 4 * 2 + 6] = random_u_offset * 0.125f + (0 * 0.125f);      // u1
            uvs[i * 4 * 2 + 7] = random_v_offset * 0.125f + (2 * 0.125f);     // v2

        }


        ByteBuffer bba = ByteBuffer.allocateDirect(uvs.length * 4);
        bba.order(ByteOrder.nativeOrder());
        uvBuffer = bba.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // *******************************TEXTURE*********************************************
        // Let's create our texture handle.
        int[] texturenames = new int[1];
        // Generate a texture.
        GLES20.glGenTextures(1, texturenames, 0);

        int id = context.getResources().getIdentifier("drawable/texture_atlas_big", null, context.getPackageName());

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        bmp.recycle();
    }

    public void setupFaces(Context context) {

        // ************************ COORDENADAS A LAS QUE APUNTAN LAS TEXTURAS *****************************
        Random rnd = new Random();

        uvs = new float[numberOfStars * 4 * 2];

        for (int i = 0; i < numberOfStars; i++) {

            //       u2           u1
            //
            //       v1           v2
            //
            //  u1, v1   u2, v1  u2, v2  u1, v2

            int random_u_offset = rnd.nextInt(2);
            // The block base is u 0.25, v 0.5, so tiles fall within u 0.25 to 0.5 and v 0.5 to
            // 0.75.
            int random_v_offset = rnd.nextInt(2);

            // top left
            uvs[i * 4 * 2 + 0] = (random_u_offset + 1) * 0.125f + (2 * 0.125f);      // u1
            uvs[i * 4 * 2 + 1] = random_v_offset * 0.125f + (4 * 0.125f);      // v1

            // bottom left
            uvs[i * 4 * 2 + 2] = (random_u_offset + 1) * 0.125f + (2 * 0.125f);      // u2
            uvs[i * 4 * 2 + 3] = (random_v_offset + 1) * 0.125f + (4 * 0.125f);      // v1


            // bottom right
            uvs[i * 4 * 2 + 4] = random_u_offset * 0.125f + (2 * 0.125f);      // u2
            uvs[i * 4 * 2 + 5] = (random_v_offset + 1) * 0.125f + (4 * 0.125f);    // v2

            // top right
            uvs[i * 4 * 2 + 6] = random_u_offset * 0.125f + (2 * 0.125f);      // u1
            uvs[i * 4 * 2 + 7] = random_v_offset * 0.125f + (4 * 0.125f);     // v2

        }


        ByteBuffer bba = ByteBuffer.allocateDirect(uvs.length * 4);
        bba.order(ByteOrder.nativeOrder());
        uvBuffer = bba.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // *******************************TEXTURE*********************************************
        // Let's create our texture handle.
        int[] texturenames = new int[1];
        // Generate a texture.
        GLES20.glGenTextures(1, texturenames, 0);

        int id = context.getResources().getIdentifier("drawable/texture_atlas_big", null, context.getPackageName());

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        bmp.recycle();
    }

    public void setupSnow(Context context) {


        // ************************ COORDENADAS A LAS QUE APUNTAN LAS TEXTURAS *****************************
        Random rnd = new Random();
        uvs = new float[numberOfStars * 4 * 2];


        for (int i = 0; i < numberOfStars; i++) {

            //       u2           u1
            //
            //       v1           v2
            //
            //  u1, v1   u2, v1  u2, v2  u1, v2

            int random_u_offset = rnd.nextInt(2);
            // The block base is u 0, v 0.5, so tiles fall within u 0 to 0.25 and v 0.5 to 0.75.
            int random_v_offset = rnd.nextInt(2);

            // top left
            uvs[i * 4 * 2 + 0] = (random_u_offset + 1) * 0.125f + (0 * 0.125f);      // u1
            uvs[i * 4 * 2 + 1] = random_v_offset * 0.125f + (4 * 0.125f);      // v1

            // bottom left
            uvs[i * 4 * 2 + 2] = (random_u_offset + 1) * 0.125f + (0 * 0.125f);      // u2
            uvs[i * 4 * 2 + 3] = (random_v_offset + 1) * 0.125f + (4 * 0.125f);      // v1

            // bottom right
            uvs[i * 4 * 2 + 4] = random_u_offset * 0.125f + (0 * 0.125f);      // u2
            uvs[i * 4 * 2 + 5] = (random_v_offset + 1) * 0.125f + (4 * 0.125f);    // v2

            // top right
            uvs[i * 4 * 2 + 6] = random_u_offset * 0.125f + (0 * 0.125f);      // u1
            uvs[i * 4 * 2 + 7] = random_v_offset * 0.125f + (4 * 0.125f);     // v2

        }


        ByteBuffer bba = ByteBuffer.allocateDirect(uvs.length * 4);
        bba.order(ByteOrder.nativeOrder());
        uvBuffer = bba.asFloatBuffer();
        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // *******************************TEXTURE*********************************************
        // Let's create our texture handle.
        int[] texturenames = new int[1];
        // Generate a texture.
        GLES20.glGenTextures(1, texturenames, 0);

        int id = context.getResources().getIdentifier("drawable/texture_atlas_big", null, context.getPackageName());

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

        bmp.recycle();
    }


    /**
     * Encapsulates the OpenGL ES instructions for drawing this shape.
     *
     * @param mvpMatrix - The Model View Project matrix in which to draw
     *                  this shape.
     */
    public void draw(float[] mvpMatrix) {
        // Add program to OpenGL environment
        GLES20.glUseProgram(ShaderDefs.sp_Image);

        // Get handle to vertex shader's vPosition member
        mPositionHandle = GLES20.glGetAttribLocation(ShaderDefs.sp_Image, "vPosition");

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT,
                false, 0, vertexBuffer);

        // Get handle to the vertex shader's a_texCoord member
        int mTexCoordLoc = GLES20.glGetAttribLocation(ShaderDefs.sp_Image, "a_texCoord" );

        // Both attribute arrays are disabled again at the end of draw, so later draws with other
        // programs do not keep reading these client-side buffers.
        GLES20.glEnableVertexAttribArray ( mTexCoordLoc );

        // The coordinates are two floats per vertex, tightly packed, in the same corner order as
        // vertexBuffer.
        GLES20.glVertexAttribPointer ( mTexCoordLoc, 2, GLES20.GL_FLOAT,
                false,
                0,uvBuffer);

        // Get handle to shape's transformation matrix

        // Apply the projection and view transformation
        int mMVPMatrixHandle = GLES20.glGetUniformLocation(ShaderDefs.sp_Image, "uMVPMatrix");
        // Count is 1 and the matrix is not transposed, so mvpMatrix must hold at least 16 floats
        // in column-major order, as android.opengl.Matrix produces.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        MyGLRenderer.checkGlError("glUniformMatrix4fv");

        // draw never binds a texture itself. It samples whatever is bound on unit 0 when it runs,
        // which is the atlas left by the last setup call unless something else has bound unit 0
        // since.
        int mSamplerLoc = GLES20.glGetUniformLocation ( ShaderDefs.sp_Image, "s_texture" );

        // Set the sampler to texture unit 0
        GLES20.glUniform1i ( mSamplerLoc, 0);

        // Draw the triangle
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);
    }


}
