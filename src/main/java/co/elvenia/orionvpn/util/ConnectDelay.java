package co.elvenia.orionvpn.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import co.elvenia.orionvpn.App;

/**
 * The connection settings of res/xml/preferences.xml: how long a connection may take, whether
 * another server is offered after that, and the country tried first.
 */
public class ConnectDelay {

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static int getDelaySeconds() {
        return Integer.parseInt(preferences().getString("connectDelay", "30"));
    }

    public static boolean isRetryPromptEnabled() {
        return preferences().getBoolean("retryPrompt", true);
    }

    /** The preferred country's name, or null when none is chosen. */
    public static String getSelectedCountry() {
        return preferences().getString("selectedCountry", null);
    }
}
