/*
 * Command handler for CvtDownloadAlgorithm that adds nothing of its own and hands the algorithm to
 * the base DownloadCommandHandler.
 */
package com.caldanix.cvt.engine.algorithms.download;

import com.caldanix.g2s.smarthost.v1.algorithms.download.DownloadCommandHandler;

public class CvtDownloadCommandHandler extends DownloadCommandHandler {
    public CvtDownloadCommandHandler(CvtDownloadAlgorithm algorithm) {
        super(algorithm);
    }
}
