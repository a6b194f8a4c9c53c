// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.engine.processor): receives every posted record.
package com.caldanix.gsa.common.transcript2.engine.processor;

import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

public interface MessageProcessor {
    void process(TranscriptableMessage message) throws Exception;

    /** Called when the processor is unregistered or the engine stops. */
    default void close() {
    }
}
