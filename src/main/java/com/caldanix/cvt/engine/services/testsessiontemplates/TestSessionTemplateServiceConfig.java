/*
 * Configuration for the template service. The no-argument form ties it to
 * TestSessionTemplateService with fixed name strings, while the other two forms build it from an
 * existing config or from a platform service definition.
 */
package com.caldanix.cvt.engine.services.testsessiontemplates;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public final class TestSessionTemplateServiceConfig extends CvtEgmPlatformServiceConfig
{
	public TestSessionTemplateServiceConfig()
	{
		super(TestSessionTemplateService.class, "Test Session Template", "tst");
	}

	public TestSessionTemplateServiceConfig(final CvtEgmPlatformServiceConfig config)
	{
		super(config);
	}

	public TestSessionTemplateServiceConfig(final PlatformServiceDefinition platformServiceDefinition)
	{
		super(platformServiceDefinition);
	}
}
