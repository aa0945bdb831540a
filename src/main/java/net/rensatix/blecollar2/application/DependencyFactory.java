/*
 * Builds the app's objects on request and keeps three of them in static fields. Preferences,
 * Navigator and CollarCommander are created lazily on the first call and returned on every later
 * call. They are rebuilt only after the fields are set back to null, which AppTestCase does after
 * each test. makeCollarCommander calls makePreferences and makeMobileLogger, so asking for the
 * commander first also creates the preferences. Analytics and the logger come from
 * RscDependencyFactory on each call.
 */
package net.rensatix.blecollar2.application;

import android.preference.PreferenceManager;

import com.teldalix.ble.BleDependencyFactory;
import com.teldalix.ble.BleScanner;
import com.telnovo.rscbaselibrary.application.RscDependencyFactory;
import com.telnovo.rscbaselibrary.data.analytics.Analytics;
import com.telnovo.rscbaselibrary.data.logging.MobileLogger;
import com.telnovo.rscbaselibrary.data.preferences.PreferencesDataAccessor;

import net.rensatix.blecollar2.domain.ble.CollarCommander;
import net.rensatix.blecollar2.domain.preferences.Preferences;
import net.rensatix.blecollar2.presentation.utility.Navigator;

/**
 * Builds the app's dependencies. Preferences, navigator and collar commander are built once and
 * shared; the one CollarCommander holds the collar connection across screens. A new scanner is
 * made per call.
 */
public abstract class DependencyFactory
{
    /**
     * Null until the matching make method first runs; after that, every caller gets the same
     * object.
     */
    private static Preferences preferences;
    private static Navigator navigator;
    private static CollarCommander collarCommander;

    public static Preferences makePreferences()
    {
        if (preferences == null)
        {
            // The same default SharedPreferences that RscDependencyFactory reads and writes.
            preferences = new Preferences(new PreferencesDataAccessor(PreferenceManager.getDefaultSharedPreferences(ThisApplication.getAppContext())));
        }

        return preferences;
    }

    public static Analytics makeAnalytics()
    {
        return RscDependencyFactory.makeAnalytics();
    }

    public static MobileLogger makeMobileLogger()
    {
        return RscDependencyFactory.makeMobileLogger();
    }

    public static Navigator makeNavigator()
    {
        if (navigator == null)
        {
            // The navigator logs through whatever logger RscDependencyFactory gives back at the
            // time of the first call.
            navigator = new Navigator(makeMobileLogger());
        }

        return navigator;
    }

    public static CollarCommander makeCollarCommander()
    {
        if (collarCommander == null)
        {
            // Built with the application context rather than a screen's, so this shared commander
            // can outlive any one screen.
            collarCommander = new CollarCommander(BleDependencyFactory.makeBleCommander(ThisApplication.getAppContext()),
                    ThisApplication.getAppContext(), makePreferences(), makeMobileLogger());
        }

        return collarCommander;
    }

    public static BleScanner makeBleScanner()
    {
        // Not cached: each call gives a fresh scanner, set up with the collar's advertised name.
        return BleDependencyFactory.makeBleScanner(CollarCommander.COLLAR_NAME, ThisApplication.getAppContext());
    }
}
