/*
 * Base FragmentActivity that, in onCreate, pulls its preferences, analytics, logger, navigator and
 * collar commander from DependencyFactory and keeps the screen on while it is shown. On pause it
 * checks whether the screen has gone off; if so it logs the lock and drops any open BLE
 * connection, then pauses the analytics session, which onResume resumes. onPause and onResume use
 * analytics and mobileLogger without null checks, so they rely on onCreate having run first, as
 * the activity lifecycle arranges, and on the factory returning non-null objects.
 */
package net.rensatix.blecollar2.presentation.base;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.telnovo.rscbaselibrary.data.analytics.Analytics;
import com.telnovo.rscbaselibrary.data.logging.MobileLogger;

import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.domain.ble.CollarCommander;
import net.rensatix.blecollar2.domain.preferences.Preferences;
import net.rensatix.blecollar2.presentation.utility.Navigator;

/**
 * Base screen for Fragments
 */
public class RscFragmentScreen extends FragmentActivity {
    /**
     * Protected so subclass screens can use the same dependencies, including collarCommander,
     * which the RscScreen base keeps private.
     */
    protected Preferences preferences;
    protected Analytics analytics;
    protected MobileLogger mobileLogger;
    protected Navigator navigator;
    protected CollarCommander collarCommander;

    public void inject_preferences(Preferences prefs) {
        preferences = prefs;
    }

    public void inject_analytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void inject_mobileEventLogger(MobileLogger mobileLogger) {
        this.mobileLogger = mobileLogger;
    }

    public void inject_navigator(Navigator nav) {
        navigator = nav;
    }

    public void inject_collarCommander(CollarCommander cmdr) {
        collarCommander = cmdr;
    }

    /**
     * super.onCreate runs first, then the inject_ calls overwrite whatever was injected earlier,
     * so setting a field before onCreate has no lasting effect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inject dependencies
        inject_preferences(DependencyFactory.makePreferences());
        inject_analytics(DependencyFactory.makeAnalytics());
        inject_mobileEventLogger(DependencyFactory.makeMobileLogger());
        inject_navigator(DependencyFactory.makeNavigator());
        inject_collarCommander(DependencyFactory.makeCollarCommander());

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //  disconnect BLE when device is being locked
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // onPause also fires for ordinary screen changes; only a screen that is already off leads
        // to a disconnect, so moving between screens keeps the collar connected.
        if (!powerManager.isScreenOn()) {
            mobileLogger.logInfoEvent(this, "Device being locked");
            // The commander is null-checked here, unlike analytics, and only disconnected when it
            // reports a live connection.
            if (collarCommander != null && collarCommander.isConnected()) {
                collarCommander.disconnect();
            }
        }

        // Runs whether or not the screen was locked, pairing with resumeSession in onResume.
        analytics.pauseSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.resumeSession();
    }
}
