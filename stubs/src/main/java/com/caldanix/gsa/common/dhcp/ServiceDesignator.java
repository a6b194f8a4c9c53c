// Stand-in for the maker's DHCP library (com.caldanix.gsa.common.dhcp): where a GSA service is offered.
package com.caldanix.gsa.common.dhcp;

public abstract class ServiceDesignator {
    private final String serviceUrl;
    private final int priority;

    protected ServiceDesignator(final String serviceUrl, final int priority) {
        this.serviceUrl = serviceUrl;
        this.priority = priority;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return serviceUrl + "+" + priority;
    }

    /** A G2S SOAP endpoint (g2sCC). */
    public static final class SoapServiceDesignator extends ServiceDesignator {
        public SoapServiceDesignator(final String serviceUrl, final int priority) {
            super(serviceUrl, priority);
        }
    }

    /** A SCEP server (gsaCM). */
    public static final class ScepServiceDesignator extends ServiceDesignator {
        public ScepServiceDesignator(final String serviceUrl, final int priority) {
            super(serviceUrl, priority);
        }
    }

    /** An OCSP responder (gsaCS). */
    public static final class OcspServiceDesignator extends ServiceDesignator {
        public OcspServiceDesignator(final String serviceUrl, final int priority) {
            super(serviceUrl, priority);
        }
    }
}
