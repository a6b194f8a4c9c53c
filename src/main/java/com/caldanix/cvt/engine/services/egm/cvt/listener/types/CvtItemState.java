package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

/**
 * This enumeration defines the state a CVT sub-item may be in.
 */
public enum CvtItemState
{
  CONNECTED,

  ERROR,

  OK,

  /**
   * Default state used when an item is built from only a sort key and text.
   */
  UNKNOWN

} /* enum */
