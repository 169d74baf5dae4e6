/*
 * Holds one colour of four floats, all zero until they are set.
 */
package halloween.smash.the.pumpkin;

public class Square {

	public float[] color = new float[4];
}
