/*
 * Lookups that engine code uses to list test case summaries and to resolve a test case id to its
 * definition or implementation class; the two single-id lookups throw AuthorityServiceException
 * when they fail.
 */
package com.caldanix.cvt.engine.services.authority;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.testcases.TcdImplementation;

import java.util.Collection;

public interface AuthorityServiceApi extends CvtEgmPlatformServiceApi {
	Collection<TestCaseDefinitionSummary> getSummaries();

	Class<? extends TcdImplementation> getTcdImplementation(TestCaseId tid) throws AuthorityService.AuthorityServiceException;

	TestCaseDefinition getTestCaseDefinition(TestCaseId id) throws AuthorityService.AuthorityServiceException;
}
