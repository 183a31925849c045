package co.elvenia.orionvpn.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One VPN server of the list, with the columns of the list's CSV and the city found by its IP.
 */
public class Server implements Parcelable {

    private final String hostName, ip, score, ping, speed, countryLong, countryShort, numVpnSessions, uptime,
            totalUsers, totalTraffic, logType, operator, message, configData;
    private final int quality, type;
    private String city, regionName;
    private double lat, lon;

    public Server(String hostName, String ip, String score, String ping, String speed, String countryLong,
                  String countryShort, String numVpnSessions, String uptime, String totalUsers, String totalTraffic,
                  String logType, String operator, String message, String configData, int quality, String city,
                  int type, String regionName, double lat, double lon) {
        this.hostName = hostName;
        this.ip = ip;
        this.score = score;
        this.ping = ping;
        this.speed = speed;
        this.countryLong = countryLong;
        this.countryShort = countryShort;
        this.numVpnSessions = numVpnSessions;
        this.uptime = uptime;
        this.totalUsers = totalUsers;
        this.totalTraffic = totalTraffic;
        this.logType = logType;
        this.operator = operator;
        this.message = message;
        this.configData = configData;
        this.quality = quality;
        this.city = city;
        this.type = type;
        this.regionName = regionName;
        this.lat = lat;
        this.lon = lon;
    }

    protected Server(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt(),
                in.readString(), in.readDouble(), in.readDouble());
    }

    public static final Creator<Server> CREATOR = new Creator<Server>() {
        @Override
        public Server createFromParcel(Parcel in) {
            return new Server(in);
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (String text : new String[]{hostName, ip, score, ping, speed, countryLong, countryShort, numVpnSessions,
                uptime, totalUsers, totalTraffic, logType, operator, message, configData}) {
            dest.writeString(text);
        }
        dest.writeInt(quality);
        dest.writeString(city);
        dest.writeInt(type);
        dest.writeString(regionName);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHostName() {
        return hostName;
    }

    public String getIp() {
        return ip;
    }

    public String getScore() {
        return score;
    }

    public String getPing() {
        return ping;
    }

    public String getSpeed() {
        return speed;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getNumVpnSessions() {
        return numVpnSessions;
    }

    public String getUptime() {
        return uptime;
    }

    public String getTotalUsers() {
        return totalUsers;
    }

    public String getTotalTraffic() {
        return totalTraffic;
    }

    public String getLogType() {
        return logType;
    }

    public String getOperator() {
        return operator;
    }

    public String getMessage() {
        return message;
    }

    public String getConfigData() {
        return configData;
    }

    public int getQuality() {
        return quality;
    }

    public String getCity() {
        return city;
    }

    public int getType() {
        return type;
    }

    public String getRegionName() {
        return regionName;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /** Sets where the server stands, as the IP lookup gives it. */
    public void setLocation(String city, String regionName, double lat, double lon) {
        this.city = city;
        this.regionName = regionName;
        this.lat = lat;
        this.lon = lon;
    }
}
