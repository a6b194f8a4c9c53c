/*
 * Declares the contract a test engine uses to drive one gaming machine (EGM) under test, together
 * with the parameter and result types for its operations. The interface adds engine-level
 * operations on top of CommsManagerEGM: bonus awards, DFT and WAT transfers, comm and option
 * configuration changes, component verification, surveys and request sending. A caller builds a
 * params object through its chainable setters, each starting from a default, then passes it with a
 * device identifier or device to the matching method. The caller then reads a result subclass of
 * APICallResult, which carries an error flag and a message formatted through TextUtil.format, and
 * for some operations a payload.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.engine.services.tcd.OptionConfigDatabase;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgm;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgmImpl;
import com.caldanix.g2s.smarthost.v1.algorithms.SmartHostAlgorithm;
import com.caldanix.g2s.smarthost.v1.egm.datamodel.EgmDataModelThread;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManager;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.ApplyCondition;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.DftDirection;
import com.caldanix.gsa.g2s.core.enums.DisableCondition;
import com.caldanix.gsa.g2s.core.enums.VerifyState;
import com.caldanix.gsa.g2s.core.enums.WATDirection;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sHashAlgorithm;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sAuthorizeItem;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigSetCommChangeData;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigSetCommChangeDataSkeleton;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeOption;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import uber.prime.types.APICallResult;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;

/**
 * Extends CommsManagerEGM, so an implementation also serves as the EGM endpoint the comms layer
 * addresses. The nested classes below are the argument and return types of this interface's own
 * methods.
 */
public interface CvtEgm extends CommsManagerEGM {

	public void addTransportAlias(EgmId alias);

	public AwardBonusResult awardBonus(G2sDeviceIdentifier deviceId, AwardBonusParams params);

	public void clearDispatchListener();

	public void clearG2sAckResponseManagerConfig();

	public void clearResponseManagerConfig();

	public void clearTransportAliases();

	public EnterCommConfigModeResult enterCommConfigMode(G2sDeviceIdentifier deviceId, EnterCommConfigModeParams params);

	public EnterOptionConfigModeResult enterOptionConfigMode(G2sDeviceIdentifier deviceId, EnterOptionConfigModeParams params);

	public <T extends SmartHostAlgorithm> UberOptional<T> getAlgorithmByInterface(Class<T> algorithmInterface);

	public Collection<AbstractDevice> getAllDevices(DeviceClass deviceClass);

	public G2sCommsManager getCommsManager();

	public MessageIdType getDescriptorListMessage();

	public DeviceManager getDeviceManager();

	public EgmDataModelThread getEgmDataModelThread();

	public G2sAckResponseManager getG2sAckResponseManager();

	public PlayerCreditMeterResult getPlayerCreditMeter(G2sDeviceIdentifier deviceId, GetPlayerCreditMeterParams params);

	public ResponseManager getResponseManager();

	public G2SSchemaVersion getSchemaVersion();

	public SmartEgm getSmartEgm();

	public String getStepId();

	public String getTestCaseId();

	public String getTestSessionId();

	public boolean hasDeviceConfigurationChanged();

	public WatTransferResult initiateWatRequest(G2sDeviceIdentifier deviceId, InitiateWatTransferParams params);

	public boolean isMockEgm();

	public void markChannelLost();

	public void performSurvey(SurveyCallback callback, long duration, OptionConfigDatabase optionConfigs);

	public DftTransferResult requestDftTransfer(G2sDeviceIdentifier deviceId, RequestDftTransferParams params);

	/**
	 * Three overloads share one outbound message type; the shorter forms take fewer arguments and
	 * give no host id, retry count or flags of their own.
	 */
	public TransportAPICallResult sendRequest(HostId hostId, long timeoutMillis, long retryDelay, int maxRetries, boolean ignoreFailure, boolean sendBlocking, TransportMessageOutbound message);
	public TransportAPICallResult sendRequest(HostId hostId, long timeoutMillis, long retryDelay, int maxRetries, TransportMessageOutbound message);
	public TransportAPICallResult sendRequest(long timeoutMillis, long retryDelay, TransportMessageOutbound message);

	public SetCommChangeResult setCommChange(G2sDeviceIdentifier deviceId, SetCommChangeParams params);

	public void setDescriptorListMessage(MessageIdType message);

	/**
	 * Pairs with clearDispatchListener; the listener type comes from SmartEgmImpl, the class
	 * getSmartEgm's return type is an interface for.
	 */
	public void setDispatchListener(SmartEgmImpl.DispatchListener listener);

	public void setEgmToIdleState();

	public void setG2sAckResponseManagerConfig(G2sAckResponseManagerConfig config);

	public SetOptionChangeResult setOptionChange(OptionConfigDevice device, SetOptionChangeParams params);

	public void setResponseManagerConfig(ResponseManagerConfig config);

	public void start();

	public EgmSurvey toEgmSurvey(CvtHostMap cvtHostMap);

	public void update(String unique, String meterCode, String formatted);

	public VerifyComponentResult verifyComponent(final GATDevice gatDevice, VerifyComponentParams params);

	/**
	 * Unlike verifyComponent, this form takes a device identifier rather than a GATDevice and
	 * reports per-component progress through the supplied callback.
	 */
	public VerifyComponentResult verifyComponentDirect(G2sDeviceIdentifier deviceId, VerifyComponentParams params, GatVerificationResultCallBack callBack);

	/**
	 * The award amount is fixed at construction and cannot be changed later; the other fields come
	 * from the chainable BasicParams setters.
	 */
	public static class AwardBonusParams extends BasicParams<AwardBonusParams> {
		
		private final G2sMeterValue awardAmount;
		
		public AwardBonusParams(final G2sMeterValue awardAmount) {
			this.awardAmount = awardAmount;
		}

		public G2sMeterValue getAwardAmount() {
			return this.awardAmount;
		}

	}

	public static class AwardBonusResult extends APICallResult {
		
		public AwardBonusResult() {
		}

		public AwardBonusResult(final APICallResult result) {
			super(result);
		}

		/**
		 * The message is passed through TextUtil.format with the trailing arguments before it
		 * reaches APICallResult, so callers pass a template plus values rather than a finished
		 * string.
		 */
		public AwardBonusResult(final boolean error, final String msg, final Object ... args) {
			super(error, TextUtil.format(msg, args));
		}
		
	}

	/**
	 * Self-typed builder base: each subclass names itself as T, as AwardBonusParams extends
	 * BasicParams<AwardBonusParams>, so chained setters keep returning the concrete subclass. A
	 * subclass that passes another type for T makes the unchecked casts below return an object of
	 * the wrong static type.
	 */
	abstract public static class BasicParams<T extends BasicParams<?>> {
		
		private String comment;
		private DisableCondition disableCondition;
		private GUID stepId;
		private TestCaseId testCaseId;
		private TestSessionId testSessionId;

		/**
		 * Defaults: empty comment, disable condition IMMEDIATE, and zero or empty ids, so a params
		 * object built without setters still has no null fields.
		 */
		protected BasicParams() {
			this.comment = "";
			this.disableCondition = DisableCondition.IMMEDIATE;
			this.stepId = GUID.ZERO;
			this.testCaseId = TestCaseId.EMPTY;
			this.testSessionId = TestSessionId.ZERO;
		}

		/**
		 * The cast cannot fail at runtime because of erasure; its correctness rests only on each
		 * subclass declaring T as itself.
		 */
		@SuppressWarnings("unchecked")
		public T comment(final String newComment) {
			this.comment = newComment;
			return (T)this;
		}

		@SuppressWarnings("unchecked")
		public T disableCondition(final DisableCondition newDisableCondition) {
			this.disableCondition = newDisableCondition;
			return (T)this;
		}

		public String getComment() {
			return this.comment;
		}

		public DisableCondition getDisableCondition() {
			return this.disableCondition;
		}

		public GUID getStepId() {
			return this.stepId;
		}

		public TestCaseId getTestCaseId() {
			return this.testCaseId;
		}

		public TestSessionId getTestSessionId() {
			return this.testSessionId;
		}

		@SuppressWarnings("unchecked")
		public T stepId(final GUID newStepId) {
			this.stepId = newStepId;
			return (T)this;
		}

		@SuppressWarnings("unchecked")
		public T testCaseId(final TestCaseId newTestCaseId) {
			this.testCaseId = newTestCaseId;
			return (T)this;
		}

		@SuppressWarnings("unchecked")
		public T testSessionId(final TestSessionId newTestSessionId) {
			this.testSessionId = newTestSessionId;
			return (T)this;
		}

	}
	
	/**
	 * The result of the method: {@link CvtEgm#requestDftTransfer(G2sDeviceIdentifier, RequestDftTransferParams)}
	 */
	public static class DftTransferResult extends TransferResult {
		
		public DftTransferResult() {
		}

		public DftTransferResult(final APICallResult result) {
			super(result);
		}

		public DftTransferResult(final boolean error, final String message) {
			super(error, message);
		}

		public DftTransferResult(final boolean error, final String msg, final Object ... args) {
			super(error, msg, args);
		}

	}

	/**
	 * Adds nothing to EnterParams; it exists so that enterCommConfigMode has its own parameter
	 * type and chained setters return this type.
	 */
	public static class EnterCommConfigModeParams extends EnterParams<EnterCommConfigModeParams> {
	}

	/**
	 * The result of the method: {@link CvtEgm#enterCommConfigMode(G2sDeviceIdentifier, EnterCommConfigModeParams)}
	 */
	public static class EnterCommConfigModeResult extends APICallResult {
		public EnterCommConfigModeResult() {
		}

		public EnterCommConfigModeResult(final boolean error, final String msg, final Object ... args) {
			super(error, TextUtil.format(msg, args));
		}

	}

	public static class EnterOptionConfigModeParams extends EnterParams<EnterOptionConfigModeParams> {
	}
	
	/**
	 * The result of the method: {@link CvtEgm#enterOptionConfigMode(G2sDeviceIdentifier, EnterOptionConfigModeParams)}
	 */
	public static class EnterOptionConfigModeResult extends APICallResult {
		
		/**
		 * Set only by the success constructor; when the error constructor is used it stays null.
		 */
		private MessageIdType messageIdType;

		public EnterOptionConfigModeResult(final boolean error, final String msg, final Object ... args) {
			super(error, TextUtil.format(msg, args));
		}

		public EnterOptionConfigModeResult(final MessageIdType messageIdType) {
			this.messageIdType = messageIdType;
		}
		
		public MessageIdType getMessageIdType() {
			return this.messageIdType;
		}
	}

    /**
     * Extends the shared fields with enable, disable text and restart flags used when entering a
     * configuration mode. T is passed through to BasicParams, so all setters from both levels
     * return the same concrete type.
     */
    public static abstract class EnterParams<T extends BasicParams<?>> extends BasicParams<T> {
		
		private String disableText;
		private boolean enable;
		private boolean restartAfter;

		/**
		 * Defaults: enable true, empty disable text, no restart afterwards.
		 */
		protected EnterParams() {
			this.disableText = "";
			this.enable = true;
			this.restartAfter = false;
		}

		@SuppressWarnings("unchecked")
		public T disableText(final String newDisableText) {
			this.disableText = newDisableText;
			return (T)this;
		}

		@SuppressWarnings("unchecked")
		public T enable(final boolean newEnable) {
			this.enable = newEnable;
			return (T)this;
		}

		public String getDisableText() {
			return this.disableText;
		}

		public boolean isEnable() {
			return this.enable;
		}

		public boolean isRestartAfter() {
			return this.restartAfter;
		}

		@SuppressWarnings("unchecked")
		public T restartAfter(final boolean newRestartAfter) {
            this.restartAfter = newRestartAfter;
            return (T)this;
        }

        /**
         * Prints only the enable flag and disable text; restartAfter and the BasicParams fields do
         * not appear.
         */
        @Override
        public String toString() {
            return this.getClass().getSimpleName() + "( enable=" + this.enable + ", disableText=" + this.disableText + " )";
        }

    }

	/**
	 * Receives one call per component result, carrying the component id, its verification state
	 * and an overall progress string.
	 */
	public static interface GatVerificationResultCallBack {
		public void verificationResult(final String componentId, final VerifyState verificationState, final String overallProgress);
	}

	public static class GetPlayerCreditMeterParams extends BasicParams<GetPlayerCreditMeterParams> {
	}

	/**
	 * The parameters of the method: {@link CvtEgm#initiateWatRequest(G2sDeviceIdentifier, InitiateWatTransferParams)}
	 */
	public static class InitiateWatTransferParams extends RequestTransferParams {

		/**
		 * Direction of the WAT transfer; the amount itself is held by RequestTransferParams.
		 */
		private final WATDirection direction;
		
		public InitiateWatTransferParams(final G2sMeterValue awardAmount, final WATDirection direction) {
			super(awardAmount);
			this.direction = direction;
		}

		public WATDirection getDirection() {
			return this.direction;
		}
		
	}

	/**
	 * Every constructor except the one taking a meter value sets the meter to G2sMeterValue.ZERO,
	 * so an error result still returns a non-null meter.
	 */
	public static class PlayerCreditMeterResult extends APICallResult {
		
		private final G2sMeterValue playerCreditMeter;

		/**
		 * Delegates to the meter-value constructor, which leaves the error flag at APICallResult's
		 * default.
		 */
		public PlayerCreditMeterResult() {
			this(G2sMeterValue.ZERO);
		}

		public PlayerCreditMeterResult(final boolean error, final String msg, final Object ... args) {
			super(error, TextUtil.format(msg, args));
			this.playerCreditMeter = G2sMeterValue.ZERO;
		}

		public PlayerCreditMeterResult(final G2sMeterValue playerCreditMeter) {
			this.playerCreditMeter = playerCreditMeter;
		}

		public G2sMeterValue getPlayerCreditMeter() {
			return this.playerCreditMeter;
		}
		
	}
	
	/**
	 * Same shape as InitiateWatTransferParams, but with a DFT direction in place of a WAT
	 * direction.
	 */
	public static class RequestDftTransferParams extends RequestTransferParams {

		private final DftDirection direction;
		
		public RequestDftTransferParams(final G2sMeterValue transferAmount, final DftDirection direction) {
			super(transferAmount);
			this.direction = direction;
		}

		public DftDirection getDirection() {
			return this.direction;
		}
		
	}
	
	/**
	 * Binds T to RequestTransferParams itself, so chained BasicParams setters called on a DFT or
	 * WAT params object return the static type RequestTransferParams.
	 */
	abstract public static class RequestTransferParams extends BasicParams<RequestTransferParams> {
		
		private final G2sMeterValue transferAmount;
		
		/**
		 * The constructor argument is named awardAmount but is stored as the transfer amount that
		 * getTransferAmount returns.
		 */
		public RequestTransferParams(final G2sMeterValue awardAmount) {
			this.transferAmount = awardAmount;
		}

		public G2sMeterValue getTransferAmount() {
			return this.transferAmount;
		}

	}

	/**
	 * Parameters for a comm configuration change, not derived from BasicParams; its setters return
	 * SetCommChangeParams directly. toSetCommChange exposes it as the binding type
	 * CommConfigSetCommChangeData.
	 */
	public static class SetCommChangeParams {
		
		private ApplyCondition applyCondition;
		private boolean authorizationRequired;
		private final List<G2sAuthorizeItem> authorizeItems;
		private final List<G2sAuthorizeItem> authorizingHosts;
		private String comment;
		private long configurationId;
		private DisableCondition disableCondition;
		private Calendar endDateTime;
		/**
		 * Filled only in the constructor, from the caller's collection.
		 */
		private final List<CommConfigDeviceCommConfigHost> hosts = new ArrayList<CommConfigDeviceCommConfigHost>();
		private boolean restartAfter;
		private Calendar startDateTime;
		private UberDuration timeout;

		/**
		 * Defaults: apply IMMEDIATE, no authorization, configuration id 1, disable condition NONE,
		 * restart afterwards true, one-minute timeout. Both authorization lists start empty.
		 */
		public SetCommChangeParams(final Collection<? extends CommConfigDeviceCommConfigHost> hosts) {
			// addAll copies the caller's elements into this object's list, so later changes to the
			// caller's collection are not seen; a null collection makes ArrayList.addAll throw
			// NullPointerException.
			this.hosts.addAll(hosts);
			this.applyCondition = ApplyCondition.IMMEDIATE;
			this.authorizingHosts = new ArrayList<G2sAuthorizeItem>();
			this.authorizeItems = new ArrayList<G2sAuthorizeItem>();
			this.authorizationRequired = false;
			this.comment = "";
			this.configurationId = 1;
			this.disableCondition = DisableCondition.NONE;
			// Both date defaults are evaluated once here, at construction, not when the change is
			// sent or when toSetCommChange is called.
			this.endDateTime = DateUtil.parseDate("+10 minutes");
			this.timeout = UberDuration.C_1_MINUTE;
			this.restartAfter = true;
			this.startDateTime = DateUtil.parseDate("+0 minute");
		}

		public SetCommChangeParams applyCondition(final ApplyCondition newApplyCondition) {
			this.applyCondition = newApplyCondition;
			return this;
		}

		public SetCommChangeParams authorizationRequired(final boolean newAuthorizationRequired) {
			this.authorizationRequired = newAuthorizationRequired;
			return this;
		}

		public SetCommChangeParams comment(final String newComment) {
			this.comment = newComment;
			return this;
		}

		public SetCommChangeParams configurationId(final long newConfigurationId) {
			this.configurationId = newConfigurationId;
			return this;
		}

		public SetCommChangeParams disableCondition(final DisableCondition newDisableCondition) {
			this.disableCondition = newDisableCondition;
			return this;
		}

		public SetCommChangeParams endDateTime(final Calendar newEndDateTime) {
			this.endDateTime = newEndDateTime;
			return this;
		}

		public ApplyCondition getApplyCondition() {
			return this.applyCondition;
		}

		/**
		 * Returns the internal list itself, not a copy; the wildcard element type keeps callers
		 * from adding items through it.
		 */
		public Collection<? extends G2sAuthorizeItem> getAuthorizeItems() {
			return this.authorizeItems;
		}

		public Collection<? extends G2sAuthorizeItem> getAuthorizingHosts() {
			return this.authorizingHosts;
		}

		public String getComment() {
			return this.comment;
		}

		public long getConfigurationId() {
			return this.configurationId;
		}

		public DisableCondition getDisableCondition() {
			return this.disableCondition;
		}

		public Calendar getEndDateTime() {
			return this.endDateTime;
		}

		/**
		 * Returns the internal host list filled by the constructor; no setter replaces it.
		 */
		public Collection<? extends CommConfigDeviceCommConfigHost> getHosts() {
			return this.hosts;
		}

		public Calendar getStartDateTime() {
			return this.startDateTime;
		}

		public UberDuration getTimeout() {
			return this.timeout;
		}

		public boolean isAuthorizationRequired() {
			return this.authorizationRequired;
		}
		
		public boolean isRestartAfter() {
			return this.restartAfter;
		}
		
		public SetCommChangeParams restartAfter(final boolean newRestartAfter) {
			this.restartAfter = newRestartAfter;
			return this;
		}
		
		/**
		 * Spelled starDateTime; it sets the value that getStartDateTime returns.
		 */
		public SetCommChangeParams starDateTime(final Calendar newStartDateTime) {
			this.startDateTime = newStartDateTime;
			return this;
		}

		public SetCommChangeParams timeout(final UberDuration newTimeout) {
			this.timeout = newTimeout;
			return this;
		}

		/**
		 * Each getter of the returned object reads this params object at the time it is called, so
		 * changes made after toSetCommChange still show through. Comment and timeout are not among
		 * the overridden getters, so those two come from CommConfigSetCommChangeDataSkeleton.
		 */
		public CommConfigSetCommChangeData toSetCommChange() {
			return new CommConfigSetCommChangeDataSkeleton() {

				@Override
				public ApplyCondition getApplyCondition() {
					return SetCommChangeParams.this.getApplyCondition();
				}

				@Override
				public Collection<? extends G2sAuthorizeItem> getAuthorizeItems() {
					return SetCommChangeParams.this.getAuthorizeItems();
				}

				@Override
				public long getConfigurationId() {
					return SetCommChangeParams.this.getConfigurationId();
				}

				@Override
				public DisableCondition getDisableCondition() {
					return SetCommChangeParams.this.getDisableCondition();
				}

				@Override
				public Calendar getEndDateTime() {
					return SetCommChangeParams.this.getEndDateTime();
				}

				@Override
				public Collection<? extends CommConfigDeviceCommConfigHost> getHosts() {
					return SetCommChangeParams.this.getHosts();
				}

				@Override
				public Calendar getStartDateTime() {
					return SetCommChangeParams.this.getStartDateTime();
				}

				@Override
				public boolean isAuthorizationRequired() {
					return SetCommChangeParams.this.isAuthorizationRequired();
				}

				@Override
				public boolean isRestartAfter() {
					return SetCommChangeParams.this.isRestartAfter();
				}

			};
		}


		/**
		 * Shows only configurationId and timeout, not hosts or dates.
		 */
		@Override
		public String toString() {
			return "SetCommChangeParams( configurationId=" + this.configurationId + ", timeout=" + this.timeout +" )";
		}
		
	}

	/**
	 * The result of the method: {@link CvtEgm#setCommChange(G2sDeviceIdentifier, SetCommChangeParams)}
	 */
	public static class SetCommChangeResult extends APICallResult {
		public SetCommChangeResult() {
		}

		public SetCommChangeResult(final boolean error, final String msg, final Object ... args) {
			super(error, TextUtil.format(msg, args));
		}

	}

	/**
	 * Parameters for an option configuration change. Option values are carried as Block entries,
	 * each naming a parameter class, a target device and its values, plus an optional list of
	 * OptionConfigChangeOption.
	 */
	public static class SetOptionChangeParams {

		private ApplyCondition applyCondition;
		private final List<G2sAuthorizeItem> authorizingHosts;
		/**
		 * Plain ArrayList that grows through the Block constructors and add; getBlocks returns it
		 * directly.
		 */
		private final List<Block> blocks = new ArrayList<>();
		/**
		 * Built through CollectionUtil.newConcurrentArrayList, unlike the plain ArrayList used for
		 * blocks; addChangeOptions appends to it and getChangeOptions returns the same list.
		 */
		private final List<OptionConfigChangeOption> changeOptions = CollectionUtil.newConcurrentArrayList("changeOptions");
		private String comment;
		private long configurationId;
		private final DisableCondition disableCondition;
		private Calendar endDateTime;
		private boolean restartAfter;
		private Calendar startDateTime;
		private GUID stepId;
		private TestCaseId testCaseId;
		private TestSessionId testSessionId;
		private UberDuration timeout;

		/**
		 * Every other constructor chains here through this(), so all of them share these defaults.
		 * restartAfter starts false here, whereas SetCommChangeParams starts with true.
		 */
		public SetOptionChangeParams() {
			this.applyCondition = ApplyCondition.IMMEDIATE;
			this.authorizingHosts = new ArrayList<>();
			this.configurationId = 1;
			this.disableCondition = DisableCondition.NONE;
			// Relative dates are resolved once at construction, as in SetCommChangeParams.
			this.endDateTime = DateUtil.parseDate("+10 minutes");
			this.timeout = UberDuration.C_1_MINUTE;
			this.restartAfter = false;
			this.startDateTime = DateUtil.parseDate("+0 minute");
			this.comment = "";
			this.testSessionId = TestSessionId.ZERO;
			this.testCaseId = TestCaseId.EMPTY;
			this.stepId = GUID.ZERO;
		}

		/**
		 * Starts from the defaults and adds one block; the block list stays open for further add
		 * calls.
		 */
		public SetOptionChangeParams(final Block block) {
			this();
			this.blocks.add(block);
		}

		/**
		 * Creates a block with an empty value list for the given class and device.
		 */
		public SetOptionChangeParams(final Class<? extends Object> paramClass, final G2sDeviceIdentifier targetDevice) {
			this(paramClass, targetDevice, new ArrayList());
		}

		public SetOptionChangeParams(final Class<? extends Object> paramClass, final G2sDeviceIdentifier targetDevice, final Collection<? extends Object> values) {
			this(new Block(paramClass, targetDevice, values));
		}

		/**
		 * Arrays.asList wraps the single value in a fixed-size one-element list, so the block's
		 * collection cannot grow or shrink.
		 */
		public SetOptionChangeParams(final Class<? extends Object> paramClass, final G2sDeviceIdentifier targetDevice, final Object value) {
			this(paramClass, targetDevice, Arrays.asList(value));
		}

		/**
		 * No check for duplicates: adding the same block twice stores it twice.
		 */
		public void add(final Block block) {
			this.blocks.add(block);
		}

		/**
		 * Appends all options in order; a null list makes addAll throw NullPointerException.
		 */
		public void addChangeOptions(final List<OptionConfigChangeOption> options) {
			this.changeOptions.addAll(options);
		}

		public SetOptionChangeParams applyCondition(final ApplyCondition newApplyCondition) {
			this.applyCondition = newApplyCondition;
			return this;
		}

		public SetOptionChangeParams comment(final String newComment) {
			this.comment = newComment;
			return this;
		}

		public SetOptionChangeParams configurationId(final long newConfigurationId) {
			this.configurationId = newConfigurationId;
			return this;
		}

		public SetOptionChangeParams disableCondition(final DisableCondition newDisableCondition) {
			return this;
		}

		public SetOptionChangeParams endDateTime(final Calendar newEndDateTime) {
			this.endDateTime = newEndDateTime;
			return this;
		}

		public ApplyCondition getApplyCondition() {
			return this.applyCondition;
		}

		public Collection<? extends G2sAuthorizeItem> getAuthorizingHosts() {
			return this.authorizingHosts;
		}

		/**
		 * Returns the internal list, not a copy, so a caller can see blocks added later.
		 */
		public Collection<Block> getBlocks() {
			return this.blocks;
		}

		public List<OptionConfigChangeOption> getChangeOptions() {
			return this.changeOptions;
		}

		public String getComment() {
			return this.comment;
		}

		public long getConfigurationId() {
			return this.configurationId;
		}

		public DisableCondition getDisableCondition() {
			return this.disableCondition;
		}

		public Calendar getEndDateTime() {
			return this.endDateTime;
		}

		public Calendar getStartDateTime() {
			return this.startDateTime;
		}

		public GUID getStepId() {
			return this.stepId;
		}

		public TestCaseId getTestCaseId() {
			return this.testCaseId;
		}

		public TestSessionId getTestSessionId() {
			return this.testSessionId;
		}

		public UberDuration getTimeout() {
			return this.timeout;
		}

		public boolean isRestartAfter() {
			return this.restartAfter;
		}

		public SetOptionChangeParams restartAfter(final boolean newRestartAfter) {
			this.restartAfter = newRestartAfter;
			return this;
		}

		/**
		 * Spelled starDateTime; it sets the value returned by getStartDateTime.
		 */
		public SetOptionChangeParams starDateTime(final Calendar newStartDateTime) {
			this.startDateTime = newStartDateTime;
			return this;
		}

		public SetOptionChangeParams stepId(final GUID newStepId) {
			this.stepId = newStepId;
			return this;
		}

		public SetOptionChangeParams testCaseId(final TestCaseId newTestCaseId) {
			this.testCaseId = newTestCaseId;
			return this;
		}

		public SetOptionChangeParams testSessionId(final TestSessionId newTestSessionId) {
			this.testSessionId = newTestSessionId;
			return this;
		}

		public SetOptionChangeParams timeout(final UberDuration newTimeout) {
			this.timeout = newTimeout;
			return this;
		}

		// ------- toString Section -------- //

		@Override
		public String toString() {
			return "SetOptionChangeParams( configurationId=" + this.configurationId + ", timeout=" + this.timeout +" )";
		}

		/**
		 * Groups option values of one parameter class for one target device. The type parameter T
		 * is not used by any member.
		 */
		public static class Block<T> {

			private final Class<?> paramClass;
			private final G2sDeviceIdentifier targetDevice;
			private final Collection<? extends Object> values;

			/**
			 * Each argument passes through ValidateUtils.notNull before it is stored; values is
			 * kept as the given collection, not copied.
			 */
			public Block(final Class<?> paramClass, final G2sDeviceIdentifier targetDevice, final Collection<? extends Object> values) {
				this.paramClass = ValidateUtils.notNull(paramClass);
				this.targetDevice = ValidateUtils.notNull(targetDevice);
				this.values = ValidateUtils.notNull(values);
			}

			/**
			 * @return the paramClass
			 */
			public Class<?> getParamClass() {
				return this.paramClass;
			}

			/**
			 * @return the targetDevice
			 */
			public G2sDeviceIdentifier getTargetDevice() {
				return this.targetDevice;
			}

			/**
			 * @return the values
			 */
			public Collection<? extends Object> getValues() {
				return this.values;
			}

			/**
			 * @see java.lang.Object#toString()
			 */
			@Override
			public String toString() {
				// Reports the number of values rather than the values themselves, e.g. values=3
				// for a three-element collection.
				return "Block( paramClass=" + this.paramClass + ", targetDevice=" + this.targetDevice.toDisplayable() + ", values="+this.values.size()+" )";
			}

		}

	}

	/**
	 * The result of the method: {@link CvtEgm#setOptionChange(OptionConfigDevice, SetOptionChangeParams)}
	 */
	public static class SetOptionChangeResult extends APICallResult {
		public SetOptionChangeResult() {
		}

		public SetOptionChangeResult(final boolean error, final String msg, final Object ... args) {
			super(error, TextUtil.format(msg, args));
		}

	}

	/**
	 * The result of the method: {@link CvtEgm#initiateWatRequest(G2sDeviceIdentifier, InitiateWatTransferParams)}
	 */
	public static class WatTransferResult extends TransferResult {
		
		public WatTransferResult() {
		}

		public WatTransferResult(final APICallResult result) {
			super(result);
		}

		public WatTransferResult(final boolean error, final String message) {
			super(error, message);
		}

		public WatTransferResult(final boolean error, final String msg, final Object ... args) {
			super(error, msg, args);
		}

	}

	/**
	 * Progress sink passed to performSurvey, with one method for device progress and one for
	 * algorithm progress, both as a progress count out of a total.
	 */
	public static interface SurveyCallback {

		/**
		 * @param device currently processing
		 * @param progress amount processed so far (out of the total)
		 * @param total amount to process
		 */
		public void reportDevice(AbstractDevice device, int progress, int total);

		/**
		 * @param algorithm currently processing
		 * @param progress amount processed so far (out of the total)
		 * @param total amount to process
		 */
		public void reportStatus(String algorithm, int progress, int total);

	}

	/**
	 * The result of a DFT or WAT transfer
	 */
	public static abstract class TransferResult extends APICallResult {

		public TransferResult() {
		}

		public TransferResult(final APICallResult result) {
			super(result);
		}

		/**
		 * Also reached from the subclasses' two-argument (error, message) constructors with an
		 * empty argument array, so their messages also pass through TextUtil.format.
		 */
		public TransferResult(final boolean error, final String msg, final Object ... args) {
			super(error, TextUtil.format(msg, args));
		}

	}

	/**
	 * Parameters for component verification. Some setters (algorithm, endOffset, salt,
	 * startOffset, timeOut, verificationId) return void and cannot be chained, while comment,
	 * componentId and the id setters return this.
	 */
	public static class VerifyComponentParams {

		private G2sHashAlgorithm algorithm;
		private String comment;
		private String componentId;
		private int endOffset;
		private String salt;
		private int startOffset;
		private GUID stepId;
		private TestCaseId testCaseId;
		private TestSessionId testSessionId;
		private UberDuration timeOut;
		private long verificationId;

		/**
		 * Defaults: offsets 0 to -1, empty salt and component id, one-minute timeout. algorithm
		 * and verificationId are not set here, so they start as null and 0.
		 */
		public VerifyComponentParams() {
			this.comment = "";
			this.componentId = "";
			this.startOffset = 0;
			this.endOffset = -1;
			this.stepId = GUID.ZERO;
			this.testCaseId = TestCaseId.EMPTY;
			this.testSessionId = TestSessionId.ZERO;
			this.timeOut = UberDuration.C_1_MINUTE;
			this.salt = "";
		}

		public void algorithm(final G2sHashAlgorithm newAlgorithm) {
			this.algorithm = newAlgorithm;
		}

		public VerifyComponentParams comment(final String newComment) {
			this.comment = newComment;
			return this;
		}

		public VerifyComponentParams componentId(final String newComponentId) {
			this.componentId = newComponentId;
			return this;
		}

		public void endOffset(final int newEndOffset) {
			this.endOffset = newEndOffset;
		}

		public G2sHashAlgorithm getAlgorithm() {
			return this.algorithm;
		}

		public String getComment() {
			return this.comment;
		}

		public String getComponentId() {
			return this.componentId;
		}

		public int getEndOffset() {
			return this.endOffset;
		}

		public String getSalt() {
			return this.salt;
		}

		public int getStartOffset() {
			return this.startOffset;
		}

		public GUID getStepId() {
			return this.stepId;
		}

		public TestCaseId getTestCaseId() {
			return this.testCaseId;
		}

		public TestSessionId getTestSessionId() {
			return this.testSessionId;
		}

		public UberDuration getTimeOut() {
			return this.timeOut;
		}

		public long getVerificationId() {
			return this.verificationId;
		}

		/**
		 * @param newSalt the salt to set
		 */
		public void salt(final String newSalt) {
			this.salt = newSalt;
		}

		/**
		 * @param componentId the componentId to set
		 */
		public void setComponentId(final String componentId) {
			// Writes the same field as the chainable componentId method.
			this.componentId = componentId;
		}

		public void startOffset(final int newStartOffset) {
			this.startOffset = newStartOffset;
		}

		public VerifyComponentParams stepId(final GUID newStepId) {
			this.stepId = newStepId;
			return this;
		}

		public VerifyComponentParams testCaseId(final TestCaseId newTestCaseId) {
			this.testCaseId = newTestCaseId;
			return this;
		}

		public VerifyComponentParams testSessionId(final TestSessionId newTestSessionId) {
			this.testSessionId = newTestSessionId;
			return this;
		}

		public void timeOut(final UberDuration newTimeOut) {
			this.timeOut = newTimeOut;
		}

		public void verificationId(final long newVerificationId) {
			this.verificationId = newVerificationId;
		}

	}

	/**
	 * The result of the method: {@link CvtEgm#verifyComponent(GATDevice, VerifyComponentParams)}
	 */
	public static class VerifyComponentResult extends APICallResult {

		/**
		 * Payload of a successful verification; null for results built by the error or no-argument
		 * constructors.
		 */
		private Object result;

		public VerifyComponentResult() {
		}

		/**
		 * Copies the error flag, message and argument of another result into this one by passing
		 * them to the superclass's three-argument constructor.
		 */
		public VerifyComponentResult(final APICallResult apiResult) {
			super(apiResult.isError(), apiResult.getMessage(), apiResult.getArgument());
		}

		public VerifyComponentResult(final boolean error, final String msg, final Object ... args) {
			super(error, TextUtil.format(msg, args));
		}

		public VerifyComponentResult(final Object result) {
			this.result = result;
		}

		/**
		 * Unchecked: the cast is not checked here, so a wrong T surfaces as ClassCastException
		 * where the caller assigns the value.
		 */
		@SuppressWarnings("unchecked")
		public <T> T getResult() {
			return (T)this.result;
		}

	}

}
