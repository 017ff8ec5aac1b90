/*
 * Draws an EditText in the app font: each of the three constructors, whether called from code or
 * from layout inflation, applies the one typeface MyTextView.getFont caches.
 */
package com.NorlaVo.GoldStore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the app font.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
        setTypeface(MyTextView.getFont(context));
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyTextView.getFont(context));
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(MyTextView.getFont(context));
    }
}
