package com.caldanix.cvt.engine.services.egm.developer;

/**
 * Listener for events of the developer service.
 */
public interface CvtDeveloperServiceListener {
}
