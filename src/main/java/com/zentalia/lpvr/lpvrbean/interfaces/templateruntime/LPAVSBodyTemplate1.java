package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime;

/** A text card (BodyTemplate1): title, subtitle and text. */
public class LPAVSBodyTemplate1 extends LPAVSMessage {
    protected final String mainTitle, subTitle, textField;

    public LPAVSBodyTemplate1(String mainTitle, String subTitle, String textField) {
        this.mainTitle = mainTitle;
        this.subTitle = subTitle;
        this.textField = textField;
    }
}
