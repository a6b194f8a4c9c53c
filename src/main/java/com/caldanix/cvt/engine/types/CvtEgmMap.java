/*
 * Indexes CvtEgm objects by the pair of EGM id and host id, so the same EGM id can be held once
 * for each host. addEgm derives the key from the EGM itself, getEgm looks up one exact pair, and
 * getEgms scans every key for a single EGM id.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.Collection;
import java.util.Map;

import uber.prime.types.UberCollection;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;

public class CvtEgmMap implements UberCollection {

    /**
     * The EGM map
     */
    private final Map<CvtEgmMapKey, CvtEgm> egmMap =
            CollectionUtil.newMap("egmMap", CvtEgmMapKey.class);
    
    public void addEgm(final CvtEgm cvtEgm) {
        
        // Because the key is the EGM's own EGM id and host id, adding a second EGM with the same
        // pair replaces the first.
        final CvtEgmMapKey key = toKey(cvtEgm);
        
        this.egmMap.put(key, cvtEgm);
    }

    public UberOptional<CvtEgm> getEgm(final EgmId egmId,
                                       final HostId hostId) {
        
        final CvtEgmMapKey key = new CvtEgmMapKey(egmId, hostId);
        // An absent pair gives an empty optional rather than null.
        return UberOptional.ofNullable(this.egmMap.get(key));
    }

    public Collection<CvtEgm> getEgms(final EgmId egmId) {
        
        // A new concurrent list is returned on each call; it is empty when no key matches.
        Collection<CvtEgm> result = CollectionUtil.newConcurrentArrayList("result");
        
        for (final CvtEgmMapKey key : this.egmMap.keySet()) {
            // The scan is linear over all keys and matches with EgmId.equals, whereas key equality
            // compares the getEgmId() values.
            if (key.getEgmId().equals(egmId)) {
                result.add(this.egmMap.get(key));
            }
        }
        
        return result;
    }
    
    @Override
    public int getSize() {
        
        return this.egmMap.size();
    }
    
    @Override
    public boolean isEmpty() {
        
        return this.egmMap.isEmpty();
    }    
    
    private CvtEgmMapKey toKey(final CvtEgm cvtEgm) {
        
        return new CvtEgmMapKey(cvtEgm.getEgmId(), cvtEgm.getHostId());        
    }

    /**
     * The key is an inner class, so it can only be created from within a CvtEgmMap.
     */
    private class CvtEgmMapKey implements Comparable<CvtEgmMapKey> {

        /**
         * Fields
         */
        private final EgmId egmId;
        
        private final HostId hostId;

        /**
         * Constructors
         */
        CvtEgmMapKey(final EgmId egmId, final HostId hostId) {
            super();

            // Both ids pass through ValidateUtils.notNull, which lets equals, hashCode and
            // compareTo dereference them without their own null checks.
            this.hostId = ValidateUtils.notNull(hostId);
            this.egmId = ValidateUtils.notNull(egmId);
        }

        /**
         * Methods
         */
        @Override
        public int compareTo(final CvtEgmMapKey o) {

            // Keys order by host first and then by EGM id, so all keys for one host sort together.
            int result = this.hostId.compareTo(o.getHostId());

            if (result == 0) {

                result = this.egmId.compareTo(o.getEgmId());
            }

            return result;
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Exact class equality is required, not instanceof.
            if (getClass() != obj.getClass()) {
                return false;
            }

            final CvtEgmMapKey other = (CvtEgmMapKey) obj;

            if (!this.hostId.equals(other.hostId)) {
                return false;
            }

            // The EGM ids are compared through their getEgmId() values rather than as EgmId
            // objects.
            return egmId.getEgmId().equals(other.egmId.getEgmId());
        }

        @Override
        public int hashCode() {

            final int prime = 37;
            int result = 17;
            // The hash mixes the same two values that equals compares, which keeps equal keys in
            // the same bucket.
            result = prime * result + HashUtil.calculate(this.hostId);
            result = prime * result + HashUtil.calculate(this.egmId.getEgmId());
            return result;
        }
        
        EgmId getEgmId() {
            return this.egmId;
        }

        HostId getHostId() {
            return this.hostId;
        }
    }
}
