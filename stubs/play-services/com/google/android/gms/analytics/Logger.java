// Stand-in for Google Analytics' Logger: takes the level the app sets.
package com.google.android.gms.analytics;

public class Logger {

    /**
     * Ignored here, while the library sets its logging level.
     */
    public void setLogLevel(int level) {
    }
}
