// Stand-in for the FitButton widget: a clickable, centred text button.
package com.github.nikartm.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FitButton extends TextView {
    public FitButton(Context context) {
        super(context);
        init();
    }

    public FitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
    }

    // Sets the text's start padding in dp, keeping the other paddings.
    public void setTextPaddingStart(float startDp) {
        float density = getResources().getDisplayMetrics().density;
        setPadding(Math.round(startDp * density), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
