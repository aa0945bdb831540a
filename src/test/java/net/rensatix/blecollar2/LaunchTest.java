/*
 * Checks the launch path from the splash through terms, welcome and orientation. The result of
 * each step is read from preferences and from the screen each one starts. Whether a screen leaves
 * the back stack is read from its manifest noHistory flag. Run counts decide between the first-run
 * and later-run branches.
 */
package net.rensatix.blecollar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ScrollView;

import net.rensatix.blecollar2.presentation.intro.SplashScreen;
import net.rensatix.blecollar2.presentation.main.MainTabbedScreen;
import net.rensatix.blecollar2.presentation.on_boarding.ChooseOrientationScreen;
import net.rensatix.blecollar2.presentation.on_boarding.OnBoardingWelcomeScreen;
import net.rensatix.blecollar2.presentation.on_boarding.TermsAndConditionsScreen;
import net.rensatix.blecollar2.presentation.device_selection.DeviceListScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch, terms, onboarding and orientation. */
public class LaunchTest extends AppTestCase {

    @Test
    public void firstLaunchCountsRunMakesUuidAndOpensTermsAfterOneSecond() throws Exception {
        assertEquals(1, preferences.getNumberOfTimesRun());
        String uuid = preferences.getInstallUuid();
        assertEquals(36, uuid.length());

        SplashScreen splash = start(SplashScreen.class);
        assertEquals(5, preferences.getRateAppRunCount());
        advance(900);
        assertNull(startedScreen(splash));
        advance(200);
        assertEquals(TermsAndConditionsScreen.class.getName(), startedScreen(splash));
        assertTrue(isDroppedWhenLeft(splash));
        // A second call keeps the existing UUID.
        preferences.generateInstallUuidIfNeeded();
        assertEquals(uuid, preferences.getInstallUuid());
    }

    @Test
    public void splashAfterTermsOpensWelcomeOnFirstRunElseMain() {
        preferences.setIsAgreedToTermsAndConditions(true);
        SplashScreen splash = start(SplashScreen.class);
        advance(1000);
        assertEquals(OnBoardingWelcomeScreen.class.getName(), startedScreen(splash));

        preferences.incrementNumberOfTimesRun();
        preferences.setRateAppRunCount(0);
        splash = start(SplashScreen.class);
        advance(1000);
        assertEquals(MainTabbedScreen.class.getName(), startedScreen(splash));
        assertEquals(0, preferences.getRateAppRunCount());
    }

    @Test
    public void termsAgreeNeedsScrollToTheEnd() throws Exception {
        TermsAndConditionsScreen terms = start(TermsAndConditionsScreen.class);
        // Back returns true, so it is consumed and the terms screen stays open.
        assertTrue(terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(terms.isFinishing());

        // Agreeing before scrolling only shows the scroll dialog; nothing is stored and no screen
        // is started.
        click(terms, R.string.tac_agree);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(terms.getString(R.string.tac_scroll_dialog_title), shadowOf(dialog).getTitle());
        assertFalse(preferences.getIsAgreedToTermsAndConditions());
        assertNull(startedScreen(terms));

        ScrollView scrollView = terms.findViewById(R.id.tac_scroll_view);
        // Without content taller than the view, the scroll below would prove nothing.
        assertTrue("terms text must need scrolling", scrollView.getChildAt(0).getHeight() > scrollView.getHeight());
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
        click(terms, R.string.tac_agree);
        assertTrue(preferences.getIsAgreedToTermsAndConditions());
        assertEquals(OnBoardingWelcomeScreen.class.getName(), startedScreen(terms));
        assertTrue(isDroppedWhenLeft(terms));

        click(terms, R.string.word_cancel);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void welcomeConnectReturnsToOrientationOnFirstRunElseMain() {
        OnBoardingWelcomeScreen welcome = start(OnBoardingWelcomeScreen.class);
        click(welcome, R.string.welcome_connect);
        ShadowActivity.IntentForResult deviceList = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(DeviceListScreen.class.getName(), deviceList.intent.getComponent().getClassName());
        assertEquals(1, deviceList.requestCode);
        shadowOf(welcome).receiveResult(deviceList.intent, Activity.RESULT_OK, null);
        assertEquals(ChooseOrientationScreen.class.getName(), startedScreen(welcome));
        assertTrue(welcome.isFinishing());

        preferences.incrementNumberOfTimesRun();
        welcome = start(OnBoardingWelcomeScreen.class);
        click(welcome, R.string.welcome_connect);
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(MainTabbedScreen.class.getName(), startedScreen(welcome));

        welcome = start(OnBoardingWelcomeScreen.class);
        click(welcome, R.string.welcome_bypass);
        assertEquals(MainTabbedScreen.class.getName(), startedScreen(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void orientationChoiceIsStoredAndOpensMain() throws Exception {
        ChooseOrientationScreen choose = start(ChooseOrientationScreen.class);
        click(choose, R.string.orientation_left);
        assertFalse(preferences.getIsRightHanded());
        assertEquals(MainTabbedScreen.class.getName(), startedScreen(choose));
        assertTrue(isDroppedWhenLeft(choose));
        click(choose, R.string.orientation_right);
        assertTrue(preferences.getIsRightHanded());
    }
}
