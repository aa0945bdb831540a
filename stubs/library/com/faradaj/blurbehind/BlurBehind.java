// Stand-in for the BlurBehind library, which no registry reached here serves: it draws the
// activity's window into a bitmap, blurs it by scaling it down and up again, keeps it, and sets
// it as the next activity's window background.
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class BlurBehind {
    private static final int BLUR_FACTOR = 8;
    private static BlurBehind instance;
    private Bitmap blurredBitmap;

    public static BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    public void execute(Activity activity, OnBlurCompleteListener listener) {
        View decorView = activity.getWindow().getDecorView();
        int width = Math.max(BLUR_FACTOR, decorView.getWidth());
        int height = Math.max(BLUR_FACTOR, decorView.getHeight());
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(snapshot));
        Bitmap small = Bitmap.createScaledBitmap(snapshot, width / BLUR_FACTOR, height / BLUR_FACTOR, true);
        blurredBitmap = Bitmap.createScaledBitmap(small, width, height, true);
        listener.onBlurComplete();
    }

    public void setBackground(Activity activity) {
        if (blurredBitmap != null) {
            activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), blurredBitmap));
        }
    }
}
