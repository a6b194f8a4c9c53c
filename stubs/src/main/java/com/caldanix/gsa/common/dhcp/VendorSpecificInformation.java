// Stand-in for the maker's DHCP library (com.caldanix.gsa.common.dhcp): parses the GSA text of DHCP option 43.
package com.caldanix.gsa.common.dhcp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The text holds name=value entries separated by ';' or white space. g2sCC, gsaCM and gsaCS are
 * services whose value is a ','-separated list of url[+priority]; every other entry is a number.
 */
public final class VendorSpecificInformation {
    private final Map<String, GsaOption> options = new LinkedHashMap<>();

    public VendorSpecificInformation(final byte[] data) throws GsaOption.GsaOptionException {
        final String text = new String(data, StandardCharsets.US_ASCII).trim();
        for (final String entry : text.split("[;\\s]+")) {
            if (entry.isEmpty()) {
                continue;
            }
            final int eq = entry.indexOf('=');
            if (eq <= 0) {
                throw new GsaOption.GsaOptionException("Malformed entry '" + entry + "'");
            }
            final String name = entry.substring(0, eq);
            final String value = entry.substring(eq + 1);
            options.put(name, parse(name, value));
        }
    }

    private static GsaOption parse(final String name, final String value) throws GsaOption.GsaOptionException {
        if ("g2sCC".equals(name) || "gsaCM".equals(name) || "gsaCS".equals(name)) {
            final List<ServiceDesignator> designators = new ArrayList<>();
            for (final String d : value.split(",")) {
                final int plus = d.lastIndexOf('+');
                final String url = plus > 0 ? d.substring(0, plus) : d;
                final int priority;
                try {
                    priority = plus > 0 ? Integer.parseInt(d.substring(plus + 1)) : 1;
                } catch (final NumberFormatException e) {
                    throw new GsaOption.GsaOptionException("Bad priority in '" + d + "'");
                }
                designators.add("g2sCC".equals(name) ? new ServiceDesignator.SoapServiceDesignator(url, priority)
                        : "gsaCM".equals(name) ? new ServiceDesignator.ScepServiceDesignator(url, priority)
                        : new ServiceDesignator.OcspServiceDesignator(url, priority));
            }
            return new GsaServiceOption(name, designators);
        }
        try {
            return new GsaParameterOption(name, Long.parseLong(value));
        } catch (final NumberFormatException e) {
            throw new GsaOption.GsaOptionException("Entry " + name + " is not a number: " + value);
        }
    }

    /** The entry, or null. */
    public GsaOption getOption(final String name) {
        return options.get(name);
    }

    @Override
    public String toString() {
        return "VendorSpecificInformation( " + options.values() + " )";
    }
}
