package com.caldanix.cvt.engine.services.network.ntp;

import com.caldanix.cvt.engine.services.egm.types.CvtEgmServiceApi;
import com.caldanix.cvt.engine.services.network.NetworkServiceListener;

import java.util.Calendar;

/**
 * The NTP Service API.
 *
 */
public interface NtpServiceApi
    extends CvtEgmServiceApi
{
  /**
   * {@inheritDoc}
   */
  void addListener(NtpServiceListener listener);

  /**
   * Gets the current time for this host, according to the NTP Service.
   *
   * @return
   *   The current time for this host, according to the NTP Service.
   */
  Calendar getDateTime();

  /**
   * Gets the location of the NTP server.
   *
   * @return
   *   The location of the NTP server.
   */
  String getNtpServerLocation();

  /**
   * Gets the state of the NTP Service. This object may be modified and is transient.
   *
   * @return
   *   The NTP Service state.
   */
  NtpServiceStatus getNtpServiceState();

  /**
   * Gets the time offset, in milliseconds, between the system's current time and Egm's current time.
   * Basically, to make the system's clock time the same as the Egm, add this offset to the system time.
   *
   * @return
   *   The Egm's time offset.
   */
  long getNtpTimeOffset();

  /**
   * {@inheritDoc}
   */
  void removeListener(NtpServiceListener listener);

  /**
   * Sets the location of the NTP server. Starts monitoring on the configuration.
   *
   * @param ntpServerLocation
   *   The location of the NTP server.
   */
  void setServerLocation(String ntpServerLocation);

  /**
   * An NTP Service Listener.
   *
   */
  public interface NtpServiceListener extends NetworkServiceListener
  {
  }
}
