// Stand-in for the maker's G2S library: a G2S schema version ("2.1.0", or "2.1.0-cvt" with the CVT extensions)
// and what it defines: device classes, commands, events, functional groups and meter groups.
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class G2SSchemaVersion implements Comparable<G2SSchemaVersion>, Serializable {

    private static final long serialVersionUID = 1L;

    /** The namespace of every G2S message, whatever the schema version. */
    public static final String G2S_NAMESPACE_URI = "http://www.gamingstandards.com/g2s/schemas/v1.0.3";
    /** The namespace of the CVT extensions carried by the "-cvt" schema versions. */
    public static final String CVT_EXTENSIONS_NAMESPACE_URI = "http://www.caldanix.com/gsa/g2s/extensions/1.0.0";
    public static final String CVT_SUFFIX = "-cvt";
    private static final String DEFAULT_VERSION = "2.1.0" + CVT_SUFFIX;

    private static final Map<String, G2SSchemaVersion> VERSIONS = new LinkedHashMap<>();

    static {
        for (final String version : new String[] {"1.0.3", "1.1.0", "2.0.3", "2.1.0", "3.0.0", "3.1.0"}) {
            VERSIONS.put(version, new G2SSchemaVersion(version, false));
            VERSIONS.put(version + CVT_SUFFIX, new G2SSchemaVersion(version, true));
        }
    }

    private final String baseVersion;
    private final boolean cvt;
    private final int number;
    private transient volatile Contents contents;

    private G2SSchemaVersion(final String baseVersion, final boolean cvt) {
        this.baseVersion = baseVersion;
        this.cvt = cvt;
        final String[] parts = baseVersion.split("\\.");
        this.number = Integer.parseInt(parts[0]) * 1000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
    }

    /**
     * @return the schema version named by the text: "2.1.0-cvt", "2.1.0", "G2S_2.1.0", "V2_1_0" or "2.1.0-cvt.xsd" forms.
     */
    public static G2SSchemaVersion getInstance(final String version) {
        if (version == null) {
            throw new IllegalArgumentException("A schema version cannot be null.");
        }
        String text = version.trim();
        if (text.endsWith(".xsd")) {
            text = text.substring(0, text.length() - 4);
        }
        text = text.replaceFirst("(?i)^(G2S[_ -]?|v)", "").replace('_', '.').toLowerCase();
        final G2SSchemaVersion found = VERSIONS.get(text);
        if (found == null) {
            throw new IllegalArgumentException("Unknown G2S schema version: " + version);
        }
        return found;
    }

    /**
     * Loads the schema versions (the loader class is only a marker that they are wanted) and returns the default.
     */
    public static G2SSchemaVersion getInstance(final Class<?> loader) {
        for (final G2SSchemaVersion version : VERSIONS.values()) {
            version.getContents();
        }
        return getDefault();
    }

    public static G2SSchemaVersion getDefault() {
        return VERSIONS.get(DEFAULT_VERSION);
    }

    public static List<G2SSchemaVersion> getVersions() {
        return Collections.unmodifiableList(new ArrayList<>(VERSIONS.values()));
    }

    public SchemaVersion getSchemaVersion() {
        return new SchemaVersion(getSchemaVersionAsString());
    }

    /** @return e.g. "2.1.0-cvt". */
    public String getSchemaVersionAsString() {
        return this.cvt ? this.baseVersion + CVT_SUFFIX : this.baseVersion;
    }

    /** @return e.g. "G2S 2.1.0-cvt". */
    public String getSchemaName() {
        return "G2S " + getSchemaVersionAsString();
    }

    public String toDisplayable() {
        return getSchemaName();
    }

    public boolean isCvt() {
        return this.cvt;
    }

    public String getBaseNamespaceURI() {
        return G2S_NAMESPACE_URI;
    }

    public boolean isKnownNamespace(final String namespaceURI) {
        return G2S_NAMESPACE_URI.equals(namespaceURI) || (this.cvt && CVT_EXTENSIONS_NAMESPACE_URI.equals(namespaceURI));
    }

    /** @param version a version as a number: major * 1000 + minor * 100 + patch, e.g. 2100 for 2.1.0. */
    public boolean greaterThanOrEqual(final int version) {
        return this.number >= version;
    }

    public G2sCommandSet getCommandSet() {
        return getContents().commandSet;
    }

    public G2sEventSet getEventSet() {
        return getContents().eventSet;
    }

    public G2sDeviceClassSet getDeviceClasses() {
        return getContents().deviceClasses;
    }

    public G2sFunctionalGroups getFunctionalGroups() {
        return getContents().functionalGroups;
    }

    public G2sMeterDefinitions getMeterDefinitions() {
        return getContents().meterDefinitions;
    }

    private Contents getContents() {
        Contents result = this.contents;
        if (result == null) {
            synchronized (this) {
                result = this.contents;
                if (result == null) {
                    result = new Contents(this.number, this.cvt);
                    this.contents = result;
                }
            }
        }
        return result;
    }

    @Override
    public int compareTo(final G2SSchemaVersion other) {
        final int byNumber = Integer.compare(this.number, other.number);
        return byNumber != 0 ? byNumber : Boolean.compare(this.cvt, other.cvt);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof G2SSchemaVersion && ((G2SSchemaVersion) obj).number == this.number
                && ((G2SSchemaVersion) obj).cvt == this.cvt;
    }

    @Override
    public int hashCode() {
        return this.number * 2 + (this.cvt ? 1 : 0);
    }

    @Override
    public String toString() {
        return getSchemaVersionAsString();
    }

    private Object readResolve() {
        return getInstance(getSchemaVersionAsString());
    }

    /**
     * The version tag of a schema.
     */
    public static final class SchemaVersion implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String version;

        SchemaVersion(final String version) {
            this.version = version;
        }

        /** @return the tag that {@link G2SSchemaVersion#getInstance(String)} reads back, e.g. "2.1.0-cvt". */
        public String getSchemaVersion() {
            return this.version;
        }

        public String getFullSchemaVersion() {
            return this.version;
        }

        @Override
        public String toString() {
            return this.version;
        }
    }

    /**
     * What one schema version defines.
     */
    private static final class Contents {

        final G2sDeviceClassSet deviceClasses = new G2sDeviceClassSet();
        final G2sFunctionalGroups functionalGroups = new G2sFunctionalGroups();
        final G2sMeterDefinitions meterDefinitions = new G2sMeterDefinitions();
        final G2sCommandSet commandSet;
        final G2sEventSet eventSet;

        Contents(final int number, final boolean cvt) {
            final Map<DeviceClass, List<String>> commands = new LinkedHashMap<>();
            final Map<String, DeviceClass> classCodes = new LinkedHashMap<>();
            for (final Object[] row : CLASSES) {
                final int since = (Integer) row[0];
                if (number < since) {
                    continue;
                }
                final DeviceClass deviceClass = (DeviceClass) row[1];
                final String code = (String) row[2];
                final String flags = (String) row[3];
                this.deviceClasses.add(new G2sDeviceClassSet.FakeDeviceClass(deviceClass.getElementName(),
                        flags.contains("m"), flags.contains("c"), flags.contains("d"), flags.contains("w")));
                classCodes.put(code, deviceClass);
                final G2sFunctionalGroups.DeviceClassFunctionalGroups groups = this.functionalGroups.add(deviceClass, code);
                groups.add("COR", "Core");
                final List<String> names = new ArrayList<>(standardCommands(deviceClass.getElementName(), flags));
                names.addAll(Arrays.asList((String[]) row[4]));
                if (cvt && deviceClass == DeviceClass.COMMUNICATIONS) {
                    names.addAll(Arrays.asList("addCvtResult", "startTestCase", "endTestCase",
                            "getTransportOptions>transportOptions", "transcriptMarker", "soapError", "splitError"));
                }
                commands.put(deviceClass, names);
            }
            addGroups(DeviceClass.CABINET, "MRS", "Master Reset", "OCC", "OCC", "OHS", "Operating Hours", "PLY", "PLY",
                    "RRS", "RRS", "TZO", "Time Zone Offset");
            addGroups(DeviceClass.COMMUNICATIONS, "MUL", "Multicast");
            addGroups(DeviceClass.GAME_PLAY, "AGD", "AGD", "GOS", "GOS");
            addGroups(DeviceClass.METERS, "AUD", "Audit Meters");
            this.commandSet = new G2sCommandSet(commands);
            this.eventSet = new G2sEventSet(classCodes, cvt);

            this.meterDefinitions.add(new G2sMeterGroupDefinition(G2sMeterGroupDefinition.MeterGroupType.CURRENCY_IN,
                    "G2S_currencyInAmt", "G2S_currencyInCnt", "G2S_promoInAmt", "G2S_nonCashInAmt",
                    "G2S_currencyToDropAmt", "G2S_currencyToDropCnt", "G2S_stackerRemovedCnt", "G2S_dropDoorOpenCnt",
                    "G2S_powerOffDropDoorOpenCnt", "G2S_powerOffStackerRemovedCnt"),
                    DeviceClass.NOTE_ACCEPTOR, DeviceClass.COIN_ACCEPTOR);
            this.meterDefinitions.add(new G2sMeterGroupDefinition(G2sMeterGroupDefinition.MeterGroupType.CURRENCY_OUT,
                    "G2S_currencyOutAmt", "G2S_currencyOutCnt", "G2S_dispDoorOpenCnt", "G2S_powerOffDispDoorOpenCnt"),
                    DeviceClass.NOTE_DISPENSER, DeviceClass.HOPPER);
            this.meterDefinitions.add(new G2sMeterGroupDefinition(G2sMeterGroupDefinition.MeterGroupType.CABINET,
                    "G2S_playerCashableAmt", "G2S_playerPromoAmt", "G2S_playerNonCashAmt", "G2S_wageredCashableAmt",
                    "G2S_wageredPromoAmt", "G2S_wageredNonCashAmt", "G2S_egmPaidGameWonAmt", "G2S_handPaidGameWonAmt",
                    "G2S_gamesSinceInitCnt", "G2S_gamesSinceDoorClosedCnt"),
                    DeviceClass.CABINET);
            this.meterDefinitions.add(new G2sMeterGroupDefinition(G2sMeterGroupDefinition.MeterGroupType.GAME_PLAY,
                    "G2S_wageredAmt", "G2S_wonCnt", "G2S_lostCnt", "G2S_tiedCnt", "G2S_playedCnt",
                    "G2S_egmPaidGameWonAmt", "G2S_handPaidGameWonAmt"),
                    DeviceClass.GAME_PLAY);
            this.meterDefinitions.add(new G2sMeterGroupDefinition(G2sMeterGroupDefinition.MeterGroupType.HANDPAY,
                    "G2S_handPaidCancelAmt", "G2S_handPaidCancelCnt", "G2S_handPaidProgWonAmt", "G2S_handPaidBonusAmt"),
                    DeviceClass.HANDPAY);
        }

        private void addGroups(final DeviceClass deviceClass, final String... codesAndNames) {
            final G2sFunctionalGroups.DeviceClassFunctionalGroups groups = this.functionalGroups.getFunctionalGroup(deviceClass);
            if (groups == null) {
                return;
            }
            for (int i = 0; i + 1 < codesAndNames.length; i += 2) {
                groups.add(codesAndNames[i], codesAndNames[i + 1]);
            }
        }

        /**
         * The commands named after the class: profile, status and state unless the flags hold "n", and the log
         * when they hold "l".
         */
        private static List<String> standardCommands(final String element, final String flags) {
            final String name = Character.toUpperCase(element.charAt(0)) + element.substring(1);
            final List<String> names = new ArrayList<>();
            if (!flags.contains("n")) {
                names.addAll(Arrays.asList("get" + name + "Profile>" + element + "Profile", "get" + name + "Status>"
                        + element + "Status", "set" + name + "State>" + element + "Status"));
            }
            if (flags.contains("l")) {
                names.addAll(Arrays.asList("get" + name + "LogStatus>" + element + "LogStatus", "get" + name + "Log>"
                        + element + "LogList"));
            }
            return names;
        }

        private static String[] names(final String... names) {
            return names;
        }

        /**
         * since version, class, class code, flags (m meters, c currency, d game denom, w wager, l a log named after
         * the class, n no profile, status and state commands named after it), other commands; a request is written
         * "request>response", naming the response G2S pairs with it
         */
        private static final Object[][] CLASSES = {
            {1000, DeviceClass.CABINET, "CB", "m", names("setCabinetLockOut>cabinetStatus", "getDateTime>cabinetDateTime",
                    "setDateTime>cabinetDateTime", "getOperatingHours>operatingHoursList",
                    "setOperatingHours>operatingHoursList", "getDeviceVisibleStatus>deviceVisibleStatus",
                    "setDeviceVisibleState>deviceVisibleStatus", "masterReset>masterResetStatus",
                    "getMasterResetStatus>masterResetStatus", "authorizeMasterReset>masterResetStatus",
                    "cancelMasterReset>masterResetStatus", "getTimeZoneOffsets>timeZoneOffsetList")},
            {1000, DeviceClass.COMMUNICATIONS, "CM", "n", names("commsOnLine>commsOnLineAck",
                    "commsDisabled>commsDisabledAck", "commsClosing>commsClosingAck", "keepAlive>keepAliveAck",
                    "setKeepAlive>setKeepAliveAck", "getDescriptor>descriptorList", "getCommsProfile>commsProfile",
                    "getCommsStatus>commsStatus", "setCommsState>commsStatus", "joinMessageGroup", "leaveMessageGroup",
                    "messageGroupList")},
            {1000, DeviceClass.EVENT_HANDLER, "EH", "l", names("getSupportedEvents>supportedEvents",
                    "getEventSub>eventSubList", "setEventSub>setEventSubAck", "clearEventSub>clearEventSubAck",
                    "eventReport>eventAck", "eventHandlerOverflow")},
            {1000, DeviceClass.METERS, "MT", "", names("getMeterInfo>meterInfo", "meterInfo>meterInfoAck",
                    "getMeterSub>meterSubList", "setMeterSub>meterSubList", "clearMeterSub>meterSubList")},
            {1000, DeviceClass.GAME_PLAY, "GP", "mdw", names("getGameDenoms>gameDenomList", "setActiveDenoms>gameDenomList",
                    "getRecallLogStatus>recallLogStatus", "getRecallLog>recallLogList")},
            {1000, DeviceClass.DEVICE_CONFIG, "DC", "n", names()},
            {1000, DeviceClass.HANDPAY, "JP", "ml", names("handpayRequest>handpayAck", "keyedOff>keyedOffAck",
                    "setRemoteKeyOff>remoteKeyOffAck")},
            {1000, DeviceClass.NOTE_ACCEPTOR, "NA", "mc", names("getNoteAcceptorData>noteAcceptorData",
                    "setNoteAcceptorData", "getNotesAcceptedStatus>notesAcceptedStatus",
                    "getNotesAccepted>notesAcceptedList")},
            {1000, DeviceClass.COIN_ACCEPTOR, "CA", "mc", names("getCoinAcceptorData>coinAcceptorData")},
            {1000, DeviceClass.HOPPER, "HP", "mcl", names()},
            {1000, DeviceClass.NOTE_DISPENSER, "ND", "mcl", names()},
            {1000, DeviceClass.PRINTER, "PT", "m", names("printTicket>printTicketAck", "getTemplateList>templateList",
                    "getRegionList>regionList", "getPrintLogStatus>printLogStatus", "getPrintLog>printLogList")},
            {1000, DeviceClass.VOUCHER, "VC", "ml", names("getValidationData>validationData",
                    "issueVoucher>issueVoucherAck", "redeemVoucher>authorizeVoucher", "commitVoucher>commitVoucherAck",
                    "setVoucherLockOut>voucherStatus")},
            {1000, DeviceClass.BONUS, "BN", "ml", names("setBonusAward>bonusAwardAck", "bonusAward",
                    "commitBonus>commitBonusAck", "cancelBonusAward>cancelBonusAwardAck", "bonusActivity>bonusStatus",
                    "setBonusMessage>bonusMessageAck", "setBonusLockOut>bonusStatus")},
            {1000, DeviceClass.PLAYER, "PR", "ml", names()},
            {1000, DeviceClass.PROGRESSIVE, "PG", "ml", names("setProgressiveValue>progressiveValueAck",
                    "progressiveHit>setProgressiveWin", "progressiveHitAck", "progressiveCommit>progressiveCommitAck",
                    "setProgressiveLockOut>progressiveStatus")},
            {1000, DeviceClass.ID_READER, "ID", "", names("setIdValidation>idReaderStatus", "idValidation",
                    "idValidationAck")},
            {1000, DeviceClass.OPTION_CONFIG, "OC", "", names("getOptionList>optionList",
                    "setOptionChange>optionChangeStatus", "authorizeOptionChange>optionChangeStatus",
                    "cancelOptionChange>optionChangeStatus", "getOptionChangeStatus>optionChangeStatus",
                    "optionChangeStatus>optionChangeStatusAck", "getOptionChangeLogStatus>optionChangeLogStatus",
                    "getOptionChangeLog>optionChangeLogList", "enterOptionConfigMode>optionConfigModeStatus",
                    "getOptionConfigModeStatus>optionConfigModeStatus")},
            {1000, DeviceClass.COMM_CONFIG, "CC", "", names("getCommHostList>commHostList", "commHostList>commHostListAck",
                    "setCommChange>commChangeStatus", "authorizeCommChange>commChangeStatus",
                    "cancelCommChange>commChangeStatus", "getCommChangeStatus>commChangeStatus",
                    "commChangeStatus>commChangeStatusAck", "getCommChangeLogStatus>commChangeLogStatus",
                    "getCommChangeLog>commChangeLogList", "getCommConfigModeStatus>commConfigModeStatus",
                    "enterCommConfigMode>commConfigModeStatus")},
            {1000, DeviceClass.DOWNLOAD, "DL", "", names("getPackageList>packageList", "createPackage>packageStatus",
                    "addPackage>packageStatus", "deletePackage>packageStatus", "getScriptList>scriptList",
                    "setScript>scriptStatus", "authorizeScript>scriptStatus", "cancelScript>scriptStatus",
                    "getPackageLogStatus>packageLogStatus", "getPackageLog>packageLogList",
                    "getScriptLogStatus>scriptLogStatus", "getScriptLog>scriptLogList")},
            {1000, DeviceClass.GAT, "GA", "l", names("getComponentList>componentList", "doVerification>verificationStatus",
                    "getVerificationStatus>verificationStatus", "verificationStatusAck",
                    "verificationResult>verificationResultAck", "getSpecialFunctions>specialFunctions")},
            {1000, DeviceClass.CENTRAL, "CL", "ml", names("getCentralOutcome>centralOutcome",
                    "commitOutcome>commitOutcomeAck")},
            {1000, DeviceClass.WAT, "WT", "ml", names("requestTransfer>requestTransferAck", "initiateRequest>requestPending",
                    "initiateTransfer>authorizeTransfer", "commitTransfer>commitTransferAck", "cancelTransfer",
                    "transferLogList", "setWatLockOut>watStatus", "setWatCashOut>watStatus")},
            {1000, DeviceClass.DFT, "DF", "ml", names("requestTransfer>requestTransferAck", "authorizeTransfer",
                    "commitTransfer>commitTransferAck", "cancelTransfer", "requestDftTransfer>dftRequestPending",
                    "commitDftTransfer>commitDftTransferAck")},
            {2000, DeviceClass.MEDIA_DISPLAY, "MD", "", names("getMediaDisplayContent>mediaDisplayContent",
                    "setMediaDisplayContent", "showMediaDisplay>mediaDisplayAck", "hideMediaDisplay>mediaDisplayAck",
                    "setMediaDisplayLockOut>mediaDisplayStatus", "getContentLogStatus>contentLogStatus",
                    "getContentLog>contentLogList")},
            {2000, DeviceClass.SMART_CARD, "SC", "l", names()},
            {2000, DeviceClass.INFORMED_PLAYER, "IP", "n", names("getIpProfile>ipProfile", "getIpStatus>ipStatus",
                    "setIpState>ipStatus", "ipStatus>ipStatusAck")},
            {2000, DeviceClass.TOURNAMENT, "TR", "l", names()},
            {2000, DeviceClass.CHOOSER, "CH", "", names()},
            {2000, DeviceClass.SPC, "SP", "l", names()},
            {3000, DeviceClass.STORAGE, "ST", "l", names()},
            {3000, DeviceClass.EMPLOYEE, "EM", "l", names()},
            {3000, DeviceClass.AUDIT_METERS, "AM", "l", names("getAuditMeters>auditMeters")},
        };
    }
}
