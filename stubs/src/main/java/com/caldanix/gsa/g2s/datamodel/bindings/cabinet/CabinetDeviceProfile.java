// Stand-in for the maker's G2S library: the profile of a cabinet device.
package com.caldanix.gsa.g2s.datamodel.bindings.cabinet;

import com.caldanix.gsa.g2s.core.enums.AcceptNonCashAmounts;
import com.caldanix.gsa.g2s.core.enums.CabinetStyle;
import com.caldanix.gsa.g2s.core.enums.G2sBoolean;
import com.caldanix.gsa.g2s.core.types.CurrencyId;
import com.caldanix.gsa.g2s.core.types.G2sDenomId;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceProfileSkeleton;

public class CabinetDeviceProfile extends G2sDeviceProfileSkeleton {
    private int machineNumber;
    private String machineId;
    private CurrencyId currencyId;
    private G2sDenomId reportDenomId;
    private String localeId;
    private String areaId;
    private String zoneId;
    private String bankId;
    private String egmPosition;
    private String machineLocation;
    private CabinetStyle cabinetStyle;
    private long largeWinLimit;
    private long maxCreditMeter;
    private long maxHopperPayOut;
    private boolean splitPayOut;
    private int idleTimePeriod;
    private String timeZoneOffset;
    private AcceptNonCashAmounts acceptNonCashAmounts;
    private boolean enhancedConfigMode;
    private boolean restartStatusMode;
    private G2sBoolean timeZoneSupported;
    private boolean masterResetAllowed;

    public int getMachineNumber() {
        return machineNumber;
    }

    public void setMachineNumber(final int machineNumber) {
        this.machineNumber = machineNumber;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(final String machineId) {
        this.machineId = machineId;
    }

    public CurrencyId getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(final CurrencyId currencyId) {
        this.currencyId = currencyId;
    }

    public G2sDenomId getReportDenomId() {
        return reportDenomId;
    }

    public void setReportDenomId(final G2sDenomId reportDenomId) {
        this.reportDenomId = reportDenomId;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(final String localeId) {
        this.localeId = localeId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(final String areaId) {
        this.areaId = areaId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(final String zoneId) {
        this.zoneId = zoneId;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(final String bankId) {
        this.bankId = bankId;
    }

    public String getEgmPosition() {
        return egmPosition;
    }

    public void setEgmPosition(final String egmPosition) {
        this.egmPosition = egmPosition;
    }

    public String getMachineLocation() {
        return machineLocation;
    }

    public void setMachineLocation(final String machineLocation) {
        this.machineLocation = machineLocation;
    }

    public CabinetStyle getCabinetStyle() {
        return cabinetStyle;
    }

    public void setCabinetStyle(final CabinetStyle cabinetStyle) {
        this.cabinetStyle = cabinetStyle;
    }

    /** In millicents. */
    public G2sMeterValue getLargeWinLimit() {
        return G2sMeterValue.getInstance(largeWinLimit);
    }

    public void setLargeWinLimit(final long largeWinLimit) {
        this.largeWinLimit = largeWinLimit;
    }

    /** In millicents. */
    public G2sMeterValue getMaxCreditMeter() {
        return G2sMeterValue.getInstance(maxCreditMeter);
    }

    public void setMaxCreditMeter(final long maxCreditMeter) {
        this.maxCreditMeter = maxCreditMeter;
    }

    /** In millicents. */
    public G2sMeterValue getMaxHopperPayOut() {
        return G2sMeterValue.getInstance(maxHopperPayOut);
    }

    public void setMaxHopperPayOut(final long maxHopperPayOut) {
        this.maxHopperPayOut = maxHopperPayOut;
    }

    public boolean isSplitPayOut() {
        return splitPayOut;
    }

    public void setSplitPayOut(final boolean splitPayOut) {
        this.splitPayOut = splitPayOut;
    }

    public int getIdleTimePeriod() {
        return idleTimePeriod;
    }

    public void setIdleTimePeriod(final int idleTimePeriod) {
        this.idleTimePeriod = idleTimePeriod;
    }

    public String getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(final String timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public AcceptNonCashAmounts getAcceptNonCashAmounts() {
        return acceptNonCashAmounts;
    }

    public void setAcceptNonCashAmounts(final AcceptNonCashAmounts acceptNonCashAmounts) {
        this.acceptNonCashAmounts = acceptNonCashAmounts;
    }

    public boolean isEnhancedConfigMode() {
        return enhancedConfigMode;
    }

    public void setEnhancedConfigMode(final boolean enhancedConfigMode) {
        this.enhancedConfigMode = enhancedConfigMode;
    }

    public boolean isRestartStatusMode() {
        return restartStatusMode;
    }

    public void setRestartStatusMode(final boolean restartStatusMode) {
        this.restartStatusMode = restartStatusMode;
    }

    public G2sBoolean getTimeZoneSupported() {
        return timeZoneSupported;
    }

    public void setTimeZoneSupported(final G2sBoolean timeZoneSupported) {
        this.timeZoneSupported = timeZoneSupported;
    }

    public boolean isMasterResetAllowed() {
        return masterResetAllowed;
    }

    public void setMasterResetAllowed(final boolean masterResetAllowed) {
        this.masterResetAllowed = masterResetAllowed;
    }

    @Override
    public String toString() {
        return "CabinetDeviceProfile( machineNumber=" + machineNumber + ", machineId=" + machineId + ", currencyId=" + currencyId + ", reportDenomId=" + reportDenomId + ", localeId=" + localeId + ", areaId=" + areaId + ", zoneId=" + zoneId + ", bankId=" + bankId + ", egmPosition=" + egmPosition + ", machineLocation=" + machineLocation + ", cabinetStyle=" + cabinetStyle + ", largeWinLimit=" + largeWinLimit + ", maxCreditMeter=" + maxCreditMeter + ", maxHopperPayOut=" + maxHopperPayOut + ", splitPayOut=" + splitPayOut + ", idleTimePeriod=" + idleTimePeriod + ", timeZoneOffset=" + timeZoneOffset + ", acceptNonCashAmounts=" + acceptNonCashAmounts + ", enhancedConfigMode=" + enhancedConfigMode + ", restartStatusMode=" + restartStatusMode + ", timeZoneSupported=" + timeZoneSupported + ", masterResetAllowed=" + masterResetAllowed + " )";
    }
}
