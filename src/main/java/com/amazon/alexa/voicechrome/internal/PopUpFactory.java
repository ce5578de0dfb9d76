/*
 * Wraps the given VoiceChromeVisuals view in a new PopupWindow sized MATCH_PARENT in both
 * directions; each create call returns a fresh window that is not yet shown.
 */
package com.amazon.alexa.voicechrome.internal;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.amazon.alexa.voicechrome.VoiceChromeVisuals;

public class PopUpFactory {
    public PopUpFactory() {

    }

    public PopupWindow create(VoiceChromeVisuals voiceChromeVisuals) {
        PopupWindow popupWindow = new PopupWindow(voiceChromeVisuals, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return popupWindow;
    }
}
