package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for Google Play services' +1 button (a sign-in service, not rebuilt here): shows "+1". */
public class PlusOneButton extends Button {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    /**
     * Both arguments are ignored here, whereas Google Play services' button uses them to set up
     * its +1 target.
     */
    public void initialize(String url, int activityRequestCode) {
    }
}
