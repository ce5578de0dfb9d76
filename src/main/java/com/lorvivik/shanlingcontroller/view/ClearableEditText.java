/*
 * Watches its own text to add or remove the clear icon as the end compound drawable, and treats a
 * finger lifted over that icon's strip as a request to empty the field.
 */
package com.lorvivik.shanlingcontroller.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lorvivik.shanlingcontroller.R;

/** A text field with a clear icon at its end while it holds text; tapping the icon empties it. */
public class ClearableEditText extends EditText implements TextWatcher {
    private final Drawable clear;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = ContextCompat.getDrawable(context, R.drawable.edit_clear);
        // Drawables given to setCompoundDrawables need bounds set, or the icon has no size.
        clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
        addTextChangedListener(this);
        // Starts hidden; the watcher is added after super has applied any XML text, so such text
        // does not show the icon until the next change.
        showClear(false);
    }

    private void showClear(boolean show) {
        Drawable[] d = getCompoundDrawables();
        // Keeps the start, top and bottom drawables and swaps only the end one.
        setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test checks only x: any release right of the padding edge minus the icon width
        // counts, at any height; with the icon hidden, touches pass through.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
            // Emptying fires onTextChanged with length 0, which hides the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        showClear(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
