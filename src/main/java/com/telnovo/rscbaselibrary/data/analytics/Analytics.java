/*
 * Wraps an analytics manager so that session control, log-derived events and ad-hoc custom events
 * go through one place, and the session and recording calls do nothing when the manager is null.
 * Log events are tagged from the stored preferences with install UUID, user email and test group.
 * Custom events are built in steps on the single customEvent field: initializeCustomEvent starts
 * one, the add methods fill it, and recordCustomEvent sends it.
 */
package com.telnovo.rscbaselibrary.data.analytics;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.telnovo.rscbaselibrary.data.preferences.RscBasePreferences;

import java.util.HashMap;

/** Wrapper class for the Android Amazon Mobile Analytics SDK.
 *
 * All analytics should be resumed and paused here to make sure this code stays dry.
 */
public class Analytics
{
    private MobileAnalyticsManager analyticsManager;
    private RscBasePreferences prefs;
    private HashMap<String, String> attributes;
    private HashMap<String, Double> metrcis;
    /**
     * Shared builder state: the add methods only act once initializeCustomEvent has created it,
     * and recordCustomEvent does not clear it afterwards.
     */
    private AnalyticsEvent customEvent;

    public Analytics(MobileAnalyticsManager analyticsManager, RscBasePreferences prefs)
    {
        this.analyticsManager = analyticsManager;
        this.prefs = prefs;
    }

    public void resumeSession()
    {
        if (analyticsManager != null)
        {
            analyticsManager.getSessionClient().resumeSession();
        }
    }

    public void pauseSession()
    {
        if (analyticsManager != null)
        {
            // Pause the session.
            analyticsManager.getSessionClient().pauseSession();

            // Immediately attempt to submit all events in batch.
            analyticsManager.getEventClient().submitEvents();
        }
    }

    public void recordMobileLoggerAnalyticsEvent(String type, String source, String description)
    {
        if (analyticsManager != null)
        {
            // Preferences are read at recording time, so a changed email or test group applies to
            // later events, and an unset value goes out as the getter's default.
            AnalyticsEvent logEvent = analyticsManager.getEventClient().createEvent(convertEventString(type))
                    .withAttribute("Source", source)
                    .withAttribute("Description", description)
                    .withAttribute("UUID", prefs.getInstallUuid())
                    .withAttribute("UserEmail", prefs.getUserEmail())
                    .withAttribute("TestGroup", prefs.getTestGroup());

            analyticsManager.getEventClient().recordEvent(logEvent);
        }
    }

    private String convertEventString(String in)
    {
        // Maps a log level to its event type name, e.g. "Warning" becomes "LogWarning"; any other
        // string, including a different case such as "warning", becomes "LogUnknown", and a null
        // input throws NullPointerException.
        return (in.equals("UI")) ? "LogUI" :
                (in.equals("Debug")) ? "LogDebug" :
                        (in.equals("Info")) ? "LogInfo" :
                                (in.equals("Warning")) ? "LogWarning" :
                                        (in.equals("Error")) ? "LogError" : "LogUnknown";
    }

    /**
     * Like the logging methods, this method and recordCustomEvent do nothing without a manager.
     * Each call replaces any event still being built.
     */
    public void initializeCustomEvent(String eventName)
    {
        if (analyticsManager != null)
        {
            customEvent = analyticsManager.getEventClient().createEvent(eventName);
        }
    }

    public void addCustomEventAttribute(String key, String value)
    {
        if (customEvent != null)
        {
            customEvent.withAttribute(key, value);
        }
    }

    public void addCustomEventMetric(String key, Double value)
    {
        if (customEvent != null)
        {
            customEvent.withMetric(key, value);
        }
    }

    public void recordCustomEvent()
    {
        if (analyticsManager != null)
        {
            analyticsManager.getEventClient().recordEvent(customEvent);
        }
    }
}
