/*
 * Immutable player card whose values are all set in a single constructor call and read back
 * through six getters.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime;

/** What the voice service's player plays (RenderPlayerInfo): texts, art, length and its buttons. */
public class LPAVSRenderPlayerInfo extends LPAVSMessage {
    /**
     * Six text lines, of which only title, subTitle1 and provider have getters.
     */
    private final String header, title, subTitle1, subTitle2, provider, headerSubtext1;
    private final long mediaLengthInMilliseconds;
    private final LPAVSImage art;
    /**
     * Two sets of three flags for the previous, play-pause and next controls: three has* flags and
     * three *Enabled flags. Only the enabled flags of previous and next are read back here.
     */
    private final boolean hasPrevious, hasPlayPause, hasNext, previousEnabled, playPauseEnabled, nextEnabled;

    /**
     * The arguments follow the field order: six strings, the length, the art, then the three has*
     * flags and the three *Enabled flags. All six booleans share one type, so passing them out of
     * order compiles and silently mixes up the controls.
     */
    public LPAVSRenderPlayerInfo(String header, String title, String subTitle1, String subTitle2, String provider, String headerSubtext1,
                                 long mediaLengthInMilliseconds, LPAVSImage art, boolean hasPrevious, boolean hasPlayPause, boolean hasNext,
                                 boolean previousEnabled, boolean playPauseEnabled, boolean nextEnabled) {
        this.header = header;
        this.title = title;
        this.subTitle1 = subTitle1;
        this.subTitle2 = subTitle2;
        this.provider = provider;
        this.headerSubtext1 = headerSubtext1;
        this.mediaLengthInMilliseconds = mediaLengthInMilliseconds;
        this.art = art;
        this.hasPrevious = hasPrevious;
        this.hasPlayPause = hasPlayPause;
        this.hasNext = hasNext;
        this.previousEnabled = previousEnabled;
        this.playPauseEnabled = playPauseEnabled;
        this.nextEnabled = nextEnabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle1() {
        return subTitle1;
    }

    public String getProvider() {
        return provider;
    }

    public LPAVSImage getArt() {
        return art;
    }

    /**
     * Returns previousEnabled, not hasPrevious.
     */
    public boolean isPreviousEnabled() {
        return previousEnabled;
    }

    public boolean isNextEnabled() {
        return nextEnabled;
    }
}
