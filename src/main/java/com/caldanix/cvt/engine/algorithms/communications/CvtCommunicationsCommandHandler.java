/*
 * Communications command handler for CvtCommunicationsAlgorithm that adds nothing to the base
 * handler and only passes the algorithm up.
 */
package com.caldanix.cvt.engine.algorithms.communications;

import com.caldanix.g2s.smarthost.v1.algorithms.communications.CommunicationsCommandHandler;

public class CvtCommunicationsCommandHandler extends CommunicationsCommandHandler {
    public CvtCommunicationsCommandHandler(final CvtCommunicationsAlgorithm algorithm) {
        super(algorithm);
    }
}
