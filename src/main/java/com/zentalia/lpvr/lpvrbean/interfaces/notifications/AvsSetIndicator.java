/*
 * Directive item holding the token and four payload values, of which only assetId has a getter
 * here.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.notifications;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** SetIndicator: a notification waits; play its sound (asset) and keep the indicator on. */
public class AvsSetIndicator extends AvsItem {
    private boolean persistVisualIndicator;
    private boolean playAudioIndicator;
    private String assetId;
    private String url;

    /**
     * The two booleans come first and the two strings after. Each pair shares a type, so swapping
     * two arguments still compiles and mixes up the values without any error.
     */
    public AvsSetIndicator(String token, boolean persistVisualIndicator, boolean playAudioIndicator, String assetId, String url) {
        super(token);
        this.persistVisualIndicator = persistVisualIndicator;
        this.playAudioIndicator = playAudioIndicator;
        this.assetId = assetId;
        this.url = url;
    }

    public String getAssetId() {
        return assetId;
    }
}
