/*
 * Shows the drawable named "smashed" plus the form, such as smashed3 for 3.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;

public class SmashedPumpkin extends ImageSquare {

    public SmashedPumpkin(Context context, long form) {
        super(context, drawableNamed(context, "smashed" + form));
    }
}
