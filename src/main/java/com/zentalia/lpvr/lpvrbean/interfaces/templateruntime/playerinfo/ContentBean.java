/*
 * Holds the player content's fields with getters only. Nothing here sets them, so any field that
 * is never filled keeps Java's default.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.playerinfo;

import java.util.List;

/** RenderPlayerInfo's content: what plays, its art, its provider and its length. */
public class ContentBean {
    private String header;
    private String headerSubtext1;
    private String title;
    private String titleSubtext1;
    private String titleSubtext2;
    /**
     * Stays 0 when never set, so a length of 0 can mean an unknown length as well as an empty one.
     */
    private long mediaLengthInMilliseconds;
    /**
     * art and provider start null, so callers check them before calling getArt().getSources() or
     * getProvider().getName().
     */
    private ArtBean art;
    private ProviderBean provider;

    public String getHeader() {
        return header;
    }

    public String getHeaderSubtext1() {
        return headerSubtext1;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleSubtext1() {
        return titleSubtext1;
    }

    public String getTitleSubtext2() {
        return titleSubtext2;
    }

    public long getMediaLengthInMilliseconds() {
        return mediaLengthInMilliseconds;
    }

    public ArtBean getArt() {
        return art;
    }

    public ProviderBean getProvider() {
        return provider;
    }

    /**
     * Art in several sizes. Like the other fields, its list starts null.
     */
    public static class ArtBean {
        private List<SourcesBeanX> sources;

        public List<SourcesBeanX> getSources() {
            return sources;
        }

        public static class SourcesBeanX {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }

    public static class ProviderBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
