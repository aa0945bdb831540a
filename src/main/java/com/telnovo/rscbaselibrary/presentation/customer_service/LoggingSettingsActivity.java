/*
 * Edits the logging preferences held in RscBasePreferences: a user email, a test group and five
 * flags, one per log level from UI to error. onCreate loads the stored values into the controls,
 * which then hold the only working copy until Save writes them back. Cancel and Save both leave
 * through finishActivity, and the preset buttons change only the checkboxes.
 */
package com.telnovo.rscbaselibrary.presentation.customer_service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telnovo.rscbaselibrary.R;
import com.telnovo.rscbaselibrary.application.RscDependencyFactory;
import com.telnovo.rscbaselibrary.data.preferences.RscBasePreferences;

public class LoggingSettingsActivity extends Activity {

    private RscBasePreferences prefs;
    private CheckBox checkUI;
    private CheckBox checkDebug;
    private CheckBox checkInfo;
    private CheckBox checkWarning;
    private CheckBox checkError;
    private EditText editUserEmail;
    private EditText editTestGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated views use it.
        setTheme(R.style.ColoredHandleTheme);
        setContentView(R.layout.activity_logging_settings);

        prefs = RscDependencyFactory.makeRscBasePreferences();

        editUserEmail = findViewById(R.id.user_email);
        editTestGroup = findViewById(R.id.test_group);

        checkUI = findViewById(R.id.checkboxUI);
        checkDebug = findViewById(R.id.checkboxDebug);
        checkInfo = findViewById(R.id.checkboxInfo);
        checkWarning = findViewById(R.id.checkboxWarning);
        checkError = findViewById(R.id.checkboxError);

        setControlsFromPrefs();
    }

    /**
     * Copies each stored value into its control. It runs once at creation, so a change made
     * elsewhere while this screen is open is not shown.
     */
    private void setControlsFromPrefs() {
        editUserEmail.setText(prefs.getUserEmail());
        editTestGroup.setText(prefs.getTestGroup());
        checkUI.setChecked(prefs.getLogUIEventsToAnalytics());
        checkDebug.setChecked(prefs.getLogDebugEventsToAnalytics());
        checkInfo.setChecked(prefs.getLogInfoEventsToAnalytics());
        checkWarning.setChecked(prefs.getLogWarningEventsToAnalytics());
        checkError.setChecked(prefs.getLogErrorEventsToAnalytics());
    }

    /**
     * Leaves without writing, so any changes to the controls are discarded.
     */
    public void onClickCancel(View v) {
        finishActivity();
    }

    /**
     * Writes all seven values, changed or not, and then closes the screen.
     */
    public void onClickSave(View v) {
        prefs.setUserEmail(editUserEmail.getText().toString());
        prefs.setTestGroup(editTestGroup.getText().toString());
        prefs.setLogUIEventsToAnalytics(checkUI.isChecked());
        prefs.setLogDebugEventsToAnalytics(checkDebug.isChecked());
        prefs.setLogInfoEventsToAnalytics(checkInfo.isChecked());
        prefs.setLogWarningEventsToAnalytics(checkWarning.isChecked());
        prefs.setLogErrorEventsToAnalytics(checkError.isChecked());

        finishActivity();
    }

    /**
     * Presets only set the checkboxes; Save is still needed to store them.
     */
    public void onClickLogAll(View v) {
        checkUI.setChecked(true);
        checkDebug.setChecked(true);
        checkInfo.setChecked(true);
        checkWarning.setChecked(true);
        checkError.setChecked(true);
    }

    public void onClickLogNone(View v) {
        checkUI.setChecked(false);
        checkDebug.setChecked(false);
        checkInfo.setChecked(false);
        checkWarning.setChecked(false);
        checkError.setChecked(false);
    }

    /**
     * Example: after this preset and Save, the error flag is true and the UI, debug, info and
     * warning flags are false.
     */
    public void onClickLogErrors(View v) {
        checkUI.setChecked(false);
        checkDebug.setChecked(false);
        checkInfo.setChecked(false);
        checkWarning.setChecked(false);
        checkError.setChecked(true);
    }

    /**
     * The transition is overridden right after finish(); the rightward push mirrors the leftward
     * one that CustomerServiceActivity uses to open this screen.
     */
    private void finishActivity() {
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
