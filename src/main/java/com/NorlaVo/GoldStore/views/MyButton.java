/*
 * Draws a Button in the app font: each of the three constructors, those used from code and from
 * inflated layouts, sets the typeface that MyTextView.getFont reads once and shares.
 */
package com.NorlaVo.GoldStore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app font.
 */
public class MyButton extends Button {

    public MyButton(Context context) {
        super(context);
        setTypeface(MyTextView.getFont(context));
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyTextView.getFont(context));
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(MyTextView.getFont(context));
    }
}
