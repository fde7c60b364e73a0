// Stand-in for the Play Core library's internal logger: writes tagged messages to the Android log.
package playcore;

import android.util.Log;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = "PlayCore:" + tag;
    }

    public void log(String message) {
        Log.i(tag, message);
    }
}
