/*
 * Shows the customer service layout with a close button: a click finishes the screen, while a long
 * press opens LoggingSettingsActivity with a leftward push animation.
 */
package com.telnovo.rscbaselibrary.presentation.customer_service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telnovo.rscbaselibrary.R;
import com.telnovo.rscbaselibrary.application.RscDependencyFactory;

public class CustomerServiceActivity extends Activity {

    private Button buttonClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);

        buttonClose = findViewById(R.id.button_close);
        buttonClose.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickClose(v);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    /**
     * Not attached to the button in this class; its View parameter matches the form that a layout
     * onClick attribute calls.
     */
    public void onClickClose(View v) {
        RscDependencyFactory.mobileLogger.logUIEvent(this, "Close Button Clicked");
        this.finish();
    }

    public void onLongClickClose(View v) {
        RscDependencyFactory.mobileLogger.logUIEvent(this, "Close Button Long Clicked");
        // This screen stays open underneath, so leaving the settings screen returns here.
        Intent newIntent = new Intent(this, LoggingSettingsActivity.class);
        startActivity(newIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }
}
