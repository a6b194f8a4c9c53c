/*
 * Holds the JMX host name and port that the stub service reads in init to build its proxy. The
 * constructors taking explicit values set both fields and fix the display name and identifier
 * strings passed to the base class. Constructors built from a platform config or service
 * definition only pass that through, so these private fields keep their Java defaults, a null host
 * and port 0.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.stub.jmx;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

/**
 * Configuration for a CvtEngineListenerStubJmxService
 */
public final class CvtEngineListenerStubJmxServiceConfig extends CvtEngineListenerStubServiceConfig
{
    public CvtEngineListenerStubJmxServiceConfig( final CvtEgmPlatformServiceConfig config )
    {
        super( config );
    }

    public CvtEngineListenerStubJmxServiceConfig( final PlatformServiceDefinition platformServiceDefinition )
    {
        super( platformServiceDefinition );
    }

    /**
     * Names CvtEngineListenerStubJmxService as the service class to build for this config.
     */
    public CvtEngineListenerStubJmxServiceConfig( final String jmXHostName, final int jmxPort )
    {
        super( CvtEngineListenerStubJmxService.class, "CVT Engine Listener Stub - JMX", "cvt-engine-listener-stub-jmx" );
        this.jmXHostName = jmXHostName;
        this.jmxPort = jmxPort;
    }

    /**
     * Lets a subclass name a different service class while keeping the same display name and
     * identifier strings.
     */
    protected CvtEngineListenerStubJmxServiceConfig( final Class< ? extends CvtEgmPlatformService< ? extends CvtEngineListenerStubServiceConfig, ? extends CvtEngineListenerStubServiceApi > > platformServiceClass, final String jmXHostName, final int jmxPort )
    {
        super( platformServiceClass, "CVT Engine Listener Stub - JMX", "cvt-engine-listener-stub-jmx" );
        this.jmXHostName = jmXHostName;
        this.jmxPort = jmxPort;
    }

    public String getJmXHostName()
    {
        return jmXHostName;
    }

    public int getJmxPort()
    {
        return jmxPort;
    }

    @Override
    public String toString()
    {
        return "CvtEngineListenerStubJmxServiceConfig( jmxHostName=" + jmXHostName + ", jmxPort=" + jmxPort + " )";
    }

    /**
     * A value of "IGNORE" makes the service skip opening the JMX connection.
     */
    private String jmXHostName;
    private int jmxPort;
}
