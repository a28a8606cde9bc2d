/*
 * A TextView that draws with the fonts/gothic.ttf asset outside the layout editor and fades its
 * text color together with the view's alpha.
 */
package com.cyrolio.flashlight.alert.call.and.sms;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/gothic.ttf");
            setTypeface(type);
        }
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Folds the 0–255 alpha into each state of the text colors before the default alpha
        // handling.
        setTextColor(getTextColors().withAlpha(alpha));
        return super.onSetAlpha(alpha);
    }

}
