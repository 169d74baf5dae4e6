/*
 * Keeps one shared, looping MediaPlayer: init creates it only when none exists, so repeated calls
 * keep the current song. finish releases it, clears the reference so that a later init can create
 * a new one, and records the exit time. All three methods synchronize on the class.
 */
package halloween.smash.the.pumpkin;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerRegistry {

    public static MediaPlayer player;
    public static long exitTime = 0;
    
    public static synchronized void init(Context ctx, int songID) {
        if (player == null) {
            player = MediaPlayer.create(ctx, songID);
            player.setLooping(true);
        }
    }
    
    public static synchronized void finish() {
        if (player != null) {
            player.release();
            player = null;
        }
        exitTime = System.currentTimeMillis();
    }
    
    public static synchronized void pause() {
        if (player != null)
            player.pause();
    }

}
