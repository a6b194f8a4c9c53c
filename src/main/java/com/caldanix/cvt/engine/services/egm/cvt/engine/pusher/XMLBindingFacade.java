/*
 * Holds the shared XML namespace constant; the private constructor prevents instances.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.pusher;

public final class XMLBindingFacade
{
    public static final String DEFAULT_NAMESPACE = "http://cvt.caldanix.com/";

    private XMLBindingFacade()
    {
    }
}
