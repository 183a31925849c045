package co.elvenia.orionvpn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.elvenia.orionvpn.model.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the server list. A server marked failed stays listed but is not offered again until the
 * next list replaces it.
 */
public class ServerRepository extends SQLiteOpenHelper {

    private static final String TABLE = "servers";
    private static final String[] TEXT_COLUMNS = {"hostName", "ip", "score", "ping", "speed", "countryLong",
            "countryShort", "numVpnSessions", "uptime", "totalUsers", "totalTraffic", "logType", "operator",
            "message", "configData", "city", "regionName"};
    private static final String BEST_FIRST = "quality DESC, CAST(ping AS INTEGER) ASC";

    public ServerRepository(Context context) {
        super(context, "servers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + String.join(" TEXT, ", TEXT_COLUMNS)
                + " TEXT, quality INTEGER, type INTEGER, lat REAL, lon REAL, failed INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Replaces the stored list; this also forgets which servers failed. */
    public void replaceServers(List<Server> servers) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (Server server : servers) {
                String[] texts = {server.getHostName(), server.getIp(), server.getScore(), server.getPing(),
                        server.getSpeed(), server.getCountryLong(), server.getCountryShort(), server.getNumVpnSessions(),
                        server.getUptime(), server.getTotalUsers(), server.getTotalTraffic(), server.getLogType(),
                        server.getOperator(), server.getMessage(), server.getConfigData(), server.getCity(),
                        server.getRegionName()};
                ContentValues values = new ContentValues();
                for (int i = 0; i < TEXT_COLUMNS.length; i++) {
                    values.put(TEXT_COLUMNS[i], texts[i]);
                }
                values.put("quality", server.getQuality());
                values.put("type", server.getType());
                values.put("lat", server.getLat());
                values.put("lon", server.getLon());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Server> getServers() {
        return query(null, null, null);
    }

    public List<Server> getServersByCountry(String countryLong) {
        return query("countryLong = ?", new String[]{countryLong}, null);
    }

    /** The servers not failed, best first: highest quality, then lowest ping. */
    public List<Server> getActiveServers() {
        return query("failed = 0", null, BEST_FIRST);
    }

    /** The best server not failed in the same country, other than the one at ip; null if none. */
    public Server getSimilarServer(String countryLong, String ip) {
        List<Server> servers = query("countryLong = ? AND ip <> ? AND failed = 0", new String[]{countryLong, ip}, BEST_FIRST);
        return servers.isEmpty() ? null : servers.get(0);
    }

    public void markServerFailed(String ip) {
        ContentValues values = new ContentValues();
        values.put("failed", 1);
        getWritableDatabase().update(TABLE, values, "ip = ?", new String[]{ip});
    }

    /** Stores the city, region and coordinates of the server's IP. */
    public void updateLocation(Server server) {
        ContentValues values = new ContentValues();
        values.put("city", server.getCity());
        values.put("regionName", server.getRegionName());
        values.put("lat", server.getLat());
        values.put("lon", server.getLon());
        getWritableDatabase().update(TABLE, values, "ip = ?", new String[]{server.getIp()});
    }

    private List<Server> query(String selection, String[] args, String orderBy) {
        List<Server> servers = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                servers.add(new Server(text(cursor, "hostName"), text(cursor, "ip"), text(cursor, "score"),
                        text(cursor, "ping"), text(cursor, "speed"), text(cursor, "countryLong"),
                        text(cursor, "countryShort"), text(cursor, "numVpnSessions"), text(cursor, "uptime"),
                        text(cursor, "totalUsers"), text(cursor, "totalTraffic"), text(cursor, "logType"),
                        text(cursor, "operator"), text(cursor, "message"), text(cursor, "configData"),
                        cursor.getInt(cursor.getColumnIndexOrThrow("quality")), text(cursor, "city"),
                        cursor.getInt(cursor.getColumnIndexOrThrow("type")), text(cursor, "regionName"),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("lat")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("lon"))));
            }
        }
        return servers;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
