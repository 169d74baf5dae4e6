package halloween.smash.the.pumpkin;

/**
 * The shader programs shared by the shapes; Stars links both of them.
 */
public class ShaderDefs {

	/**
	 * Program handles, both 0 until linked. ImageSquare reads sp_Image at draw time, not at
	 * construction.
	 */
	public static int sp_SolidColor;
	public static int sp_Image;

	public static int loadShader(int type, String shaderCode) {
		return MyGLRenderer.loadShader(type, shaderCode);
	}
}
