/*
 * Draws the smaller drawable as a textured square through ImageSquare.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;

public class Smaller extends ImageSquare {

    public Smaller(Context context) {
        super(context, R.drawable.smaller);
    }
}
