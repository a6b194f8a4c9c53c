/*
 * Checks two meter snapshots of a cabinet device to work out which events a cash out should have
 * produced. Helper.execute needs both snapshots. It requires the first player cashable meter to be
 * zero. If the second one is nonzero it returns that value; otherwise it maps each non-host
 * cashable-out delta, by device class facet, to an expected event code. Every outcome comes back
 * as a HelperResult, and the outer test case supplies the identifier and the two error codes the
 * helper raises.
 */
package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.CvtResultsException;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.datamodel.MeterInfoUtil;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterInfo;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.NormalizedMeter;

import java.util.List;
import java.util.Set;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

/**
 * Does the EGM send an event after a cash out?
 * 
 */
public final class CB_COR_00029
		extends CabinetGroovyEgmTestCaseSkeleton
{
	public static class Helper
			extends LoggerProvider
	{
		/**
		 * Holds one outcome of Helper.execute. Which constructor built it decides the shape: an
		 * error with text, an error with an exception, a nonzero cashable value, or a set of
		 * expected event codes.
		 */
		public static class HelperResult
		{
			private final boolean error;
			private final String errorText;
			private final List<String> eventCodes;
			/**
			 * Not final: it stays null unless the exception constructor ran, so a caller must not
			 * assume an error result carries an exception.
			 */
			private CvtResultsException exception;
			private final G2sMeterValue playerCashable;

			/**
			 * Neutral success result: no error, an empty code list and a ZERO cashable value.
			 */
			HelperResult()
			{
				this.eventCodes = CollectionUtil.newArrayList( "eventCodes" );
				this.error = false;
				this.errorText = "";
				this.playerCashable = G2sMeterValue.ZERO;
			}

			/**
			 * The error text is copied from the exception's message, so both getters describe the
			 * same failure.
			 */
			HelperResult( final CvtResultsException exception )
			{
				this.exception = exception;
				this.eventCodes = CollectionUtil.newArrayList( "eventCodes" );
				this.error = true;
				this.errorText = exception.getMessage();
				this.playerCashable = G2sMeterValue.ZERO;
			}

			/**
			 * Used when the second snapshot's cashable meter is nonzero; the event code list stays
			 * empty.
			 */
			HelperResult( final G2sMeterValue value )
			{
				this.error = false;
				this.errorText = "";
				this.playerCashable = value;
				this.eventCodes = CollectionUtil.newArrayList( "eventCodes" );
			}

			/**
			 * The codes come from a set, so the list never holds the same code twice.
			 */
			HelperResult( final Set<String> eventCodes )
			{
				this.eventCodes = CollectionUtil.newArrayList( "eventCodes" );
				this.eventCodes.addAll( eventCodes );
				this.error = false;
				this.errorText = "";
				this.playerCashable = G2sMeterValue.ZERO;
			}

			/**
			 * Error without an exception, so getException returns null for this result.
			 */
			HelperResult( final String errorText )
			{
				this.eventCodes = CollectionUtil.newArrayList( "eventCodes" );
				this.error = true;
				this.errorText = errorText;
				this.playerCashable = G2sMeterValue.ZERO;
			}

			public String getErrorText()
			{
				return this.errorText;
			}

			public List<String> getEventCodes()
			{
				// Returns the field itself, not a copy, so a caller's edits change this result.
				return this.eventCodes;
			}

			public CvtResultsException getException()
			{
				return this.exception;
			}

			public G2sMeterValue getPlayerCashable()
			{
				return this.playerCashable;
			}

			public boolean isError()
			{
				return this.error;
			}

			@Override
			public String toString()
			{
				return "HelperResult [error=" + this.error + ", errorText=" + this.errorText + ", eventCodes=" + this.eventCodes + ", playerCashable=" + this.playerCashable + "]";
			}
		}

		/**
		 * Only deltas for this meter are mapped to event codes; every other meter is skipped.
		 */
		private static final String METER_NAME_G2S_CASHABLE_OUT_AMT = "G2S_cashableOutAmt";
		private final MeterInfo firstMeterInfo;
		private final G2SSchemaVersion schemaVersion;
		private final MeterInfo secondMeterInfo;

		public Helper(
				final G2SSchemaVersion schemaVersion,
				final MeterInfo firstMeterInfo,
				final MeterInfo secondMeterInfo )
		{
			super( LoggerProvider.class, "cb-cor-29 helper" );
			this.schemaVersion = schemaVersion;
			this.firstMeterInfo = firstMeterInfo;
			this.secondMeterInfo = secondMeterInfo;
		}

		/**
		 * Returns at the first failed check, so at most one problem is reported per call.
		 */
		public HelperResult execute( final G2sDeviceIdentifier cabinetDevice )
		{
			infof( "   Cabinet Device : %s", cabinetDevice );
			// The size is logged only when the snapshot is present, which keeps logging from
			// failing before the null check below.
			infof( " First Meter Info : %s", this.firstMeterInfo != null ? Integer.toString( this.firstMeterInfo.getDeviceMeters().size() ) : "<null>" );
			infof( "Second Meter Info : %s", this.secondMeterInfo != null ? Integer.toString( this.secondMeterInfo.getDeviceMeters().size() ) : "<null>" );

			if ( this.firstMeterInfo != null
					&& this.secondMeterInfo != null )
			{
				SimpleMeter playerCashable = this.firstMeterInfo.getSimpleMeter( cabinetDevice, "G2S_playerCashableAmt" );
				if ( playerCashable == null )
				{
					warnf( "Could not find the player cashable meter.  Invalid first meter info.", new Object[0] );
					final CvtResultsException exception = new CvtResultsException( E_MT_00006 );
					exception.addArgument( "meterName", "G2S_playerCashableAmt" );
					exception.addArgument( "device", cabinetDevice.toDisplayable() );
					return new HelperResult( exception );
				}
				infof( " First player cashable amount : %s", playerCashable.format() );

				// A nonzero first value stops the check with a text error before the second
				// snapshot is read.
				if ( !playerCashable.getMeterValue().isZero() )
				{
					infof( "The first player cashable meter MUST be zero.  However it is %s", playerCashable.format() );
					return new HelperResult( "The first player cashable meter MUST be zero." );
				}

				playerCashable = this.secondMeterInfo.getSimpleMeter( cabinetDevice, "G2S_playerCashableAmt" );
				if ( playerCashable == null )
				{
					warnf( "Could not find the player cashable meter.  Invalid second meter info.", new Object[0] );
					final CvtResultsException exception = new CvtResultsException( E_MT_00006 );
					exception.addArgument( "meterName", "G2S_playerCashableAmt" );
					exception.addArgument( "device", cabinetDevice.toDisplayable() );
					return new HelperResult( exception );
				}
				infof( "Second player cashable amount : %s", playerCashable.format() );

				// A nonzero second value is not an error: the result carries the value and no
				// event codes.
				if ( !playerCashable.getMeterValue().isZero() )
				{
					infof( "The second player cashable meter is not zero.  Therefore the EGM did not cash out.  Nothing to do here.", new Object[0] );
					return new HelperResult( playerCashable.getMeterValue() );
				}

				// A set, so two voucher deltas, for example, add G2S_VCE103 only once.
				final Set<String> eventCodes = CollectionUtil.newSet( "eventCodes", String.class );

				final List<NormalizedMeter> deltas = MeterInfoUtil.calculateDelta( this.schemaVersion, this.firstMeterInfo, this.secondMeterInfo );
				for ( final NormalizedMeter delta : deltas )
				{
					if ( delta.getDeviceId().isZero()
							|| !delta.getMeterName().equals( METER_NAME_G2S_CASHABLE_OUT_AMT ) )
					{
						// Disregard the host, and the other meters.
						continue;
					}

					switch ( delta.getDeviceClass().getFacet() )
					{
						// A hopper delta is accepted but adds no code, so a hopper-only cash out
						// yields an empty code set.
						case "G2S_hopper":
							// Do not record the event codes since there is no
							// event.
							infof( "Hopper deltas do not have an event.", new Object[0] );
							break;

						case "G2S_handpay":
							infof( "Handpay event is expected", new Object[0] );
							eventCodes.add( "G2S_JPE104" );
							break;

						case "G2S_voucher":
							infof( "Voucher event is expected", new Object[0] );
							eventCodes.add( "G2S_VCE103" );
							break;

						case "G2S_wat":
							infof( "WAT event is expected", new Object[0] );
							eventCodes.add( "G2S_WTE107" );
							break;

						case "IGT_smartCard":
							infof( "Smart card event is expected", new Object[0] );
							eventCodes.add( "IGT_SCE110" );
							break;

						case "G2S_noteDispenser":
							infof( "Note dispenser event is expected", new Object[0] );
							eventCodes.add( "G2S_NDE111" );
							break;

						// Any other facet ends the loop with an E-CB-00026 exception result, and
						// the codes gathered so far are dropped.
						default:
							warnf( "Invalid cash out device of %s.", delta.getDeviceClass() );
							final CvtResultsException exception = new CvtResultsException( E_CB_00026 );
							exception.addArgument( "device", delta.getDeviceClass() );
							return new HelperResult( exception );
					}
				}

				// If no delta matched, this is a success result with an empty code list.
				return new HelperResult( eventCodes );
			}
			else
			{
				infof( "First or second meter info is null. Nothing to do here.", new Object[0] );
				// This path carries text only, so getException returns null here as well.
				return new HelperResult( "First or second meter info is null." );
			}
		}
	}

	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00029" );

	/**
	 * Raised by Helper when a cashable-out delta comes from a device class the switch does not
	 * handle.
	 */
	static final ErrorCode E_CB_00026 = new ErrorCode( "E-CB-00026" );
	/**
	 * Raised by Helper when either snapshot lacks the player cashable meter for the device.
	 */
	static final ErrorCode E_MT_00006 = new ErrorCode( "E-MT-00006" );

	@ClassUtil.NewInstanceConstructor
	public CB_COR_00029( final TestCaseDefinition tcd )
	{
		super( tcd );
	}
}
