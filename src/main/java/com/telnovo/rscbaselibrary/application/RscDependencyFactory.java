/*
 * Lazily builds and caches one shared instance each of the preferences wrapper, the analytics
 * wrapper and the logger in static fields. makeMobileLogger pulls in the other two, and
 * makeAnalytics captures whatever analytics manager has been set at the moment of its first call.
 */
package com.telnovo.rscbaselibrary.application;

import android.preference.PreferenceManager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.telnovo.rscbaselibrary.data.analytics.Analytics;
import com.telnovo.rscbaselibrary.data.logging.MobileLogger;
import com.telnovo.rscbaselibrary.data.preferences.PreferencesDataAccessor;
import com.telnovo.rscbaselibrary.data.preferences.RscBasePreferences;

public abstract class RscDependencyFactory
{
    private static Analytics analytics;
    public static MobileLogger mobileLogger;
    public static RscBasePreferences rscBasePreferences;
    private static MobileAnalyticsManager analyticsManager;

    /**
     * Only reaches an Analytics built after this call; an instance cached earlier keeps the
     * manager it was given, possibly null, and its recording methods then do nothing.
     */
    public static void setAnalyticsManager(MobileAnalyticsManager analyticsManager)
    {
        RscDependencyFactory.analyticsManager = analyticsManager;
    }

    public static RscBasePreferences makeRscBasePreferences()
    {
        if (rscBasePreferences == null)
        {
            // Requires RscBaseApplication.onCreate to have stored the application context first.
            rscBasePreferences = new RscBasePreferences(new PreferencesDataAccessor(PreferenceManager.getDefaultSharedPreferences(RscBaseApplication.getAppContext())));
        }

        return rscBasePreferences;
    }

    public static MobileLogger makeMobileLogger()
    {
        if (mobileLogger == null)
        {
            mobileLogger = new MobileLogger(makeRscBasePreferences(), makeAnalytics());
        }

        return mobileLogger;
    }

    public static Analytics makeAnalytics()
    {
        if (analytics == null)
        {
            RscBasePreferences prefs = makeRscBasePreferences();
            analytics = new Analytics(analyticsManager, prefs);
        }

        return analytics;
    }
}
