/*
 * Holds the list of update parts, either given directly or parsed from an XML stream with a pull
 * parser. It answers whether a part id is known and how large that part may be. While parsing, the
 * fields of the current part are kept in locals: each part start tag resets them, and each part
 * end tag stores them as one entry. Lookups scan the list in order and compare part ids on their
 * low byte only.
 */
package com.actions.ibluz.ota.updater;

import android.util.Xml;

import com.actions.ibluz.ota.data.xml.XmlPartConfig;
import com.actions.ibluz.ota.data.xml.XmlPartParam;
import com.actions.ibluz.ota.data.xml.XmlPartSub;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Which parts a device takes and how large each may be. Read from assets/OTA.xml:
 * {@code <parts><part id="1" desc=".."><param type="1" maxSize="0x10000"/><sub file=".."/></part></parts>}
 */
public class UpdatePartConfig {
    private final List<XmlPartConfig> parts;

    public UpdatePartConfig(List<XmlPartConfig> parts) {
        this.parts = parts;
    }

    public UpdatePartConfig(InputStream xml) throws Exception {
        parts = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml, "UTF-8");
        String desc = null;
        int id = 0;
        XmlPartParam param = null;
        List<XmlPartSub> subs = null;
        // Reads events until the end of the document. Tags other than part, param and sub are
        // ignored, and text content is never read.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "part":
                        desc = parser.getAttributeValue(null, "desc");
                        // Integer.decode accepts both decimal ids and hex ids prefixed with 0x.
                        id = Integer.decode(parser.getAttributeValue(null, "id"));
                        // param is reset at each part, so a part without a param element keeps
                        // null rather than the previous part's value. getPartMaxSize then gives 0
                        // for it.
                        param = null;
                        subs = new ArrayList<>();
                        break;
                    case "param":
                        param = new XmlPartParam(Integer.decode(parser.getAttributeValue(null, "type")),
                                parser.getAttributeValue(null, "maxSize"));
                        break;
                    case "sub":
                        subs.add(new XmlPartSub(parser.getAttributeValue(null, "file")));
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && "part".equals(parser.getName())) {
                parts.add(new XmlPartConfig(desc, id, param, subs));
            }
        }
        xml.close();
    }

    private XmlPartConfig find(int partId) {
        for (XmlPartConfig part : parts) {
            // Ids are matched on their low byte: a configured id of 0x101 matches a request for
            // 0x01. The first match in file order wins.
            if ((byte) part.partId == (byte) partId) {
                return part;
            }
        }
        return null;
    }

    public boolean isValidFilePartId(byte partId) {
        return find(partId) != null;
    }

    public boolean isValidFilePartSize(byte partId, int size) {
        // An unknown part has a maximum of 0, so only a size of 0 or less passes.
        return size <= getPartMaxSize(partId);
    }

    /** The largest size of the part, 0 for a part the config does not name. */
    public int getPartMaxSize(int partId) {
        XmlPartConfig part = find(partId);
        return part == null || part.param == null ? 0 : part.param.getMaxSize();
    }
}
