package net.rensatix.blecollar2.presentation.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.domain.ble.CollarCommander;
import net.rensatix.blecollar2.domain.ble.IHandleCollarCommanderEvents;
import net.rensatix.blecollar2.domain.preferences.Preferences;
import net.rensatix.blecollar2.presentation.base.RscFragment;
import net.rensatix.blecollar2.presentation.increment_view.IncrementView;
import net.rensatix.blecollar2.presentation.increment_view.IncrementViewListener;
import net.rensatix.blecollar2.presentation.utility.ButtonPositioners;

/**
 * Main control screen. It shows either the connected controls or the not-connected panel and
 * receives collar events through IHandleCollarCommanderEvents. Every event is moved to the UI
 * thread before any view is touched.
 */
public class MainFragment extends RscFragment implements
        IHandleCollarCommanderEvents {

    // region constant/static

    // screen modes
    public static final int SCREEN_MODE_DISCONNECTED = 0;
    /**
     * SCREEN_MODE_CONNECTING is accepted by setScreenMode but matches neither of its branches.
     * Whichever panel was showing stays up while the connection screen runs.
     */
    public static final int SCREEN_MODE_CONNECTED = 1;
    public static final int SCREEN_MODE_CONNECTING = 2;

    // Request codes used in onActivityResult
    public static final int ACTIVITY_DEVICE_LIST = 2;
    public static final int ACTIVITY_TUTORIAL_POPUP = 3;
    public static final int ACTIVITY_BLE_CONNECTION = 4;

    /**
     * Time in milliseconds to hold the safety cutoff state before static
     * corrections may be started again
     */
    private static final long safetyCutoffTime = 5250;

    private static final String TAG = "MainFragment";
    private static final String ME_TAG = "MF";

    // endregion constants/statics

    // References to UI Elements
    private LinearLayout llLayoutHolder;
    private RelativeLayout rlConnected;
    private LinearLayout llNotConnected;
    private Button bPrimary;
    private Button bSecondary;
    private Button bTertiary;
    private Button bConnect;
    private TextView tvBatteryIndicator;
    private IncrementView staticIncrementView;
    private View vStaticButtonBackground;
    private View vIncControlBackground;
    private TextView tvNotConnectedMessage;

    /**
     * Lets the anonymous listeners below pass the fragment itself to the navigator, since inside
     * them `this` is the listener.
     */
    public Fragment self = this;

    private View view;

    // Battery Level indicator
    private int batteryLevel;

    // Instance of CollarCommander to manage connection and commands
    private CollarCommander collarCommander;

    /**
     * boolean flag to track if auto connect mode is active
     */
    boolean isAutoConnect = true;

    // Timer used to end the safety cutoff state
    private Timer timer = new Timer();
    private StopSafetyCutoffTask stopSafetyCutoffTask;
    /**
     * Set on the UI thread in processOnSafetyCutoff and cleared on the Timer's own thread by
     * StopSafetyCutoffTask. It only gates the start of static; vibration and tone start
     * regardless.
     */
    private boolean isSafetyCutoffTimeoutActive = false;

    /**
     * Custom touch listener used to start and stop the signals sent to the
     * collar
     */
    private CorrectionButtonsOnTouchListener correctionButtonsOnTouchListener;

    /**
     * Called from onCreateView, so collarCommander is null until the view has been created. Event
     * handling and onActivityResult both dereference it.
     */
    public void injectCollarCommander(CollarCommander collarCommander) {
        this.collarCommander = collarCommander;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.fragment_main, container, false);
        initUiElements(view);
        // Injected after initUiElements. The listeners wired there reach collarCommander only when
        // touched, so the order is safe for them.
        injectCollarCommander(DependencyFactory.makeCollarCommander());
        mobileLogger.logDebugEvent(this, "onCreateView");
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Log requestCode
        mobileLogger.logDebugEvent(this, "OnActivityResult (requestCode: "
                + requestCode + ")");

        // reenable automatic connection and set the event handler...
        isAutoConnect = true;
        // Runs for every request code before the code is examined, so collar events return to this
        // fragment whichever screen just closed. Auto connect is re-enabled here unless the
        // connection screen below was cancelled.
        collarCommander.setEventHandler(this);

        // deal with the returning intent based on the request code...
        if (requestCode == ACTIVITY_DEVICE_LIST) {
            // Update the selected collar in the Settings display.
            ((MainTabbedScreen) this.getActivity())
                    .setSettingsFragmentSelectedCollarDisplay();

        } else if (requestCode == ACTIVITY_TUTORIAL_POPUP) {
            mobileLogger.logInfoEvent(this, "Done showing Tutorial");

        } else if (requestCode == ACTIVITY_BLE_CONNECTION) {
            if (resultCode == Activity.RESULT_OK) {
                mobileLogger.logInfoEvent(this, "Connection Returned Ok");
                setScreenMode(MainFragment.SCREEN_MODE_CONNECTED);
            } else {
                mobileLogger.logInfoEvent(this, "Connection Returned Cancelled");
                // Any result other than RESULT_OK counts as cancelled. Clearing isAutoConnect
                // keeps autoConnect from launching the connection screen again straight away,
                // until the next onActivityResult sets it back to true.
                isAutoConnect = false;
                setScreenMode(MainFragment.SCREEN_MODE_DISCONNECTED);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mobileLogger.logDebugEvent(this, "onPause");
    }

    private void initUiElements(View view) {
        llLayoutHolder = view.findViewById(R.id.layout_holder);
        rlConnected = view
                .findViewById(R.id.connected_layout);
        llNotConnected = view
                .findViewById(R.id.not_connected_layout);
        bPrimary = view.findViewById(R.id.button_stimulation);
        bSecondary = view.findViewById(R.id.button_vibrate);
        bTertiary = view.findViewById(R.id.button_tone);
        bConnect = view.findViewById(R.id.button_connect);
        staticIncrementView = view
                .findViewById(R.id.stimulation_intensity_increment_view);
        tvBatteryIndicator = view
                .findViewById(R.id.battery_indicator);
        vIncControlBackground = view.findViewById(R.id.increment_control_background);
        vStaticButtonBackground = view.findViewById(R.id.static_button_background);
        tvNotConnectedMessage = view.findViewById(R.id.not_connected_message);

        // Set the onClick for the "connect" button
        bConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_Connect(v);
            }
        });

        // Set the onClick for the battery indicator
        tvBatteryIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_BatteryIndicator(v);
            }
        });

        // create the correction buttons touch listener and attach it to the
        // appropriate buttons

        correctionButtonsOnTouchListener = new CorrectionButtonsOnTouchListener();

        bPrimary.setOnTouchListener(correctionButtonsOnTouchListener);
        bTertiary.setOnTouchListener(correctionButtonsOnTouchListener);
        bSecondary.setOnTouchListener(correctionButtonsOnTouchListener);

        /**
         * Set the default level of the stimulation display to the level stored
         * in the preferences
         */
        staticIncrementView.setValue(preferences.getStimulationIntensity());

        /**
         * attach the listeners that show the first time help overlay for the
         * static increment control and store the stimulation intensity
         */
        staticIncrementView
                .setIncrementViewListener(new IncrementViewListener() {

                    /**
                     * listener to watch when the increment button is pressed
                     */
                    @Override
                    public boolean onIncrementButtonPressed() {
                        // Returns false on the very first press, which only clears the first-time
                        // flag and shows the help overlay; every later press returns true.
                        // Decrement shares the same flag, so whichever button is pressed first
                        // shows the overlay, and only once.
                        boolean proceed = false;
                        if (preferences.getIsFirstTimeIncrementControl()) {
                            preferences.setIsFirstTimeIncrementControl(false);
                            navigator
                                    .launchIncrementControlHelpOverlay(self);
                        } else {
                            proceed = true;
                        }
                        return proceed;
                    }

                    /**
                     * listener to watch when the decrement button is pressed
                     */
                    @Override
                    public boolean onDecrementButtonPressed() {
                        boolean proceed = false;
                        if (preferences.getIsFirstTimeIncrementControl()) {
                            preferences.setIsFirstTimeIncrementControl(false);
                            navigator
                                    .launchIncrementControlHelpOverlay(self);
                        } else {
                            proceed = true;
                        }
                        return proceed;
                    }

                    /**
                     * listener to handle when the value has changed
                     */
                    @Override
                    public void onValueChanged(int newValue) {
                        // Every change is persisted at once, so the value loaded into
                        // staticIncrementView when the view is next created is the last one set.
                        preferences.setStimulationIntensity(newValue);
                    }
                });
    }

    /**
     * Set the layout of the buttons
     */
    public void setButtonLayout() {
        mobileLogger.logDebugEvent(this, "setButtonLayout");

        boolean bIsRightHanded = preferences.getIsRightHanded();
        int buttonLayout = preferences.getButtonLayout();

        // Positions the control buttons, calculating the positions
        // based on which layout is required and what dimensions
        // the buttons should have
        int contentWidth = llLayoutHolder.getWidth();
        int contentHeight = llLayoutHolder.getHeight();

        // contentWidth and contentHeight are 0 until llLayoutHolder has been laid out, so
        // positions computed before the first layout pass are based on zero size.
        ButtonPositioners.positionPrimaryButton(bPrimary,
                vStaticButtonBackground,
                contentWidth, contentHeight, buttonLayout);

        ButtonPositioners.positionSecondaryButton(bSecondary,
                vStaticButtonBackground,
                contentWidth, contentHeight, buttonLayout);

        // The tertiary button is placed by handedness alone; buttonLayout does not affect it.
        ButtonPositioners.positionTertiaryButton(bTertiary,
                contentWidth, contentHeight, bIsRightHanded);

        ButtonPositioners.positionIncrementControl(staticIncrementView,
                vIncControlBackground,
                contentWidth, contentHeight, bIsRightHanded, buttonLayout);

        // set the button images for display...
        this.setButtonImages();
    }

    private void setButtonImages() {
        int buttonLayout = preferences.getButtonLayout();
        // Any value other than the static and vibrate layouts puts tone on the primary button.
        // CorrectionButtonsOnTouchListener maps only the three layouts, so images and touch
        // actions agree for those three values.
        switch (buttonLayout) {
        case Preferences.BUTTON_LAYOUT_STATIC: // for stimulus as primary button
            bPrimary.setBackgroundResource(R.drawable.stim_large);
            bSecondary.setBackgroundResource(R.drawable.vib_large);
            bTertiary.setBackgroundResource(R.drawable.tone_large);
            break;
        case Preferences.BUTTON_LAYOUT_VIBRATE: // for vibrate as primary button
            bPrimary.setBackgroundResource(R.drawable.vib_large);
            bSecondary.setBackgroundResource(R.drawable.stim_large);
            bTertiary.setBackgroundResource(R.drawable.tone_large);
            break;
        default: // for tone as primary button
            bPrimary.setBackgroundResource(R.drawable.tone_large);
            bSecondary.setBackgroundResource(R.drawable.stim_large);
            bTertiary.setBackgroundResource(R.drawable.vib_large);
            break;
        }
    }

    /**
     * @param mode
     *            Sets the screen mode to either connected or disconnected
     */
    public void setScreenMode(int mode) {
        mobileLogger.logDebugEvent(this, "setScreenMode: " + mode);

        if (mode == SCREEN_MODE_CONNECTED) {
            // Re-run on every switch to connected mode, so changes to handedness or layout in
            // preferences take effect then.
            setButtonLayout();
            rlConnected.setVisibility(View.VISIBLE);
            llNotConnected.setVisibility(View.GONE);
        }

        if (mode == SCREEN_MODE_DISCONNECTED) {
            rlConnected.setVisibility(View.GONE);
            llNotConnected.setVisibility(View.VISIBLE);
            // getActivity() is dereferenced here, so this mode may only be set while the fragment
            // is attached.
            tvNotConnectedMessage.setText(this.getActivity().getString(R.string.currConnected));
        }
    }

    /**
     * if the device is already connected, enables full app control so that the
     * connected values will be properly displayed (ex: battery charge, all the
     * friendly buttons, etc). otherwise, if the appropriate settings are set,
     * auto connects to the currently selected device.
     */
    public void autoConnect() {

        mobileLogger.logDebugEvent(this, "autoConnect");

        // if we are already connected, we can just enable full app control...
        if (collarCommander.isConnected()) {
            // When already connected, the screen goes straight to connected mode without looking
            // at preferences or isAutoConnect.
            mobileLogger.logInfoEvent(this,
                    "Already connected! Skipping auto connect.");
            setScreenMode(SCREEN_MODE_CONNECTED);

            // since we are already connected, we can just set the event handler
            // for the collar commander
            collarCommander.setEventHandler(this);

        } else {
            // if not connected, try to auto connect...
            if (preferences.getAutoConnectMode()
                    && collarCommander.isValidCollarSelected()
                    && isAutoConnect)

            {
                // Reached only when all three hold: auto connect on in preferences, a valid collar
                // selected, and isAutoConnect not cleared by a cancelled connection screen.
                mobileLogger.logInfoEvent(this, "Performing AutoConnection");
                // if everything has checked out thus far, try to connect
                connectToDevice();
            } else {
                setScreenMode(SCREEN_MODE_DISCONNECTED);
                // The disconnected path still registers this fragment so later events reach it.
                // The connecting path does not; onActivityResult registers it when the connection
                // screen returns.
                collarCommander.setEventHandler(this);
            }
        }
    }

    /**
     * Handles the onClick of the "Connect" button; connects to the selected
     * device.
     * 
     * @param view
     */
    public void onClick_Connect(View view) {
        connectToDevice();
    }

    /**
     * Handles the onClick of the battery indicator; creates a Toast to display
     * the battery level
     * 
     * @param view
     */
    public void onClick_BatteryIndicator(View view) {
        // Shows the last value received in processOnBatteryRead; before any reading the field
        // holds 0.
        Toast.makeText(
                this.getActivity(),
                this.getActivity().getString(R.string.battery_label)
                        + String.valueOf(batteryLevel) + "%", Toast.LENGTH_LONG).show();
    }

    // region helper methods

    private void showSafetyCutoffDialog() {
        mobileLogger.logDebugEvent(this, "showSafetyCutoffDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.cutoff);
        builder.setMessage(R.string.cutoffMsg);
        builder.setPositiveButton(this.getActivity().getString(R.string.word_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showBluetoothNotEnabledDialog() {
        mobileLogger.logDebugEvent(this, "showBluetoothNotEnabledDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.BTUnavail);
        builder.setMessage(R.string.BTUnavailLong);
        builder.setNegativeButton(this.getActivity().getString(R.string.word_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void displayBatteryLevel() {
        mobileLogger.logDebugEvent(this, "displayBatteryLevel");

        // Each bound is inclusive: 90 and up shows battery_100, 60–89 battery_75, 30–59
        // battery_50, 15–29 battery_25, 3–14 battery_1, anything below 3 (negatives included)
        // battery_0. For example, 89 shows battery_75 and 2 shows battery_0.
        if (batteryLevel >= 90) {
            tvBatteryIndicator
                    .setBackgroundResource(R.drawable.battery_100);
        } else if (batteryLevel >= 60) {
            tvBatteryIndicator
                    .setBackgroundResource(R.drawable.battery_75);
        } else if (batteryLevel >= 30) {
            tvBatteryIndicator
                    .setBackgroundResource(R.drawable.battery_50);
        } else if (batteryLevel >= 15) {
            tvBatteryIndicator
                    .setBackgroundResource(R.drawable.battery_25);
        } else if (batteryLevel >= 3) {
            tvBatteryIndicator
                    .setBackgroundResource(R.drawable.battery_1);
        } else {
            tvBatteryIndicator
                    .setBackgroundResource(R.drawable.battery_0);
        }
    }

    private void connectToDevice() {
        mobileLogger.logDebugEvent(this, "connectToDevice");
        // If bluetooth is not available, show the disconnected screen and a
        // dialog; otherwise, process as usual...
        if (!collarCommander.isBluetoothAvailable()) {
            // Bluetooth is checked before the collar selection, so with Bluetooth unavailable the
            // device list is never opened.
            this.setScreenMode(SCREEN_MODE_DISCONNECTED);
            showBluetoothNotEnabledDialog();
        } else {
            if (!collarCommander.isValidCollarSelected()) {
                // The ACTIVITY_DEVICE_LIST branch of onActivityResult only refreshes the settings
                // display; it does not start a connection itself.
                navigator.launchDeviceList(this.getActivity(), ACTIVITY_DEVICE_LIST);
            } else {
                // Connecting mode leaves the panels unchanged; the outcome arrives in
                // onActivityResult as ACTIVITY_BLE_CONNECTION.
                setScreenMode(SCREEN_MODE_CONNECTING);
                navigator.launchBleConnectionScreen(this.getActivity(),
                        ACTIVITY_BLE_CONNECTION,
                        preferences.getSelectedDeviceAddr());
            }
        }
    }

    // endregion helper methods

    // region event handlers

    @Override
    public void onConnectionSucceeded() {
        // Collar events may arrive off the UI thread, so each is posted to it. If the fragment is
        // not attached, getActivity() is null and the event is dropped, not queued.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnConnectionSucceeded();
                }
            });
        }
    }

    @Override
    public void onConnectionAttemptFailed() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnConnectionAttemptFailed();
                }
            });
        }
    }

    @Override
    public void onConnectionAttemptTimedOut() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnConnectionTimedOut();
                }
            });
        }
    }

    @Override
    public void onNoPinDetected() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnNoPinDetected();
                }
            });
        }
    }

    @Override
    public void onPinDetected() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnPinDetected();
                }
            });
        }
    }

    @Override
    public void onAuthorizationSucceeded() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnAuthorizationSucceeded();
                }
            });
        }
    }

    @Override
    public void onAuthorizationFailed() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnAuthorzationFailed();
                }
            });
        }
    }

    @Override
    public void onAuthorizationLockedOut() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnAuthorizationLockedOut();
                }
            });
        }
    }

    @Override
    public void onPinWriteSucceeded() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnPinWriteSucceeded();
                }
            });
        }
    }

    @Override
    public void onPinWriteFailed() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnPinWriteFailed();
                }
            });
        }
    }

    @Override
    public void onBatteryRead(final int batteryLevel) {
        // The parameter is final so the Runnable can capture it. It shadows the field, which is
        // only updated in processOnBatteryRead.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnBatteryRead(batteryLevel);
                }
            });
        }

    }

    @Override
    public void onSafetyCutoff() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnSafetyCutoff();
                }
            });
        }
    }

    @Override
    public void onDeviceDisconnected() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    processOnDeviceDisconnected();
                }
            });
        }
    }

    // ------ event handler worker methods

    public void processOnConnectionSucceeded() {
        mobileLogger.logDebugEvent(this, "processOnConnectionSucceeded");
    }

    public void processOnConnectionAttemptFailed() {
        mobileLogger.logDebugEvent(this, "processOnConnectionAttemptFailed");
    }

    public void processOnConnectionTimedOut() {
        mobileLogger.logDebugEvent(this, "processOnConnectionTimedOut");
    }

    public void processOnNoPinDetected() {
        mobileLogger.logDebugEvent(this, "processOnNoPinDetected");
    }

    public void processOnPinDetected() {
        mobileLogger.logDebugEvent(this, "processOnPinDetected");
    }

    public void processOnAuthorizationSucceeded() {
        mobileLogger.logDebugEvent(this, "processOnAuthorizationSucceeded");
    }

    public void processOnAuthorzationFailed() {
        mobileLogger.logDebugEvent(this, "processOnAuthorzationFailed");
    }

    public void processOnAuthorizationLockedOut() {
        mobileLogger.logDebugEvent(this, "processOnAuthorizationLockedOut");
    }

    public void processOnPinWriteSucceeded() {
        mobileLogger.logDebugEvent(this, "processOnPinWriteSucceeded");
    }

    public void processOnPinWriteFailed() {
        mobileLogger.logDebugEvent(this, "processOnPinWriteFailed");
    }

    public void processOnBatteryRead(int batteryLevel) {
        mobileLogger.logDebugEvent(this, "processOnBatteryRead");
        this.batteryLevel = batteryLevel;
        displayBatteryLevel();
    }

    public void processOnSafetyCutoff() {
        mobileLogger.logDebugEvent(this, "processOnSafetyCutoff");
        showSafetyCutoffDialog();

        /**
         * Hold the safety cutoff state for safetyCutoffTime; no static
         * correction can be started meanwhile
         */
        isSafetyCutoffTimeoutActive = true;

        // schedule a new task that ends the cutoff state, in place of any earlier one
        if (stopSafetyCutoffTask != null) {
            stopSafetyCutoffTask.cancel();
        }
        stopSafetyCutoffTask = new StopSafetyCutoffTask();
        // The cutoff lasts safetyCutoffTime, 5250 ms (5.25 s) from this call. The dialog is not
        // tied to it and may be dismissed earlier or later.
        timer.schedule(stopSafetyCutoffTask, safetyCutoffTime);
    }

    public void processOnDeviceDisconnected() {
        mobileLogger.logDebugEvent(this, "processOnDeviceDisconnected");
        this.setScreenMode(SCREEN_MODE_DISCONNECTED);
    }

    private class StopSafetyCutoffTask extends TimerTask {
        @Override
        public synchronized void run() {
            // Runs on the Timer's background thread, not the UI thread, so it only clears the flag
            // and touches no views.
            mobileLogger.logDebugEvent(this, "run");
            isSafetyCutoffTimeoutActive = false;
        }
    }

    // endregion event handlers

    // region inner classes

    /**
     * Starts a continuous correction when a button is pushed down and stops
     * it when the button is released
     */

    public class CorrectionButtonsOnTouchListener implements View.OnTouchListener {

        /**
         * Bounds of the last button pressed down, in its parent's coordinates; replaced on every
         * ACTION_DOWN and read by isButtonReleased.
         */
        Rect rect = new Rect(0, 0, 0, 0);

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Read on every event, so the button-to-action mapping at release uses whatever layout
            // is stored at that moment.
            int buttonLayout = preferences.getButtonLayout();

            // If a button was pushed down...
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // recreate rect with the button's dimensions
                rect = new Rect(view.getLeft(), view.getTop(), view.getRight(),
                        view.getBottom());

                // Stimulation button logic
                if ((view == bPrimary && buttonLayout == Preferences.BUTTON_LAYOUT_STATIC)
                        || (view == bSecondary && buttonLayout == Preferences.BUTTON_LAYOUT_VIBRATE)
                        || (view == bSecondary && buttonLayout == Preferences.BUTTON_LAYOUT_TONE)) {

                    // Static sits on bPrimary for the static layout and on bSecondary for the
                    // other two, matching setButtonImages.
                    view.setBackgroundResource(R.drawable.stim_large_down);

                    // check to see if the overlay provided information about
                    // this button. 1st time this button is pressed, launch an
                    // overlay.
                    if (preferences
                            .getIsFirstTimeStaticButton()) {
                        // The first press of each button only shows its help overlay and sends
                        // nothing to the collar. The flag is cleared, so the next press acts
                        // normally.
                        navigator.launchStaticButtonHelpOverlay(self);
                        // Set that the overlay has launched
                        preferences.setIsFirstTimeStaticButton(false);
                    }

                    // otherwise handle as normal...
                    else {

                        // if the safety cutoff timer is not still active, then
                        // we can go ahead and start sending a static signal...
                        if (!isSafetyCutoffTimeoutActive) {
                            // During the safety cutoff the pressed image still shows, but no
                            // static is started.
                            collarCommander.startContinuousStatic();
                        }

                    }
                }

                // Vibrate button logic
                if ((view == bPrimary && buttonLayout == Preferences.BUTTON_LAYOUT_VIBRATE)
                        || (view == bSecondary && buttonLayout == Preferences.BUTTON_LAYOUT_STATIC)
                        || (view == bTertiary && buttonLayout == Preferences.BUTTON_LAYOUT_TONE)) {

                    // Vibration sits on bPrimary for the vibrate layout, bSecondary for the static
                    // layout and bTertiary for the tone layout.
                    view.setBackgroundResource(R.drawable.vib_large_down);

                    // check to see if the overlay provided information about
                    // this button. 1st time this button is pressed, launch an
                    // overlay.
                    if (preferences
                            .getIsFirstTimeVibrateButton()) {
                        navigator.launchVibrateButtonHelpOverlay(self);
                        // Set that the overlay has launched
                        preferences.setIsFirstTimeVibrateButton(false);
                    }

                    // otherwise handle as normal
                    else {
                        collarCommander.startContinuousVibration();
                    }

                }

                // Tone button logic
                if ((view == bPrimary && buttonLayout == Preferences.BUTTON_LAYOUT_TONE)
                        || (view == bTertiary && buttonLayout == Preferences.BUTTON_LAYOUT_STATIC)
                        || (view == bTertiary && buttonLayout == Preferences.BUTTON_LAYOUT_VIBRATE)) {

                    // Tone sits on bPrimary for the tone layout and bTertiary for the other two.
                    view.setBackgroundResource(R.drawable.tone_large_down);

                    // check to see if the overlay provided information about
                    // this button. 1st time this button is pressed, launch an
                    // overlay.
                    if (preferences
                            .getIsFirstTimeToneButton()) {
                        navigator.launchToneButtonHelpOverlay(self);
                        // Set that the overlay has launched
                        preferences.setIsFirstTimeToneButton(false);
                    }

                    // otherwise handle as normal
                    else {
                        collarCommander.startContinuousTone();
                    }
                }

            }

            // Checked for every event, including the ACTION_DOWN just handled above. Release uses
            // the same view-to-action mapping as the press.
            if (isButtonReleased(view, event, rect)) {
                if ((view == bPrimary && buttonLayout == Preferences.BUTTON_LAYOUT_STATIC)
                        || (view == bSecondary && buttonLayout == Preferences.BUTTON_LAYOUT_VIBRATE)
                        || (view == bSecondary && buttonLayout == Preferences.BUTTON_LAYOUT_TONE)) {
                    // Release Stimulation
                    view.setBackgroundResource(R.drawable.stim_large);

                    // make sure we are not in the midst of a regular first
                    // time help overlay message
                    if (preferences
                            .getIsFirstTimeStaticButton()) {
                        preferences.setIsFirstTimeStaticButton(false);
                    } else {
                        // The stop is sent whenever the first-time flag is clear, whether or not
                        // the matching press started static, for example during the safety cutoff.
                        collarCommander.stopContinuousStatic();
                    }
                }
                if ((view == bPrimary && buttonLayout == Preferences.BUTTON_LAYOUT_VIBRATE)
                        || (view == bSecondary && buttonLayout == Preferences.BUTTON_LAYOUT_STATIC)
                        || (view == bTertiary && buttonLayout == Preferences.BUTTON_LAYOUT_TONE)) {
                    // Release Vibrate
                    view.setBackgroundResource(R.drawable.vib_large);

                    // make sure we are not in the midst of a regular first
                    // time help overlay message
                    if (preferences.getIsFirstTimeVibrateButton()) {
                        preferences.setIsFirstTimeVibrateButton(false);
                    } else {
                        collarCommander.stopContinuousVibration();
                    }
                }
                if ((view == bPrimary && buttonLayout == Preferences.BUTTON_LAYOUT_TONE)
                        || (view == bTertiary && buttonLayout == Preferences.BUTTON_LAYOUT_STATIC)
                        || (view == bTertiary && buttonLayout == Preferences.BUTTON_LAYOUT_VIBRATE)) {
                    // Release Tone
                    view.setBackgroundResource(R.drawable.tone_large);

                    // make sure we are not in the midst of a regular first
                    // time help overlay message
                    if (preferences.getIsFirstTimeToneButton()) {
                        preferences.setIsFirstTimeToneButton(false);
                    } else {
                        collarCommander.stopContinuousTone();
                    }
                }
            }

            // Returning false leaves the event to the Button's own touch handling. A clickable
            // view takes the gesture, so later MOVE and UP events keep arriving here.
            return false;
        }

        /**
         * returns true when the provided event indicates a button has been
         * released.
         * 
         * @param view
         *            the button to consider
         * @param event
         *            the motion event to consider
         * @param rect
         *            a rectangle that describes the buttons position/size
         * 
         * @return true when button is released
         */
        private boolean isButtonReleased(View view, MotionEvent event,
                Rect rect) {
            // By operator grouping, the X bounds apply only to ACTION_MOVE, while the two Y checks
            // stand apart and apply to any action.
            return (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL
                    || (event.getAction() == MotionEvent.ACTION_MOVE
                            && (event.getX() < rect.left
                                    || event.getX() > rect.right))
                    || event.getY() < rect.top
                    || event.getY() > rect.bottom);
        }
    }

    // endregion inner classes

}
