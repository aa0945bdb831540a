/*
 * An RscScreen that consumes the Back key by returning true; every other key goes to RscScreen's
 * handling.
 */
package net.rensatix.blecollar2.presentation.base;

import android.view.KeyEvent;

public class RscNoBackScreen extends RscScreen {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
