package com.NorlaVo.GoldStore.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app font. The font is read from the assets once and shared with MyEditText
 * and MyButton.
 */
public class MyTextView extends TextView {

    private static Typeface font;

    public MyTextView(Context context) {
        super(context);
        setTypeface(getFont(context));
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getFont(context));
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getFont(context));
    }

    static Typeface getFont(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "ExpoArabic-Light.ttf");
        }
        return font;
    }
}
