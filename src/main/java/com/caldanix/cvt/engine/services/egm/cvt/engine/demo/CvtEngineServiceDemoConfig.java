/*
 * Configuration for the demo CVT engine service, built either from an existing platform service
 * definition or from explicit product, host, license and web settings. The explicit-settings
 * constructor fixes the service class to CvtEngineServiceDemo, along with its display and logger
 * titles, and passes everything to CvtEngineServiceConfigSkeleton. The protected constructor lets
 * a subclass supply a different service class and titles.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.demo;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceConfigSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceSkeleton;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.types.GUID;
import uber.prime.types.InterfaceProductVersion;

public final class CvtEngineServiceDemoConfig extends CvtEngineServiceConfigSkeleton
{
    /**
     * Passes the definition straight to the skeleton without adding any demo-specific settings.
     */
    public CvtEngineServiceDemoConfig( final CvtEgmPlatformServiceConfig platformServiceDefinition )
    {
        super( platformServiceDefinition );
    }

    public CvtEngineServiceDemoConfig( final InterfaceProductVersion productVersion, final CvtHostMap hostMap,
                                       final CvtConfigurableValues configurableValues, final GUID cvtId, final LicenseInfoSkeleton licenseInfo,
                                       final String webUrl )
    {
        // Delegates to the protected constructor, supplying this service's class, title and logger
        // title.
        this(
                CvtEngineServiceDemo.class,
                "CVT Engine [Demo]",
                "cvt-engine-demo",
                productVersion,
                hostMap,
                configurableValues,
                cvtId,
                licenseInfo,
                webUrl );
    }

    /**
     * Same as the other single-argument constructor, but takes the general definition type.
     */
    public CvtEngineServiceDemoConfig( final PlatformServiceDefinition platformServiceDefinition )
    {
        super( platformServiceDefinition );
    }

    protected CvtEngineServiceDemoConfig(
            final Class<? extends CvtEngineServiceSkeleton<? extends CvtEngineServiceConfigSkeleton, ? extends CvtEngineServiceApi>> platformServiceClass,
            final String title, final String loggerTitle, final InterfaceProductVersion productVersion, final CvtHostMap hostMap,
            final CvtConfigurableValues configurableValues, final GUID cvtId, final LicenseInfoSkeleton licenseInfo, final String webUrl )
    {
        super(
                platformServiceClass,
                title,
                loggerTitle,
                productVersion,
                hostMap,
                configurableValues,
                cvtId,
                licenseInfo,
                webUrl );
    }

    /**
     * Includes no field values; the result is always CvtEngineServiceDemoConfig().
     */
    @Override
    public String toString()
    {
        return "CvtEngineServiceDemoConfig(" + ")";
    }
}
