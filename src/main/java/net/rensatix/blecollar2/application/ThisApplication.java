/*
 * Application class whose static getAppContext, inherited from RscBaseApplication, is the context
 * DependencyFactory builds with; it hands the base class a new MobileAnalyticsManager.
 */
package net.rensatix.blecollar2.application;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.telnovo.rscbaselibrary.application.RscBaseApplication;

public class ThisApplication extends RscBaseApplication
{
    @Override
    protected MobileAnalyticsManager getMobileAnalyticsManager()
    {
        return new MobileAnalyticsManager();
    }
}
