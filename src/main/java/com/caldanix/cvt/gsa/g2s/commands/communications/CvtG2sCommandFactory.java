/*
 * Extends the G2S command factory for one schema version with the CVT transcript pseudo-commands.
 * Each pseudo-command class is registered at construction, on top of whatever the base factory
 * already knows for that schema version.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

/**
 * The G2S command factory that also knows CVT's own transcript pseudo-commands.
 */
public class CvtG2sCommandFactory extends G2sCommandFactory {

	public CvtG2sCommandFactory( final G2SSchemaVersion schemaVersion ) {
		super( schemaVersion );
		// The schema version passed to the constructor goes to the base factory unchanged before
		// any class is registered.
		register( CommunicationsStartTestSession.class );
		register( CommunicationsEndTestSession.class );
		register( CommunicationsStartTestCase.class );
		register( CommunicationsEndTestCase.class );
		register( CommunicationsStartStep.class );
		register( CommunicationsEndStep.class );
		register( CommunicationsAddCvtResult.class );
		register( CommunicationsDutResult.class );
		register( CommunicationsRuntimeError.class );
		register( CommunicationsWaitForEvent.class );
		register( CommunicationsWaitForRequest.class );
		register( CommunicationsWaitForResponse.class );
	}
}
