/*
 * Takes a context in its constructor, does nothing with it and keeps no state.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;

public class Text1 {

	public Text1(Context context) {
	}
}
