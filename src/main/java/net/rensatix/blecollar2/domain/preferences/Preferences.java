/*
 * Stores the app's collar settings as typed getters and setters over the inherited
 * preferencesDataAccessor, one string key per setting. Each getter passes its own default to the
 * accessor, so the value a setting reports before it is first stored lives in that getter. Collar
 * PINs are the one per-device setting: each collar address maps to its own key, built by
 * createKeyFromAddress, so several collars can keep separate PINs.
 */
package net.rensatix.blecollar2.domain.preferences;

import android.util.Log;

import com.telnovo.rscbaselibrary.data.preferences.PreferencesDataAccessor;
import com.telnovo.rscbaselibrary.data.preferences.RscBasePreferences;

public class Preferences extends RscBasePreferences {
    /**
     * Values stored under BUTTON_LAYOUT, and the range getButtonLayout is expected to return;
     * nothing here rejects other integers passed to setButtonLayout.
     */
    public static final int BUTTON_LAYOUT_STATIC = 1;
    public static final int BUTTON_LAYOUT_VIBRATE = 2;
    public static final int BUTTON_LAYOUT_TONE = 3;

    /**
     * Default for RATE_APP_RUN_COUNT, returned by getRateAppRunCount until setRateAppRunCount has
     * stored a value.
     */
    public static final int STARTING_RATE_APP_RUN_COUNT = 6;

    // Collar preference key names
    public static final String RATE_APP_RUN_COUNT = "rate_app_run_count";
    public static final String FIRST_TIME_STATIC_BUTTON = "first_time_static_button";
    public static final String FIRST_TIME_VIBRATE_BUTTON = "first_time_vibrate_button";
    public static final String FIRST_TIME_TONE_BUTTON = "first_time_tone_button";
    public static final String FIRST_TIME_INCREMENT_CONTROL = "first_time_increment_control";
    public static final String FIRST_TIME_TERMS_AND_CONDITIONS = "first_time_terms_and_conditions";
    public static final String IS_RIGHT_HANDED = "is_right_handed";
    public static final String AUTO_CONNECT_MODE = "auto_connect_mode";
    public static final String STIMULATION_INTENSITY = "stimulation_intensity";
    public static final String BUTTON_LAYOUT = "button_layout"; // static, vibrate, or tone based layout of buttons

    /**
     * The selected device's name and address are stored as two separate keys, so a caller that
     * changes one must also set the other to keep them in step.
     */
    public static final String SELECTED_DEVICE_NAME = "selected_device_name";
    public static final String SELECTED_DEVICE_ADDR = "selected_device_addr";

    /**
     * Constructor
     * @param prefsData   the {@link PreferencesDataAccessor} to use to store preferences
     */
    public Preferences(PreferencesDataAccessor prefsData){
        super(prefsData);
    }

    /**
     * Returns STARTING_RATE_APP_RUN_COUNT (6) when no count is passed back by the accessor; the
     * count is never changed here, only stored as given.
     */
    public int getRateAppRunCount() {
        return preferencesDataAccessor.getIntegerPreference(RATE_APP_RUN_COUNT, STARTING_RATE_APP_RUN_COUNT);
    }

    public void setRateAppRunCount(int rateAppRunCount) {
        preferencesDataAccessor.setIntegerPreference(RATE_APP_RUN_COUNT, rateAppRunCount);
    }

    /**
     * The first-time flags for the static, vibrate, tone and increment controls all default to
     * true, so each reads as first use until its setter stores false.
     */
    public boolean getIsFirstTimeStaticButton() {
        return preferencesDataAccessor.getBooleanPreference(FIRST_TIME_STATIC_BUTTON, true);
    }

    public void setIsFirstTimeStaticButton(boolean isFirstTimeStaticButton) {
        preferencesDataAccessor.setBooleanPreference(FIRST_TIME_STATIC_BUTTON, isFirstTimeStaticButton);
    }

    public boolean getIsFirstTimeVibrateButton() {
        return preferencesDataAccessor.getBooleanPreference(FIRST_TIME_VIBRATE_BUTTON, true);
    }

    public void setIsFirstTimeVibrateButton(boolean isFirstTimeVibrateButton) {
        preferencesDataAccessor.setBooleanPreference(FIRST_TIME_VIBRATE_BUTTON, isFirstTimeVibrateButton);
    }

    public boolean getIsFirstTimeToneButton() {
        return preferencesDataAccessor.getBooleanPreference(FIRST_TIME_TONE_BUTTON, true);
    }

    public void setIsFirstTimeToneButton(boolean isFirstTimeToneButton) {
        preferencesDataAccessor.setBooleanPreference(FIRST_TIME_TONE_BUTTON, isFirstTimeToneButton);
    }

    public boolean getIsFirstTimeIncrementControl() {
        return preferencesDataAccessor.getBooleanPreference(FIRST_TIME_INCREMENT_CONTROL, true);
    }

    public void setIsFirstTimeIncrementControl(boolean isFirstTimeIncrementControl) {
        preferencesDataAccessor.setBooleanPreference(FIRST_TIME_INCREMENT_CONTROL, isFirstTimeIncrementControl);
    }

    /**
     * Shares the FIRST_TIME_TERMS_AND_CONDITIONS key but defaults to false, meaning terms count as
     * not agreed until setIsAgreedToTermsAndConditions(true) is stored.
     */
    public boolean getIsAgreedToTermsAndConditions() {
        return preferencesDataAccessor.getBooleanPreference(FIRST_TIME_TERMS_AND_CONDITIONS, false);
    }

    public void setIsAgreedToTermsAndConditions(boolean isAgreedToTermsAndConditions) {
        preferencesDataAccessor.setBooleanPreference(FIRST_TIME_TERMS_AND_CONDITIONS, isAgreedToTermsAndConditions);
    }

    /**
     * Defaults to an intensity of 1; the setter stores any integer without range checks.
     */
    public int getStimulationIntensity() {
        return preferencesDataAccessor.getIntegerPreference(STIMULATION_INTENSITY, 1);
    }

    public void setStimulationIntensity(int stimulationIntensity) {
        preferencesDataAccessor.setIntegerPreference(STIMULATION_INTENSITY, stimulationIntensity);
    }

    /**
     * Both selected-device getters fall back to an empty string, so callers can test for emptiness
     * instead of null.
     */
    public String getSelectedDeviceName() {
        return preferencesDataAccessor.getStringPreference(SELECTED_DEVICE_NAME, "");
    }

    public void setSelectedDeviceName(String selectedDeviceName) {
        preferencesDataAccessor.setStringPreference(SELECTED_DEVICE_NAME, selectedDeviceName);
    }

    public String getSelectedDeviceAddr() {
        return preferencesDataAccessor.getStringPreference(SELECTED_DEVICE_ADDR, "");
    }

    public void setSelectedDeviceAddr(String selectedDeviceAddr) {
        preferencesDataAccessor.setStringPreference(SELECTED_DEVICE_ADDR, selectedDeviceAddr);
    }

    /**
     * Defaults to BUTTON_LAYOUT_TONE (3) when no layout has been stored.
     */
    public int getButtonLayout() {
        return preferencesDataAccessor.getIntegerPreference(BUTTON_LAYOUT, BUTTON_LAYOUT_TONE);
    }

    public void setButtonLayout(int buttonLayout) {
        preferencesDataAccessor.setIntegerPreference(BUTTON_LAYOUT, buttonLayout);
    }

    /**
     * Handedness and auto-connect both default to true.
     */
    public boolean getIsRightHanded() {
        return preferencesDataAccessor.getBooleanPreference(IS_RIGHT_HANDED, true);
    }

    public void setIsRightHanded(boolean isRightHanded) {
        preferencesDataAccessor.setBooleanPreference(IS_RIGHT_HANDED, isRightHanded);
    }

    public boolean getAutoConnectMode() {
        return preferencesDataAccessor.getBooleanPreference(AUTO_CONNECT_MODE, true);
    }

    public void setAutoConnectMode(boolean autoConnectMode) {
        preferencesDataAccessor.setBooleanPreference(AUTO_CONNECT_MODE, autoConnectMode);
    }

    /**
     * Asks the accessor whether the per-collar key exists, rather than reading a value, so the
     * default PIN "0000" from getPinForCollar never counts as set; the check is made twice, once
     * for the log line and once for the result.
     */
    public boolean isPinSetForCollar(String collarAddress) {
        String key = createKeyFromAddress(collarAddress);
        Log.d("Prefs", "isPinSetForCollar " + key + " : " + preferencesDataAccessor.isPreferenceSet(key));
        return preferencesDataAccessor.isPreferenceSet(key);
    }

    /**
     * Returns "0000" as the PIN when the accessor supplies its default, so callers that must tell
     * a stored PIN from the default should check isPinSetForCollar first.
     */
    public String getPinForCollar(String collarAddress) {
        String key = createKeyFromAddress(collarAddress);
        Log.d("Prefs", "getPinForCollar " + key);
        return preferencesDataAccessor.getStringPreference(key, "0000");
    }

    /**
     * Stores the PIN under the same derived key used by the read methods, overwriting any earlier
     * PIN for that collar.
     */
    public void setPinForCollar(String collarAddress, String pin) {
        String key = createKeyFromAddress(collarAddress);
        Log.d("Prefs", "setPinForCollar " + key);
        preferencesDataAccessor.setStringPreference(key, pin);
    }

    /**
     * For example, "AA:BB:CC:DD:EE:FF" becomes "pinAABBCCDDEEFF"; a null address throws
     * NullPointerException from replace.
     */
    private String createKeyFromAddress(String addr) {
        // remove all colons to create key from collar address
        return "pin" + addr.replace(":","");
    }
}
