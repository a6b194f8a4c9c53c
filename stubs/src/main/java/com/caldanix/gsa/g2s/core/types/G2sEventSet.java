// Stand-in for the maker's G2S library: the event codes a schema version knows. G2S event codes read
// "<prefix>_<class code>E<number>" (e.g. G2S_CBE101); a code is known when its prefix is G2S (or the CVT
// extension's) and its class code belongs to a class of the schema.
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class G2sEventSet {

    private static final Pattern EVENT_CODE = Pattern.compile("([A-Z0-9]{3})_([A-Z]{2})E(\\d{3})");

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
        if (!prefix.equals("G2S") && !(this.cvt && prefix.equals("CVT"))) {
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
}
