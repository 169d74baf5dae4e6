/*
 * Declares an empty class with no fields or methods.
 */
package halloween.smash.the.pumpkin;

public class Triangle {
}
