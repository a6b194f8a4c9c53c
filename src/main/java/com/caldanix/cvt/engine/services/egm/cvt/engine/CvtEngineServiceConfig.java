/*
 * Holds the engine service's configuration. It adds no state of its own and only chooses which
 * skeleton constructor runs. The public six-value constructor fixes the service class and both
 * titles, then passes the engine values on. The copy and definition constructors hand their
 * argument to the base classes unchanged.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.types.GUID;
import uber.prime.types.InterfaceProductVersion;

public final class CvtEngineServiceConfig extends CvtEngineServiceConfigSkeleton
{
    public CvtEngineServiceConfig( final CvtEgmPlatformServiceConfig config )
    {
        // The skeleton's constructor for this path sets none of its own fields, so the version,
        // host map, configurable values, id, license and web URL stay null.
        super( config );
    }

    public CvtEngineServiceConfig(
            final InterfaceProductVersion version,
            final CvtHostMap hostMap,
            final CvtConfigurableValues configurableValues,
            final GUID cvtId,
            final LicenseInfoSkeleton licenseInfo,
            final String webUrl )
    {
        // Pins the service class to CvtEngineService, the title to "CVT Engine" and the logger
        // title to "cvt-engine". The remaining six values pass through in the same order.
        this( CvtEngineService.class, "CVT Engine", "cvt-engine",
              version, hostMap, configurableValues, cvtId, licenseInfo, webUrl );
    }

    public CvtEngineServiceConfig( final PlatformServiceDefinition platformServiceDefinition )
    {
        super( platformServiceDefinition );
    }

    /**
     * Protected so that a subclass can supply its own service class and titles while reusing the
     * same value list.
     */
    protected CvtEngineServiceConfig(
            final Class<? extends CvtEngineServiceSkeleton<? extends CvtEngineServiceConfig, ? extends CvtEngineServiceApi>>
                    platformServiceClass,
            final String title,
            final String loggerTitle,
            final InterfaceProductVersion version,
            final CvtHostMap hostMap,
            final CvtConfigurableValues configurableValues,
            final GUID cvtId,
            final LicenseInfoSkeleton licenseInfo,
            final String webUrl )
    {
        super( platformServiceClass, title, loggerTitle, version, hostMap, configurableValues, cvtId, licenseInfo, webUrl );
    }
}
