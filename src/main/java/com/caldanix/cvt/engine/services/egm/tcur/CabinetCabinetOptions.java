/*
 * Holds the cabinet parameters for one option. Each field is tied by annotation to a parameter id
 * under G2S_cabinetParams, which lets the option-change marshaller pair fields with parameters.
 * The no-arg constructor fills every field with an empty string or zero. After that, only the idle
 * time can change, through a setter that takes a duration and stores it as milliseconds.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.gsa.g2s.commands.optionconfig.util.SetOptionChangeMarshaller;

import uber.prime.types.UberDuration;
import uber.prime.utils.ClassUtil;

/**
 * Ties the class to the G2S_cabinetOptions option inside the group of the same name, with its
 * fields nested under G2S_cabinetParams.
 */
@SetOptionChangeMarshaller.OptionChangePojo(
    optionGroupId = "G2S_cabinetOptions",
    optionId = "G2S_cabinetOptions",
    paramId = "G2S_cabinetParams")
public final class CabinetCabinetOptions {

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_areaId")
  private final String areaId;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_bankId")
  private final String bankId;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_cabinetStyle")
  private final String cabinetStyle;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_currencyId")
  private final String currencyId;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_egmPosition")
  private final String egmPosition;

  /**
   * This is the only non-final field, so it is the only value this class lets change after
   * construction; it holds a count of milliseconds.
   */
  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_idleTimePeriod")
  private long idleTimePeriod;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_localeId")
  private final String localeId;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_machineId")
  private final String machineId;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_machineLoc")
  private final String machineLoc;

  /**
   * Kept as a long, unlike the string machine id, and zero until set otherwise.
   */
  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_machineNum")
  private final long machineNumber;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_reportDenomId")
  private final long reportDenomId;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_timeZoneOffset")
  private final String timeZoneOffset;

  @SetOptionChangeMarshaller.OptionChangeField(paramId = "G2S_zoneId")
  private final String zoneId;

  /**
   * Marked for the utility's new-instance creation. Java requires every final field to be assigned
   * here, and each one starts as an empty string or zero.
   */
  @ClassUtil.NewInstanceConstructor
  public CabinetCabinetOptions() {
    this.areaId = "";
    this.bankId = "";
    this.cabinetStyle = "";
    this.currencyId = "";
    this.egmPosition = "";
    this.idleTimePeriod = 0L;
    this.localeId = "";
    this.machineLoc = "";
    this.machineNumber = 0;
    this.machineId = "";
    this.reportDenomId = 0;
    this.timeZoneOffset = "";
    this.zoneId = "";
  }

  public String getAreaId() {
    return this.areaId;
  }

  public String getBankId() {
    return this.bankId;
  }

  public String getCabinetStyle() {
    return this.cabinetStyle;
  }

  public String getCurrencyId() {
    return this.currencyId;
  }

  public String getEgmPosition() {
    return this.egmPosition;
  }

  public long getIdleTimePeriod() {
    return this.idleTimePeriod;
  }

  public String getLocaleId() {
    return this.localeId;
  }

  public String getMachineId() {
    return this.machineId;
  }

  public String getMachineLoc() {
    return this.machineLoc;
  }

  public long getMachineNumber() {
    return this.machineNumber;
  }

  public long getReportDenomId() {
    return this.reportDenomId;
  }

  public String getTimeZoneOffset() {
    return this.timeZoneOffset;
  }

  public String getZoneId() {
    return this.zoneId;
  }

  /**
   * Converts the duration to milliseconds, so a 30-second duration is stored as 30000. A null
   * argument throws NullPointerException.
   */
  public void setIdleTimePeriod(final UberDuration idleTimePeriod) {
    this.idleTimePeriod = idleTimePeriod.asMilliseconds();
  }

  @Override
  public String toString() {
    // Reports only the machine number and the idle time in milliseconds, so a new instance prints
    // as "CabinetCabinetOptions( machineNum=0, idleTimePeriod=0 )".
    return "CabinetCabinetOptions( machineNum=" + machineNumber + ", idleTimePeriod="
        + idleTimePeriod + " )";
  }
}
