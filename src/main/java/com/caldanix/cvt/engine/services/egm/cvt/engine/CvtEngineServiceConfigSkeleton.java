/*
 * Stores the engine-specific values on top of the platform service configuration and exposes them
 * through getters. Only the full constructor assigns these fields. It first passes the service
 * class and titles up to the parent. The copy and definition constructors leave every field here
 * null. Host and license lookups read through the stored host map and license object.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.Map;

import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.types.GUID;
import uber.prime.types.InterfaceProductVersion;

public abstract class CvtEngineServiceConfigSkeleton extends CvtEgmPlatformServiceConfig
{
    /**
     * Each of these fields is assigned once, in the full constructor, and no method here changes
     * it afterwards.
     */
    private CvtConfigurableValues configurableValues;
    private GUID                  cvtId;
    private CvtHostMap            hostMap;
    private LicenseInfoSkeleton   licenseInfo;
    private InterfaceProductVersion     version;
    private String                webUrl;

    protected CvtEngineServiceConfigSkeleton(
            final Class<? extends CvtEngineServiceSkeleton<? extends CvtEngineServiceConfigSkeleton,
                                                           ? extends CvtEngineServiceApi>> platformServiceClass,
            final String title,
            final String loggerTitle,
            final InterfaceProductVersion version,
            final CvtHostMap hostMap,
            final CvtConfigurableValues configurableValues,
            final GUID cvtId,
            final LicenseInfoSkeleton licenseInfo,
            final String webUrl )
    {
        // The parent receives only the service class and titles. The six engine values are kept
        // locally.
        super( platformServiceClass, title, loggerTitle );

        this.version            = version;
        this.hostMap            = hostMap;
        this.configurableValues = configurableValues;
        this.cvtId              = cvtId;
        this.licenseInfo        = licenseInfo;
        this.webUrl             = webUrl;
    }

    /**
     * Leaves every engine field null, so any getter that reads through a field, such as getHostId
     * or getLicenseFeatures, throws NullPointerException on an object built this way.
     */
    protected CvtEngineServiceConfigSkeleton( final CvtEgmPlatformServiceConfig config )
    {
        super( config );
    }

    /**
     * Like the copy constructor, this fills only the parent's state from the definition.
     */
    protected CvtEngineServiceConfigSkeleton( final PlatformServiceDefinition platformServiceDefinition )
    {
        super( platformServiceDefinition );
    }

    public CvtConfigurableValues getConfigurableValues()
    {
        return this.configurableValues;
    }

    public GUID getCvtId()
    {
        return this.cvtId;
    }

    public HostId getHostId( final HostType hostType )
    {
        // Delegates the lookup by host type to the stored host map. The result is whatever the map
        // returns for that type.
        return this.hostMap.getHostId( hostType );
    }

    public CvtHostMap getHostMap()
    {
        return this.hostMap;
    }

    /**
     * Gets the LicenseFeatures.
     *
     * @return  The LicenseFeatures available for the CvtEngine.
     */
    public Map<String,String> getLicenseFeatures()
    {
        // Reads the features from the license object each time rather than keeping a copy here.
        return this.licenseInfo.getFeatures();
    }

    public LicenseInfoSkeleton getLicenseInfo()
    {
        return this.licenseInfo;
    }

    public InterfaceProductVersion getVersion()
    {
        return this.version;
    }

    public String getWebUrl()
    {
        return this.webUrl;
    }
}
