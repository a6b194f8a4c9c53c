package com.caldanix.cvt.engine.services.network.ntp;

import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;

import uber.prime.utils.TextUtil;

/**
 * The state of the NTP Service.
 *
 */
public class NtpServiceStatus
    extends NetworkServiceStatus
{
  /**
   * The defaults describe a service that has not been configured. reset() clears these messages to
   * empty rather than restoring them.
   */
  private volatile String deltaErrorMessage = "The NTP delta cannot yet be computed.";
  private volatile String ntpClientErrorMessage = "The NTP Client has not yet been configured.";

  private volatile boolean ntpClientValid = false;

  /**
   * Creates an instance.
   */
  public NtpServiceStatus()
  {
  }

  /**
   * Creates an instance.
   *
   * @param state
   *   The state.
   */
  NtpServiceStatus(final NtpServiceStatus state)
  {
    super( state );

    // Only this class's fields are copied here. The base fields are copied by super.
    this.deltaErrorMessage = state.deltaErrorMessage;
    this.ntpClientErrorMessage = state.ntpClientErrorMessage;
    this.ntpClientValid = state.ntpClientValid;
  }

  /**
   * Checks if the NTP client is valid and usable.
   *
   * @return true if the NTP client is valid.
   */
  public boolean isNtpClientValid()
  {
    return ntpClientValid;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset()
  {
    super.reset();

    this.deltaErrorMessage = "";
    this.ntpClientErrorMessage = "";
    this.ntpClientValid = false;
  }

  /**
   * Sets the delta error message.
   *
   * @param msg
   *   The message.
   * @param args
   *   The arguments.
   */
  public void setDeltaErrorMessage(final String msg, final Object...args)
  {
    // Passing "" leaves the message empty, which computeState treats as within tolerance.
    this.deltaErrorMessage = TextUtil.format( msg, args );

    computeState();
  }

  /**
   * Sets the NTP client error message.
   *
   * @param ntpClientErrorMessage
   *   The message.
   */
  public void setNtpClientErrorMessage(final String ntpClientErrorMessage)
  {
    this.ntpClientErrorMessage = ntpClientErrorMessage;

    computeState();
  }

  /**
   * Sets the NTP client validity state.
   *
   * @param ntpClientValid
   *   The state.
   */
  public void setNtpClientValid(final boolean ntpClientValid)
  {
    this.ntpClientValid = ntpClientValid;

    computeState();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return "NtpServiceStatus(" +
        " state=" + getState() +
        ", messages=" + getSize() +
        ", ntpClientValid=" + ntpClientValid +
        " )";
  }

  private void computeState()
  {
    // An invalid client is reported first. The delta message then decides between success and
    // failure.
    if ( ! ntpClientValid )
    {
      reportFailure( ntpClientErrorMessage );
    }

    if ( deltaErrorMessage.isEmpty() )
    {
      reportSuccess();
    }
    else
    {
      reportFailure( deltaErrorMessage );
    }
  }
}
