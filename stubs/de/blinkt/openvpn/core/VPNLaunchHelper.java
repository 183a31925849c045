/* Stand-in for the OpenVPN library (a VPN device, not served here): it takes the profile's first remote, tries a TCP connection there and reports connected or not; no tunnel is built. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class VPNLaunchHelper {
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static Socket socket;
    /** Counts the attempts, so that a late answer to an attempt that was stopped is dropped. */
    private static int attempt;

    public static void startOpenVpn(VpnProfile profile, Context context) {
        Context app = context.getApplicationContext();
        int current;
        synchronized (VPNLaunchHelper.class) {
            closeSocket();
            current = ++attempt;
        }
        report(app, current, "CONNECTING", "", VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Thread(() -> {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(profile.host, profile.port), CONNECT_TIMEOUT_MS);
                synchronized (VPNLaunchHelper.class) {
                    if (current != attempt) {
                        s.close();
                        return;
                    }
                    socket = s;
                }
                report(app, current, "CONNECTED", profile.host + ":" + profile.port, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
            } catch (IOException e) {
                report(app, current, "NOPROCESS", String.valueOf(e.getMessage()), VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            }
        }, "vpn-stand-in").start();
    }

    static void stop(Context context) {
        int current;
        synchronized (VPNLaunchHelper.class) {
            closeSocket();
            current = ++attempt;
        }
        report(context.getApplicationContext(), current, "NOPROCESS", "", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    private static void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    /** Sets the state and broadcasts it on the main looper, as the service of the library does. */
    private static void report(Context context, int forAttempt, String state, String message, VpnStatus.ConnectionStatus level) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (VPNLaunchHelper.class) {
                if (forAttempt != attempt) return;
            }
            VpnStatus.updateStateString(state, message, 0, level);
            context.sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS").putExtra("status", level.name()).putExtra("detailstatus", state));
        });
    }
}
