package com.caldanix.cvt.engine.datamodel.host;

import com.caldanix.cvt.core.types.CvtHostSurvey;
import com.caldanix.cvt.core.types.CvtHostSurvey.HostSurveyFunctionalGroup;
import com.caldanix.cvt.core.types.CvtHostSurvey.HostSurveyFunctionalGroupState;
import com.caldanix.cvt.core.types.CvtHostSurvey.HostSurveyMinorFunctionalGroup;
import com.caldanix.gsa.g2s.core.enums.AcceptNonCashAmounts;
import com.caldanix.gsa.g2s.core.enums.CabinetStyle;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.G2sBoolean;
import com.caldanix.gsa.g2s.core.enums.G2sDisableBehavior;
import com.caldanix.gsa.g2s.core.enums.LocalKeyOffs;
import com.caldanix.gsa.g2s.core.enums.QueueBehavior;
import com.caldanix.gsa.g2s.core.enums.ThemeType;
import com.caldanix.gsa.g2s.core.types.CurrencyId;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDenomId;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.core.types.G2sMoney;
import com.caldanix.gsa.g2s.core.types.G2sMoneyImpl;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.PaytableId;
import com.caldanix.gsa.g2s.core.types.ThemeId;
import com.caldanix.gsa.g2s.core.types.WagerCategoryName;
import com.caldanix.gsa.g2s.datamodel.bindings.WagerCategoryEntryImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscriptionSkeleton;
import com.caldanix.gsa.g2s.datamodel.bindings.gameplay.GamePlayWinLevelSkeleton;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.AuditMetersDevice;
import com.caldanix.gsa.g2s.devices.CabinetDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.devices.FunctionalGroup;
import com.caldanix.gsa.g2s.devices.GamePlayDevice;
import com.caldanix.gsa.g2s.devices.HandpayDevice;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.devices.MinorFunctionalGroup;
import com.caldanix.gsa.g2s.devices.NoteAcceptorDevice;
import com.caldanix.gsa.g2s.devices.NoteDispenserDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.prime.exceptions.UberException;
import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.utils.CollectionUtil;

/**
 * Responsible for creating a smart egm config from the given host survey data.
 */
public final class CvtSmartEgmConfigBuilder extends LoggerProvider {
  /** Location URI used for the auxiliary host. */
  public static final String AUXILIARY_HOST_LOCATION = "http://cvt-testing";
  /** Default EGM id used when none is given. */
  public static final EgmId CVT_EGM_ID = EgmId.getInstance("001_{! 'CVT-testing' !%20<=;&5>}");
  /**
   * Shared by the cabinet currency and the note definitions; change both together by changing only
   * this constant.
   */
  private static final String CURRENCY_CODE = "CHF";
  private static final String LOCALE_ID = "de_CH";
  /**
   * Used as the minimum log size for gamePlay, handpay, note acceptor, note dispenser and event
   * handler devices.
   */
  private static final int MIN_LOG_ENTRIES = 35;
  /**
   * Built from CURRENCY_CODE, so the notes on the acceptor and dispenser match the cabinet's
   * currency.
   */
  private static final G2sMoney SWISS_FRANC = new G2sMoneyImpl(CurrencyId.getInstance(CURRENCY_CODE), G2sDenomId.NOTE_ONE);
  /**
   * 30 000 ms = 30 s. Used for the cabinet idle period and for the communications, event handler
   * and handpay time-to-live.
   */
  private static final int TIME_30_SECONDS_MS = 30000;
  /**
   * 5 × 60 × 1000 = 300 000 ms, used as the communications no-response timer.
   */
  private static final int TIME_5_MINUTES_MS = 300000;
  private final HostId auxiliaryHostId;
  private final HostId hostUnderTest;
  private final EgmId egmId;
  private final String egmUrl;
  private final CvtHostSurvey hostSurvey;

  /**
   * This will create a new cvt smart egm config from the given host survey data.
   *
   * @param egmId
   *          The egm id to use for the config.
   * @param hostUnderTest
   *          The HostId of the host being tested, the first in the hosts list.
   * @param auxiliaryHostId
   *          The HostId of the auxiliary host used for this testing (assumed to be a 'friendly' host, second in the lists).
   * @param hostSurvey
   *          The host survey data used for basing the EGM configuration on.
   * @param egmUrl
   *          The URI that points back to the EGM to use in the config.
   * @param logger
   *          The logger to use for logging.
   * @return A new smart egm config built from the host survey data.
   * @throws CvtSmartEgmConfigBuilderException
   *           Thrown if there is an issue building the new config.
   */
  public static CvtSmartEgmConfig buildConfig(final EgmId egmId, final HostId hostUnderTest, final HostId auxiliaryHostId, final CvtHostSurvey hostSurvey, final String egmUrl,
      final ModernLogger logger) throws CvtSmartEgmConfigBuilderException {
    // Each call builds a fresh builder, so one builder instance only ever produces one config.
    return new CvtSmartEgmConfigBuilder(egmId, hostUnderTest, auxiliaryHostId, hostSurvey, egmUrl, logger).execute();
  }

  /**
   * This will create a new cvt smart egm config from the given host survey data.
   *
   * @param hostUnderTest
   *          The HostId of the host being tested, the first in the hosts list.
   * @param auxiliaryHost
   *          The HostId of the auxiliary host used for this testing (assumed to be a 'friendly' host, second in the lists).
   * @param hostSurvey
   *          The host survey data used for basing the EGM configuration on.
   * @param egmUrl
   *          The URI that points back to the EGM to use in the config.
   * @param logger
   *          The logger to use for logging.
   * @return A new smart egm config built from the host survey data.
   * @throws CvtSmartEgmConfigBuilderException
   *           Thrown if there is an issue building the new config.
   */
  public static CvtSmartEgmConfig buildConfig(final HostId hostUnderTest, final HostId auxiliaryHost, final CvtHostSurvey hostSurvey, final String egmUrl, final ModernLogger logger)
      throws CvtSmartEgmConfigBuilderException {
    // Falls back to CVT_EGM_ID when the caller gives no EGM id.
    return buildConfig(CVT_EGM_ID, hostUnderTest, auxiliaryHost, hostSurvey, egmUrl, logger);
  }

  /**
   * This will create a new cvt smart egm config from the given host survey data.
   *
   * @param egmId
   *          The egm id to use for the config.
   * @param hostUnderTest
   *          The HostId of the host being tested, the first in the hosts list.
   * @param auxiliaryHostId
   *          The HostId of the auxiliary host used for this testing (assumed to be a 'friendly' host, second in the lists).
   * @param hostSurvey
   *          The host survey data used for basing the EGM configuration on.
   * @param egmUrl
   *          The URI that points back to the EGM to use in the config.
   * @param logger
   *          The logger to use for logging.
   */
  CvtSmartEgmConfigBuilder(final EgmId egmId, final HostId hostUnderTest, final HostId auxiliaryHostId, final CvtHostSurvey hostSurvey, final String egmUrl,
      final ModernLogger logger) {
    // The builder is its own logger provider and is passed as that provider to every device it
    // creates.
    super(logger);
    this.egmId = egmId;
    this.hostUnderTest = hostUnderTest;
    this.auxiliaryHostId = auxiliaryHostId;
    this.hostSurvey = hostSurvey;
    this.egmUrl = egmUrl;
  }

  /**
   * This will add an audit meters device to the config if required by the survey.
   *
   * @param config
   *          The config to add the device to.
   * @param testHost
   *          The host under test.
   * @param auxiliaryHost
   *          The other host being used in this test.
   */
  private void addAuditMetersDevice(final CvtSmartEgmConfig config, final Host testHost, final Host auxiliaryHost) {
    // AUD is optional. A missing group skips the device here, whereas the COR groups elsewhere
    // throw.
    final HostSurveyFunctionalGroup metersAudit = this.hostSurvey.getFunctionalGroups().getFunctionalGroup(DeviceClass.METERS, "AUD");
    if (metersAudit == null) {
      // The survey does not have any information for this functional group, so skip adding it.
      return;
    }

    AuditMetersDevice device = null;

    switch (metersAudit.getState()) {

      case GUEST:
        // In the guest case the auxiliary host owns the device and the host under test is added as
        // its guest.
        device = new AuditMetersDevice(config.getSchemaVersion(), this, DeviceId.getInstance(18), auxiliaryHost);
        device.addGuestHost(testHost.getHostId());
        break;

      case OWNER:
        device = new AuditMetersDevice(config.getSchemaVersion(), this, DeviceId.getInstance(18), testHost);
        break;

      // Any other state adds no audit meters device.
      default: // Nothing to do.
        return;
    }

    addDevice(config, device);
  }

  /**
   * This will add a cabinet device to the testing config based on the data from the cvt host survey.
   *
   * @param config
   *          The new config being created.
   * @param testHost
   *          The host under test.
   * @param auxiliaryHost
   *          The other host being used in this test.
   * @throws CvtSmartEgmConfigBuilderException
   *           Thrown if the survey does not contain the cabinet COR functional group.
   */
  private void addCabinetDevice(final CvtSmartEgmConfig config, final Host testHost, final Host auxiliaryHost) throws CvtSmartEgmConfigBuilderException {
    final HostSurveyFunctionalGroup cabinetCore = this.hostSurvey.getFunctionalGroups().getFunctionalGroup(DeviceClass.CABINET, "COR");
    if (cabinetCore == null) {
      throw new CvtSmartEgmConfigBuilderException("Could not find cabinet COR functional group in host survey.");
    }

    CabinetDevice cabinetDevice = null;

    switch (cabinetCore.getState()) {

      case GUEST:
        // In all three branches the cabinet's device id comes from the host under test's id, not
        // from a fixed number.
        cabinetDevice = new CabinetDevice(config.getSchemaVersion(), this, DeviceId.getInstance(this.hostUnderTest), auxiliaryHost);
        cabinetDevice.addGuestHost(testHost.getHostId());
        break;

      case OWNER:
        // Owner host always gets set to the tester host#1.
        cabinetDevice = new CabinetDevice(config.getSchemaVersion(), this, DeviceId.getInstance(this.hostUnderTest), testHost);
        break;

      // Unlike the other devices, the cabinet is still created when the survey state is neither
      // GUEST nor OWNER. It is then owned by the auxiliary host with no guest.
      default:
        // No owner or guest, the device is still created on the auxiliary host.
        cabinetDevice = new CabinetDevice(config.getSchemaVersion(), this, DeviceId.getInstance(this.hostUnderTest), auxiliaryHost);
        break;
    }

    cabinetDevice.getProfile().setConfigurationId(0L);
    // The restart status is true in every case except when the host under test owns the cabinet.
    cabinetDevice.getProfile().setRestartStatus(cabinetCore.getState() != HostSurveyFunctionalGroupState.OWNER);
    cabinetDevice.getProfile().setUseDefaultConfig(false);
    cabinetDevice.getProfile().setRequiredForPlay(true);
    cabinetDevice.getProfile().setMachineNumber(1234);
    cabinetDevice.getProfile().setMachineId("AB1234");
    cabinetDevice.getProfile().setCurrencyId(CurrencyId.getInstance(CURRENCY_CODE));
    cabinetDevice.getProfile().setReportDenomId(G2sDenomId.NOTE_ONE);
    cabinetDevice.getProfile().setLocaleId(LOCALE_ID);
    cabinetDevice.getProfile().setAreaId("Floor #3");
    cabinetDevice.getProfile().setZoneId("AA");
    cabinetDevice.getProfile().setBankId("BB");
    cabinetDevice.getProfile().setEgmPosition("14");
    cabinetDevice.getProfile().setMachineLocation("AABB14");
    cabinetDevice.getProfile().setCabinetStyle(CabinetStyle.getInstance("CVT_ testing"));
    cabinetDevice.getProfile().setLargeWinLimit(119900000L);
    cabinetDevice.getProfile().setMaxCreditMeter(300000000L);
    cabinetDevice.getProfile().setMaxHopperPayOut(0L);
    cabinetDevice.getProfile().setSplitPayOut(true);
    cabinetDevice.getProfile().setIdleTimePeriod(TIME_30_SECONDS_MS);
    cabinetDevice.getProfile().setTimeZoneOffset("+01:00");
    cabinetDevice.getProfile().setAcceptNonCashAmounts(AcceptNonCashAmounts.ALWAYS);
    cabinetDevice.getProfile().setConfigDateTime(null);
    cabinetDevice.getProfile().setConfigComplete(true);
    cabinetDevice.getProfile().setEnhancedConfigMode(false);
    cabinetDevice.getProfile().setRestartStatusMode(false);
    cabinetDevice.getStatus().setEnableMoneyOut(true);

    // When the test host does not own the cabinet, money in and game play are enabled from the
    // start.
    if (cabinetCore.getState() != HostSurveyFunctionalGroupState.OWNER) {
      cabinetDevice.setHostEnabled(true);
      cabinetDevice.getStatus().setEnableMoneyIn(true);
      cabinetDevice.getStatus().setEnableGamePlay(true);
    } else {
      cabinetDevice.setHostEnabled(true);
      cabinetDevice.getStatus().setEnableMoneyOut(false);
      cabinetDevice.getStatus().setEnableGamePlay(false);
    }

    final HostSurveyFunctionalGroup cabinetTzo = this.hostSurvey.getFunctionalGroups().getFunctionalGroup(DeviceClass.CABINET, "TZO");
    // Time-zone support is only ever set to TRUE here. When TZO is missing or unselected, the
    // profile keeps whatever value it already had.
    if ((cabinetTzo != null) && (cabinetTzo.getState() != HostSurveyFunctionalGroupState.UNSELECTED)) {
      cabinetDevice.getProfile().setTimeZoneSupported(G2sBoolean.TRUE);
    }

    final HostSurveyFunctionalGroup cabinetMrs = this.hostSurvey.getFunctionalGroups().getFunctionalGroup(DeviceClass.CABINET, "MRS");
    // Master reset is likewise only ever turned on, and only when MRS is present and not
    // unselected.
    if ((cabinetMrs != null) && (cabinetMrs.getState() != HostSurveyFunctionalGroupState.UNSELECTED)) {
      cabinetDevice.getProfile().setMasterResetAllowed(true);
    }

    addDevice(config, cabinetDevice);

    // Add an inactive cabinet device owned by host zero.
    final CabinetDevice inactive = new CabinetDevice(config.getSchemaVersion(), this, DeviceId.getInstance(18), config.getHost(HostId.ZERO));
    // This second cabinet uses a fixed device id of 18 rather than the id derived from the host
    // under test, and it is flagged not active.
    inactive.setDeviceActive(false);
    addDevice(config, inactive);
  }

  /**
   * Removes all unneeded functional groups and minor functional groups from the device as indicated by the host survey. Once all of the 'bad' groups have been removed the new device is
   * added to the given new config.
   *
   * @param config
   *          The config to add the device to.
   * @param device
   *          The device being added, will set it to enable on the egm when done and this method should be the last thing run on a given device
   */
  private void addDevice(final CvtSmartEgmConfig config, final AbstractDevice device) {

    // Iterates over a copy because groups are removed from the device inside the loop. Changing
    // the device's own collection while walking it directly would break the iteration.
    final List<FunctionalGroup> functionalGroups = new ArrayList<FunctionalGroup>(device.getFunctionalGroups());

    for (final FunctionalGroup functionalGroup : functionalGroups) {
      final HostSurveyFunctionalGroup surveyFunctionalGroup = this.hostSurvey.getFunctionalGroups().getFunctionalGroup(device.getDeviceClass(), functionalGroup.getCode());

      // A group absent from the survey is removed on its own. Only the unselected case below also
      // removes its minor groups one by one.
      if (surveyFunctionalGroup == null) {
        infof("Remove functional group %s for device %s", functionalGroup.getCode(), device);
        device.removeFunctionalGroup(functionalGroup.getCode());
        continue;
      }

      if (surveyFunctionalGroup.getState() == HostSurveyFunctionalGroupState.UNSELECTED) {
        infof("Removing unselected functional group %s for device %s", functionalGroup.getCode(), device);
        device.removeFunctionalGroup(functionalGroup.getCode());

        // Walks the FunctionalGroup taken from the copy, so its minor groups are still readable
        // after the group itself has been removed from the device.
        for (final MinorFunctionalGroup minorFunctionalGroup : functionalGroup.getMinorFunctionalGroups()) {
          device.removeMinorFunctionalGroup(functionalGroup.getCode(), minorFunctionalGroup.getName());
        }
      } else {
        // Group selected, so remove any minor functional groups which do not exist in the survey, are not selected, or are owner only on a guest device.
        // Iterates over a copy since minor functional groups are removed from the device.
        final Collection<MinorFunctionalGroup> minorFunctionalGroups = CollectionUtil.newArrayList("minorFunctionalGroups");
        minorFunctionalGroups.addAll(functionalGroup.getMinorFunctionalGroups());

        for (final MinorFunctionalGroup minorFunctionalGroup : minorFunctionalGroups) {
          final HostSurveyMinorFunctionalGroup surveyMinorFunctionalGroup = surveyFunctionalGroup.getMinorFunctionalGroup(minorFunctionalGroup.getName());

          if (surveyMinorFunctionalGroup == null) {
            infof("Remove minor functional group %s for device %s", minorFunctionalGroup.getName(), device);
            device.removeMinorFunctionalGroup(functionalGroup.getCode(), minorFunctionalGroup.getName());
          } else if (!surveyMinorFunctionalGroup.isSelected()) {
            infof("Remove unselected minor functional group %s for device %s", minorFunctionalGroup.getName(), device);
            device.removeMinorFunctionalGroup(functionalGroup.getCode(), minorFunctionalGroup.getName());
          } else if (!surveyMinorFunctionalGroup.isGuestCommand() && !device.isOwner(this.hostUnderTest)) {
            infof("Remove owner minor functional group %s for guest device %s", minorFunctionalGroup.getName(), device);
            device.removeMinorFunctionalGroup(functionalGroup.getCode(), minorFunctionalGroup.getName());
          }
        }
      }
    }

    // Enabling and adding happen only after filtering, so this method must be the last call made
    // on a device. Groups or settings added to the device afterwards would skip the survey filter.
    device.setEgmEnabled(true);
    config.add(device);
  }

  /**
   * This will add a gamePlay device to the config based on the information in the survey for the gamePlay COR functional.
   *
   * @param config
   *          The config under construction, that this will add the device too.
   * @param testHost
   *          The host under test.
   * @param auxiliaryHost
   *          The other host being used in this test.
   * @throws CvtSmartEgmConfigBuilderException
   *           Thrown if there is no COR functional group for gamePlay.
   */
  private void addGamePlayDevice(final CvtSmartEgmConfig config, final Host testHost, final Host auxiliaryHost) throws CvtSmartEgmConfigBuilderException {
    final HostSurveyFunctionalGroup gamePlayCore = this.hostSurvey.getFunctionalGroups().getFunctionalGroup(DeviceClass.GAME_PLAY, "COR");
    if (gamePlayCore == null) {
      throw new CvtSmartEgmConfigBuilderException("Could not find gamePlay COR functional group in host survey.");
    }
    GamePlayDevice gamePlayDevice = null;

    switch (gamePlayCore.getState()) {

      case GUEST:
        gamePlayDevice = new GamePlayDevice(config.getSchemaVersion(), this, DeviceId.getInstance(18), auxiliaryHost);
        gamePlayDevice.addGuestHost(testHost.getHostId());
        break;

      case OWNER:
        gamePlayDevice = new GamePlayDevice(config.getSchemaVersion(), this, DeviceId.getInstance(18), testHost);
        break;

      // With no owner or guest state, no gamePlay device is added, and the settings below are
      // never applied.
      default: // Nothing to do.
        return;
    }

    gamePlayDevice.getProfile().setConfigurationId(0L);
    gamePlayDevice.getProfile().setRestartStatus(gamePlayCore.getState() != HostSurveyFunctionalGroupState.OWNER);
    gamePlayDevice.getProfile().setUseDefaultConfig(false);
    gamePlayDevice.getProfile().setRequiredForPlay(true);
    gamePlayDevice.getProfile().setMinLogEntries(MIN_LOG_ENTRIES);
    gamePlayDevice.getProfile().setThemeId(ThemeId.getInstance("CVT_ theme ID"));
    gamePlayDevice.getProfile().setPaytableId(PaytableId.getInstance("CVT_ paytable ID"));
    gamePlayDevice.getProfile().setMaxWagerCredits(1);
    gamePlayDevice.getProfile().setProgressiveAllowed(false);
    gamePlayDevice.getProfile().setSecondaryAllowed(false);
    gamePlayDevice.getProfile().setCentralAllowed(false);
    gamePlayDevice.getProfile().setThemeType(ThemeType.REELS);
    gamePlayDevice.getProfile().setMinOutcomeLogEntries(MIN_LOG_ENTRIES);

    final WagerCategoryEntryImpl wagerCategory = new WagerCategoryEntryImpl(WagerCategoryName.getInstance("game"), 1, 1, G2sMeterValue.getInstance(9704));
    gamePlayDevice.addWagerCategory(wagerCategory);

    // A single win level at index 0, with zero credits and zero minimum progressive credits.
    final GamePlayWinLevelSkeleton winLevel = new GamePlayWinLevelSkeleton() {

      @Override
      public int getMinProgCredits() {
        return 0;
      }

      @Override
      public int getWinLevelCredits() {
        return 0;
      }

      @Override
      public int getWinLevelIndex() {
        return 0;
      }
    };
    gamePlayDevice.addWinLevel(winLevel);

    gamePlayDevice.addGameDenom(G2sDenomId.NOTE_ONE, true);
    // Host-enabled only when the test host is a guest. When the test host owns gamePlay, the
    // device starts host-disabled.
    gamePlayDevice.setHostEnabled(gamePlayCore.getState() != HostSurveyFunctionalGroupState.OWNER);

    addDevice(config, gamePlayDevice);
  }

  /**
   * This will add a handpay device to the config if required by the survey.
   *
   * @param config
   *          The config to add the device to.
   * @param testHost
   *          The host under test.
   * @param auxiliaryHost
   *          The other host being used in this test.
   * @throws CvtSmartEgmConfigBuilderException
   *           Thrown if the host survey is missing the COR functional group for handpay.
   */
  private void addHandpayDevice(final CvtSmartEgmConfig config, final Host testHost, final Host auxiliaryHost) throws CvtSmartEgmConfigBuilderException {
    final HostSurveyFunctionalGroup handpayCore = this.hostSurvey.getFunctionalGroups().getFunctionalGroup(DeviceClass.HANDPAY, "COR");
    if (handpayCore == null) {
      throw new CvtSmartEgmConfigBuilderException("Could not find handpay COR functional group in host survey.");
    }

    HandpayDevice handpayDevice = null;

    switch (handpayCore.getState()) {

      case GUEST:
        handpayDevice = new HandpayDevice(config.getSchemaVersion(), this, DeviceId.getInstance(this.hostUnderTest), auxiliaryHost);
        handpayDevice.addGuestHost(testHost.getHostId());
        break;

      case OWNER:
        handpayDevice = new HandpayDevice(config.getSchemaVersion(), this, DeviceId.getInstance(this.hostUnderTest), testHost);
        break;

      // No handpay device is added in this case, unlike the cabinet.
      default:
        // There is no owner or guest host, so the device is not created.
        return;
    }

    handpayDevice.getProfile().setConfigurationId(0);
    handpayDevice.getProfile().setRestartStatus(handpayCore.getState() != HostSurveyFunctionalGroupState.OWNER);
    handpayDevice.getProfile().setUseDefaultConfig(false);
    handpayDevice.getProfile().setRequiredForPlay(true);
    handpayDevice.getProfile().setMinLogEntries(MIN_LOG_ENTRIES);
    handpayDevice.getProfile().setTimeToLive(TIME_30_SECONDS_MS);
    handpayDevice.getProfile().setIdReaderId(DeviceId.ZERO);

    handpayDevice.getProfile().setEnabledLocalCredit(true);
    handpayDevice.getProfile().setEnabledLocalHandpay(true);
    handpayDevice.getProfile().setEnabledLocalVoucher(false);
    handpayDevice.getProfile().setEnabledLocalWat(false);

    handpayDevice.getProfile().setEnabledRemoteCredit(true);
    handpayDevice.getProfile().setEnabledRemoteHandpay(true);
    handpayDevice.getProfile().setEnabledRemoteVoucher(false);
    handpayDevice.getProfile().setEnabledRemoteWat(false);

    handpayDevice.getProfile().setDisabledLocalCredit(true);
    handpayDevice.getProfile().setDisabledLocalHandpay(true);
    handpayDevice.getProfile().setDisabledLocalVoucher(false);
    handpayDevice.getProfile().setDisabledLocalWat(false);

    handpayDevice.getProfile().setDisabledRemoteCredit(true);
    handpayDevice.getProfile().setDisabledRemoteHandpay(true);
    handpayDevice.getProfile().setDisabledRemoteVoucher(false);
    handpayDevice.getProfile().setDisabledRemoteWat(false);
    handpayDevice.getProfile().setConfigDateTime(null);
    handpayDevice.getProfile().setConfigComplete(true);
    handpayDevice.getProfile().setLocalKeyOff(LocalKeyOffs.ANY_KEY_OFF);
    handpayDevice.getProfile().setPartialHandpays(false);

    // Same rule as gamePlay: host-enabled only when the host under test is not the owner.
    handpayDevice.setHostEnabled(handpayCore.getState() != HostSurveyFunctionalGroupState.OWNER);

    addDevice(config, handpayDevice);
  }

  /**
   * This will add a meters device to the config if required by the survey.
   *
   * @param config
   *          The config to add the device to.
   * @param testHost
   *          The host under test.
   * @param auxiliaryHost
   *          The other host being used in this test.
   * @throws CvtSmartEgmConfigBuilderException
   *           Thrown if the host survey is missing the 'core' functional group.
   */
  private void addMetersDevice(final CvtSmartEgmConfig config, final Host testHost, final Host auxiliaryHost) throws CvtSmartEgmConfigBuilderException {
    final HostSurveyFunctionalGroup metersCore = this.hostSurvey.getFunctionalGroups().getFunctionalGroup(DeviceClass.METERS, "COR");
    if (metersCore == null) {
      throw new CvtSmartEgmConfigBuilderException("Could not find meters COR functional group in host survey.");
    }

    MetersDevice device = null;

    switch (metersCore.getState()) {

      case GUEST:
        // The meters device is built without an explicit device id, unlike the other devices in
        // this builder.
        device = new MetersDevice(config.getSchemaVersion(), this, auxiliaryHost);
        device.addGuestHost(testHost.getHostId());
        break;

      case OWNER:
        device = new MetersDevice(config.getSchemaVersion(), this, testHost);
        break;

      default: // Nothing to do.
        return;
    }

    addDevice(config, device);
  }

  /**
   * Create a note acceptor device on the given host and add it to the config.
   *
   * @param config
   *          The smart EGM config under construction.
   * @param owner
   *          The host to own the device.
   */
  private void addNoteAcceptorDevice(final CvtSmartEgmConfig config, final Host owner) {
    // Note devices take no ownership from the survey and are always put on the host given by the
    // caller. addDevice still trims their groups against the survey.
    final NoteAcceptorDevice device = new NoteAcceptorDevice(config.getSchemaVersion(), this, DeviceId.getInstance(50), owner);
    device.getProfile().setConfigurationId(0);
    device.getProfile().setRestartStatus(true);
    device.getProfile().setUseDefaultConfig(false);
    device.getProfile().setRequiredForPlay(false);
    device.getProfile().setMinLogEntries(MIN_LOG_ENTRIES);
    device.getProfile().setVoucherEnabled(false);
    device.getProfile().setNoMessageTimer(0L);
    device.getProfile().setConfigDateTime(null);
    device.getProfile().setConfigComplete(true);

    device.addNote(SWISS_FRANC);

    addDevice(config, device);
  }

  /**
   * Create a note dispenser device on the given host and add it to the config.
   *
   * @param config
   *          The smart EGM config under construction.
   * @param owner
   *          The host to own the device.
   */
  private void addNoteDispenserDevice(final CvtSmartEgmConfig config, final Host owner) {
    final NoteDispenserDevice device = new NoteDispenserDevice(config.getSchemaVersion(), this, DeviceId.getInstance(50), owner);
    device.getProfile().setConfigurationId(0);
    device.getProfile().setRestartStatus(true);
    device.getProfile().setUseDefaultConfig(false);
    device.getProfile().setRequiredForPlay(false);
    device.getProfile().setMinLogEntries(MIN_LOG_ENTRIES);
    device.getProfile().setConfigDateTime(null);
    device.getProfile().setConfigComplete(true);

    device.addNote(SWISS_FRANC);

    addDevice(config, device);
  }

  /**
   * This will add the communications and event handler devices required for the given host to the given config.
   *
   * @param config
   *          The config to add the new required devices too.
   * @param host
   *          The host the devices need to be registered against.
   */
  private void addRequiredHostDevices(final CvtSmartEgmConfig config, final Host host) {
    final CommunicationsDevice commsDevice = new CommunicationsDevice(config.getSchemaVersion(), this, host);
    commsDevice.getProfile().setConfigurationId(0);
    commsDevice.getProfile().setRestartStatus(false);
    commsDevice.getProfile().setUseDefaultConfig(false);
    // Required for play only on the host under test's communications device; the auxiliary host's
    // is not required.
    commsDevice.getProfile().setRequiredForPlay(host.getHostId().equals(this.hostUnderTest));
    commsDevice.getProfile().setTimeToLive(TIME_30_SECONDS_MS);
    commsDevice.getProfile().setNoResponseTimer(TIME_5_MINUTES_MS);
    commsDevice.getProfile().setAllowMultiCast(false);
    commsDevice.getProfile().setDisplayCommFault(false);
    commsDevice.getProfile().setConfigComplete(true);
    commsDevice.getProfile().setConfigDateTime(null);

    addDevice(config, commsDevice);

    final EventHandlerDevice eventHandlerDevice = new EventHandlerDevice(config.getSchemaVersion(), this, host);
    eventHandlerDevice.setConfigurationId(0);
    eventHandlerDevice.getProfile().setRestartStatus(false);
    // Follows the same rule as the communications device: required for play only for the host
    // under test.
    eventHandlerDevice.getProfile().setRequiredForPlay(host.getHostId().equals(this.hostUnderTest));
    eventHandlerDevice.getProfile().setMinLogEntries(MIN_LOG_ENTRIES);
    eventHandlerDevice.getProfile().setTimeToLive(TIME_30_SECONDS_MS);
    eventHandlerDevice.getProfile().setQueueBehavior(QueueBehavior.DISABLE);
    eventHandlerDevice.getProfile().setDisableBehavior(G2sDisableBehavior.OVERWRITE);
    eventHandlerDevice.setEventReportCombine(true);
    // Event reports are combined, in groups of up to 5 per report.
    eventHandlerDevice.setEventReportCombineCount(5);

    // Forced CME100 subscription, always persisted.
    eventHandlerDevice.addForcedSubscription(
        new EventHandlerDeviceEventSubscriptionSkeleton(DeviceClass.COMMUNICATIONS, DeviceId.ALL_DEVICES, "G2S_CME100") {

          @Override
          public boolean isForcePersist() {
            // Forces this subscription to persist.
            return true;
          }
        });

    // Forced EHE101 subscription including device status.
    eventHandlerDevice.addForcedSubscription(
        new EventHandlerDeviceEventSubscriptionSkeleton(DeviceClass.EVENT_HANDLER, DeviceId.ALL_DEVICES, "G2S_EHE101") {

          @Override
          public boolean isForceDeviceStatus() {
            // Forces device status to be included with these events.
            return true;
          }
        });

    // Only the auxiliary host's event handler starts host-enabled. The host under test's event
    // handler starts host-disabled.
    eventHandlerDevice.setHostEnabled(host.getHostId().equals(this.auxiliaryHostId));
    addDevice(config, eventHandlerDevice);
  }

  /**
   * Performs the creation and update of the smart egm config instance, also called by static factory methods as basic wrapper.
   *
   * @return The newly created and updated config.
   * @throws CvtSmartEgmConfigBuilderException
   *           Thrown if a required functional group is missing from the host survey.
   * @see #buildConfig(EgmId, HostId, HostId, CvtHostSurvey, String, ModernLogger)
   */
  private CvtSmartEgmConfig execute() throws CvtSmartEgmConfigBuilderException {
    // The schema version for the whole config comes from the survey. Every device is built against
    // config.getSchemaVersion(), so they all share it.
    final G2SSchemaVersion schemaVersion = G2SSchemaVersion.getInstance(this.hostSurvey.getSchema());

    // A schema without "-cvt" only logs a warning; the build still goes ahead with it.
    if (!schemaVersion.getSchemaVersion().getFullSchemaVersion().contains("-cvt")) {
      LoggerFacade.warnf("CvtSmartEgmConfigBuilder is trying to build a non-cvt schema (%s) [%s].", schemaVersion.getSchemaName(), this.hostSurvey.getSchema());
    }

    final CvtSmartEgmConfig config = new CvtSmartEgmConfig(schemaVersion, this.egmId, this.egmUrl);
    config.setDescription("Generated by CvtSmartEgmConfig");

    // The test host's location comes from the survey metadata. The auxiliary host always uses
    // AUXILIARY_HOST_LOCATION.
    final Host testHost = new Host(this.hostSurvey.getMetadata().getHostLocation(), this.hostUnderTest, config.getEgmId());
    testHost.setDescription("Host under test.");
    final Host auxiliaryHost = new Host(AUXILIARY_HOST_LOCATION, this.auxiliaryHostId, config.getEgmId());
    auxiliaryHost.setDescription("Auxiliary host used during testing.");

    // Throws an unchecked exception, so this failure is not covered by the declared
    // CvtSmartEgmConfigBuilderException.
    if (testHost.equals(auxiliaryHost)) {
      throw new UberRuntimeException("The test host (%s) MUST not be the same as the auxiliary host (%s)", testHost, auxiliaryHost);
    }

    // Both hosts are added before any device is built, because every device below is created
    // against one of them.
    config.add(testHost);
    config.add(auxiliaryHost);
    config.setNice(false);
    config.setSecondPassValidation(true);
    config.setVendorType("GSA");
    config.getSmartEgmConfiguration().getCommunicationsConfiguration().setMulticastSupported(false);

    // Add the required devices for both hosts.
    addRequiredHostDevices(config, testHost);
    // Called once per host, so each host gets its own communications and event handler device; the
    // host under test's pair is added first.
    addRequiredHostDevices(config, auxiliaryHost);

    // Order matters for failures. A missing COR group for cabinet, meters, gamePlay or handpay
    // throws and ends the build part way through. The audit group, when missing, is just skipped.
    addCabinetDevice(config, testHost, auxiliaryHost);
    addMetersDevice(config, testHost, auxiliaryHost);
    addAuditMetersDevice(config, testHost, auxiliaryHost);
    addGamePlayDevice(config, testHost, auxiliaryHost);
    addHandpayDevice(config, testHost, auxiliaryHost);
    // Both note devices are always owned by the auxiliary host, whatever the survey says.
    addNoteAcceptorDevice(config, auxiliaryHost);
    addNoteDispenserDevice(config, auxiliaryHost);

    return config;
  }

  /**
   * Indicates an issue creating a new smart egm config during testing.
   */
  public static class CvtSmartEgmConfigBuilderException extends UberException {
    private static final long serialVersionUID = 1L;

    /**
     * Sets the given message to be included in the smart egm config builder exception.
     *
     * @param message
     *          The message indicating the issue to be included in the exception.
     */
    CvtSmartEgmConfigBuilderException(final String message) {
      super(message);
    }
  }
}
