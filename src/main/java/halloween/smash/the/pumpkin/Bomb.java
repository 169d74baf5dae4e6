/*
 * Draws the bomb drawable as a textured square through ImageSquare.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;

public class Bomb extends ImageSquare {

    public Bomb(Context context) {
        super(context, R.drawable.bomb);
    }
}
