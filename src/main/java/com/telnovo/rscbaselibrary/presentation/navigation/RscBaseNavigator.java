/*
 * Shared navigation helpers. Each public method logs under the calling activity's class name,
 * starts or finishes an activity, and then applies the animation chosen by a TRANSITION_ constant.
 * The overloads without a transition argument pass TRANSITION_DEFAULT, which plays the same fade
 * as TRANSITION_FADE. The logger is protected, so subclasses can log through it too.
 */
package com.telnovo.rscbaselibrary.presentation.navigation;

import android.app.Activity;
import android.content.Intent;

import com.telnovo.rscbaselibrary.R;
import com.telnovo.rscbaselibrary.data.logging.MobileLogger;
import com.telnovo.rscbaselibrary.presentation.customer_service.CustomerServiceActivity;

public class RscBaseNavigator {

    /**
     * Transition codes read by setTransition; any other number also gets the fade.
     */
    public static final int TRANSITION_DEFAULT = 0;
    public static final int TRANSITION_FADE = 1;
    public static final int TRANSITION_LEFT = 2;
    public static final int TRANSITION_RIGHT = 3;
    public static final int TRANSITION_UP = 4;
    public static final int TRANSITION_DOWN = 5;

    protected MobileLogger mobileLogger;

    public RscBaseNavigator(MobileLogger mobileLogger) {
        this.mobileLogger = mobileLogger;
    }

    public void launchCustomerServiceScreen(Activity activity) {
        launchCustomerServiceScreen(activity, RscBaseNavigator.TRANSITION_DEFAULT);
    }

    public void launchCustomerServiceScreen(Activity activity, int transitionType) {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "launchCustomerServiceScreen");

        Intent newIntent = new Intent(activity, CustomerServiceActivity.class);
        activity.startActivity(newIntent);
        setTransition(activity, transitionType);
    }

    public void finishScreen(Activity activity) {
        finishScreen(activity, RscBaseNavigator.TRANSITION_DEFAULT);
    }

    /**
     * finish() comes first, so the overridden animation applies to this screen closing.
     */
    public void finishScreen(Activity activity, int transitionType) {
        mobileLogger.logDebugEvent(activity.getClass().getSimpleName(), "finishScreen");
        activity.finish();
        setTransition(activity, transitionType);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if targetScreenClass is already in the task, the activities
     * above it are finished and it comes to the front; otherwise a new instance starts.
     */
    public void returnToScreen(Activity sourceActivity, Class targetScreenClass) {
        returnToScreen(sourceActivity, targetScreenClass, RscBaseNavigator.TRANSITION_DEFAULT);
    }

    public void returnToScreen(Activity sourceActivity, Class targetScreenClass, int transitionType) {
        mobileLogger.logDebugEvent(sourceActivity.getClass().getSimpleName(), "returnToTop");
        Intent newIntent = new Intent(sourceActivity, targetScreenClass);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sourceActivity.startActivity(newIntent);
        setTransition(sourceActivity, transitionType);
    }
    
    // PRIVATE
    private void setTransition(Activity activity, int transitionType) {
        // overridePendingTransition applies to the start or finish just requested, so this must
        // run right after it. The default label falls through to the fade, so an unknown code such
        // as 9 animates the same as TRANSITION_DEFAULT.
        switch (transitionType) {
            default:
            case RscBaseNavigator.TRANSITION_DEFAULT:
            case RscBaseNavigator.TRANSITION_FADE: {
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            }
            case RscBaseNavigator.TRANSITION_LEFT: {
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
            case RscBaseNavigator.TRANSITION_RIGHT: {
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }
            // UP slides the new screen in from the bottom; DOWN below does the same from the top.
            case RscBaseNavigator.TRANSITION_UP: {
                activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
                break;
            }
            case RscBaseNavigator.TRANSITION_DOWN: {
                activity.overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top);
                break;
            }
        }
    }
}
