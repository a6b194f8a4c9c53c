// Stand-in for the maker's G2S library: the event codes a schema version knows. G2S event codes read
// "<prefix>_<class code>E<number>" (e.g. G2S_CBE101); a G2S code is known when the event table holds it and its
// class code belongs to a class of the schema; a code of the CVT extension when its class code does.
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class G2sEventSet {

    private static final Pattern EVENT_CODE = Pattern.compile("([A-Z0-9]{3})_([A-Z]{2})E(\\d{3})");

    /**
     * The G2S events known, each with the parts of the G2S standard's event report it carries when subscribed:
     * S the affected device status, M the affected meters, L the transaction log.
     */
    private static final Map<String, String> EVENTS = new HashMap<>();

    static {
        for (final String row : new String[] {"BNE102 L", "BNE104 ML", "CBE101 S", "CBE205 S", "CBE211 S", "CBE316 -",
                "CBE401 -", "CBE402 -", "CBE501 M", "CCE103 L", "CLE101 L", "CME100 S", "DFE101 L", "DFE105 ML",
                "DLE101 L", "DLE110 L", "DLE120 L", "DLE140 L", "DLE201 L", "EHE101 S", "EME101 L", "EME201 L",
                "GAE101 L", "GAE107 L", "GPE101 L", "GPE103 ML", "JPE101 L", "JPE104 ML", "NAE114 ML", "NDE111 ML",
                "OCE101 S", "OCE102 S", "OCE103 L", "PGE102 L", "PTE101 L", "PTE102 L", "PTE103 L", "SPE104 L",
                "VCE103 ML", "VCE106 L", "VCE108 ML", "WTE103 L", "WTE105 L", "WTE107 ML"}) {
            EVENTS.put("G2S_" + row.substring(0, 6), row.substring(7));
        }
    }

    private final Map<String, DeviceClass> classesByCode;
    private final boolean cvt;

    G2sEventSet(final Map<String, DeviceClass> classesByCode, final boolean cvt) {
        this.classesByCode = classesByCode;
        this.cvt = cvt;
    }

    /** @return the event, or null when the schema does not define it. */
    public G2sEvent getEvent(final String eventCode) {
        if (eventCode == null) {
            return null;
        }
        final Matcher matcher = EVENT_CODE.matcher(eventCode);
        if (!matcher.matches()) {
            return null;
        }
        final String prefix = matcher.group(1);
        if (prefix.equals("G2S") ? !EVENTS.containsKey(eventCode) : !(this.cvt && prefix.equals("CVT"))) {
            return null;
        }
        final DeviceClass deviceClass = this.classesByCode.get(matcher.group(2));
        if (deviceClass == null) {
            return null;
        }
        return new G2sEvent(eventCode, deviceClass, deviceClass.getLabel() + " event " + matcher.group(3));
    }

    public boolean isKnownEvent(final String eventCode) {
        return getEvent(eventCode) != null;
    }

    /** @return the parts (S status, M meters, L log) a report of this G2S event carries, "" for an unknown event. */
    public static String getCarriedParts(final String eventCode) {
        return EVENTS.getOrDefault(eventCode, "");
    }
}
