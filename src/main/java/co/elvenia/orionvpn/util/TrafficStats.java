/*
 * Turns Android's device-wide received and sent byte counters into short readable strings, with
 * the received count first in the list.
 */
package co.elvenia.orionvpn.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TrafficStats {

    /** The device's bytes received (index 0) and sent (index 1) since boot, readable. */
    public static List<String> getTotalTraffic() {
        return Arrays.asList(humanReadable(android.net.TrafficStats.getTotalRxBytes()),
                humanReadable(android.net.TrafficStats.getTotalTxBytes()));
    }

    private static String humanReadable(long bytes) {
        // Negative counters are printed as "0 B".
        if (bytes < 0) {
            bytes = 0;
        }
        if (bytes < 1024) {
            return bytes + " B";
        }
        // unit is the power of 1024 that fits below bytes: 1536 gives a log ratio of about 1.06,
        // so unit is 1, the letter is K, and 1536/1024 prints "1.5 KB".
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
