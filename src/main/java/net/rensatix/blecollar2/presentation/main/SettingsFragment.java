/*
 * Builds the settings tab from its layout and keeps each control in step with Preferences.
 * onCreateView assigns the views in initUi, draws the current auto-connect, orientation, version
 * and primary-correction state, and only then attaches listeners. Each setting handler writes one
 * preference and then redraws that control by reading the preference back, while the navigation
 * handlers pass the host activity to navigator. The selected-collar line is redrawn on every
 * onStart and when a device-list result reaches this fragment.
 */
package net.rensatix.blecollar2.presentation.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.domain.collar.CollarFormatter;
import net.rensatix.blecollar2.domain.preferences.Preferences;
import net.rensatix.blecollar2.presentation.base.RscFragment;

public class SettingsFragment extends RscFragment {

    private static final String ME_TAG = "SF";
    /**
     * Request code handed to launchDeviceList and matched in onActivityResult to refresh the
     * collar line.
     */
    private static final int ACTIVITY_DEVICE_LIST = 1;
    private static final int ACTIVITY_LOG_LIST = 2;

    private int rscControlLock = 0;

    /**
     * These views are assigned in initUi and stay null until onCreateView runs, so the public set
     * methods must not be called before then.
     */
    private Switch swAutoConnect;
    private View vOrientationIndicatorLeft;
    private View vOrientationIndicatorRight;
    private TextView tvVersion;
    private ImageView ivAutoConnectInfo;
    private TextView tvOrientationImgLeft;
    private TextView tvOrientationImgRight;
    private TextView tvSelectedCollarName;
    private TextView tvSelectedCollarAddr;
    private LinearLayout llVersionIndicator;
    private LinearLayout llSelectedCollarField;
    private LinearLayout llTone;
    private LinearLayout llVibrate;
    private LinearLayout llStatic;
    private ImageView ivTone;
    private ImageView ivVibrate;
    private ImageView ivStatic;
    private LinearLayout llRateApp;
    private LinearLayout llCustomerSupport;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mobileLogger.logDebugEvent(this, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        initUi(v);
        initClickHandlers(v);

        // Only a count of exactly 1 opens the dialog, and the check repeats each time the view is
        // created; the cast requires MainTabbedScreen as the host activity.
        if (preferences.getRateAppRunCount() == 1){
            ((MainTabbedScreen)getActivity()).showRateAppDialog();
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        mobileLogger.logDebugEvent(this, "onStart");
        // Reads the stored selection on every start rather than caching it.
        setSelectedCollarDisplay();
    }

    @Override
    public void onStop(){
        super.onStop();
        mobileLogger.logDebugEvent(this,"onStop");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mobileLogger.logDebugEvent(this, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Only the device-list request refreshes the collar line, and the result code is not
        // checked, so a cancelled pick just redraws the unchanged selection.
        if (requestCode == ACTIVITY_DEVICE_LIST){
            setSelectedCollarDisplay();
        }
    }

    private void initUi(View view){
        swAutoConnect = view.findViewById(R.id.auto_connect_switch);
        vOrientationIndicatorLeft = view.findViewById(R.id.orientation_indicator_left);
        vOrientationIndicatorRight = view.findViewById(R.id.orientation_indicator_right);
        tvOrientationImgLeft = view.findViewById(R.id.orientation_image_left);
        tvOrientationImgRight = view.findViewById(R.id.orientation_image_right);
        tvSelectedCollarName = view.findViewById(R.id.selected_collar_name);
        tvSelectedCollarAddr = view.findViewById(R.id.selected_collar_addr);
        tvVersion = view.findViewById(R.id.version_number);
        llVersionIndicator = view.findViewById(R.id.version_indicator);
        llCustomerSupport = view.findViewById(R.id.customer_service);
        ivAutoConnectInfo = view.findViewById(R.id.AutoConnectInfo);
        llSelectedCollarField = view.findViewById(R.id.selectedCollarField);
        llTone = view.findViewById(R.id.dialog_row_tone);
        llVibrate = view.findViewById(R.id.dialog_row_vibrate);
        llStatic = view.findViewById(R.id.dialog_row_static);
        ivTone = view.findViewById(R.id.check_tone);
        ivVibrate = view.findViewById(R.id.check_vibrate);
        ivStatic = view.findViewById(R.id.check_static);
        llRateApp = view.findViewById(R.id.rate_app);

        // Draws saved state before initClickHandlers attaches the switch listener, so setChecked
        // here cannot call onClick_AutoConnectSwitch and write the same value back.
        setAutoConnectSwitch();
        setOrientationDisplay();
        setVersionNumber();
        setPrimaryCorrectionDisplay();
    }

    private void initClickHandlers(View view){

        // Each listener only forwards to a public onClick_ method, so those methods hold all the
        // behaviour and can also be called directly.
        llTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onClick_Tone();}
        });
        llVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onClick_Vibrate();}
        });
        llStatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onClick_Static();}
        });
        tvOrientationImgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onClick_OrientationLeft();}
        });
        tvOrientationImgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onClick_OrientationRight();}
        });
        ivAutoConnectInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onClick_AutoConnectInfo();}
        });
        swAutoConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {onClick_AutoConnectSwitch(isChecked);}
        });
        llSelectedCollarField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onClick_SelectedCollar();}
        });
        llCustomerSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onClick_CustomerSupport();}
        });
        llVersionIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onClick_VersionRow();}
        });
        llRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onClick_RateApp();}
        });
    }

    // ** CLICK HANDLERS ** //

    public void onClick_Tone(){
        mobileLogger.logUIEvent(this, "Tone Radio Button Clicked");
        // setPrimaryCorrectionDisplay maps the same layout codes back to radios.
        preferences.setButtonLayout(Preferences.BUTTON_LAYOUT_TONE);
        setPrimaryCorrectionDisplay();
    }

    public void onClick_Vibrate(){
        mobileLogger.logUIEvent(this, "Vibrate Radio Button Clicked");
        preferences.setButtonLayout(Preferences.BUTTON_LAYOUT_VIBRATE);
        setPrimaryCorrectionDisplay();
    }

    public void onClick_Static(){
        mobileLogger.logUIEvent(this, "Static Radio Button Clicked");
        preferences.setButtonLayout(Preferences.BUTTON_LAYOUT_STATIC);
        setPrimaryCorrectionDisplay();
    }

    public void onClick_OrientationLeft(){
        mobileLogger.logUIEvent(this, "Orientation Left Clicked");
        // The flag is stored first, so setOrientationDisplay redraws from the saved value;
        // clicking the already-selected side rewrites the same value.
        preferences.setIsRightHanded(false);
        setOrientationDisplay();
    }

    public void onClick_OrientationRight(){
        mobileLogger.logUIEvent(this, "Orientation Right Clicked");
        preferences.setIsRightHanded(true);
        setOrientationDisplay();
    }

    public void onClick_AutoConnectInfo(){
        mobileLogger.logUIEvent(this, "Auto Connect Help Clicked");
        navigator.launchAutoConnectHelpOverlay(getActivity());
    }

    public void onClick_AutoConnectSwitch(boolean isChecked){
        mobileLogger.logUIEvent(this, "AutoConnect Clicked " + (isChecked ? "On" : "Off"));
        preferences.setAutoConnectMode(isChecked);
    }

    public void onClick_SelectedCollar(){
        mobileLogger.logUIEvent(this, "Selected Collar Clicked");
        // The request code passed here is the one onActivityResult checks.
        navigator.launchDeviceList(getActivity(), ACTIVITY_DEVICE_LIST);
    }

    public void onClick_VersionRow(){
        // Only logs; the row has no other action.
        mobileLogger.logUIEvent(this, "Version Clicked");
    }

    public void onClick_RateApp(){
        mobileLogger.logUIEvent(this, "Rate App Clicked");
        navigator.launchRateApp(getActivity());
    }

    public void onClick_CustomerSupport(){
        navigator.launchCustomerServiceScreen(getActivity());
    }

    public void setAutoConnectSwitch(){
        // Once the listener is attached, calling this again fires onClick_AutoConnectSwitch
        // whenever the stored value differs from the switch's current state.
        swAutoConnect.setChecked(preferences.getAutoConnectMode());
    }

    public void setOrientationDisplay(){
        // One indicator is lit at a time: right-handed true lights the right one, false the left,
        // and the other gets IndicatorOff.
        if (preferences.getIsRightHanded()){
            vOrientationIndicatorLeft.setBackgroundColor(getResources().getColor(R.color.IndicatorOff));
            vOrientationIndicatorRight.setBackgroundColor(getResources().getColor(R.color.IndicatorOn));
        } else {
            vOrientationIndicatorLeft.setBackgroundColor(getResources().getColor(R.color.IndicatorOn));
            vOrientationIndicatorRight.setBackgroundColor(getResources().getColor(R.color.IndicatorOff));
        }
    }

    public void setSelectedCollarDisplay(){        
        // The name line is the pin label followed by the pin stored for the selected address, and
        // the second line is that address formatted by CollarFormatter.collarId; getActivity() is
        // used, so this needs the fragment attached.
        tvSelectedCollarName.setText(getActivity().getString(R.string.pin_label) + preferences.getPinForCollar(preferences.getSelectedDeviceAddr()));
        tvSelectedCollarAddr.setText(CollarFormatter.collarId(preferences.getSelectedDeviceAddr()));
    }
    
    public void setVersionNumber(){
        String appVersionName;
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Prefixes the package's versionName, so a versionName of 2.1 shows as v2.1; if the
            // package lookup fails, the could_not_determine string is shown instead.
            appVersionName = "v" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersionName = getActivity().getString(R.string.could_not_determine);
        }
        tvVersion.setText(appVersionName);
    }

    /**
     * Reads the layout code back from preferences rather than taking it from the caller, so each
     * radio handler sets the preference first and this only mirrors it.
     */
    public void setPrimaryCorrectionDisplay(){


        // Each check is separate, so each of the three layout codes lights exactly one radio. Any
        // other value leaves all three off.
        if (preferences.getButtonLayout() == Preferences.BUTTON_LAYOUT_TONE){
            ivTone.setImageResource(R.drawable.radio_button_on);
        } else {
            ivTone.setImageResource(R.drawable.radio_button_off);
        }
        if (preferences.getButtonLayout() == Preferences.BUTTON_LAYOUT_VIBRATE){
            ivVibrate.setImageResource(R.drawable.radio_button_on);
        } else {
            ivVibrate.setImageResource(R.drawable.radio_button_off);
        }
        if (preferences.getButtonLayout() == Preferences.BUTTON_LAYOUT_STATIC){
            ivStatic.setImageResource(R.drawable.radio_button_on);
        } else {
            ivStatic.setImageResource(R.drawable.radio_button_off);
        }

    }
}
