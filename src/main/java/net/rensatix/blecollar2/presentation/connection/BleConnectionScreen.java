/*
 * Runs a Bluetooth LE collar connection and gets its PIN authorized before returning a result to
 * the caller. onCreate reads the collar address from the intent, sets up the digit pickers and
 * gets a CollarCommander. If the commander is already connected and authorized, the screen
 * finishes at once. If it is connected but not authorized, the screen tries the stored PIN;
 * otherwise it starts a connection. Each commander callback is posted to the UI thread, where a
 * process method switches between three panels (connecting, set PIN, enter PIN). The shared pin
 * field carries the PIN from setting through authorization to storage, and the screen finishes
 * with RESULT_OK only after authorization succeeds.
 */
package net.rensatix.blecollar2.presentation.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Random;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.application.DependencyFactory;
import net.rensatix.blecollar2.domain.ble.CollarCommander;
import net.rensatix.blecollar2.domain.ble.IHandleCollarCommanderEvents;
import net.rensatix.blecollar2.domain.collar.CollarFormatter;
import net.rensatix.blecollar2.presentation.base.RscScreen;

public class BleConnectionScreen extends RscScreen implements IHandleCollarCommanderEvents {
	private static final String ME_TAG = "BL";
	/**
	 * Only these three mode values change the panels; setScreenMode leaves visibility as it was
	 * for any other value.
	 */
	private static final int SCREEN_MODE_CONNECTING = 1;
	private static final int SCREEN_MODE_PIN_WRITE = 3;
	private static final int SCREEN_MODE_PIN_AUTH = 4;
	/**
	 * Intent extra key for the collar's Bluetooth address, which also keys the stored PIN in
	 * preferences.
	 */
	public static final String COLLAR_ID = "COLLAR_ID";
	private LinearLayout llConnecting;
	private TextView tvConnectingMessage;
	private CollarCommander collarCommander;
	private LinearLayout llSetPin;
	private LinearLayout llAuthorize;
	/**
	 * true lets a digit roll from 9 to 0 and from 0 to 9.
	 */
	public static final boolean WRAP_NUMBER_WHEEL = true;
	/**
	 * npOne to npFour make up the new PIN on the set panel; the npPinDigit pickers make up the PIN
	 * typed on the authorize panel.
	 */
	private NumberPicker npOne;
	private NumberPicker npTwo;
	private NumberPicker npThree;
	private NumberPicker npFour;
	private NumberPicker npPinDigitFour;
	private NumberPicker npPinDigitThree;
	private NumberPicker npPinDigitTwo;
	private NumberPicker npPinDigitOne;
	private String collarId;
	/**
	 * Resolved from collarId before any authorization, because processOnAuthorizationSucceeded
	 * reads its name.
	 */
	private BluetoothDevice collar;
	/**
	 * Last PIN sent to the collar, either written or offered for authorization; it is saved to
	 * preferences only on authorization success, so it must hold the PIN that was accepted.
	 */
	private String pin;
	
	/**
	 * onCreate calls this with the factory instance before any other use, so collarCommander is
	 * set before callbacks or clicks arrive.
	 */
	public void injectCollarCommander(CollarCommander collarCommander) {
		this.collarCommander = collarCommander;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_connection);
		mobileLogger.logDebugEvent(getScreenClass(), "onCreate");
		
		// Without extras, collarId stays null and is passed on as the address and the display id.
		Bundle extras = getIntent().getExtras();
	    if(extras != null) {
	        collarId = extras.getString(COLLAR_ID);
	    } 
		
		tvConnectingMessage = findViewById(R.id.connecting_message);
		llConnecting = findViewById(R.id.connecting_layout);
		llSetPin = findViewById(R.id.layout_set_pin);
		llAuthorize = findViewById(R.id.layout_authorize);
		
		npOne = findViewById(R.id.digit_one);
		npTwo = findViewById(R.id.digit_two);
		npThree = findViewById(R.id.digit_three);
		npFour = findViewById(R.id.digit_four);
		npPinDigitOne = findViewById(R.id.enter_pin_digit_one);
		npPinDigitTwo = findViewById(R.id.enter_pin_digit_two);
		npPinDigitThree = findViewById(R.id.enter_pin_digit_three);
		npPinDigitFour = findViewById(R.id.enter_pin_digit_four);
		
		setupNumberPickerValues();
		
		injectCollarCommander(DependencyFactory.makeCollarCommander());
		
		// Three outcomes: already authorized finishes with RESULT_OK, connected but not authorized
		// authorizes, and anything else connects.
		if (collarCommander.isConnected()) {
			if (collarCommander.isAuthorized()) {
				mobileLogger.logInfoEvent(getScreenClass(), "Already Authorized, Returning...");
				closeScreen(true);
				return;
			} else {
				mobileLogger.logInfoEvent(getScreenClass(), "Already Connected, Authorizing...");
				// collar must be set here as well, since the success handler reads
				// collar.getName(); the handler is registered so this screen receives the
				// authorization result.
				collar = collarCommander.getCollarFromAddress(collarId);
				collarCommander.setEventHandler(this);
				authorizePin();
			}
		} else {
			connectToCollar();
		}
	}
	
	// Suggests a random PIN for setting; the entry pickers start at zero.
	private void setupNumberPickerValues(){
		// nextInt(10) yields 0 to 9, which matches the picker range set in setupNumberPicker.
		Random randomGenerator = new SecureRandom();
		setupNumberPicker(npOne, randomGenerator.nextInt(10));
		setupNumberPicker(npTwo, randomGenerator.nextInt(10));
		setupNumberPicker(npThree, randomGenerator.nextInt(10));
		setupNumberPicker(npFour, randomGenerator.nextInt(10));
		setupNumberPicker(npPinDigitOne, 0);
		setupNumberPicker(npPinDigitTwo, 0);
		setupNumberPicker(npPinDigitThree, 0);
		setupNumberPicker(npPinDigitFour, 0);
	}
	
	private void setupNumberPicker(NumberPicker picker, int value){
		// The range is set before the value, so any value from 0 to 9 is accepted as given.
		picker.setMinValue(0);
		picker.setMaxValue(9);
		picker.setWrapSelectorWheel(WRAP_NUMBER_WHEEL);		
		picker.setValue(value);
	}
	
	/**
	 * Back disconnects the collar and finishes with RESULT_CANCELED; returning true stops the
	 * default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mobileLogger.logUIEvent(this, "HW Back Key Pressed");
			collarCommander.disconnect();
	        closeScreen(false);
	        isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}
	
	public void onClick_Use(View v) {
		mobileLogger.logUIEvent(this, "Use Key Clicked");
		// Each digit is 0 to 9, so the PIN is always four characters; digits 4, 0, 7, 2 give
		// "4072". A successful write then leads processOnPinWriteSucceeded to authorize with this
		// same value.
		pin = String.valueOf(npOne.getValue()) + String.valueOf(npTwo.getValue()) + String.valueOf(npThree.getValue()) + String.valueOf(npFour.getValue());
		collarCommander.setPin(pin);
	}

	public void onClick_Authorize(View v) {
		mobileLogger.logUIEvent(this, "Authorize Key Clicked");
		// Built the same way from the entry pickers; the outcome arrives through the authorization
		// callbacks.
		pin = String.valueOf(npPinDigitOne.getValue()) + String.valueOf(npPinDigitTwo.getValue()) + String.valueOf(npPinDigitThree.getValue()) + String.valueOf(npPinDigitFour.getValue());
		collarCommander.authorizePin(pin);
	}

	/**
	 * For example, SCREEN_MODE_PIN_AUTH (4) hides the connecting and set panels and shows only the
	 * authorize panel.
	 */
	public void setScreenMode(int screenMode) {
		mobileLogger.logDebugEvent(this, "setScreenMode: " + String.valueOf(screenMode));
		if (screenMode == SCREEN_MODE_CONNECTING) {
			llConnecting.setVisibility(LinearLayout.VISIBLE);
			llSetPin.setVisibility(LinearLayout.GONE);
			llAuthorize.setVisibility(LinearLayout.GONE);
			// CollarFormatter shapes the raw collarId for display after the "connecting to" text.
			tvConnectingMessage.setText(getString(R.string.connectingTo) + " " + CollarFormatter.collarId(collarId));
		}
		if (screenMode == SCREEN_MODE_PIN_WRITE) {
			llConnecting.setVisibility(LinearLayout.GONE);
			llSetPin.setVisibility(LinearLayout.VISIBLE);
			llAuthorize.setVisibility(LinearLayout.GONE);
		}
		if (screenMode == SCREEN_MODE_PIN_AUTH) {
			llConnecting.setVisibility(LinearLayout.GONE);
			llSetPin.setVisibility(LinearLayout.GONE);
			llAuthorize.setVisibility(LinearLayout.VISIBLE);
		}
	}

	private void showCouldNotConnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(R.string.couldNotConnect);
		builder.setMessage(R.string.failedConnection);
		builder.setNegativeButton(getString(R.string.word_ok), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        // OK cancels the dialog and finishes the screen with RESULT_CANCELED.
		        dialog.cancel();
		        closeScreen(false);
		    }
		});
		AlertDialog dialog = builder.create();
		dialog.show();	
	}

	private void closeScreen(boolean isConnected) {
		mobileLogger.logDebugEvent(this, "closeScreen");
		// true maps to RESULT_OK and false to RESULT_CANCELED for the caller.
		this.navigator.finishBleConnectionScreen(this, (isConnected ? Activity.RESULT_OK : Activity.RESULT_CANCELED));
	}
	
	private void connectToCollar() {	
		mobileLogger.logDebugEvent(this, "connectToCollar");
		setScreenMode(SCREEN_MODE_CONNECTING);
		// Resolved before connect so the same device object is later used for its name.
		collar = collarCommander.getCollarFromAddress(collarId);		
		collarCommander.connect(this, collar);
	}
	
	private void authorizePin() {	
		mobileLogger.logDebugEvent(this, "authorizePin");
		// The stored PIN goes into the pin field, so on success the same value is saved again.
		pin = preferences.getPinForCollar(collarId);
		collarCommander.authorizePin(pin);
	}
	
	@Override
	public void onConnectionSucceeded() {
		// Every callback follows this pattern: the work moves to the UI thread because the process
		// methods touch views, dialogs and toasts.
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnConnectionSucceeded();
	  		}
		});
	}

	@Override
	public void onConnectionAttemptFailed() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnConnectionAttemptFailed();
	  		}
		});
	}

	@Override
	public void onConnectionAttemptTimedOut() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnConnectionTimedOut();
	  		}
		});
	}

	@Override
	public void onNoPinDetected() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnNoPinDetected();
	  		}
		});
	}

	@Override
	public void onPinDetected() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnPinDetected();
	  		}
		});
	}

	@Override
	public void onAuthorizationSucceeded() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnAuthorizationSucceeded();
	  		}
		});
	}

	@Override
	public void onAuthorizationFailed() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnAuthorzationFailed();
	  		}
		});
	}

	@Override
	public void onAuthorizationLockedOut() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnAuthorizationLockedOut();
	  		}
		});
	}

	@Override
	public void onPinWriteSucceeded() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnPinWriteSucceeded();
	  		}
		});
	}

	@Override
	public void onPinWriteFailed() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnPinWriteFailed();
	  		}
		});
	}

	@Override
	public void onBatteryRead(final int batteryPercent) {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnBatteryRead(batteryPercent);
	  		}
		});
	}

	@Override
	public void onSafetyCutoff() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnSafetyCutoff();
	  		}
		});	
	}

	@Override
	public void onDeviceDisconnected() {
		runOnUiThread(new Runnable() {
	  		public void run() {
	  			processOnDeviceDisconnected();
	  		}
		});	
	}

	/**
	 * Only logs; the connecting panel stays until a PIN event switches modes.
	 */
	public void processOnConnectionSucceeded() {
		mobileLogger.logDebugEvent(this, "processOnConnectionSucceeded");		
	}

	public void processOnConnectionAttemptFailed() {
		mobileLogger.logDebugEvent(this, "processOnConnectionAttemptFailed");
		showCouldNotConnectDialog();
	}

	public void processOnConnectionTimedOut() {
		mobileLogger.logDebugEvent(this, "processOnConnectionTimedOut");
		showCouldNotConnectDialog();
	}

	public void processOnNoPinDetected() {
		mobileLogger.logDebugEvent(this, "processOnNoPinDetected");
		// The collar reports no PIN, so the user is shown the randomly suggested PIN to set.
		setScreenMode(SCREEN_MODE_PIN_WRITE);
	}

	public void processOnPinDetected() {
		mobileLogger.logDebugEvent(this, "processOnPinDetected");
		
		// A PIN stored for this collar is tried automatically; without one, the user is asked to
		// enter it.
		if (preferences.isPinSetForCollar(collarId)) {
			authorizePin();
		} else {
			setScreenMode(SCREEN_MODE_PIN_AUTH);
		}
	}

	public void processOnAuthorizationSucceeded() {
		mobileLogger.logDebugEvent(this, "processOnAuthorizationSucceeded");	
		// Address, name and PIN are stored only after success, so a rejected PIN is never saved.
		// Battery reading starts before the screen closes.
		preferences.setSelectedDeviceAddr(collarId);
		preferences.setSelectedDeviceName(collar.getName());
		preferences.setPinForCollar(collarId, pin);
		collarCommander.beginReadingBattery();		
		closeScreen(true);
	}

	public void processOnAuthorzationFailed() {
		mobileLogger.logDebugEvent(this, "processOnAuthorzationFailed");
		Toast toast = Toast.makeText(this, "PIN Authorization Failed.", Toast.LENGTH_LONG);
		toast.show();
		// The entry panel is shown again for another try; the pickers keep their previous digits.
		setScreenMode(SCREEN_MODE_PIN_AUTH);
	}

	public void processOnAuthorizationLockedOut() {
		mobileLogger.logDebugEvent(this, "processOnAuthorizationLockedOut");	
		// No mode change, so the current panel stays as it is after the lockout.
		Toast toast = Toast.makeText(this, "PIN Authorization Failed.  Locked.", Toast.LENGTH_LONG);
		toast.show();
	}

	public void processOnPinWriteSucceeded() {
		mobileLogger.logDebugEvent(this, "processOnPinWriteSucceeded");
		// Authorizes with the PIN just written, so the success handler stores the value the collar
		// now holds.
		collarCommander.authorizePin(pin);
	}
		
	public void processOnPinWriteFailed() {
		mobileLogger.logDebugEvent(this, "processOnPinWriteFailed");
		Toast toast = Toast.makeText(this, "PIN Write Failed", Toast.LENGTH_LONG);
		// No mode change; the set panel stays so the user can press Use again.
		toast.show();
	}	

	public void processOnBatteryRead(final int batteryPercent) {
		mobileLogger.logDebugEvent(this, "processOnBatteryRead: " + String.valueOf(batteryPercent));
	}

	public void processOnSafetyCutoff() {
		mobileLogger.logDebugEvent(this, "processOnSafetyCutoff");
	}

	public void processOnDeviceDisconnected() {
		mobileLogger.logDebugEvent(this, "processOnDeviceDisconnected");
		// A disconnect at any stage finishes the screen with RESULT_CANCELED.
		closeScreen(false);
	}
}
