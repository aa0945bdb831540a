/*
 * Stores the application context in a static field at startup, then prepares shared preferences,
 * makes sure an install UUID exists, counts this launch, and hands the subclass-supplied analytics
 * manager to the dependency factory.
 */
package com.telnovo.rscbaselibrary.application;

import android.app.Application;
import android.content.Context;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.telnovo.rscbaselibrary.data.preferences.RscBasePreferences;

public abstract class RscBaseApplication extends Application
{
    private static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must run before makeRscBasePreferences, which reads this stored context to open the
        // default shared preferences.
        RscBaseApplication.context = getApplicationContext();

        // initializes preference data
        RscBasePreferences rscBasePreferences = RscDependencyFactory.makeRscBasePreferences();

        // generate install uuid if needed
        rscBasePreferences.generateInstallUuidIfNeeded();

        // increment number of times run
        rscBasePreferences.incrementNumberOfTimesRun();

        // intializes amazon mobile analytics
        RscDependencyFactory.setAnalyticsManager(getMobileAnalyticsManager());
    }

    public static Context getAppContext()
    {
        return RscBaseApplication.context;
    }

    abstract protected MobileAnalyticsManager getMobileAnalyticsManager();
}
