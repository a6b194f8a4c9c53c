/*
 * Reports meter names that do not start with the G2S_ prefix on meters whose device class is
 * original, for both event reports carrying meters and meter info commands. Both dispatch methods
 * feed MeterInfo data into check, which walks the currency, device, game-denomination and wager
 * meter groups in that order. Each offending simple meter is reported at once, with no
 * deduplication, so the same name seen twice gives two exceptions.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe09UnknownMeterNames;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterBaseMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterInfo;

import java.util.Collection;

import uber.prime.utils.ClassUtil;

public class Ce09UnknownMeterNamesChecker extends ExceptionsEngineChecker {

	public Ce09UnknownMeterNamesChecker(final ExceptionsEngine.ExceptionsEngineContext context) {
		super(Ce09UnknownMeterNamesChecker.class, context);
	}

	@ClassUtil.InvokedByReflection
	public boolean dispatch(final TranscriptableMessage transcriptableMessage, final EventHandlerEventReport command) {
		try {
			// Any exception thrown while walking the report, including one from check, is caught
			// and logged, so the meters after the failing point in that report are not checked.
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
		check(transcriptableMessage, command.getMeterInfo());
		return true;
	}

	private void check(final TranscriptableMessage transcriptableMessage, final Collection<? extends MeterBaseMeter> meters) {
		for (final MeterBaseMeter meter : meters) {
			// Meters of non-original device classes are not name-checked here;
			// Ce10UnknownDeviceMetersChecker reports those devices instead.
			if (meter.getDevice().getDeviceClass().isOriginal()) {
				for (final SimpleMeter simpleMeter : meter.getSimpleMeters(null)) {
					// The test is case-sensitive and prefix-only: G2S_coinIn passes, while
					// vendorCoinIn or g2s_coinIn is reported.
					if (!simpleMeter.getMeterName().startsWith("G2S_")) { //$NON-NLS-1$
						final UnknownMeterNameFinding finding = new UnknownMeterNameFinding(transcriptableMessage, isInTestSessionTranscript(), simpleMeter);
						add(new CvtExceptionCe09UnknownMeterNames(finding.getMessageId(),
								finding.getStartMessageId(), finding.getStartMessageId(),
								finding.isInTestSessionTranscript(), finding.getMeterName(), meter.getDevice().getDeviceClass()));
					}
				}
			}
		}
	}

	private void check(final TranscriptableMessage transcriptableMessage, final MeterInfo meterInfo) {
		// The groups are checked in this fixed order, which sets the order in which their
		// exceptions are added.
		check(transcriptableMessage, meterInfo.getCurrencyMeters());
		check(transcriptableMessage, meterInfo.getDeviceMeters());
		check(transcriptableMessage, meterInfo.getGameDenomMeters());
		check(transcriptableMessage, meterInfo.getWagerMeters());
	}

	private class UnknownMeterNameFinding extends ExceptionsEngineChecker.Finding {
		private static final long serialVersionUID = 1L;

		UnknownMeterNameFinding(final TranscriptableMessage transcriptableMessage, final boolean inTestSessionTranscript, final SimpleMeter simpleMeter) {
			super(simpleMeter.getMeterName(), transcriptableMessage, inTestSessionTranscript);
			this.simpleMeter = simpleMeter;

		}
		private final SimpleMeter simpleMeter;

		/**
		 * Reads the name from the stored meter on each call rather than keeping a separate string.
		 */
		String getMeterName() {
			return simpleMeter.getMeterName();
		}
	}

}
