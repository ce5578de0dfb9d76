/*
 * Holds one parsed part as given: its description, numeric id, parameters and list of sub files.
 * All are final fields, set once by the constructor.
 */
package com.actions.ibluz.ota.data.xml;

import java.util.List;

/** One part entry of the OTA part configuration (assets/OTA.xml). */
public class XmlPartConfig {
    public final String desc;
    public final int partId;
    public final XmlPartParam param;
    public final List<XmlPartSub> subs;

    public XmlPartConfig(String desc, int partId, XmlPartParam param, List<XmlPartSub> subs) {
        this.desc = desc;
        this.partId = partId;
        this.param = param;
        this.subs = subs;
    }
}
