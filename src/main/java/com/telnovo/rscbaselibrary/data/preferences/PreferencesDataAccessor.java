/*
 * Thin typed wrapper over one SharedPreferences instance: each getter returns the stored value, or
 * the caller's default when the key is absent. Each setter opens an editor, writes one key and
 * commits it before returning.
 */
package com.telnovo.rscbaselibrary.data.preferences;

import android.content.SharedPreferences;

public class PreferencesDataAccessor
{
    private SharedPreferences sharedPreferences;

    public PreferencesDataAccessor(SharedPreferences prefs)
    {
        this.sharedPreferences = prefs;
    }

    public boolean isPreferenceSet(String prefId)
    {
        // Tests whether the key exists at all, so a stored value equal to some default still
        // counts as set.
        return sharedPreferences.contains(prefId);
    }

    public boolean getBooleanPreference(String prefId, boolean defaultValue)
    {
        return sharedPreferences.getBoolean(prefId, defaultValue);
    }

    public void setBooleanPreference(String prefId, boolean value)
    {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        prefsEditor.putBoolean(prefId, value);
        // commit() blocks the calling thread until the write to storage finishes.
        prefsEditor.commit();
    }

    public String getStringPreference(String prefId, String defaultValue)
    {
        return sharedPreferences.getString(prefId, defaultValue);
    }

    public void setStringPreference(String prefId, String value)
    {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        prefsEditor.putString(prefId, value);
        prefsEditor.commit();
    }

    public int getIntegerPreference(String prefId, int defaultValue)
    {
        // SharedPreferences throws ClassCastException if the key holds another type, so each key
        // has to be written and read with the same type.
        return sharedPreferences.getInt(prefId, defaultValue);
    }

    public void setIntegerPreference(String prefId, int value)
    {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        prefsEditor.putInt(prefId, value);
        prefsEditor.commit();
    }

    public long getLongPreference(String prefId, Long defaultValue)
    {
        return sharedPreferences.getLong(prefId, defaultValue);
    }

    public void setLongPreference(String prefId, Long value)
    {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        prefsEditor.putLong(prefId, value);
        prefsEditor.commit();
    }
}
