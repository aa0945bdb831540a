package net.rensatix.blecollar2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovo.rscbaselibrary.application.RscDependencyFactory;

import host.AppHost;
import host.StandInCollar;
import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.domain.ble.CollarCommander;
import net.rensatix.blecollar2.domain.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * Runs the app as Robolectric loads it from its manifest, with Bluetooth on and one stand-in
 * collar (not yet in range). The factories' shared instances are dropped after each test, since
 * each test gets a new application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String ADDRESS = AppHost.COLLAR_ADDRESS;
    protected Application app;
    protected Preferences preferences;
    protected StandInCollar collar;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(adapter()).setEnabled(true);
        preferences = DependencyFactory.makePreferences();
        collar = new StandInCollar(CollarCommander.COLLAR_NAME, ADDRESS);
    }

    @After
    public void dropSharedInstances() throws IllegalAccessException {
        for (Class<?> factory : new Class<?>[]{DependencyFactory.class, RscDependencyFactory.class}) {
            for (Field field : factory.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected BluetoothAdapter adapter() {
        return app.getSystemService(BluetoothManager.class).getAdapter();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the clock run, so that posted and delayed work (collar answers among it) is done. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the visible control that shows the given text, as a person would. */
    protected static void click(Activity screen, int textId) {
        String text = screen.getString(textId);
        for (View view : screen.getWindow().getDecorView().getTouchables()) {
            if (showsText(view, text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("No visible control " + text);
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && showsText(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Android finishes a screen that the manifest marks noHistory as soon as it is left. */
    protected static boolean isDroppedWhenLeft(Activity screen) throws PackageManager.NameNotFoundException {
        return (screen.getPackageManager().getActivityInfo(screen.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
    }

    /**
     * Hands back the result of the screen that `below` opened with `request`, in Android's order:
     * under a full-screen one `below` was stopped and restarts first; under a floating one it was
     * only paused.
     */
    protected static void handBack(ActivityController<?> below, Activity above, Intent request) {
        below.pause();
        if (!above.getWindow().isFloating()) {
            below.stop().restart();
        }
        shadowOf(below.get()).receiveResult(request, shadowOf(above).getResultCode(), null);
        below.resume();
    }

    protected static boolean shows(Activity screen, int viewId) {
        return screen.findViewById(viewId).isShown();
    }

    protected static String startedScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
