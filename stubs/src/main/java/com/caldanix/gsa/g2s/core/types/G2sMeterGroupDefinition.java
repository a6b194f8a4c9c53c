// Stand-in for the maker's G2S library: a group of meters the schema defines (currency in, currency out, ...).
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.core.types.GsaEnumType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class G2sMeterGroupDefinition {

    public enum MeterGroupType {
        CABINET, CURRENCY_IN, CURRENCY_OUT, GAME_PLAY, HANDPAY, UNKNOWN
    }

    /** Whether a meter counts money (millicents) or occurrences. */
    public enum MeterType implements GsaEnumType {
        AMOUNT("G2S_amount"), COUNT("G2S_count");

        private final String facet;

        MeterType(final String facet) {
            this.facet = facet;
        }

        @Override
        public String getFacet() {
            return this.facet;
        }

        public static MeterType getInstance(final String facet) {
            return GsaEnumType.fromFacet(MeterType.class, facet);
        }

        /** @return AMOUNT for G2S meter names ending in "Amt", COUNT otherwise. */
        public static MeterType ofMeterName(final String meterName) {
            return meterName.endsWith("Amt") ? AMOUNT : COUNT;
        }
    }

    private final MeterGroupType meterGroupType;
    private final List<G2sMeterDefinition> definitions = new ArrayList<>();

    G2sMeterGroupDefinition(final MeterGroupType meterGroupType, final String... meterNames) {
        this.meterGroupType = meterGroupType;
        for (final String meterName : meterNames) {
            this.definitions.add(new G2sMeterDefinition(meterName, MeterType.ofMeterName(meterName)));
        }
    }

    public MeterGroupType getMeterGroupType() {
        return this.meterGroupType;
    }

    public Collection<G2sMeterDefinition> getG2sMeterDefinitions() {
        return Collections.unmodifiableList(this.definitions);
    }

    /** @return the definition of the meter with this name, or null. */
    public G2sMeterDefinition getG2sMeterDefinition(final String meterName) {
        for (final G2sMeterDefinition definition : this.definitions) {
            if (definition.getName().equals(meterName)) {
                return definition;
            }
        }
        return null;
    }

    public static final class G2sMeterDefinition {

        private final String name;
        private final MeterType meterType;

        G2sMeterDefinition(final String name, final MeterType meterType) {
            this.name = name;
            this.meterType = meterType;
        }

        public String getName() {
            return this.name;
        }

        public MeterType getMeterType() {
            return this.meterType;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
