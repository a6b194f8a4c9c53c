/*
 * Builds the max universe by turning test case definition summaries from the API into universe
 * entries. execute fetches the summaries for the current end point and passes each one to
 * processSummary. That method skips summaries whose GSA class has no functional group in the
 * schema version, or that name no device under test. For the rest it builds a device map of the
 * device under test plus the other required devices, wraps it in a UniverseEntry and passes the
 * entry to add.
 */
package com.caldanix.cvt.engine.services.egm.types;

import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.tcd.DeviceIdDefinition;
import com.caldanix.cvt.core.types.tcd.RequiredDevice;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseBuilderSkeleton;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

@SuppressWarnings("boxing")
public final class EgmMaxUniverseBuilder extends UniverseBuilderSkeleton {
	
	/**
	 * Count of entries added, reported at the end of execute; it is never reset, so repeated
	 * execute calls keep accumulating.
	 */
	private int addCount;
	
	public EgmMaxUniverseBuilder( final Universe parent ) {
		super( parent );
	}

	@Override
	public void execute() {
		infof( "EgmMaxUniverseBuilder#execute" );
		
		// Requests summaries with the flag set to true; the standalone builder passes false.
		final java.util.Collection< ? extends TestCaseDefinitionSummary > summaries = getApi().getSummaries( getEndPoint(), true );
		for( final TestCaseDefinitionSummary summary : summaries ) {
			processSummary( summary );
		}
		
		infof( "* Added %d Max Universe entries", addCount );
	}
	
	/*
	 * Private implementation
	 */
	
	private void processSummary( final TestCaseDefinitionSummary summary ) {
		infof( "    Consider %s", summary );
		
		// Check the Functional Group for the GSA Class.
		
		final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa = getSchemaVersion()
															.getFunctionalGroups()
															.getFunctionalGroup( DeviceClass.getInstanceByElementName( summary.getGsaClass() ) );
		
		// A null group means the schema version has no group for this class, so the summary is
		// dropped with an error.
		if( functionalGroupGsa == null ) {
			// Functional Group not found for schema, just log and return
			
			errorf( "Failed to find Functional Group for GSA Class '%s'", summary.getGsaClass() );
			
			return;
		}
		
		// Check to see if we need a required device
		
		final RequiredDevice requiredDevice = summary.getRequirements().getRequiredDeviceMapping().getDeviceUnderTest();		
		if( requiredDevice == null ) {
			// Required device not found in mapping, just log and return.
			
			warnf( "        Summary %s does not have a required device", summary );
			
			return;
		}
		
		infof( "        Required Device: %s", requiredDevice );
		
		// Build a device map - Combine DUT and other device maps
		
		final DeviceClass deviceClass = requiredDevice.getDeviceClass();
		// A continuous test addresses all devices of the class under test; otherwise it addresses
		// just device one.
		final DeviceId deviceId = summary.isContinuous() ? DeviceId.ALL_DEVICES : DeviceId.ONE;
		
		final DeviceMap deviceMap = new DeviceMap();
		deviceMap.add( DeviceIdDefinition.DEVICE_UNDER_TEST, new DeviceIdentifierImpl( deviceClass, deviceId ), requiredDevice.getPermissions().getPermissionsString() );
		
		// Add the other devices
		
		for( RequiredDevice rd : summary.getRequirements().getRequiredDeviceMapping().getRequiredDevices() ) {
			// Skipped because the device under test was already entered above with its own device
			// id.
			if( rd.isDeviceUnderTest() ) {
				continue;
			}
			
			deviceMap.add( rd.getId(), new DeviceIdentifierImpl( rd.getDeviceClass(), DeviceId.ONE ), rd.getPermissions().getPermissionsString() );
		}
		
		// And create and add the entry

		final UniverseEntry entry = new UniverseEntry( summary, functionalGroupGsa );
		entry.setDeviceMap( deviceMap );
		
		add( entry );
		addCount++;
				
		infof( "               Added %s", entry );
	}

}
