/*
 * Checks whether the transcript records a response for a given command and session. Both values
 * are set through the chained setters before analyze runs, and until then they default to null and
 * 0. analyze fetches the matching wait-for-response record from T3 and fails if there is none. It
 * also fails if the record's content contains NOT_RECEIVED. Unlike the other analyzers here, it
 * returns true directly instead of consulting the step's failed flag.
 */
package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

public class WaitForResponseAnalyzer extends AnalyzerSkeleton {

    private String command;
    private long   sessionId;

    public WaitForResponseAnalyzer(final EgmStepSkeleton parent, final T3 t3) {
        this(parent, null, t3);
    }

    public WaitForResponseAnalyzer(final EgmStepSkeleton parent,
                                   final TcdImplementationContext context,
                                   final T3 t3) {
        super(parent, context, t3);
    }

    @Override
    public boolean analyze() {
        infof("WaitForRexponseAnalyzer#analyze");
        infof("    Analyze");
        infof("        command    : %s", command);
        infof("        sessionId  : %d", sessionId);

        // The lookup is keyed on both values, so a wrong sessionId finds nothing even when the
        // command matches.
        final TranscriptableMessage waitForResponse = getT3().getWaitForResponse(command, sessionId);
        infof("    waitForResponse: %s", waitForResponse);

        // A missing record returns false after only logging an error; no failure code is added to
        // the step.
        if (waitForResponse == null) {
            errorf("We really have a problem.  Please tell Pat.");
            return false;
        }
        // A plain substring test on the record's content decides receipt. Any content containing
        // NOT_RECEIVED counts as a missing response.
        if (waitForResponse.getContent().contains("NOT_RECEIVED")) {
            infof("        Response was not received.");
            // The failure is attached to the wait record's own message id.
            addFailure("E-XX-00002", waitForResponse.getMessageId());
            return false;
        }
        infof("        Response was received.");

        return true;
    }

    /**
     * Returns this so the command and session id can be chained in one expression.
     */
    public WaitForResponseAnalyzer command(final String newCommand) {
        command = newCommand;
        return this;
    }

    public WaitForResponseAnalyzer sessionId(final long newSessionId) {
        sessionId = newSessionId;
        return this;
    }
}
