/*
 * Card that keeps two text lines and the rows it was given.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime;

import com.zentalia.lpvr.lpvrbean.LPAVSDirective;

import java.util.List;

/** A list card (ListTemplate1): title, subtitle and its rows. */
public class LPAVSListTemplate1 extends LPAVSMessage {
    private final String mainTitle, subTitle;
    private final List<LPAVSDirective.ListItem> listItems;

    /**
     * The list is stored as given, not copied, so rows the caller adds later appear on the card.
     * The field is final, but the list itself stays mutable.
     */
    public LPAVSListTemplate1(String mainTitle, String subTitle, List<LPAVSDirective.ListItem> listItems) {
        this.mainTitle = mainTitle;
        this.subTitle = subTitle;
        this.listItems = listItems;
    }
}
