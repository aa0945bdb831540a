/*
 * Help tab shown inside MainTabbedScreen; it only inflates fragment_help and logs the call through
 * the logger inherited from RscFragment.
 */
package net.rensatix.blecollar2.presentation.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.rensatix.blecollar2.R;
import net.rensatix.blecollar2.presentation.base.RscFragment;

/**
 * Help tab inside MainTabbedScreen; it only shows the help text.
 */
public class HelpFragment extends RscFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mobileLogger.logDebugEvent(this, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
