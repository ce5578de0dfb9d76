/*
 * Radio control: band and channel selection, scanning and its cancellation, mute, the channel
 * list, and the listeners for UI changes and scan completion.
 */
package com.actions.ibluz.manager;

import com.actions.ibluz.manager.BluzManagerData.OnRadioUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnScanCompletionListener;
import com.actions.ibluz.manager.BluzManagerData.RadioEntry;

import java.util.List;

public interface IRadioManager {
    void cancelScan();

    int getCurrentChannel();

    List<RadioEntry> getList();

    void scan();

    void select(int channel);

    void setBand(int band);

    void setOnRadioUIChangedListener(OnRadioUIChangedListener listener);

    /**
     * Scan results arrive as a list of RadioEntry.
     */
    void setOnScanCompletionListener(OnScanCompletionListener listener);

    void switchMute();
}
