/*
 * Abstract base that joins the template service contract to the platform API skeleton; it only
 * hands the logger to its parent.
 */
package com.caldanix.cvt.engine.services.testsessiontemplates;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;

import uber.prime.logger.ModernLogger;

public abstract class TestSessionTemplateServiceApiSkeleton extends CvtEgmPlatformServiceApiSkeleton
	implements TestSessionTemplateServiceApi
{
	protected TestSessionTemplateServiceApiSkeleton(final ModernLogger logger)
	{
		super(logger);
	}
}
