/*
 * Holds the cabinet limit parameters, each field mapped by annotation to a parameter id under
 * G2S_limitParams for the option-change marshaller. The no-arg constructor sets zero limits, turns
 * split payout on and always accepts non-cash amounts. The other constructor copies a device
 * profile, or falls back to fixed limits when the profile is null. Every field has a setter.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.gsa.g2s.commands.optionconfig.util.SetOptionChangeMarshaller;
import com.caldanix.gsa.g2s.datamodel.bindings.cabinet.CabinetDeviceProfile;

import uber.prime.utils.ClassUtil;

/**
 * Shares the G2S_cabinetOptions group with the cabinet parameters but names its own option,
 * G2S_cabinetLimits.
 */
@SetOptionChangeMarshaller.OptionChangePojo(
    optionGroupId = "G2S_cabinetOptions",
    optionId = "G2S_cabinetLimits",
    paramId = "G2S_limitParams")
public final class CabinetLimitOptions {

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_acceptNonCashAmts")
  private String acceptNonCashAmts;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_largeWinLimit")
  private long largeWinLimit;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_maxCreditMeter")
  private long maxCreditMeter;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_maxHopperPayOut")
  private long maxHopperPayOut;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_splitPayOut")
  private boolean splitPayOut;

  /**
   * These defaults differ from the null-profile case of the other constructor, which uses 100000
   * for each limit and turns split payout off.
   */
  @ClassUtil.NewInstanceConstructor
  public CabinetLimitOptions() {
    this.largeWinLimit = 0;
    this.maxCreditMeter = 0;
    this.maxHopperPayOut = 0;
    this.splitPayOut = true;
    this.acceptNonCashAmts = "G2S_acceptAlways";
  }

  /**
   * With a profile, each value is read from it, so a profile whose limit objects or non-cash
   * setting are null throws NullPointerException. With a null profile, each limit becomes 100000,
   * split payout becomes false and non-cash acceptance becomes G2S_acceptAlways.
   */
  public CabinetLimitOptions(final CabinetDeviceProfile profile) {
    // Pick some default limits in case the device does not supply them
    this.largeWinLimit =
        (profile != null ? profile.getLargeWinLimit().getValue() : 100000);
    this.maxCreditMeter =
        (profile != null ? profile.getMaxCreditMeter().getValue() : 100000);
    this.maxHopperPayOut =
        (profile != null ? profile.getMaxHopperPayOut().getValue() : 100000);
    this.splitPayOut = (profile != null ? profile.isSplitPayOut() : false);
    // Stores the facet text of the profile's setting, not the setting object.
    this.acceptNonCashAmts =
        (profile != null ? profile.getAcceptNonCashAmounts().getFacet()
            : "G2S_acceptAlways");
  }

  public String getAcceptNonCashAmts() {
    return this.acceptNonCashAmts;
  }

  public long getLargeWinLimit() {
    return this.largeWinLimit;
  }

  public long getMaxCreditMeter() {
    return this.maxCreditMeter;
  }

  public long getMaxHopperPayOut() {
    return this.maxHopperPayOut;
  }

  public boolean isSplitPayOut() {
    return this.splitPayOut;
  }

  /**
   * Accepts any string, including null, without checking it.
   */
  public void setAcceptNonCashAmts(final String acceptNonCashAmts) {
    this.acceptNonCashAmts = acceptNonCashAmts;
  }

  public void setLargeWinLimit(final long largeWinLimit) {
    this.largeWinLimit = largeWinLimit;
  }

  public void setMaxCreditMeter(final long maxCreditMeter) {
    this.maxCreditMeter = maxCreditMeter;
  }

  public void setMaxHopperPayOut(final long maxHopperPayOut) {
    this.maxHopperPayOut = maxHopperPayOut;
  }

  public void setSplitPayOut(final boolean splitPayOut) {
    this.splitPayOut = splitPayOut;
  }
}
