/*
 * Wraps the application's default SharedPreferences in a lazy singleton. Every put method writes
 * to one editor, which is created in the constructor and kept for the life of the instance.
 * Nothing is saved until commit is called, and one commit saves every put made since the last
 * commit, whichever caller made it. The getters read directly from the preferences and, without an
 * explicit default, return 0, null or false.
 */
package in.melvilix.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MelvilixPrefrence {

    private Context mContext;
    private SharedPreferences mShaSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private static MelvilixPrefrence instance;

    private MelvilixPrefrence(Context context) {
        // Keeps the application context so the singleton holds no Activity; any context passed to
        // later getInstance calls is ignored.
        mContext = context.getApplicationContext();
        mShaSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mShaSharedPreferences.edit();
    }

    public static MelvilixPrefrence getInstance(Context context) {
        if (instance == null) {
            instance = new MelvilixPrefrence(context);
        }
        return instance;
    }

    public boolean contains(String key) {
        return mShaSharedPreferences.contains(key);
    }

    public boolean commit() {
        // Synchronous write; returns false if the values could not be written to storage.
        return mEditor.commit();
    }

    public void put(String Key, boolean values) {
        mEditor.putBoolean(Key, values);
    }

    public void put(String Key, String values) {
        mEditor.putString(Key, values);
    }

    public void put(String Key, int values) {
        mEditor.putInt(Key, values);
    }

    public void put(String Key, float values) {
        mEditor.putFloat(Key, values);
    }

    public void put(String Key, long values) {
        mEditor.putLong(Key, values);
    }

    public int getInt(String keys) {
        return mShaSharedPreferences.getInt(keys, 0);
    }

    public int getInt(String keys, int defaultValues) {

        return mShaSharedPreferences.getInt(keys, defaultValues);
    }

    public String getString(String keys) {

        return mShaSharedPreferences.getString(keys, null);
    }

    public String getString(String keys, String defaultValues) {

        return mShaSharedPreferences.getString(keys, defaultValues);
    }

    public boolean getBoolean(String keys) {

        return mShaSharedPreferences.getBoolean(keys, false);
    }

    public boolean getBoolean(String keys, boolean defaultValues) {

        return mShaSharedPreferences.getBoolean(keys, defaultValues);
    }

    public float getFloat(String keys) {
        return mShaSharedPreferences.getFloat(keys, 0);
    }

    public float getFloat(String keys, float defaultValues) {
        return mShaSharedPreferences.getFloat(keys, defaultValues);
    }

    public long getLong(String keys) {
        return mShaSharedPreferences.getLong(keys, 0);
    }

    public long getLong(String keys, long defaultValues) {
        return mShaSharedPreferences.getLong(keys, defaultValues);
    }
}
