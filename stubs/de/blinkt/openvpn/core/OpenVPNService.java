/* Stand-in for the OpenVPN library (a VPN device, not served here): it takes the profile's first remote, keeps a TCP connection there, reports its state and traffic, and tries again while it is down; no tunnel is built. */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OpenVPNService extends Service {
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The management interface; its stopVPN stops the VPN. */
    public OpenVPNManagement getManagement() {
        return replaceConnection -> VPNLaunchHelper.stop(this);
    }

    public interface OpenVPNManagement {
        void stopVPN(boolean replaceConnection);
    }

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }
}
