/*
 * Shows the drawable named "pumpkin" plus the form, such as pumpkin3 for 3.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;

public class Pumpkin extends ImageSquare {

    public Pumpkin(Context context, long form) {
        super(context, drawableNamed(context, "pumpkin" + form));
    }
}
