/*
 * Copies from a parsed test case definition the fields used to choose and group tests, so the
 * procedure need not be kept. The requirements object is shared with the definition, not copied.
 * The class of the device under test is worked out once, at construction. Only the enabled flag
 * can change afterwards.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

/**
 * What the universe builders need to know of a TCD, without its procedure.
 */
public final class TestCaseDefinitionSummary {

	private final DeviceClass deviceClass;

	/**
	 * The only mutable field. It starts from the metadata and can be changed with setEnabled
	 * without touching the definition.
	 */
	private boolean enabled;

	private final boolean deleted;

	private final Endpoint endPoint;

	private final FunctionalGroupCode functionalGroupCode;

	private final String gsaClass;

	private final TestCaseId id;

	private final String minorFunctionalGroup;

	private final Requirements requirements;

	private final String tcdDescription;

	public TestCaseDefinitionSummary( final TestCaseDefinition tcd ) {
		// Requires the definition's metadata to be present; a null metadata would throw
		// NullPointerException here.
		this.id = tcd.getMetadata().getId();
		this.enabled = tcd.getMetadata().isEnabled();
		this.deleted = tcd.getMetadata().isDeleted();
		this.endPoint = tcd.getEndPoint();
		this.functionalGroupCode = tcd.getFunctionalGroupCode();
		this.gsaClass = tcd.getGsaClass();
		this.minorFunctionalGroup = tcd.getMinorFunctionalGroup();
		this.requirements = tcd.getRequirements();
		this.tcdDescription = tcd.getDescriptionAsText();
		// Keeps the class of the first device flagged as under test, the same choice
		// RequiredDeviceMapping.getDeviceUnderTest makes. It stays null when no device is flagged.
		DeviceClass dutClass = null;
		for( final RequiredDevice device : requirements.getRequiredDeviceMapping().getRequiredDevices() ) {
			if( device.isDeviceUnderTest() ) {
				dutClass = device.getDeviceClass();
				break;
			}
		}
		this.deviceClass = dutClass;
	}

	/**
	 * The class of the device under test, or null when the TCD names none.
	 */
	public DeviceClass getDeviceClass() {
		return deviceClass;
	}

	public Endpoint getEndPoint() {
		return endPoint;
	}

	public FunctionalGroupCode getFunctionalGroupCode() {
		return functionalGroupCode;
	}

	public String getGsaClass() {
		return gsaClass;
	}

	public TestCaseId getId() {
		return id;
	}

	public String getMinorFunctionalGroup() {
		return minorFunctionalGroup;
	}

	public Requirements getRequirements() {
		return requirements;
	}

	public String getTcdDescription() {
		return tcdDescription;
	}

	/**
	 * The same test as Requirements.isContinuous, made through the shared requirements object.
	 */
	public boolean isContinuous() {
		return requirements.getScope() == ScopeType.CONTINUOUS;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled( final boolean enabled ) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return "TestCaseDefinitionSummary( id=" + id + ", gsaClass=" + gsaClass + ", enabled=" + enabled + " )";
	}
}
