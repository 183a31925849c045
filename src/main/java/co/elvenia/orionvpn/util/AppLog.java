package co.elvenia.orionvpn.util;

import android.util.Log;

public class AppLog {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
