package co.elvenia.orionvpn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.elvenia.orionvpn.App;

public class ConnectivityUtils {

    /**
     * Returns true if the device has a connection
     * @return Whether the device has an active connection
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network. A network that is still
        // connecting also counts, so true does not mean traffic can flow yet.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
