package com.telnovo.rscbaselibrary.data.logging;

import android.util.Log;

import com.telnovo.rscbaselibrary.data.analytics.Analytics;
import com.telnovo.rscbaselibrary.data.preferences.RscBasePreferences;

/** This logger is a wrapper for the android logging system, as well as an interface to the "AWS Android Mobile Analytics" library.
 *
 * Areas of the app should go to Android Studio LogCat as well as Amazon Analytics via the pattern below:
 *
 *  - UI               : This is a trace report of key UI events that may be dependent on non-default conditions
 *  - Debug (d)        : Used for specific dev team debugging
 *  - Info (i)         : Report on UI events that are of interest but are run in default conditions
 *  - Warning (w)      : For things that you don't expect to happen but you may be able to recover from
 *  - Error (e)        : During an exception.
 *
 *  We also log to Amazon Analytics Service what events are typed in and how frequently they occur, as well as key info
 *  depending on this pattern:
 *
 *  Source                              An ID of Sorts that makes it easy to identify a detailed area of the code
 *  Description                         A description of what occured
 *
 *
 *
 *  Sample Usages
 *      mobileLogger.logUIEvent(this, "Started Main Activity");
 *
 *  Sample Queries
 *      SELECT attribute['Source'], attribute['Description'] FROM LogUI WHERE attribute['UUID'] = 'wczpuyxrcmuylimtnta'
 *
 *
 */


public class MobileLogger
{
    /**
     * Preferences are read on every call, so changing a flag takes effect on the next log without
     * rebuilding the logger.
     */
    RscBasePreferences prefs;
    Analytics analytics;

    public MobileLogger(RscBasePreferences prefs, Analytics analytics)
    {
        this.prefs = prefs;
        this.analytics = analytics;
    }

    /**
     * The Object overloads use the caller's simple class name as both the LogCat tag and the
     * analytics Source. The source must be non-null.
     */
    public void logUIEvent(Object source, String description)
    {
        logUIEvent(source.getClass().getSimpleName(), description);
    }

    public void logDebugEvent(Object source, String description)
    {
        logDebugEvent(source.getClass().getSimpleName(), description);
    }

    public void logInfoEvent(Object source, String description)
    {
        logInfoEvent(source.getClass().getSimpleName(), description);
    }

    public void logWarningEvent(Object source, String description)
    {
        logWarningEvent(source.getClass().getSimpleName(), description);
    }

    public void logErrorEvent(Object source, String description)
    {
        logErrorEvent(source.getClass().getSimpleName(), description);
    }

    /**
     * Writes at verbose level with a "UI: " prefix, so "Started Main Activity" appears as "UI:
     * Started Main Activity". It goes to analytics only when its flag is on, which is off by
     * default.
     */
    public void logUIEvent(String source, String description)
    {
        Log.v(source, "UI: " + description);
        if (prefs.getLogUIEventsToAnalytics())
            analytics.recordMobileLoggerAnalyticsEvent("UI", source, description);
    }

    public void logDebugEvent(String source, String description)
    {
        Log.d(source, description);
        if (prefs.getLogDebugEventsToAnalytics())
            analytics.recordMobileLoggerAnalyticsEvent("Debug", source, description);
    }

    /**
     * Info and Warning record to analytics before writing to LogCat, while the other levels log
     * first. If recording throws, the LogCat line for these two is never written.
     */
    public void logInfoEvent(String source, String description)
    {
        if (prefs.getLogInfoEventsToAnalytics())
            analytics.recordMobileLoggerAnalyticsEvent("Info", source, description);
        Log.i(source, description);
    }

    public void logWarningEvent(String source, String description)
    {
        if (prefs.getLogWarningEventsToAnalytics())
            analytics.recordMobileLoggerAnalyticsEvent("Warning", source, description);
        Log.w(source, description);
    }

    /**
     * Error is the only level sent to analytics by default, because its flag defaults to true.
     */
    public void logErrorEvent(String source, String description)
    {
        Log.e(source, description);
        if (prefs.getLogErrorEventsToAnalytics())
            analytics.recordMobileLoggerAnalyticsEvent("Error", source, description);
    }
}
