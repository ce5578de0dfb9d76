/*
 * An image in several sizes, held as a list of sources. The list has no initial value, so
 * getSources returns null until it is filled.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.templateruntime.bodytemplate2;

import java.util.List;

/** A card's image in its sizes. */
public class ImageBean {
    private List<SourcesBean> sources;

    public List<SourcesBean> getSources() {
        return sources;
    }

    public static class SourcesBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
