/*
 * Card made of one Title object and the found rows. Both are stored as given, so the caller still
 * shares the same list and title objects.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime;

import com.zentalia.lpvr.lpvrbean.LPAVSDirective;

import java.util.List;

/** A card of places found nearby (LocalSearchListTemplate1). */
public class LPAVSLocalSearchListTemplate1 extends LPAVSMessage {
    private final LPAVSDirective.Title title;
    private final List<LPAVSDirective.ListItem> listItems;

    public LPAVSLocalSearchListTemplate1(LPAVSDirective.Title title, List<LPAVSDirective.ListItem> listItems) {
        this.title = title;
        this.listItems = listItems;
    }
}
