/*
 * Reports progress by page and part, an int error, or completion.
 */
package com.actions.ibluz.ota.updater;

public interface OnUpdateListener {
    void onUpdateProgress(int page, int pages, int partId);

    void onUpdateError(int error);

    void onUpdateComplete();
}
