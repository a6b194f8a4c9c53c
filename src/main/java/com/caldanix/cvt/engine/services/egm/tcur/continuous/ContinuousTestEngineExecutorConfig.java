/*
 * Holds the nine inputs that ContinuousTestEngineExecutor reads through its private getters:
 * schema version, universe, EGM survey, engine results, listener, the start and end message IDs of
 * the test session, the EGM IDs to ignore and the device manager. The constructor runs every value
 * through ValidateUtils.notNull before storing it, and the getters only return the stored values.
 */
package com.caldanix.cvt.engine.services.egm.tcur.continuous;

import com.caldanix.cvt.core.types.egmsurvey.EgmSurvey;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.devices.DeviceManager;

import java.util.Collection;

import uber.prime.utils.ValidateUtils;

public final class ContinuousTestEngineExecutorConfig {

    private final DeviceManager deviceManager;
    /**
     * The executor skips any streamed record whose EGM ID this collection contains; an empty
     * collection skips nothing.
     */
    private final Collection<EgmId> egmIdsToIgnore;
    private final EgmSurvey egmSurvey;
    /**
     * Together with startTestSessionMessageId, this bounds inclusively the message IDs the
     * executor expects. A record outside the range is logged as an error but still processed.
     */
    private final MessageIdType endTestSessionMessageId;
    private final CvtEngineResults engineResults;
    private final TcdImplementation.TcdImplementationListener listener;
    /**
     * The executor passes this both to the continuous test engine and to the transcript map
     * builder.
     */
    private final G2SSchemaVersion schemaVersion;
    private final MessageIdType startTestSessionMessageId;
    /**
     * Supplies the EGM ID the executor logs and is passed to the continuous test engine.
     */
    private final Universe universe;

    /**
     * Parameters are stored in the order they are checked. Only the egmSurvey, engineResults and
     * listener checks pass a message naming the argument.
     */
    public ContinuousTestEngineExecutorConfig(final G2SSchemaVersion schemaVersion, final Universe universe,
                                              final EgmSurvey egmSurvey,
                                              final CvtEngineResults engineResults,
                                              final TcdImplementation.TcdImplementationListener listener,
                                              final MessageIdType startTestSessionMessageId,
                                              final MessageIdType endTestSessionMessageId,
                                              final Collection<EgmId> egmIdsToIgnore,
                                              final DeviceManager deviceManager) {

        this.schemaVersion = ValidateUtils.notNull(schemaVersion);
        this.universe = ValidateUtils.notNull(universe);
        this.egmSurvey = ValidateUtils.notNull(egmSurvey, "The egmSurvey cannot be null");
        this.engineResults = ValidateUtils.notNull(engineResults, "The engineResults cannot be null.");
        this.listener = ValidateUtils.notNull(listener, "The listener cannot be null");
        this.startTestSessionMessageId = ValidateUtils.notNull(startTestSessionMessageId);
        this.endTestSessionMessageId = ValidateUtils.notNull(endTestSessionMessageId);
        this.egmIdsToIgnore = ValidateUtils.notNull(egmIdsToIgnore);
        this.deviceManager = ValidateUtils.notNull(deviceManager);
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public final Collection<EgmId> getEgmIdsToIgnore() {
        return egmIdsToIgnore;
    }

    public final EgmSurvey getEgmSurvey() {
        return egmSurvey;
    }

    public final MessageIdType getEndTestSessionMessageId() {
        return endTestSessionMessageId;
    }

    public final CvtEngineResults getEngineResults() {
        return engineResults;
    }

    public final TcdImplementation.TcdImplementationListener getListener() {
        return listener;
    }

    public final G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public final MessageIdType getStartTestSessionMessageId() {
        return startTestSessionMessageId;
    }

    public final Universe getUniverse() {
        return universe;
    }
}
