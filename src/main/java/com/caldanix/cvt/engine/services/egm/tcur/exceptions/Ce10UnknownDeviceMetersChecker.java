/*
 * Reports meters that belong to a device class that is not original, looking at the meters carried
 * by event reports and by meter info commands. Both dispatch methods pass each MeterInfo to check,
 * which walks the currency, device, game-denomination and wager meter groups in that order. Every
 * such meter adds its own exception immediately, so a device with three reported meters yields
 * three exceptions, and nothing is held for cleanUp.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe10MetersForAnUnknownDevice;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterBaseMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterInfo;

import java.util.Collection;

import uber.prime.utils.ClassUtil;

public class Ce10UnknownDeviceMetersChecker extends ExceptionsEngineChecker {

	public Ce10UnknownDeviceMetersChecker(final ExceptionsEngine.ExceptionsEngineContext context) {
		super(Ce10UnknownDeviceMetersChecker.class, context);
	}

	@ClassUtil.InvokedByReflection
	public boolean dispatch(final TranscriptableMessage transcriptableMessage, final EventHandlerEventReport command) {
		try {
			// Any exception while walking the report is caught and logged with the event code,
			// leaving the rest of that report's meters unchecked.
			for (final EventHandlerDeviceEventReportPayload.DeviceMeters deviceMeters : command.getEventReport().getMeterInfo()) {
				for (final MeterInfo meterInfo : deviceMeters.getMeterInfo()) {
					check(transcriptableMessage, meterInfo);
				}
			}
		}
		catch (final Exception e) {
			warnf("Could not get meter info elements for %s", transcriptableMessage.getEventCode()); //$NON-NLS-1$
		}
		return true;
	}

	@ClassUtil.InvokedByReflection
	public boolean dispatch(final TranscriptableMessage transcriptableMessage, final MetersMeterInfo command) {
		// Unlike the event report path, nothing here is caught, so an exception propagates to the
		// caller.
		check(transcriptableMessage, command.getMeterInfo());
		return true;
	}
	private void check(final TranscriptableMessage transcriptableMessage, final Collection<? extends MeterBaseMeter> meters) {
		for (final MeterBaseMeter meter : meters) {
			// This is the inverse of the test in Ce09UnknownMeterNamesChecker: original classes
			// pass here and are name-checked there.
			if (!meter.getDevice().getDeviceClass().isOriginal()) {
				final UnknownMeterDeviceFinding finding = new UnknownMeterDeviceFinding(transcriptableMessage, isInTestSessionTranscript(), meter.getDevice().getDeviceClass());
				add(new CvtExceptionCe10MetersForAnUnknownDevice(finding.getMessageId(),
						finding.getStartMessageId(), finding.getStartMessageId(),
						finding.isInTestSessionTranscript(), finding.getDeviceClass()));
			}
		}
	}

	private void check(final TranscriptableMessage transcriptableMessage, final MeterInfo meterInfo) {
		check(transcriptableMessage, meterInfo.getCurrencyMeters());
		check(transcriptableMessage, meterInfo.getDeviceMeters());
		check(transcriptableMessage, meterInfo.getGameDenomMeters());
		check(transcriptableMessage, meterInfo.getWagerMeters());
	}

	private class UnknownMeterDeviceFinding extends ExceptionsEngineChecker.Finding {
		private static final long serialVersionUID = 1L;

		UnknownMeterDeviceFinding(final TranscriptableMessage transcriptableMessage, final boolean inTestSessionTranscript, final DeviceClass deviceClass) {
			// The class's facet is passed to the base finding, where the other findings in this
			// package pass a name.
			super(deviceClass.getFacet(), transcriptableMessage, inTestSessionTranscript);
			this.deviceClass = deviceClass;
		}
		private final DeviceClass deviceClass;

		DeviceClass getDeviceClass() {
			return deviceClass;
		}
	}

}
