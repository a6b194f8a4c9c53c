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
        for (final String row : new String[] {"BNE001 S", "BNE002 S", "BNE003 S", "BNE004 S", "BNE005 S", "BNE006 S",
                "BNE007 S", "BNE008 S", "BNE101 S", "BNE102 L", "BNE103 SL", "BNE104 ML", "BNE105 SL", "BNE106 SL",
                "BNE107 SL", "BNE108 S", "BNE109 S", "BNE110 S", "BNE111 S", "BNE201 SL", "CAE001 S", "CAE002 S",
                "CAE003 S", "CAE004 S", "CAE005 S", "CAE006 S", "CAE099 S", "CAE101 S", "CAE102 S", "CAE103 S",
                "CAE104 S", "CAE105 S", "CAE106 S", "CAE107 S", "CAE108 S", "CAE109 S", "CAE110 S", "CAE901 S",
                "CAE902 S", "CAE903 S", "CAE904 S", "CAE905 S", "CAE906 S", "CAE907 S", "CAE908 S", "CBE001 S",
                "CBE002 S", "CBE003 S", "CBE004 S", "CBE005 S", "CBE006 S", "CBE009 S", "CBE010 S", "CBE101 S",
                "CBE102 S", "CBE103 S", "CBE104 S", "CBE105 S", "CBE106 S", "CBE201 S", "CBE202 S", "CBE203 S",
                "CBE204 S", "CBE205 S", "CBE206 S", "CBE207 S", "CBE208 S", "CBE209 S", "CBE210 S", "CBE211 S",
                "CBE301 S", "CBE302 S", "CBE303 SM", "CBE304 S", "CBE305 SM", "CBE306 S", "CBE307 SM", "CBE308 SM",
                "CBE309 S", "CBE310 S", "CBE311 S", "CBE312 S", "CBE313 S", "CBE314 S", "CBE315 -", "CBE316 -",
                "CBE317 SM", "CBE318 SM", "CBE319 SM", "CBE320 S", "CBE321 -", "CBE322 -", "CBE323 -", "CBE324 S",
                "CBE325 S", "CBE326 S", "CBE327 S", "CBE328 S", "CBE329 S", "CBE330 S", "CBE331 S", "CBE401 -",
                "CBE402 -", "CBE501 M", "CBE502 M", "CBE503 M", "CCE003 S", "CCE004 S", "CCE007 S", "CCE008 S",
                "CCE101 S", "CCE102 S", "CCE103 L", "CCE104 L", "CCE105 L", "CCE106 L", "CCE107 L", "CCE108 L",
                "CCE109 L", "CCE110 L", "CHE005 S", "CHE006 S", "CLE001 S", "CLE002 S", "CLE003 S", "CLE004 S",
                "CLE005 S", "CLE006 S", "CLE101 L", "CLE102 L", "CLE103 L", "CLE104 L", "CME001 S", "CME002 S",
                "CME003 S", "CME004 S", "CME005 S", "CME006 S", "CME099 S", "CME100 S", "CME101 S", "CME102 S",
                "CME103 S", "CME104 S", "CME105 S", "CME110 -", "CME111 -", "CME112 -", "CME113 -", "CME120 S",
                "CME121 S", "CME122 S", "CME130 -", "CME131 -", "CME132 -", "CME140 -", "CME141 -", "CME150 -",
                "CME151 -", "DCE103 L", "DFE101 L", "DFE105 ML", "DLE001 S", "DLE002 S", "DLE003 S", "DLE004 S",
                "DLE005 S", "DLE006 S", "DLE007 S", "DLE008 S", "DLE101 L", "DLE102 L", "DLE103 L", "DLE104 L",
                "DLE105 L", "DLE106 L", "DLE107 L", "DLE108 L", "DLE109 L", "DLE110 L", "DLE120 L", "DLE121 L",
                "DLE122 L", "DLE123 L", "DLE124 L", "DLE125 L", "DLE140 L", "DLE201 L", "DLE202 L", "DLE203 L",
                "DLE204 L", "DLE205 L", "DLE206 L", "DLE207 L", "DLE208 L", "DLE209 L", "DLE210 L", "DLE211 L",
                "DLE212 L", "DLE213 L", "DLE301 L", "DLE302 L", "DLE303 L", "DLE304 L", "DLE305 L", "EHE001 S",
                "EHE002 S", "EHE003 S", "EHE004 S", "EHE005 S", "EHE006 S", "EHE101 S", "EHE102 S", "EHE103 S",
                "EME101 L", "EME201 L", "GAE005 -", "GAE006 -", "GAE101 L", "GAE102 L", "GAE103 L", "GAE104 L",
                "GAE105 L", "GAE106 L", "GAE107 L", "GPE001 S", "GPE002 S", "GPE003 S", "GPE004 S", "GPE005 S",
                "GPE006 S", "GPE007 S", "GPE008 S", "GPE099 S", "GPE101 L", "GPE102 L", "GPE103 ML", "GPE104 L",
                "GPE105 ML", "GPE106 L", "GPE107 L", "GPE108 L", "GPE109 L", "GPE110 ML", "GPE111 L", "GPE112 ML",
                "GPE113 L", "GPE201 S", "GPE202 S", "IDE001 S", "IDE002 S", "IDE003 S", "IDE004 S", "IDE005 S",
                "IDE006 S", "IDE099 S", "IDE101 S", "IDE102 S", "IDE103 S", "IDE104 S", "IDE105 S", "IDE106 S",
                "IDE107 S", "IDE108 S", "IDE901 S", "IDE902 S", "IDE903 S", "IDE904 S", "IDE905 S", "IDE906 S",
                "IDE907 S", "IDE908 S", "IPE001 S", "IPE002 S", "IPE003 S", "IPE004 S", "IPE005 S", "IPE006 S",
                "IPE100 S", "IPE101 S", "IPE102 S", "IPE103 S", "IPE104 S", "IPE107 S", "IPE108 S", "IPE109 S",
                "IPE110 S", "IPE111 S", "IPE112 S", "IPE113 S", "IPE114 S", "JPE001 S", "JPE002 S", "JPE003 S",
                "JPE004 S", "JPE005 S", "JPE006 S", "JPE101 L", "JPE102 L", "JPE103 L", "JPE104 ML", "JPE105 L",
                "JPE106 L", "MDE111 -", "MDE112 -", "MDE113 -", "MDE114 -", "MDE115 -", "MDE116 -", "MPE103 L",
                "MPE104 ML", "MTE100 -", "MTE101 -", "NAE001 S", "NAE002 S", "NAE003 S", "NAE004 S", "NAE005 S",
                "NAE006 S", "NAE099 S", "NAE101 S", "NAE102 S", "NAE103 S", "NAE104 S", "NAE105 S", "NAE106 S",
                "NAE107 S", "NAE108 S", "NAE109 S", "NAE110 S", "NAE111 S", "NAE112 SM", "NAE113 S", "NAE114 ML",
                "NAE115 ML", "NAE116 S", "NAE117 S", "NAE118 SM", "NAE119 S", "NAE901 S", "NAE902 S", "NAE903 S",
                "NAE904 S", "NAE905 S", "NAE906 S", "NAE907 S", "NAE908 S", "NDE111 ML", "OCE003 S", "OCE004 S",
                "OCE007 S", "OCE008 S", "OCE101 S", "OCE102 S", "OCE103 L", "OCE104 L", "OCE105 L", "OCE106 L",
                "OCE107 L", "OCE108 L", "OCE109 L", "OCE110 L", "PGE001 S", "PGE002 S", "PGE003 S", "PGE004 S",
                "PGE005 S", "PGE006 S", "PGE009 S", "PGE010 S", "PGE101 SM", "PGE102 L", "PGE103 L", "PGE104 L",
                "PGE105 L", "PGE106 L", "PRE001 S", "PRE002 S", "PRE003 S", "PRE004 S", "PRE005 S", "PRE006 S",
                "PRE100 SL", "PRE101 S", "PRE102 S", "PRE103 SL", "PRE104 L", "PRE105 S", "PRE106 S", "PRE107 S",
                "PRE108 S", "PRE109 S", "PRE110 S", "PRE111 S", "PRE112 S", "PRE113 S", "PRE114 SL", "PRE115 S",
                "PRE116 S", "PRE117 S", "PRE118 S", "PRE119 S", "PRE120 S", "PRE200 S", "PRE300 S", "PRE301 S",
                "PTE001 S", "PTE002 S", "PTE003 S", "PTE004 S", "PTE005 S", "PTE006 S", "PTE099 S", "PTE101 L",
                "PTE102 L", "PTE103 L", "PTE201 S", "PTE202 S", "PTE203 S", "PTE204 S", "PTE205 S", "PTE206 S",
                "PTE207 S", "PTE208 S", "PTE209 S", "PTE901 S", "PTE902 S", "PTE903 S", "PTE904 S", "PTE905 S",
                "PTE906 S", "PTE907 S", "PTE908 S", "SPE001 S", "SPE002 S", "SPE003 S", "SPE004 S", "SPE005 S",
                "SPE006 S", "SPE104 L", "TRE103 L", "TRE106 L", "TRE110 ML", "VCE001 S", "VCE002 S", "VCE003 S",
                "VCE004 S", "VCE005 S", "VCE006 S", "VCE009 S", "VCE010 S", "VCE101 S", "VCE102 S", "VCE103 ML",
                "VCE105 L", "VCE106 L", "VCE107 L", "VCE108 ML", "VCE109 L", "VCE111 L", "WTE103 L", "WTE105 L",
                "WTE107 ML"}) {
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
