/*
 * Stores app settings in the private SharedPreferences file "ApplicationPreferences" through a
 * single lazily created instance. Flags and strings are read with fixed defaults. Each
 * setDirectoryName call also appends to a Gson-encoded JSON list of directory names. An ad
 * timestamp saved by updateAdTime is checked by isAdExpired, which removes it once it has expired.
 * Some setters commit synchronously and others apply asynchronously, but all write through one
 * shared editor.
 */
package co.elvenia.orionvpn.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import co.elvenia.orionvpn.util.AppLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreferenceAdapter {

    private static PreferenceAdapter instance = null;
    private SharedPreferences prefs;
    /**
     * Created once in the constructor and reused by every setter, so pending edits from one method
     * are flushed by whichever method next calls commit or apply.
     */
    private SharedPreferences.Editor editor;

    private PreferenceAdapter(Context context) {
        prefs = context.getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private void clearAdTime() {
        editor.remove("ad_time");
        editor.commit();
    }

    public static PreferenceAdapter getInstance(Context context) {
        if (instance == null) {
            // Only the context from the first call is used; contexts passed later are ignored.
            instance = new PreferenceAdapter(context);
        }
        return instance;
    }

    private long getAdTime() {
        return prefs.getLong("ad_time", 0);
    }

    private void addDirectoryName(String directoryName) {
        List<String> directoryList = new ArrayList<>();
        // A null or empty stored list is replaced by a fresh list, and duplicates are not checked,
        // so repeating a name adds it again.
        if (getDirectoryNameList() != null && getDirectoryNameList().size() != 0) {
            directoryList = getDirectoryNameList();
        }
        directoryList.add(directoryName);
        saveDirectoryNameList(directoryList);
    }

    private void saveDirectoryNameList(List<String> directoryList) {
        String jsonStr = new Gson().toJson(directoryList);
        editor.putString("directory_name_list", jsonStr);
        editor.commit();
    }

    public String getCurrentDirectoryName() {
        return prefs.getString("current_directory_name", "");
    }

    public List<String> getDirectoryNameList() {
        // Returns null, not an empty list, when the key is absent or its value is empty.
        String mSelectDirectoryListStr = prefs.getString("directory_name_list", null);
        if (TextUtils.isEmpty(mSelectDirectoryListStr)) {
            return null;
        }
        List<String> directoryList;
        Type userListType = new TypeToken<List<String>>() {
        }.getType();
        directoryList = new Gson().fromJson(mSelectDirectoryListStr, userListType);
        return directoryList;
    }

    public String getDirectoryName() {
        return prefs.getString("directory_name", "");
    }

    public boolean isSecurityCheck() {
        return prefs.getBoolean("security_check", false);
    }

    public boolean isFirstConnect() {
        // Reads true until setFirstConnect(false) is stored.
        return prefs.getBoolean("is_first_connect", true);
    }

    public boolean isAdFree() {
        return prefs.getBoolean("ad_free", false);
    }

    public boolean isRewardAdEnabled() {
        return prefs.getBoolean("reward_ad_enabled", true);
    }

    public boolean isStunnelConnected() {
        return prefs.getBoolean("is_stunnel_connected", false);
    }

    public void setCurrentDirectoryName(String currentDirectoryName) {
        editor.putString("current_directory_name", currentDirectoryName);
        editor.apply();
    }

    public void setDirectoryName(String directoryName) {
        // The name is appended to the history list before it becomes the current directory_name.
        addDirectoryName(directoryName);
        editor.putString("directory_name", directoryName);
        editor.commit();
    }

    public void updateAdTime() {
        Date date = new Date();
        editor.putLong("ad_time", date.getTime());
        editor.commit();
    }

    public void setFirstConnect(boolean isFirstConnect) {
        editor.putBoolean("is_first_connect", isFirstConnect);
        editor.apply();
    }

    public void setSecurityCheck(boolean isSecureCheck) {
        editor.putBoolean("security_check", isSecureCheck);
        editor.commit();
    }

    public void setStunnelConnected(boolean isStunnelConnected) {
        editor.putBoolean("is_stunnel_connected", isStunnelConnected);
        editor.apply();
    }


    // Returns true (and clears the stored time) once more than 900 seconds have passed since updateAdTime().
    public boolean isAdExpired() {
        Date date = new Date();
        // Integer division truncates milliseconds. For example, 900999 ms gives 900, which is not
        // expired, and 901000 ms gives 901, which is. After the time is cleared, getAdTime returns
        // 0, so every later call reports expired until updateAdTime runs again.
        long adTime = (date.getTime() - getAdTime()) / 1000;
        AppLog.log("PreferenceAdapter", "checkTime: " + adTime);
        if (adTime > 900) {
            clearAdTime();
            return true;
        } else return false;
    }

}
