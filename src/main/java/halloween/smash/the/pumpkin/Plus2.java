/*
 * Draws the plus2 drawable as a textured square through ImageSquare.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;

public class Plus2 extends ImageSquare {

    public Plus2(Context context) {
        super(context, R.drawable.plus2);
    }
}
