/*
 * Card that adds one image to the title, subtitle and text of BodyTemplate1.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime;

/** A text card with an image (BodyTemplate2). */
public class LPAVSBodyTemplate2 extends LPAVSBodyTemplate1 {
    private final LPAVSImage image;

    /**
     * The super call must come first, so the three texts are set before the image is stored.
     */
    public LPAVSBodyTemplate2(String mainTitle, String subTitle, String textField, LPAVSImage image) {
        super(mainTitle, subTitle, textField);
        this.image = image;
    }
}
