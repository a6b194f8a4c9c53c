package com.caldanix.cvt.engine.services.network.ocsp;

import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;

/**
 * The status of the OCSP Service.
 * <p>
 */
public class OcspServiceStatus
   extends NetworkServiceStatus
{
   /*
    * Constructors
    */

   /**
    * Constructor.
    */
   public OcspServiceStatus()
   {
   }

   /**
    * Constructor.
    */
   public OcspServiceStatus(final OcspServiceStatus status)
   {
      // Copy constructor. The copying itself is done by NetworkServiceStatus.
      super(status);
   }

   /**
    * Constructor.
    *
    * @param state The initial state.
    */
   OcspServiceStatus(final CvtItemState state)
   {
      // Package-private, so only this package can set a starting state.
      super(state);
   }

   /*
    * Public Methods
    */

   @Override
   public String toString()
   {
      // Shows the number of messages, not their text.
      return "OcspServiceStatus( state=" + getState() + ", messages=" + getSize() + " )";
   }
}
