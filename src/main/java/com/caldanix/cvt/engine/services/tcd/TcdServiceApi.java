/*
 * Contract the service exposes to other components for querying test case definitions and changing
 * which ones are enabled. TcdService's inner class implements each method by forwarding to the
 * service.
 */
package com.caldanix.cvt.engine.services.tcd;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.MasterTestCaseFilter;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionException;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

import java.util.Collection;
import java.util.Set;

public interface TcdServiceApi
    extends CvtEgmPlatformServiceApi {

    /**
     * Applies enable changes from the filter, saving each changed definition; any errors are not
     * returned to the caller.
     */
    void applyMasterTestCaseFilter(MasterTestCaseFilter filter);

    boolean exportMasterTestCaseFilter(String fileName);

    /**
     * The implementation catches load failures and returns null instead of throwing.
     */
    TestCaseDefinition getDefinition(TestCaseId testCaseId)
        throws TestCaseDefinitionException;

    MasterTestCaseFilter getMasterTestCaseFilter();

    OptionConfigDatabase getOptionConfigDatabase();

    Collection<TestCaseDefinitionSummary> getSummaries(Endpoint endPoint,
                                                       boolean includeDisabled);

    Collection<TestCaseDefinitionSummary> getSummaries(Endpoint endPoint,
                                                       ScopeType scope,
                                                       G2sProtocolVersion protocolVersion,
                                                       ProtocolType protocolType,
                                                       boolean includeDisabled);

    Set<DeviceClass> getSupportedDeviceClasses();

    /**
     * Reads a filter file and applies it; the result carries the per-id error messages.
     */
    CvtEngineServiceApi.UpdateResult importMasterTestCaseFilter(String fileName);

    void removeTcd(TestCaseId testCaseId);

    /**
     * Returns false when saving any dirty entry fails.
     */
    boolean updateMaxUniverse(Universe universe);
}
