package com.caldanix.cvt.testcases.meters;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterSubList;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscription;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterBaseMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterInfo;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MetersSubscriptionList;

import java.util.Collection;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test case MT-COR-00001.
 */
public class MT_COR_00001
	extends MetersContinuousTestCaseSkeleton
	{
	/**
	 * Step01 passes this to its parent constructor, tying the wildcard check to this step.
	 */
	public static final GUID STEP_01 = new GUID("{01f27a6c-e16e-4f39-989f-75e58ea76ecc}");

	/**
	 * Step02 passes this to its parent constructor, tying the session type check to this step.
	 */
	public static final GUID STEP_02 = new GUID("{0273ec37-6e68-4c44-9f6b-29890bf26819}");

	/**
	 * Test Case Id
	 */
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00001");

	/**
	 * Main constructor
	 */
	@ClassUtil.NewInstanceConstructor
	public MT_COR_00001(final TestCaseDefinition tcd)
		{
		super(tcd);
		}


	@Override
	public boolean ignoreCommand(final ContinuousTestEngineRequest request)
		{
		// Transcript markers count as ignored before the parent's checks are consulted.
		if (request.isTranscriptMarker())
			{
			return true;
			}

		// Defer to parent for all other checks on the command we are checking
		return super.ignoreCommand(request);
		}


	/**
	 * Check all of the Meters Commands for wildcards and if they have, fail out the TestCase.
	 */
	public static class Step01
		extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
		{
		@ClassUtil.NewInstanceConstructor
		public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
			{
			super(parent, STEP_01, tcd);
			}

		/**
		 * Process a single message.
		 * If the command has wildcards, fail
		 */
		@Override
		protected void processMessage(final ContinuousTestEngineRequest request)
			{
			// We are only interested in EGM to HOST messages
			if (request.isFromHost())
				return;

			// We do not want to check error responses
			if (request.isErrorIntentional())
				return;

			// The two command checks are independent. Each adds its own failure and comment.
			if (request.isCommand(MetersMeterInfo.class))
				{
				final MetersMeterInfo command = (MetersMeterInfo) request.getCommand();

				// Now we need to check if any of the meter lists use wildcard devices
				if (!validateMeterInfo(command))
					{
					// Failure code E-MT-00007 is shared by MetersMeterInfo and MetersMeterSubList.
					// The extra arguments pair the name "command" with the qualified command name.
					addFailure("E-MT-00007",
							request,
							"command",
							request.getQualifiedCommandName());

					// Same wording as the subscription list failure below.
					setComment(request.getMessageId(), "The command %s cannot contain wildcards.",
							request.getQualifiedCommandName());
					}
				}

			if (request.isCommand(MetersMeterSubList.class))
				{
				final MetersMeterSubList command = (MetersMeterSubList) request.getCommand();

				if (!validateMeterSubList(command))
					{
					addFailure("E-MT-00007",
							request,
							"command",
							request.getQualifiedCommandName());

					setComment(request.getMessageId(), "The command %s cannot contain wildcards.",
							request.getQualifiedCommandName());
					}
				}
			}


		/**
		 * Checks a list of meters for wildcard devices
		 *
		 * @param meterInfos
		 *     The meters to check
		 * @return
		 *     true if no meter uses a wildcard device class or device id
		 */
		private boolean checkListForWilcards(final Collection<? extends MeterBaseMeter> meterInfos)
			{
			for (final MeterBaseMeter meterInfo : meterInfos)
				{
				// One wildcard is enough: device class ALL or device id ALL_DEVICES fails the
				// whole list, and the loop stops at the first such meter.
				if ((meterInfo.getDevice().getDeviceClass() == DeviceClass.ALL)
						|| (meterInfo.getDevice().getDeviceId() == DeviceId.ALL_DEVICES))
					{
					return false;
					}
				}

			// Also reached for an empty list, so a list with no meters counts as having no
			// wildcards.
			return true;
			}


		/**
		 * Checks a list of meter subscriptions for wildcard devices
		 *
		 * @param metersSubscriptions
		 *     The subscriptions to check
		 * @return
		 *     true if no subscription uses a wildcard device class or device id
		 */
		private boolean checkListForWildcards(final Collection<? extends G2sMeterSubscription> metersSubscriptions)
			{
			for (final G2sMeterSubscription meterSub : metersSubscriptions)
				{
				// Same rule as checkListForWilcards, applied to subscriptions.
				if ((meterSub.getDevice().getDeviceClass() == DeviceClass.ALL)
						|| (meterSub.getDevice().getDeviceId() == DeviceId.ALL_DEVICES))
					{
					return false;
					}
				}

			// An empty subscription list passes.
			return true;
			}


		/**
		 * Validate the MetersMeterInfo command
		 *
		 * @param command
		 *     The command to validate
		 * @return
		 *     true if none of the meter lists contain wildcards
		 */
		private boolean validateMeterInfo(final MetersMeterInfo command)
			{
			// We are calling checkListForWilcards() to check each of our lists
			final MeterInfo meterInfo = command.getMeterInfo();

			// The lists are checked in order, and the first one with a wildcard ends the check.
			// Later lists are not read.
			if (!checkListForWilcards(meterInfo.getDeviceMeters()))
				return false;

			if (!checkListForWilcards(meterInfo.getWagerMeters()))
				return false;

			if (!checkListForWilcards(meterInfo.getGameDenomMeters()))
				return false;

			if (!checkListForWilcards(meterInfo.getCurrencyMeters()))
				return false;

			return true;
			}


		/**
		 * Validate the MetersMeterSubList command
		 *
		 * @param command
		 *     The command to validate
		 * @return
		 *     true if none of the subscription lists contain wildcards
		 */
		private boolean validateMeterSubList(final MetersMeterSubList command)
			{
			// We are calling checkListForWildcards() to check each of our lists
			final MetersSubscriptionList subList = command.getSubscriptionList();

			// Same order and early exit for the four subscription lists.
			if (!checkListForWildcards(subList.getDeviceMetersSubscriptions()))
				return false;

			if (!checkListForWildcards(subList.getWagerMetersSubscriptions()))
				return false;

			if (!checkListForWildcards(subList.getGameDenomMetersSubscriptions()))
				return false;

			if (!checkListForWildcards(subList.getCurrencyMetersSubscriptions()))
				return false;

			return true;
			}
		}


	/**
	 * Check each of the G2sMeters Commands for SessionTypes
	 * - If they have a wrong SessionType -> Fail
	 */
	public static class Step02
		extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
		{
		@ClassUtil.NewInstanceConstructor
		public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
			{
			super(parent, STEP_02, tcd);
			}

		/**
		 * Process a single message.
		 * If the command has the wrong session type, fail
		 */
		@Override
		protected void processMessage(final ContinuousTestEngineRequest request)
			{
			// We are only interested in EGM to HOST messages
			if (request.isFromHost())
				return;

			// We do not want to check error responses
			if (request.isErrorIntentional())
				return;

			// In this step only MetersMeterInfo is checked for session type.
			if (request.isCommand(MetersMeterInfo.class))
				{
				final MetersMeterInfo command = (MetersMeterInfo) request.getCommand();

				// REQUEST remains the expected type for any meterInfoType value the switch does
				// not match.
				G2sSessionType expected = G2sSessionType.REQUEST;
				final MeterInfoType meterInfoType = command.getMeterInfo().getMeterInfoType();
				// ON_DEMAND and ON_AUDIT expect RESPONSE, and ON_PERIODIC expects NOTIFICATION.
				switch (meterInfoType.getEnumValue())
					{
					case ON_DEMAND:
						expected = G2sSessionType.RESPONSE;
						break;

					case ON_PERIODIC:
						expected = G2sSessionType.NOTIFICATION;
						break;

					case ON_AUDIT:
						expected = G2sSessionType.RESPONSE;
						break;
					}

				// A mismatch adds E-MT-00016 with the actual and expected session types.
				if (command.getSessionType() != expected)
					{
					addFailure("E-MT-00016",
							request,
							"command", request.getQualifiedCommandName(),
							"actual", command.getSessionType(),
							"expected", expected);

					// The comment names the meterInfoType, not the expected session type.
					setComment(request.getMessageId(), "The command %s has the wrong session type of %s for %s.",
							request.getQualifiedCommandName(),
							command.getSessionType(),
							meterInfoType);
					}
				}
			}
		}
	}
