/*
 * Draws the plus5 drawable as a textured square through ImageSquare.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;

public class Plus5 extends ImageSquare {

    public Plus5(Context context) {
        super(context, R.drawable.plus5);
    }
}
