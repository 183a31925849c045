/* Stand-in for the OpenVPN library (a VPN device, not served here): it takes the profile's first remote, keeps a TCP connection there, reports its state and traffic, and tries again while it is down; no tunnel is built. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

public class VpnStatus {
    public enum ConnectionStatus {
        LEVEL_CONNECTED, LEVEL_CONNECTING, LEVEL_NOTCONNECTED, LEVEL_WAITING_FOR_USER_INPUT
    }

    private static String state = "NOPROCESS";
    private static String message = "";
    private static int stateResId;
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    /** Whether a VPN is active: connected, or waiting for the user or the remote, but not stopped. */
    public static synchronized boolean isVPNActive() {
        return level != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    /** The status line: the state (or its text) and the message. */
    public static synchronized String getLastCleanLogMessage(Context context) {
        String head = stateResId != 0 ? context.getString(stateResId) : state;
        return message.isEmpty() ? head : head + ": " + message;
    }

    /** Logs an error given as a string resource. */
    public static void logError(int resId) {
        Log.e("VpnStatus", "error, string resource " + resId);
    }

    public static synchronized void updateStateString(String newState, String newMessage, int resId, ConnectionStatus newLevel) {
        state = newState;
        message = newMessage;
        stateResId = resId;
        level = newLevel;
    }
}
