/*
 * Directive item with no payload fields; it carries only the token passed to AvsItem.
 */
package com.zentalia.lpvr.lpvrbean.interfaces.system;

import com.zentalia.lpvr.lpvrbean.interfaces.AvsItem;

/** ReportSoftwareInfo. */
public class AvsReportSoftwareInfoItem extends AvsItem {

    public AvsReportSoftwareInfoItem(String token) {
        super(token);
    }
}
