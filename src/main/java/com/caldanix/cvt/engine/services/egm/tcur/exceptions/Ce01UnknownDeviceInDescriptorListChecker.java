/*
 * Reports a CE01 exception for each device in a communications descriptor list whose device class
 * is not an original class. The engine invokes dispatch by reflection, passing the transcript
 * message and the parsed command. A Finding is built for each such descriptor to derive the
 * message ids. Those ids, the transcript flag and the device identifier then go into an exception
 * added straight away. No state is kept between calls.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe01UnknownDevices;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;

import uber.prime.utils.ClassUtil;

public class Ce01UnknownDeviceInDescriptorListChecker extends ExceptionsEngineChecker {

	/**
	 * Uses the device identifier's displayable form as the finding's key and keeps the identifier
	 * itself for the exception.
	 */
	private class UnknownDeviceFinding extends Finding {
		private static final long serialVersionUID = 1L;

		private final G2sDeviceIdentifier deviceIdentifier;

		UnknownDeviceFinding(TranscriptableMessage transcriptableMessage, boolean inTestSessionTranscript,
				G2sDeviceIdentifier deviceIdentifier) {
			super(deviceIdentifier.toDisplayable(), transcriptableMessage, inTestSessionTranscript);
			this.deviceIdentifier = deviceIdentifier;
		}

		/**
		 * @return the deviceIdentifier
		 */
		G2sDeviceIdentifier getDeviceIdentifier() {
			return deviceIdentifier;
		}
	}

	public Ce01UnknownDeviceInDescriptorListChecker(ExceptionsEngine.ExceptionsEngineContext context) {
		super(Ce01UnknownDeviceInDescriptorListChecker.class, context);
	}

	@ClassUtil.InvokedByReflection
	public boolean dispatch(TranscriptableMessage transcriptableMessage, CommunicationsDescriptorList command) {
		for (G2sDeviceDescriptor descriptor : command.getDescriptors()) {
			// Devices whose class is not one of the original device classes are reported as unknown
			if (!descriptor.getDeviceIdentifier().getDeviceClass().isOriginal()) {
				// The finding is built only to derive the message ids from the transcript
				// message.
				UnknownDeviceFinding finding = new UnknownDeviceFinding(transcriptableMessage, isInTestSessionTranscript(),
						descriptor.getDeviceIdentifier());
				add(new CvtExceptionCe01UnknownDevices(finding.getMessageId(), finding.getStartMessageId(),
						finding.getEndMessageId(), finding.isInTestSessionTranscript(), finding.getDeviceIdentifier()));

			}
		}

		// Returns true whether or not any device was reported.
		return true;
	}
}
