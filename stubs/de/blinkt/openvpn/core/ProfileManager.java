/* Stand-in for the OpenVPN library (a VPN device, not served here): it takes the profile's first remote, tries a TCP connection there and reports connected or not; no tunnel is built. */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileManager {
    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.e, profile);
    }

    /** Marks the connected profile disconnected: stops the connection. */
    public static void k(Context context) {
        VPNLaunchHelper.stop(context);
    }
}
