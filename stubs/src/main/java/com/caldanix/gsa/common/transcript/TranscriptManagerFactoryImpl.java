// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript): process-wide transcript shutdown.
package com.caldanix.gsa.common.transcript;

import com.caldanix.gsa.common.transcript2.engine.Transcript2EngineImplFacade;

public final class TranscriptManagerFactoryImpl {
    private TranscriptManagerFactoryImpl() {
    }

    /** Stops the transcript engine, writing out what its processors still hold. */
    public static void shutdown() {
        Transcript2EngineImplFacade.shutdown();
    }
}
