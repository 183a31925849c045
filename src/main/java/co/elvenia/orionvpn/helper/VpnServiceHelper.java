package co.elvenia.orionvpn.helper;

import co.elvenia.orionvpn.App;

import de.blinkt.openvpn.core.ProfileManager;

/**
 * Holds on to the VPN for a screen, until the screen releases it.
 */
public class VpnServiceHelper {

    /** Stops the VPN. */
    public void release() {
        ProfileManager.setConntectedVpnProfileDisconnected(App.getContext());
    }
}
