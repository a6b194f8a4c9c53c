/*
 * Supplies a base implementation of TcdServiceApi in which every method shown here throws
 * CvtEngineRuntimeException instead of doing any work. A concrete subclass overrides only the
 * operations it actually supports. Any call that reaches a method it left alone fails at once with
 * that runtime exception, rather than returning a default such as null, false or an empty
 * collection. Because the exception is unchecked, callers see it even where the interface
 * signature declares nothing.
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
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.types.CvtEngineRuntimeException;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

import java.util.Collection;
import java.util.Set;

/**
 * Abstract, so it is used only through subclasses; it keeps no state and adds no methods beyond
 * the interface overrides.
 */
public abstract class TcdServiceApiSkeleton implements TcdServiceApi
{
    /**
     * Protected so that only subclasses can construct it.
     */
    protected TcdServiceApiSkeleton() {
    }

    @Override
    public void applyMasterTestCaseFilter(final MasterTestCaseFilter filter) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public boolean exportMasterTestCaseFilter(final String filePathAndName) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * Throws the unchecked runtime exception, not the declared TestCaseDefinitionException, so a
     * catch block written for the checked type will not intercept it.
     */
    @Override
    public TestCaseDefinition getDefinition(final TestCaseId testCaseId) throws TestCaseDefinitionException {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public MasterTestCaseFilter getMasterTestCaseFilter() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public OptionConfigDatabase getOptionConfigDatabase() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public Collection<TestCaseDefinitionSummary> getSummaries(final Endpoint endPoint, final boolean withOptionConfigMutations) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    /**
     * This five-argument overload is a separate method from the two-argument one above; a subclass
     * that overrides only one of them still inherits the throwing body of the other.
     */
    @Override
    public Collection<TestCaseDefinitionSummary> getSummaries(
            final Endpoint endPoint,
            final ScopeType scopeType,
            final G2sProtocolVersion g2sProtocolVersion,
            final ProtocolType protocolType,
            final boolean withOptionConfigMutations ) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public Set<DeviceClass> getSupportedDeviceClasses() {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public CvtEngineServiceApi.UpdateResult importMasterTestCaseFilter(final String filePathAndName) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public void removeTcd(final TestCaseId testCaseId) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }

    @Override
    public boolean updateMaxUniverse(final Universe universe) {
        throw new CvtEngineRuntimeException("This method should never be called");
    }
}
