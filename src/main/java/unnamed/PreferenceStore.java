package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's default shared preferences; a list is stored as one string joined by SEPARATOR.
 */
public class PreferenceStore {

    public static final String SEPARATOR = "‚‗‚";

    public final SharedPreferences sharedPreferences;

    public PreferenceStore(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void putStringList(String key, ArrayList<String> list) {
        putString(key, TextUtils.join(SEPARATOR, list));
    }

    public void putIntegerList(String key, ArrayList<Integer> list) {
        putString(key, TextUtils.join(SEPARATOR, list));
    }

    public ArrayList<String> getStringList(String key) {
        return new ArrayList<>(Arrays.asList(TextUtils.split(sharedPreferences.getString(key, ""), SEPARATOR)));
    }
}
