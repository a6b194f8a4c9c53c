/*
 * Finds and builds the TcdImplementation for a test-case definition. When the authority service is
 * available and the id is a TestCaseIdV2, the service names the implementing class; otherwise the
 * class is loaded by the class name the id produces. The chosen class is then built reflectively
 * through its one-argument TestCaseDefinition constructor, and lookup or reflection failures reach
 * the caller as TestCaseFactoryException.
 */
package com.caldanix.cvt.testcases;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestCaseIdV2;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.authority.AuthorityService;
import com.caldanix.cvt.engine.services.authority.AuthorityServiceApi;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;

public final class TestCaseFactoryImpl extends TestCaseFactorySkeleton {

	
	@Override
    public TcdImplementation getInstance(final TestCaseDefinition tcd) throws TestCaseFactoryException {
	    ValidateUtils.notNull(tcd,"The tcd argument cannot be null");
		TcdImplementation tcdImpl;
    	try {
    		TestCaseId tid = tcd.getMetadata().getId();
    		Class<? extends TcdImplementation> clazz = null;
    		

            UberOptional<AuthorityServiceApi> api = PlatformServicesManagerFactoryImpl.getServiceApi(AuthorityServiceApi.class, true);
            //if the authority service is available and the id is a V2 id, ask it for the Class
            //that implements this tcd, otherwise build the name of the tcd class from the id
            //and load that
    		if (api.isPresent() && tid instanceof TestCaseIdV2) {
	    		clazz = api.get().getTcdImplementation(tid);
            }
            else{
                String className = tcd.getMetadata().getId().toClassName();
                clazz = ClassUtil.forName(className);
            }

			// A null class from either lookup is reported with the test-case id in the message.
			if (clazz == null) {
				throw new TestCaseFactoryException("Cannot load %s TCD implementation file.", tid);
			}
			ClassUtil.UberConstructor<TcdImplementation> constructor = ClassUtil.getConstructor(clazz, TestCaseDefinition.class);
			tcdImpl = constructor.newInstance(tcd);
			return tcdImpl;
		}
		catch(ClassUtil.ClassUtilException|AuthorityService.AuthorityServiceException ex) {
			// Only ClassUtil and authority-service exceptions are wrapped here; any other
			// exception passes to the caller unchanged.
			throw new TestCaseFactoryException(ex);
		}
	}
	
	@Override
	public String toString() {
	    return "TestCaseFactoryImpl()";
	}

}
