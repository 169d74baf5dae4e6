/*
 * Draws the exploded-bomb drawable as a textured square through ImageSquare.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;

public class ExplodedBomb extends ImageSquare {

    public ExplodedBomb(Context context) {
        super(context, R.drawable.exploded_bomb);
    }
}
