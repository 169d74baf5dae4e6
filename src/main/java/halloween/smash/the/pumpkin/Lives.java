/*
 * Shows the drawable named "lives" plus the count, such as lives2 for 2.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;

public class Lives extends ImageSquare {

    public Lives(Context context, int count) {
        super(context, drawableNamed(context, "lives" + count));
    }
}
