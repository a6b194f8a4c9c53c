/*
 * Holds the smart-host service settings: the host map entries the service builds its configuration
 * from, and two gzip flags. The first two constructors build from an existing config or service
 * definition, leave the entry list empty and switch both gzip flags on. The third registers
 * SmartHostService under the names "SmartHost" and "smart-host" and takes the entries and flags
 * from its arguments. The size, emptiness and lookup methods all read the same entry list.
 */
package com.caldanix.cvt.engine.services.egm.smarthost;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;
import com.caldanix.gsa.common.services.PlatformServicePhase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.prime.types.UberCollection;

public final class SmartHostServiceConfig extends CvtEgmPlatformServiceConfig implements UberCollection {

    private final boolean gzipInStack;
    private final boolean gzipPayload;
    /**
     * Filled only by the third constructor, with null entries dropped; getMapEntrys returns this
     * list itself, so callers can change it.
     */
    private final List<CvtHostMap.HostMapEntry> mapEntrys = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param config
     */
    public SmartHostServiceConfig( final CvtEgmPlatformServiceConfig config ) {
        // Entries start empty here and both gzip flags are true, whatever the passed config holds.
        super( config );
        this.gzipPayload = true;
        this.gzipInStack = true;
    }

    /**
     * Constructor.
     *
     * @param platformServiceDefinition
     */

    public SmartHostServiceConfig( final PlatformServiceDefinition platformServiceDefinition ) {
        super( platformServiceDefinition );

        this.gzipPayload = true;
        this.gzipInStack = true;
    }

    /**
     * Constructor.
     *
     * @param newMapEntrys
     */
    public SmartHostServiceConfig( final PlatformServicePhase phase,
            final Collection<CvtHostMap.HostMapEntry> newMapEntrys, final boolean gzipInStack,
            final boolean gzipPayload ) {
        super( SmartHostService.class, "SmartHost", "smart-host", phase );

        for ( CvtHostMap.HostMapEntry newMapEntry : newMapEntrys ) {
            if ( newMapEntry != null ) {
                mapEntrys.add( newMapEntry );
            }
        }

        this.gzipInStack = gzipInStack;
        this.gzipPayload = gzipPayload;
    }

    /**
     * Retrieve one of the Map Entries.
     *
     * @param hostType
     *
     * @return HostMapEntry if it is viable, otherwise null.
     */
    public CvtHostMap.HostMapEntry getMapEntry( final HostType hostType ) {
        // Returns the first entry of the given type in insertion order, so later entries of the
        // same type are never returned.
        for ( CvtHostMap.HostMapEntry hostMapEntry : mapEntrys ) {
            if ( hostMapEntry.getHostType() == hostType ) {
                return hostMapEntry;
            }
        }

        return null;
    }

    /**
     * Retrieve the map entries.
     *
     * @return Collection
     */
    public Collection<CvtHostMap.HostMapEntry> getMapEntrys() {
        return mapEntrys;
    }

    @Override
    public int getSize() {
        return mapEntrys.size();
    }

    /**
     * Identify if the config object is empty of all types.
     *
     * @return boolean
     */
    @Override
    public boolean isEmpty() {
        // Looks only at the entries; the gzip flags play no part in emptiness.
        return mapEntrys.isEmpty();
    }

    /**
     * @return the gzipInStack
     */
    public boolean isGzipInStack() {
        return gzipInStack;
    }

    /**
     * @return the gzipPayload
     */
    public boolean isGzipPayload() {
        return gzipPayload;
    }

    @Override
    public String toString() {
        return "SmartHostServiceConfig( "
                + "mapEntrys="
                + mapEntrys.size()
                + " entries"
                + " )";
    }

}
