// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.engine): the process-wide transcript engine.
package com.caldanix.gsa.common.transcript2.engine;

import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

public final class Transcript2EngineImplFacade {
    private static Transcript2Engine engine;

    private Transcript2EngineImplFacade() {
    }

    /** Starts the engine once; later calls keep the running one. */
    public static synchronized Transcript2Engine start(final G2SSchemaVersion schemaVersion,
            final Transcript2EngineConfig config) {
        if (engine == null) {
            engine = new Transcript2Engine(schemaVersion, config);
        }
        return engine;
    }

    /** The running engine; one with default settings is started if none was. */
    public static synchronized Transcript2Engine getEngine() {
        if (engine == null) {
            engine = new Transcript2Engine(null, Transcript2EngineConfig.builder().build());
        }
        return engine;
    }

    public static synchronized boolean isStarted() {
        return engine != null;
    }

    public static synchronized void shutdown() {
        if (engine != null) {
            engine.shutdown();
            engine = null;
        }
    }
}
