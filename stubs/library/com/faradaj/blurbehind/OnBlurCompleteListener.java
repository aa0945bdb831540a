// Stand-in for the BlurBehind library's listener, which no registry reached here serves.
package com.faradaj.blurbehind;

public interface OnBlurCompleteListener {
    void onBlurComplete();
}
