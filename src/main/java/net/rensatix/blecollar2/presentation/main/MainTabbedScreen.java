/*
 * Hosts three tab fragments found in its layout and shows one at a time, tracking it in
 * activeFragment. initiateTabFragments runs from onCreate and sets that field, which onStart,
 * onActivityResult and every tab switch read afterwards. Tab click handlers call activateFragment,
 * which slides the chosen fragment in and the old one out, then swap the tab icons. Each time the
 * main fragment is the visible one at onStart, or becomes visible through a switch, it is asked to
 * autoConnect. The rate-app dialog records the user's choice as a run count in preferences, which
 * SettingsFragment checks.
 */
package net.rensatix.blecollar2.presentation.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.domain.preferences.Preferences;
import net.rensatix.blecollar2.presentation.base.RscFragmentScreen;

public class MainTabbedScreen extends RscFragmentScreen {

    private static final String ME_TAG = "MS";
    private static String LOG_TAG = "MainTabbed";

    private FragmentManager fragmentManager;
    private Fragment mainFragment;
    private Fragment settingsFragment;
    private Fragment helpFragment;
    /**
     * Fragments are told apart by getId(), the id they were found under, so the click handlers'
     * fresh findFragmentById lookups still match these stored references.
     */
    private Fragment activeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabbed);
        initiateTabFragments();

        mobileLogger.logDebugEvent(this,"onCreate");

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mobileLogger.logDebugEvent(this,"onWindowFocusChanged");
        // Runs on every focus gain, so the main fragment is asked to set its button layout even
        // while another tab is showing.
        if (hasFocus) {
            setMainButtonLayout();
        }
    }

    @Override
    public void onStart()  {
        super.onStart();

        mobileLogger.logDebugEvent(this,"onStart");

        // Only a visible main tab reconnects when the activity starts; a hidden main fragment is
        // left alone.
        if (activeFragment.getId() == mainFragment.getId()){
            ((MainFragment)mainFragment).autoConnect();
        }
    }

    @Override
    public void onStop(){
        mobileLogger.logDebugEvent(this,"onStop");
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        mobileLogger.logDebugEvent(this, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to the main fragment only while it is the active tab; otherwise nothing
        // beyond the superclass call runs here.
        if (activeFragment.getId() == mainFragment.getId()){
            mainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setMainButtonLayout(){
        mobileLogger.logDebugEvent(this,"setMainButtonLayout");
        ((MainFragment) mainFragment).setButtonLayout();
    }

    public void setSettingsFragmentSelectedCollarDisplay(){
        ((SettingsFragment) settingsFragment).setSelectedCollarDisplay();
    }

    private void initiateTabFragments(){
        fragmentManager = getSupportFragmentManager();
        mainFragment = fragmentManager.findFragmentById(R.id.fMain);
        settingsFragment =  fragmentManager.findFragmentById(R.id.fSettings);
        helpFragment =  fragmentManager.findFragmentById(R.id.fHelp);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Starts with main shown and the other two hidden, matching activeFragment below; later
        // switches hide whatever activeFragment names, so the two must agree.
        ft.show(mainFragment);
        ft.hide(settingsFragment);
        ft.hide(helpFragment);
        ft.commit();
        activeFragment =  mainFragment;
    }

    private void activateFragment(Fragment fragment){
        // Reselecting the active tab does nothing, so no animation runs and autoConnect is not
        // repeated.
        if (fragmentIsNotAlreadyActive(fragment)){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A left push is used when help is chosen from either tab, or settings from main;
            // otherwise a right push. For example main to settings is left, help to settings is
            // right, and any move to main is right.
            if (isFragmentDirectionLeft(fragment)){
                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            }
            ft.show(fragment);
            ft.hide(activeFragment);
            ft.commit();
            activeFragment = fragment;
            // Entering main from another tab reconnects, as onStart does for a visible main tab.
            if (fragment.getId() == mainFragment.getId()){
                mobileLogger.logInfoEvent(this, "Calling MainFragment AutoConnect...");
                ((MainFragment)mainFragment).autoConnect();
            }
        }

    }

    private boolean fragmentIsNotAlreadyActive(Fragment fragment){
        return (fragment.getId() != activeFragment.getId());
    }

    private boolean isFragmentDirectionLeft(Fragment fragment){
        return(     (fragment.getId() == helpFragment.getId())
                ||  ((fragment.getId() == settingsFragment.getId()) && (activeFragment.getId() == mainFragment.getId())));
    }

    /**
     * Every button closes the dialog after writing the run count; only Rate now also opens the
     * rating screen through navigator.
     */
    public void showRateAppDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.rate_this_app));
        builder.setMessage(getString(R.string.rate_this_app_dialog_text));
        builder.setIcon(R.mipmap.ic_star);
        builder.setNegativeButton (getString(R.string.button_no_thanks), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A count of 1 makes SettingsFragment open this dialog, so both 0 and the starting
                // count keep it from opening straight away.
                preferences.setRateAppRunCount(0);
                dialog.cancel();
            }});
        builder.setNeutralButton(getString(R.string.button_remind_me_later), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Remind later starts the count again rather than storing 0.
                preferences.setRateAppRunCount(Preferences.STARTING_RATE_APP_RUN_COUNT);
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.button_rate_now), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.setRateAppRunCount(0);
                navigator.launchRateApp(MainTabbedScreen.this);
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // ** CLICK HANDLERS ** //

    public void onClick_MainTab(View v){
        mobileLogger.logUIEvent(this, "Clicked on Main Tab");
        activateFragment(fragmentManager.findFragmentById(R.id.fMain));
        // Runs even when main was already active, since activateFragment's early return does not
        // skip it.
        setMainButtonLayout();
        // Each handler sets all three tab images itself, so adding a tab means updating every
        // handler.
        findViewById(R.id.remote_tab_img).setBackgroundResource(R.drawable.remote_icon);
        findViewById(R.id.settings_tab_img).setBackgroundResource(R.drawable.settings_icon_off);
        findViewById(R.id.help_tab_img).setBackgroundResource(R.drawable.help_icon_off);
    }

    public void onClick_SettingsTab(View v){
        mobileLogger.logUIEvent(this, "Clicked on Settings Tab");
        // Continuous correction is stopped before switching to settings or help; the main tab
        // handler has no matching restart.
        collarCommander.stopContinuousCorrection();
        activateFragment(fragmentManager.findFragmentById(R.id.fSettings));
        findViewById(R.id.remote_tab_img).setBackgroundResource(R.drawable.remote_icon_off);
        findViewById(R.id.settings_tab_img).setBackgroundResource(R.drawable.settings_icon);
        findViewById(R.id.help_tab_img).setBackgroundResource(R.drawable.help_icon_off);
    }

    public void onClick_HelpTab(View v){
        mobileLogger.logUIEvent(this, "Clicked on Help Tab");
        collarCommander.stopContinuousCorrection();
        activateFragment(fragmentManager.findFragmentById(R.id.fHelp));
        findViewById(R.id.remote_tab_img).setBackgroundResource(R.drawable.remote_icon_off);
        findViewById(R.id.settings_tab_img).setBackgroundResource(R.drawable.settings_icon_off);
        findViewById(R.id.help_tab_img).setBackgroundResource(R.drawable.help_icon);
    }
}
