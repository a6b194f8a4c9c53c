/*
 * Status of the DNS service that adds only constructors and a toString. State and messages are
 * kept by NetworkServiceStatus.
 */
package com.caldanix.cvt.engine.services.network.dns;

import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;

public class DnsServiceStatus extends NetworkServiceStatus {
  public DnsServiceStatus() {
  }

  public DnsServiceStatus(final CvtItemState itemState) {
    super(itemState);
  }

  public DnsServiceStatus(final DnsServiceStatus status) {
    super(status);
  }

  @Override
  public String toString() {
    // Shows the number of messages from getSize, not the message text.
    return "DnsServiceStatus( state=" + getState() + //$NON-NLS-1$
             ", messages=" + getSize() +  //NON-NLS-1$
             " )"; //NON-NLS-1$
  }
}
