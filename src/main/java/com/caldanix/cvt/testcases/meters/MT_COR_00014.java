/*
 * Validates a meters.meterInfo response against the meters.getMeterInfo request held in a
 * CaldaNixBinding, using a map of device classes to known device ids. Helper.execute checks device
 * meters first, then game denom, currency and wager meters, and stops at the first check that
 * reports an error. For each kind of meter, createExpected and the add methods turn the request's
 * subscriptions into a map from device identifier to an include-meter-definitions flag.
 * checkMeters then matches the reported meter blocks against that map. checkSumToDevice compares
 * summed sub-meter values with the device-level meters. A failure is returned as a CvtGroovyResult
 * that carries an E-MT error code and named detail values.
 */
package com.caldanix.cvt.testcases.meters;

import com.google.common.collect.Lists;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.groovy.CvtGroovyUtil;
import com.caldanix.cvt.testcases.implementations.groovy.CvtGroovyUtil.CvtGroovyResult;
import com.caldanix.gsa.g2s.commands.meters.MetersGetMeterInfo;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sMeterGroupDefinition;
import com.caldanix.gsa.g2s.core.types.G2sMeterGroupDefinition.G2sMeterDefinition;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.G2sMeterSubscription;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterBaseMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterCurrencyMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterDeviceMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterGameDenomMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterInfo;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterWagerMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MetersGetMeterSelects;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Checks a meters.meterInfo response against the meters.getMeterInfo request that produced it.
 * Helper holds the logic and reads its inputs from a CaldaNixBinding.
 */
public class MT_COR_00014 extends MetersGroovyEgmTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01791da8-6fe2-417c-8348-715af23571ba}");
    public static final GUID STEP_02 = new GUID("{0276cacb-840a-4ee1-a8da-f572048a749a}");
    public static final GUID STEP_03 = new GUID("{030c7343-2fbd-4234-b76f-77527b588ff4}");
    public static final GUID STEP_04 = new GUID("{04676b21-cfe1-4d42-a9d7-9da0dba843f3}");
    public static final GUID STEP_05 = new GUID("{05cf9697-c76f-4f72-b574-db5da42e1ea3}");
    public static final GUID STEP_06 = new GUID("{065ccf39-d5b1-42dc-b430-d96985bfe62e}");
    public static final GUID STEP_07 = new GUID("{07151bc3-00a7-4543-adce-da449e5f0bed}");

    /**
     * These are the failure codes: 00009 means a reported device was not expected, 00010 an
     * expected device never appeared, 00011 meter definitions were expected but missing, 00012
     * definitions appeared when they were not requested, 00013 a meter type differs from the
     * schema, and 00014 a sub-meter sum differs from its device meter.
     */
    static final ErrorCode E_MT_00009 = new ErrorCode("E-MT-00009");
    static final ErrorCode E_MT_00010 = new ErrorCode("E-MT-00010");
    static final ErrorCode E_MT_00011 = new ErrorCode("E-MT-00011");
    static final ErrorCode E_MT_00012 = new ErrorCode("E-MT-00012");
    static final ErrorCode E_MT_00013 = new ErrorCode("E-MT-00013");
    static final ErrorCode E_MT_00014 = new ErrorCode("E-MT-00014");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("MT-COR-00014");

    @ClassUtil.NewInstanceConstructor
    public MT_COR_00014(final TestCaseDefinition tcd) {
        super(tcd);
    }

    /**
     * Holds the binding plus the logger and schema version read from it once, at construction, and
     * every check method uses these; the schema version supplies the meter groups and the meter
     * definitions that the checks compare against.
     */
    public static class Helper {

        private final CaldaNixBinding binding;
        private final ModernLogger   logger;
        private final G2SSchemaVersion schemaVersion;

        /**
         * The cast results are stored, so a binding entry of another type makes construction fail
         * with ClassCastException instead of failing partway through a check.
         */
        public Helper(final CaldaNixBinding binding) {
            ValidateUtils.notNull(binding);
            this.binding = binding;

            this.logger = (ModernLogger) CvtGroovyUtil.getObject(this.binding, "logger");
            this.schemaVersion = (G2SSchemaVersion) CvtGroovyUtil.getObject(this.binding, "schemaVersion");
        }

        /**
         * The devices map lists, per device class, the ids that subscriptions with an "all" device
         * id expand to. If the request or the response is absent from the binding, the default
         * result created below is returned unchanged, the same kind of value checkMeters returns
         * on success.
         */
        public CvtGroovyResult execute(final Map<DeviceClass, List<DeviceId>> devices) {
            ValidateUtils.notNull(devices);
            CvtGroovyResult result = new CvtGroovyResult();
            MetersGetMeterInfo request = (MetersGetMeterInfo) CvtGroovyUtil.getCommand(this.binding, "request", "meters.getMeterInfo");
            MetersMeterInfo response = (MetersMeterInfo) CvtGroovyUtil.getCommand(this.binding, "response", "meters.meterInfo");
            if ((request != null) && (response != null)) {
                this.logger.infof("Request: %s", request.getCommandName());
                this.logger.infof("Response: %s", response.getCommandName());

                MeterInfo meterInfo = response.getMeterInfo();
                MetersGetMeterSelects selection = request.getMeterSubs();
                // Device meters go first because each later check reuses
                // meterInfo.getDeviceMeters() as the totals that its sub-meters must add up to.
                result = checkDeviceMeters(devices, meterInfo.getDeviceMeters(), selection);

                if (!result.isError()) {
                    result = checkGameDenomMeters(devices, meterInfo.getGameDenomMeters(), meterInfo.getDeviceMeters(), selection);
                }

                if (!result.isError()) {
                    result = checkCurrencyMeters(devices, meterInfo.getCurrencyMeters(), meterInfo.getDeviceMeters(), selection);
                }

                if (!result.isError()) {
                    result = checkWagerMeters(devices, meterInfo.getWagerMeters(), meterInfo.getDeviceMeters(), selection);
                }
            }

            return result;
        }

        /**
         * Expands one subscription for a single concrete class: an "all" id adds every listed id
         * of that class, a zero id adds DeviceId.ZERO, and a specific id is added only if it is
         * listed. For example, with GAME_PLAY mapped to [1, 2], GAME_PLAY/all adds ids 1 and 2,
         * while GAME_PLAY/3 adds nothing. If the class has no key in devices, nothing is added.
         */
        private void add(final Map<DeviceClass, List<DeviceId>> devices,
                         final Map<G2sDeviceIdentifier, Boolean> expected,
                         final DeviceClass deviceClass,
                         final DeviceId deviceId,
                         final Boolean includeMeterDef) {
            ValidateUtils.isTrue(!deviceClass.isAll());
            List<DeviceId> deviceList = devices.get(deviceClass);

            if (deviceList != null) {
                if (deviceId.isAll()) {
                    for (DeviceId di : deviceList) {
                        G2sDeviceIdentifier device = new DeviceIdentifierImpl(deviceClass, di);
                        add(expected, device, includeMeterDef);
                    }
                } else if (deviceId.isZero()) {
                    G2sDeviceIdentifier device = new DeviceIdentifierImpl(deviceClass, DeviceId.ZERO);
                    add(expected, device, includeMeterDef);
                } else if (deviceList.contains(deviceId)) {
                    G2sDeviceIdentifier device = new DeviceIdentifierImpl(deviceClass, deviceId);
                    add(expected, device, includeMeterDef);
                }
            }
        }

        /**
         * Merges duplicate subscriptions for the same device so that a true flag is never
         * overwritten: false then true gives true, and true then false stays true, which makes the
         * stored flag the OR of all flags seen.
         */
        private void add(final Map<G2sDeviceIdentifier, Boolean> expected, final G2sDeviceIdentifier device, final Boolean includeMeterDef) {
            ValidateUtils.isTrue(!device.getDeviceClass().isAll());

            if (!expected.containsKey(device) || !expected.get(device)) {
                expected.put(device, includeMeterDef);
            }
        }

        /**
         * Limits currency subscriptions to classes for which isCurrencyDevice holds and allows
         * several blocks per device. It then requires, for every name in the schema's CURRENCY_IN
         * and CURRENCY_OUT groups except the excluded names, that the summed currency sub-meter
         * equals the device meter of the same name.
         */
        private CvtGroovyResult checkCurrencyMeters(final Map<DeviceClass, List<DeviceId>> devices,
                                                    final Collection<? extends MeterCurrencyMeter> currencyMeters,
                                                    final Collection<? extends MeterDeviceMeter> deviceMeters,
                                                    final MetersGetMeterSelects selection) {
            Map<G2sDeviceIdentifier, Boolean> expected = createExpected(devices,
                                                                        selection.getCurrencyMetersSubscriptions(),
                                                                        DeviceClass::isCurrencyDevice);
            CvtGroovyResult result = checkMeters(currencyMeters, expected, "currency", true);

            if (result.isError()) {
                return result;
            }

            // A set, so a name that appears in both the in group and the out group is checked only
            // once.
            Set<String> metersToCheck = CollectionUtil.newSet("metersToCheck", String.class);

            // These six names are left out of the sum check; Lists.asList builds a fixed list from
            // the first name followed by the array.
            List<String> badMeterNames = Lists.asList("G2S_dropDoorOpenCnt", new String[] { "G2S_stackerRemovedCnt",
                                                                                            "G2S_powerOffStackerRemovedCnt",
                                                                                            "G2S_powerOffDropDoorOpenCnt",
                                                                                            "G2S_dispDoorOpenCnt",
                                                                                            "G2S_powerOffDispDoorOpenCnt" });
            G2sMeterGroupDefinition currencyIn = this.schemaVersion.getMeterDefinitions()
                                                                   .getMeterDefinition(G2sMeterGroupDefinition.MeterGroupType.CURRENCY_IN);

            G2sMeterGroupDefinition currencyOut = this.schemaVersion.getMeterDefinitions()
                                                                    .getMeterDefinition(G2sMeterGroupDefinition.MeterGroupType.CURRENCY_OUT);

            // A group missing from the schema adds no names. If both are missing, the loop below
            // never runs and the passing result from checkMeters is returned.
            if (currencyIn != null) {
                for (G2sMeterGroupDefinition.G2sMeterDefinition meterDef : currencyIn.getG2sMeterDefinitions()) {
                    if (!badMeterNames.contains(meterDef.getName())) {
                        metersToCheck.add(meterDef.getName());
                    }
                }
            }

            if (currencyOut != null) {
                for (G2sMeterGroupDefinition.G2sMeterDefinition meterDef : currencyOut.getG2sMeterDefinitions()) {
                    if (!badMeterNames.contains(meterDef.getName())) {
                        metersToCheck.add(meterDef.getName());
                    }
                }
            }

            // Names are visited in set iteration order, and only the first failing name is
            // reported.
            for (String meterName : metersToCheck) {
                result = checkSumToDevice("currency", currencyMeters, deviceMeters, meterName, meterName);

                if (result.isError()) {
                    return result;
                }
            }

            return result;
        }

        /**
         * Every device class is accepted here, and duplicates are not allowed, so a device with
         * two device-meter blocks fails on the second one if its class is original.
         */
        private CvtGroovyResult checkDeviceMeters(final Map<DeviceClass, List<DeviceId>> devices,
                                                  final Collection<? extends MeterDeviceMeter> deviceMeters,
                                                  final MetersGetMeterSelects selection) {
            Map<G2sDeviceIdentifier, Boolean> expected = createExpected(devices, selection.getDeviceMetersSubscriptions(), dc -> true);
            return checkMeters(deviceMeters, expected, "device", false);
        }

        /**
         * Accepts GAME_PLAY subscriptions only. After matching, the wagered amount across a
         * device's denom blocks must equal its device G2S_wageredAmt, and its played counts must
         * equal won + lost + tied; for example, 5 won, 3 lost and 2 tied require the played counts
         * to sum to 10.
         */
        private CvtGroovyResult checkGameDenomMeters(final Map<DeviceClass, List<DeviceId>> devices,
                                                     final Collection<? extends MeterGameDenomMeter> gameDenomMeters,
                                                     final Collection<? extends MeterDeviceMeter> deviceMeters,
                                                     final MetersGetMeterSelects selection) {
            Map<G2sDeviceIdentifier, Boolean> expected = createExpected(devices,
                                                                        selection.getGameDenomMetersSubscriptions(),
                                                                        dc -> dc.equals(DeviceClass.GAME_PLAY));
            CvtGroovyResult result = checkMeters(gameDenomMeters, expected, "game denom", true);

            if (!result.isError()) {
                result = checkSumToDevice("game denom", gameDenomMeters, deviceMeters, "G2S_wageredAmt", "G2S_wageredAmt");
            }

            if (!result.isError()) {
                result = checkSumToDevice("game denom", gameDenomMeters, deviceMeters, "G2S_playedCnt", "G2S_wonCnt", "G2S_lostCnt",
                                          "G2S_tiedCnt");
            }

            return result;
        }

        /**
         * Consumes expected: every device found is removed from it, so the caller's map is
         * altered, and whatever remains at the end was subscribed but never reported. Returns the
         * first error it meets, or an empty result if all blocks match.
         */
        private CvtGroovyResult checkMeters(final Collection<? extends MeterBaseMeter> actual,
                                            final Map<G2sDeviceIdentifier, Boolean> expected,
                                            final String meterType,
                                            final boolean allowDups) {
            this.logger.infof("--- Check Meters ---");

            this.logger.infof("  Actual     : %s", actual.size());
            this.logger.infof("  Expected   : %s", expected.size());
            this.logger.infof("  Meter Type : %s", meterType);
            this.logger.infof("  Allow Dups : %b", allowDups);

            Set<G2sDeviceIdentifier> alreadyFound = CollectionUtil.newSet("alreadyFound", G2sDeviceIdentifier.class);
            Map<G2sDeviceIdentifier, Boolean> expectedMeterDefinitions = CollectionUtil.newMap("expectedMeterDefinitions",
                                                                                               G2sDeviceIdentifier.class);

            for (MeterBaseMeter meter : actual) {
                this.logger.debugf("Consider %s", meter.getDevice());
                G2sDeviceIdentifier device = meter.getDevice();

                // The flag is recorded at a device's first sighting, before the remove below, so
                // later blocks for the same device still see it; a device that was not expected
                // gets false.
                if (!expectedMeterDefinitions.containsKey(device)) {
                    expectedMeterDefinitions.put(device, expected.get(device) != null ? expected.get(device).booleanValue() : false);
                }

                this.logger.debugf("Expect Meter Definitions: %s", "", expectedMeterDefinitions.get(device).booleanValue());

                // When allowDups is false, alreadyFound is never filled, so every block does the
                // expected lookup; a second block for a device whose entry was already removed
                // then fails as unexpected if its class is original.
                if (!alreadyFound.contains(device)) {
                    this.logger.debugf("Device %s not already found.", device);

                    if (allowDups) {
                        this.logger.debugf("Adding it to the already found list %d.", alreadyFound.size());
                        alreadyFound.add(device);
                    }

                    this.logger.debugf("Does device %s exist in expected?: %s .", device, expected.containsKey(device));

                    // A device is reported as unexpected only when its class is original; blocks
                    // of other classes pass even without a subscription.
                    if ((expected.remove(device) == null) && device.getDeviceClass().isOriginal()) {
                        this.logger.infof("Device %s did not exist in the expected list.", device);
                        return createError(E_MT_00009, device, "meterType", meterType);
                    }
                }

                for (SimpleMeter simpleMeter : meter.getSimpleMeters(null)) {
                    this.logger.debugf("Device %s meter %s meter definitions (%s/%s/%s).",
                                       device,
                                       simpleMeter.getMeterName(),
                                       simpleMeter.getMeterType(),
                                       simpleMeter.getMeterRollover(),
                                       simpleMeter.getMeterIncreasingRaw());

                    boolean expectMeterDefinition = expectedMeterDefinitions.get(device).booleanValue();

                    // The mismatch works in both directions: a missing definition when one was
                    // requested gives E_MT_00011, and a definition that was not requested gives
                    // E_MT_00012.
                    if (expectMeterDefinition != simpleMeter.isMeterDefinitionsDefined()) {
                        this.logger.infof("Device %s meter %s has mismatch meter definitions (%s/%s/%s).",
                                          device,
                                          simpleMeter.getMeterName(),
                                          simpleMeter.getMeterType(),
                                          simpleMeter.getMeterRollover(),
                                          simpleMeter.getMeterIncreasingRaw());

                        return createError(expectMeterDefinition ? E_MT_00011 : E_MT_00012, device, "meterName",
                                           simpleMeter.getMeterName());
                    }

                    // The type is checked only when the meter reports definitions and the schema
                    // knows that meter name for the device's class; unknown names are skipped.
                    if (simpleMeter.isMeterDefinitionsDefined()) {
                        G2sMeterDefinition meterDefinition = this.schemaVersion.getMeterDefinitions().getMeterDefinition(device.getDeviceClass(),
                                                                                                                         simpleMeter.getMeterName());

                        if ((meterDefinition != null) && !meterDefinition.getMeterType().equals(simpleMeter.getMeterType())) {
                            this.logger.infof("Device %s meter %s has a meter type mismatch it should be %s, it is %s.",
                                              device,
                                              simpleMeter.getMeterName(),
                                              meterDefinition.getMeterType(),
                                              simpleMeter.getMeterType());

                            return createError(E_MT_00013,
                                               device,
                                               "meterName",
                                               simpleMeter.getMeterName(),
                                               "actual",
                                               simpleMeter.getMeterType().getFacet(),
                                               "expected",
                                               meterDefinition.getMeterType().getFacet());
                        }
                    }
                }
            }

            this.logger.debugf("Expected list after removing known devices %d.", expected.size());

            // Only one leftover device is reported, and which one comes first depends on the map's
            // iteration order.
            if (!expected.isEmpty()) {
                G2sDeviceIdentifier device = CollectionUtil.getFirst(expected.keySet());
                this.logger
                    .infof("Expected list has %s device(s) that were not found.  Returning an error for the first one of %s.", expected.size(),
                           device);
                return createError(E_MT_00010, device, "meterType", meterType);
            }
            return new CvtGroovyResult();
        }

        /**
         * Collects each distinct device from the sub-meter blocks, then compares two values per
         * device: the sum of the named device meters, where a missing meter counts as zero, and
         * the named sub-meter summed across all of that device's blocks. For example, wager blocks
         * of 100 and 250 for G2S_wageredAmt must match a device G2S_wageredAmt of 350.
         */
        private CvtGroovyResult checkSumToDevice(final String type,
                                                 final Collection<? extends MeterBaseMeter> subMeters,
                                                 final Collection<? extends MeterDeviceMeter> deviceMeters,
                                                 final String subMeterName,
                                                 final String... deviceMeterNames) {
            this.logger.infof("Checking if [%s] sums to %s", subMeterName, Arrays.toString(deviceMeterNames));

            Set<G2sDeviceIdentifier> devicesToCheck = CollectionUtil.newSet("devicesToCheck", G2sDeviceIdentifier.class);

            for (MeterBaseMeter meter : subMeters) {
                // Blocks whose device id is "all" are left out, so only concrete devices are
                // compared.
                if (!meter.getDevice().getDeviceId().isAll()) {
                    devicesToCheck.add(meter.getDevice());
                }
            }

            for (G2sDeviceIdentifier device : devicesToCheck) {
                this.logger.infof("  Inspecting %s", device);
                G2sMeterValue deviceValue = G2sMeterValue.ZERO;

                for (String deviceMeterName : deviceMeterNames) {
                    deviceValue = deviceValue.addTo(getDeviceMeter(deviceMeters, device, deviceMeterName));
                }

                G2sMeterValue subValue = getSubMeter(subMeters, device, subMeterName);

                G2sMeterDefinition meterDef = this.schemaVersion.getMeterDefinitions()
                                                                .getMeterDefinition(device.getDeviceClass(),
                                                                                    subMeterName);

                // Formatting only affects the logged text and the error text; the comparison below
                // uses the raw values.
                String subValueString = (meterDef != null ? subValue.format(meterDef.getMeterType()) : subValue.format());
                String deviceValueString = (meterDef != null ? deviceValue.format(meterDef.getMeterType()) : deviceValue.format());

                this.logger.infof("  Device Value %s Sub Value %s", deviceValueString, subValueString);

                if (!deviceValue.equals(subValue)) {
                    this.logger.infof("Meter %s in %s sub value of %s for %s does not equal the device value of %s.",
                                      subMeterName,
                                      device,
                                      subValueString,
                                      type,
                                      deviceValueString);
                    return createError(E_MT_00014,
                                       device,
                                       "meterName",
                                       subMeterName,
                                       "subValue",
                                       subValueString,
                                       "deviceValue",
                                       deviceValueString,
                                       "type",
                                       type);
                }
            }

            return new CvtGroovyResult();
        }

        /**
         * Follows the same steps as checkGameDenomMeters, but applies them to the wager
         * subscriptions and the wager meter blocks.
         */
        private CvtGroovyResult checkWagerMeters(final Map<DeviceClass, List<DeviceId>> devices,
                                                 final Collection<? extends MeterWagerMeter> wagerMeters,
                                                 final Collection<? extends MeterDeviceMeter> deviceMeters,
                                                 final MetersGetMeterSelects selection) {
            Map<G2sDeviceIdentifier, Boolean> expected = createExpected(devices,
                                                                        selection.getWagerMetersSubscriptions(),
                                                                        dc -> dc.equals(DeviceClass.GAME_PLAY));
            CvtGroovyResult result = checkMeters(wagerMeters, expected, "wager", true);

            if (!result.isError()) {
                result = checkSumToDevice("wager", wagerMeters, deviceMeters, "G2S_wageredAmt", "G2S_wageredAmt");
            }

            if (!result.isError()) {
                result = checkSumToDevice("wager", wagerMeters, deviceMeters, "G2S_playedCnt", "G2S_wonCnt", "G2S_lostCnt", "G2S_tiedCnt");
            }

            return result;
        }

        /**
         * Callers pass alternating name and value strings, such as "meterName" and a name; the
         * device is passed separately under "device" in its displayable form.
         */
        private CvtGroovyResult createError(final ErrorCode errorCode, final G2sDeviceIdentifier device, final String... strings) {
            return new CvtGroovyResult(errorCode, strings, "device", device.toDisplayable());
        }

        /**
         * A subscription whose class is "all" expands over every class key in devices that the
         * selector accepts; otherwise only the subscribed class is used, if the selector accepts
         * it. An empty selector collection gives an empty map, so every reported block of an
         * original class then counts as unexpected.
         */
        private Map<G2sDeviceIdentifier, Boolean> createExpected(final Map<DeviceClass, List<DeviceId>> devices,
                                                                 final Collection<? extends G2sMeterSubscription> selector,
                                                                 final DeviceClassSelector deviceClassSelector) {
            Map<G2sDeviceIdentifier, Boolean> expected = CollectionUtil.newMap("expected", G2sDeviceIdentifier.class);

            for (G2sMeterSubscription select : selector) {
                G2sDeviceIdentifier deviceSelect = select.getDevice();
                boolean includeMeterDef = select.isIncludeMeterDefinitions();

                if (deviceSelect.getDeviceClass().isAll()) {
                    for (DeviceClass dc : devices.keySet()) {
                        if (deviceClassSelector.shouldInclude(dc)) {
                            add(devices, expected, dc, deviceSelect.getDeviceId(), Boolean.valueOf(includeMeterDef));
                        }
                    }
                } else if (deviceClassSelector.shouldInclude(deviceSelect.getDeviceClass())) {
                    add(devices, expected, deviceSelect.getDeviceClass(), deviceSelect.getDeviceId(), Boolean.valueOf(includeMeterDef));
                }
            }

            return expected;
        }

        /**
         * Takes the value from the last matching device block that has the meter, rather than
         * summing across blocks, and returns ZERO if none does.
         */
        private G2sMeterValue getDeviceMeter(final Collection<? extends MeterDeviceMeter> deviceMeters,
                                             final G2sDeviceIdentifier device,
                                             final String meterName) {
            G2sMeterValue result = G2sMeterValue.ZERO;

            for (MeterDeviceMeter deviceMeter : deviceMeters) {
                if (deviceMeter.getDevice().equals(device)) {
                    SimpleMeter simpleMeter = deviceMeter.getSimpleMeter(meterName);

                    if (simpleMeter != null) {
                        result = simpleMeter.getMeterValue();
                    }
                }
            }

            return result;
        }

        /**
         * Unlike getDeviceMeter, this adds up the meter over every block for the device; for
         * example, denom blocks of 100 and 250 give 350.
         */
        private G2sMeterValue getSubMeter(final Collection<? extends MeterBaseMeter> subMeters,
                                          final G2sDeviceIdentifier device,
                                          final String subMeterName) {
            G2sMeterValue result = G2sMeterValue.ZERO;

            for (MeterBaseMeter subMeter : subMeters) {
                if (subMeter.getDevice().equals(device)) {
                    SimpleMeter simpleMeter = subMeter.getSimpleMeter(subMeterName);

                    if (simpleMeter != null) {
                        result = result.addTo(simpleMeter.getMeterValue());
                    }
                }
            }

            return result;
        }

        /**
         * The predicate createExpected uses to decide which device classes a kind of meter applies
         * to; each check supplies it as a lambda or a method reference.
         */
        @FunctionalInterface
        private interface DeviceClassSelector {
            boolean shouldInclude(DeviceClass deviceClass);
        }
    }
}
