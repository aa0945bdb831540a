/*
 * Base Activity that, in onCreate, takes its preferences, analytics, logger, navigator and collar
 * commander from DependencyFactory and keeps the screen on. When paused with the screen off it
 * logs the lock and disconnects a connected collar; in every pause it pauses the analytics
 * session, which onResume resumes. The lifecycle order matters: onPause and onResume use analytics
 * and mobileLogger unchecked, so onCreate must have filled them. The commander is private, so
 * subclasses reach only the other four dependencies, and getScreenClass gives them a name for the
 * running screen.
 */
package net.rensatix.blecollar2.presentation.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import com.telnovo.rscbaselibrary.data.analytics.Analytics;
import com.telnovo.rscbaselibrary.data.logging.MobileLogger;

import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.domain.ble.CollarCommander;
import net.rensatix.blecollar2.domain.preferences.Preferences;
import net.rensatix.blecollar2.presentation.utility.Navigator;

public class RscScreen extends Activity {
    protected Preferences preferences;
    protected Analytics analytics;
    protected MobileLogger mobileLogger;
    protected Navigator navigator;
    /**
     * Private, so only this class's onPause uses it; subclasses needing the commander must get
     * their own.
     */
    private CollarCommander collarCommander;

    public void inject_preferences(Preferences prefs) {
        preferences = prefs;
    }

    public void inject_analytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void inject_mobileLogger(MobileLogger mobileLogger) {
        this.mobileLogger = mobileLogger;
    }

    public void inject_navigator(Navigator nav) {
        navigator = nav;
    }

    public void inject_collarCommander(CollarCommander cmdr) {
        collarCommander = cmdr;
    }

    /**
     * Dependencies are replaced on every onCreate, so any value injected earlier through the
     * public inject_ methods is lost.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inject dependencies
        inject_preferences(DependencyFactory.makePreferences());
        inject_analytics(DependencyFactory.makeAnalytics());
        inject_mobileLogger(DependencyFactory.makeMobileLogger());
        inject_navigator(DependencyFactory.makeNavigator());
        inject_collarCommander(DependencyFactory.makeCollarCommander());

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // disconnect BLE when device is being locked
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen that is still on means an ordinary navigation pause, so the BLE link is left
        // alone.
        if (!powerManager.isScreenOn()) {
            mobileLogger.logInfoEvent(this, "Device being locked");
            if (collarCommander != null && collarCommander.isConnected()) {
                collarCommander.disconnect();
            }
        }

        // Runs on every pause, locked or not, so it always pairs with resumeSession in onResume.
        analytics.pauseSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.resumeSession();
    }

    /**
     * Uses the runtime class, so a subclass gets its own name; for example, an RscNoBackScreen
     * returns "RscNoBackScreen".
     */
    protected String getScreenClass() {
        return this.getClass().getSimpleName();
    }
}
