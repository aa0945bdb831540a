/*
 * Base fragment that, in onCreate, fills its preferences, logger and navigator fields from
 * DependencyFactory. Subclasses read these protected fields, so they are null until super.onCreate
 * has run. The public inject_ methods just assign fields, and onCreate calls them unconditionally,
 * so any value injected before onCreate is replaced.
 */
package net.rensatix.blecollar2.presentation.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telnovo.rscbaselibrary.data.logging.MobileLogger;

import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.domain.preferences.Preferences;
import net.rensatix.blecollar2.presentation.utility.Navigator;

public class RscFragment extends Fragment {

    protected Preferences preferences;
    protected MobileLogger mobileLogger;
    protected Navigator navigator;

    public void inject_preferences(Preferences prefs) {
        preferences = prefs;
    }

    public void inject_mobileEventLogger(MobileLogger logger) {
        mobileLogger = logger;
    }

    public void inject_navigator(Navigator nav) {
        navigator = nav;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inject dependencies
        inject_preferences(DependencyFactory.makePreferences());
        // Each call asks DependencyFactory for a fresh reference; whether it is shared or new
        // depends on the factory.
        inject_mobileEventLogger(DependencyFactory.makeMobileLogger());
        inject_navigator(DependencyFactory.makeNavigator());
    }
}
