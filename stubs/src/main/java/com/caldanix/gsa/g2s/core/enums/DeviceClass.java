// Stand-in for the maker's G2S library: the G2S device classes (facet "G2S_cabinet", element name "cabinet"), open to vendor classes.
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public final class DeviceClass implements GsaEnumType, Comparable<DeviceClass>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, DeviceClass> BY_FACET = new ConcurrentHashMap<>();
    private static final List<DeviceClass> ALL_VALUES = new CopyOnWriteArrayList<>();

    public static final DeviceClass ALL = define("G2S_all", false);
    public static final DeviceClass CABINET = define("G2S_cabinet", false);
    public static final DeviceClass COMMUNICATIONS = define("G2S_communications", true);
    public static final DeviceClass EVENT_HANDLER = define("G2S_eventHandler", true);
    public static final DeviceClass METERS = define("G2S_meters", true);
    public static final DeviceClass GAME_PLAY = define("G2S_gamePlay", false);
    public static final DeviceClass DEVICE_CONFIG = define("G2S_deviceConfig", false);
    public static final DeviceClass HANDPAY = define("G2S_handpay", false);
    public static final DeviceClass NOTE_ACCEPTOR = define("G2S_noteAcceptor", false);
    public static final DeviceClass COIN_ACCEPTOR = define("G2S_coinAcceptor", false);
    public static final DeviceClass HOPPER = define("G2S_hopper", false);
    public static final DeviceClass NOTE_DISPENSER = define("G2S_noteDispenser", false);
    public static final DeviceClass PRINTER = define("G2S_printer", false);
    public static final DeviceClass VOUCHER = define("G2S_voucher", false);
    public static final DeviceClass BONUS = define("G2S_bonus", false);
    public static final DeviceClass PLAYER = define("G2S_player", false);
    public static final DeviceClass PROGRESSIVE = define("G2S_progressive", false);
    public static final DeviceClass ID_READER = define("G2S_idReader", false);
    public static final DeviceClass OPTION_CONFIG = define("G2S_optionConfig", false);
    public static final DeviceClass COMM_CONFIG = define("G2S_commConfig", false);
    public static final DeviceClass DOWNLOAD = define("G2S_download", false);
    public static final DeviceClass GAT = define("G2S_gat", true);
    public static final DeviceClass CENTRAL = define("G2S_central", false);
    public static final DeviceClass DFT = define("G2S_dft", false);
    public static final DeviceClass WAT = define("G2S_wat", false);
    public static final DeviceClass MEDIA_DISPLAY = define("G2S_mediaDisplay", false);
    public static final DeviceClass SMART_CARD = define("G2S_smartCard", false);
    public static final DeviceClass INFORMED_PLAYER = define("G2S_informedPlayer", false);
    public static final DeviceClass TOURNAMENT = define("G2S_tournament", false);
    public static final DeviceClass CHOOSER = define("G2S_chooser", false);
    public static final DeviceClass SPC = define("G2S_spc", false);
    public static final DeviceClass STORAGE = define("G2S_storage", false);
    public static final DeviceClass EMPLOYEE = define("G2S_employee", false);
    public static final DeviceClass AUDIT_METERS = define("G2S_auditMeters", false);

    private final String facet;
    private final String elementName;
    private final boolean hostOwned;

    private DeviceClass(final String facet, final boolean hostOwned) {
        this.facet = facet;
        final int index = facet.indexOf('_');
        this.elementName = index >= 0 ? facet.substring(index + 1) : facet;
        this.hostOwned = hostOwned;
    }

    private static DeviceClass define(final String facet, final boolean hostOwned) {
        final DeviceClass deviceClass = new DeviceClass(facet, hostOwned);
        BY_FACET.put(facet, deviceClass);
        ALL_VALUES.add(deviceClass);
        return deviceClass;
    }

    /**
     * @return the class with this facet ("G2S_cabinet", "RBG_chainSaw"); an unknown facet makes a new (vendor) class.
     */
    public static DeviceClass getInstance(final String facet) {
        if (facet == null || facet.isEmpty()) {
            throw new IllegalArgumentException("A device class needs a facet.");
        }
        synchronized (BY_FACET) {
            final DeviceClass known = BY_FACET.get(facet);
            return known != null ? known : define(facet, false);
        }
    }

    /**
     * @return the class whose element name is exactly this ("cabinet"), or null if none is known.
     */
    public static DeviceClass getInstanceByElementName(final String elementName) {
        for (final DeviceClass deviceClass : ALL_VALUES) {
            if (deviceClass.elementName.equals(elementName)) {
                return deviceClass;
            }
        }
        return null;
    }

    public static DeviceClass[] values() {
        return ALL_VALUES.toArray(new DeviceClass[0]);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }

    /** @return the name of the class element in a g2sBody, e.g. "noteAcceptor". */
    public String getElementName() {
        return this.elementName;
    }

    public String toDisplayable() {
        return this.facet;
    }

    /** @return true for the classes that take in or pay out currency (note/coin acceptors, hoppers, note dispensers). */
    public boolean isCurrencyDevice() {
        return this == NOTE_ACCEPTOR || this == COIN_ACCEPTOR || this == HOPPER || this == NOTE_DISPENSER;
    }

    public boolean isAll() {
        return this == ALL;
    }

    /** @return true for the classes whose devices are owned by, and numbered after, a host. */
    public boolean isHostOwned() {
        return this.hostOwned;
    }

    @Override
    public int compareTo(final DeviceClass other) {
        return this.facet.compareTo(other.facet);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DeviceClass && ((DeviceClass) obj).facet.equals(this.facet);
    }

    @Override
    public int hashCode() {
        return this.facet.hashCode();
    }

    @Override
    public String toString() {
        return this.facet;
    }

    private Object readResolve() {
        return getInstance(this.facet);
    }
}
