/*
 * Names the app's stored settings and exposes typed getters and setters for them through a
 * PreferencesDataAccessor, supplying each key's default. It also keeps an install UUID created
 * once, which is attached to analytics log events, and a launch counter that is incremented on
 * each application start. The analytics routing flags default to off for UI, debug, info and
 * warning logs and to on for errors.
 */
package com.telnovo.rscbaselibrary.data.preferences;

import java.util.UUID;

public class RscBasePreferences
{
    // preferences
    public static final String INSTALL_UUID = "install_uuid";
    public static final String USER_EMAIL = "user_email";
    public static final String TEST_GROUP = "test_group";
    public static final String ANALYTICS_APP_ID = "analytics_app_id";
    public static final String ANALYTICS_IDENTITY_POOL_ID = "analytics_identity_pool_id";
    public static final String NUMBER_OF_TIMES_RUN = "number_of_times_run";
    public static final String LOG_UI_EVENTS_TO_ANALYTICS = "log_ui_events_to_analytics";
    public static final String LOG_DEBUG_EVENTS_TO_ANALYTICS = "log_debug_events_to_analytics";
    public static final String LOG_INFO_EVENTS_TO_ANALYTICS = "log_info_events_to_analytics";
    public static final String LOG_WARNING_EVENTS_TO_ANALYTICS = "log_warning_events_to_analytics";
    public static final String LOG_ERROR_EVENTS_TO_ANALYTICS = "log_error_events_to_analytics";

    /**
     * Protected, so subclasses can use the same accessor to store further keys.
     */
    protected PreferencesDataAccessor preferencesDataAccessor;

    public RscBasePreferences(PreferencesDataAccessor prefsDataAccessor)
    {
        this.preferencesDataAccessor = prefsDataAccessor;
    }

    public int getNumberOfTimesRun()
    {
        return preferencesDataAccessor.getIntegerPreference(NUMBER_OF_TIMES_RUN, 0);
    }

    /**
     * Adds one to the stored count, treating a missing count as 0, so the first launch stores and
     * returns 1; the write is committed before the new value is returned.
     */
    public int incrementNumberOfTimesRun()
    {
        int newValue = getNumberOfTimesRun() + 1;
        preferencesDataAccessor.setIntegerPreference(NUMBER_OF_TIMES_RUN, newValue);

        return newValue;
    }

    public String getInstallUuid()
    {
        return preferencesDataAccessor.getStringPreference(INSTALL_UUID, "");
    }

    public void generateInstallUuidIfNeeded()
    {
        // Checks whether the key is present rather than whether the value is empty, so once
        // written the UUID stays the same across launches until the preferences are cleared, and a
        // value written elsewhere is not replaced.
        if (!preferencesDataAccessor.isPreferenceSet(INSTALL_UUID))
        {
            // A random version-4 UUID in its 36-character hyphenated string form.
            String uuid = UUID.randomUUID().toString();
            preferencesDataAccessor.setStringPreference(INSTALL_UUID, uuid);
        }
    }

    public String getUserEmail()
    {
        return preferencesDataAccessor.getStringPreference(USER_EMAIL, "");
    }

    public void setUserEmail(String value)
    {
        preferencesDataAccessor.setStringPreference(USER_EMAIL, value);
    }

    public String getTestGroup()
    {
        return preferencesDataAccessor.getStringPreference(TEST_GROUP, "");
    }

    public void setTestGroup(String value)
    {
        preferencesDataAccessor.setStringPreference(TEST_GROUP, value);
    }

    public boolean getLogUIEventsToAnalytics()
    {
        return preferencesDataAccessor.getBooleanPreference(LOG_UI_EVENTS_TO_ANALYTICS, false);
    }

    public void setLogUIEventsToAnalytics(boolean value)
    {
        preferencesDataAccessor.setBooleanPreference(LOG_UI_EVENTS_TO_ANALYTICS, value);
    }

    public boolean getLogDebugEventsToAnalytics()
    {
        return preferencesDataAccessor.getBooleanPreference(LOG_DEBUG_EVENTS_TO_ANALYTICS, false);
    }

    public void setLogDebugEventsToAnalytics(boolean value)
    {
        preferencesDataAccessor.setBooleanPreference(LOG_DEBUG_EVENTS_TO_ANALYTICS, value);
    }

    public boolean getLogInfoEventsToAnalytics()
    {
        return preferencesDataAccessor.getBooleanPreference(LOG_INFO_EVENTS_TO_ANALYTICS, false);
    }

    public void setLogInfoEventsToAnalytics(boolean value)
    {
        preferencesDataAccessor.setBooleanPreference(LOG_INFO_EVENTS_TO_ANALYTICS, value);
    }

    public boolean getLogWarningEventsToAnalytics()
    {
        return preferencesDataAccessor.getBooleanPreference(LOG_WARNING_EVENTS_TO_ANALYTICS, false);
    }

    public void setLogWarningEventsToAnalytics(boolean value)
    {
        preferencesDataAccessor.setBooleanPreference(LOG_WARNING_EVENTS_TO_ANALYTICS, value);
    }

    public boolean getLogErrorEventsToAnalytics()
    {
        // Defaults to true, unlike the other four levels, so errors reach analytics until this
        // flag is stored as false.
        return preferencesDataAccessor.getBooleanPreference(LOG_ERROR_EVENTS_TO_ANALYTICS, true);
    }

    public void setLogErrorEventsToAnalytics(boolean value)
    {
        preferencesDataAccessor.setBooleanPreference(LOG_ERROR_EVENTS_TO_ANALYTICS, value);
    }
}
