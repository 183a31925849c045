/* Stand-in for the OpenVPN library (a VPN device, not served here): it takes the profile's first remote, keeps a TCP connection there, reports its state and traffic, and tries again while it is down; no tunnel is built. */
package de.blinkt.openvpn;

public class VpnProfile {
    /** The profile's name. */
    public String mName;
    public final String host;
    public final int port;

    public VpnProfile(String name, String host, int port) {
        this.mName = name;
        this.host = host;
        this.port = port;
    }
}
