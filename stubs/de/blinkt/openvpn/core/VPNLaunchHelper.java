/* Stand-in for the OpenVPN library (a VPN device, not served here): it takes the profile's first remote, keeps a TCP connection there, reports its state and traffic, and tries again while it is down; no tunnel is built. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class VPNLaunchHelper {
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int RETRY_DELAY_MS = 3000;
    private static final int TRAFFIC_INTERVAL_MS = 1000;
    /** Sent on every traffic report, so that a remote that is gone is noticed on a write too. */
    private static final byte[] KEEPALIVE = "ping\n".getBytes(StandardCharsets.US_ASCII);
    private static Socket socket;
    /** Counts the attempts, so that a late answer to an attempt that was stopped is dropped. */
    private static int attempt;
    /** Bytes read and written since the process started. */
    private static long totalIn, totalOut;

    public static void startOpenVpn(VpnProfile profile, Context context) {
        Context app = context.getApplicationContext();
        int current = newAttempt();
        report(app, current, "CONNECTING", "", VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
        new Thread(() -> keepConnected(app, current, profile), "vpn-stand-in").start();
    }

    static void stop(Context context) {
        report(context.getApplicationContext(), newAttempt(), "NOPROCESS", "", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    private static synchronized int newAttempt() {
        closeSocket();
        return ++attempt;
    }

    private static synchronized boolean isCurrent(int forAttempt) {
        return forAttempt == attempt;
    }

    /** Connects, relays until the connection ends, then waits and connects again, until the attempt is stopped. */
    private static void keepConnected(Context app, int current, VpnProfile profile) {
        while (isCurrent(current)) {
            String error;
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(profile.host, profile.port), CONNECT_TIMEOUT_MS);
                synchronized (VPNLaunchHelper.class) {
                    if (current != attempt) return;
                    socket = s;
                }
                report(app, current, "CONNECTED", profile.host + ":" + profile.port, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
                relay(app, current, s);
                error = "the remote closed the connection";
            } catch (IOException e) {
                error = String.valueOf(e.getMessage());
            }
            report(app, current, "RECONNECTING", error, VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Reads until the remote closes the connection, counting the bytes and reporting them every interval. */
    private static void relay(Context app, int current, Socket s) throws IOException {
        s.setSoTimeout(TRAFFIC_INTERVAL_MS);
        InputStream in = s.getInputStream();
        byte[] buffer = new byte[4096];
        long sessionIn = 0, sessionOut = 0;
        long nextReport = System.currentTimeMillis() + TRAFFIC_INTERVAL_MS;
        while (true) {
            try {
                int read = in.read(buffer);
                if (read == -1) return;
                sessionIn += read;
                synchronized (VPNLaunchHelper.class) {
                    totalIn += read;
                }
            } catch (SocketTimeoutException ignored) {
            }
            if (System.currentTimeMillis() >= nextReport) {
                s.getOutputStream().write(KEEPALIVE);
                sessionOut += KEEPALIVE.length;
                long allIn, allOut;
                synchronized (VPNLaunchHelper.class) {
                    totalOut += KEEPALIVE.length;
                    allIn = totalIn;
                    allOut = totalOut;
                }
                reportTraffic(app, current, sessionIn, sessionOut, allIn, allOut);
                nextReport = System.currentTimeMillis() + TRAFFIC_INTERVAL_MS;
            }
        }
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

    /** Sets the state and broadcasts it, as the service of the library does. */
    private static void report(Context context, int forAttempt, String state, String message, VpnStatus.ConnectionStatus level) {
        onMainLooper(forAttempt, () -> {
            VpnStatus.updateStateString(state, message, 0, level);
            context.sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS").putExtra("status", level.name()).putExtra("detailstatus", state));
        });
    }

    /** Broadcasts this connection's and the process's bytes in and out, as readable sizes. */
    private static void reportTraffic(Context context, int forAttempt, long sessionIn, long sessionOut, long allIn, long allOut) {
        onMainLooper(forAttempt, () -> context.sendBroadcast(new Intent("traffic_action")
                .putExtra("download_session", Formatter.formatFileSize(context, sessionIn))
                .putExtra("upload_session", Formatter.formatFileSize(context, sessionOut))
                .putExtra("download_all", Formatter.formatFileSize(context, allIn))
                .putExtra("upload_all", Formatter.formatFileSize(context, allOut))));
    }

    /** Runs the report on the main looper, unless the attempt it belongs to was stopped by then. */
    private static void onMainLooper(int forAttempt, Runnable report) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isCurrent(forAttempt)) report.run();
        });
    }
}
