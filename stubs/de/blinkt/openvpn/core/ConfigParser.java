/* Stand-in for the OpenVPN library (a VPN device, not served here): it takes the profile's first remote, keeps a TCP connection there, reports its state and traffic, and tries again while it is down; no tunnel is built. */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/** Reads an OpenVPN config; of its options only the first remote is kept. */
public class ConfigParser {
    private String host;
    private int port = 1194;

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String inlineEnd = null;
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (inlineEnd != null) {
                if (line.equals(inlineEnd)) inlineEnd = null;
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                inlineEnd = "</" + line.substring(1);
                continue;
            }
            String[] words = line.split("\\s+");
            if (words[0].equals("remote") && host == null) {
                if (words.length < 2) throw new ConfigParseError("remote without a host");
                host = words[1];
                if (words.length > 2) {
                    try {
                        port = Integer.parseInt(words[2]);
                    } catch (NumberFormatException e) {
                        throw new ConfigParseError("remote port is not a number: " + words[2]);
                    }
                }
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (host == null) throw new ConfigParseError("no remote in the config");
        return new VpnProfile("converted profile", host, port);
    }

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }
}
