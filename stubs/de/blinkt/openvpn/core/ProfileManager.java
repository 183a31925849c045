/* Stand-in for the OpenVPN library (a VPN device, not served here): it takes the profile's first remote, keeps a TCP connection there, reports its state and traffic, and tries again while it is down; no tunnel is built. */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static ProfileManager instance;

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    /** The stand-in connects to the profile it is handed, so it keeps no list of profiles. */
    public void addProfile(VpnProfile profile) {
    }

    /** Marks the connected profile disconnected: stops the connection. */
    public static void setConntectedVpnProfileDisconnected(Context context) {
        VPNLaunchHelper.stop(context);
    }
}
