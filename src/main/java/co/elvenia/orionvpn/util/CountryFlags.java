package co.elvenia.orionvpn.util;

public class CountryFlags {

    /** The drawable of the signal icon for a server's quality (1 low to 3 high). */
    public static String getDrawableName(int quality) {
        switch (quality) {
            case 3:
                return "signal_high";
            case 2:
                return "signal_medium";
            default:
                return "signal_low";
        }
    }
}
