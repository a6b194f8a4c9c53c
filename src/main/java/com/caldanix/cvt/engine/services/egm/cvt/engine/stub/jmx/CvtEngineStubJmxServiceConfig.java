/*
 * Carries the host name and port for the JMX flavour of the CVT engine stub, on top of the shared
 * stub service settings. Only the host-and-port constructor fills these two values. The
 * constructors taking a CvtEgmPlatformServiceConfig or a PlatformServiceDefinition defer wholly to
 * the superclass, so they leave the host name null and the port 0.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.stub.jmx;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.stub.CvtEngineStubServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public final class CvtEngineStubJmxServiceConfig extends CvtEngineStubServiceConfig {

   private String jmXHostName;
   private int jmxPort;

   public CvtEngineStubJmxServiceConfig( final CvtEgmPlatformServiceConfig config ) {
      super( config );
   }

   public CvtEngineStubJmxServiceConfig( final PlatformServiceDefinition platformServiceDefinition ) {
      super( platformServiceDefinition );
   }

   public CvtEngineStubJmxServiceConfig( final String jmXHostName, final int jmxPort ) {
      super( CvtEngineStubJmxService.class, "CVT Engine Stub - JMX", "cvt-engine-stub-jmx" );
      this.jmXHostName = jmXHostName;
      this.jmxPort = jmxPort;
   }

   public String getJmXHostName() {
      return this.jmXHostName;
   }

   public int getJmxPort() {
      return this.jmxPort;
   }

}
