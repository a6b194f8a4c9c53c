package com.caldanix.cvt.engine.services.egm.commconfigtemplates;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public final class CommConfigTemplateServiceConfig
    extends CvtEgmPlatformServiceConfig
{
    /**
     * Instantiates a new instance of this class.
     */
    public CommConfigTemplateServiceConfig()
    {
        // Binds this config to CommConfigTemplateService, with the display name "Comm Config
        // Template" and the short name "cct".
        super(CommConfigTemplateService.class, "Comm Config Template", "cct");
    }
    
    /**
     * Instantiates a new instance of this class.
     * 
     * @param config
     *            the config
     */
    public CommConfigTemplateServiceConfig(final CvtEgmPlatformServiceConfig config)
    {
        // Builds this config from an existing platform service config by delegating to the
        // superclass copy.
        super(config);
    }
    
    /**
     * Instantiates a new instance of this class.
     * 
     * @param platformServiceDefinition
     *            the platform service definition
     */
    public CommConfigTemplateServiceConfig(final PlatformServiceDefinition platformServiceDefinition)
    {
        // Builds the config from a platform service definition instead of the fixed class and
        // names above.
        super(platformServiceDefinition);
    }
    
}
