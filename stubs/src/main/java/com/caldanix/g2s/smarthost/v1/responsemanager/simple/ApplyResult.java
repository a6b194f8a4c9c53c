// Plain stand-in for the maker's SmartHost G2S host engine: what applying one configured response did.
package com.caldanix.g2s.smarthost.v1.responsemanager.simple;

import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses.ResponseSkeleton;

public final class ApplyResult {
    private final ResponseSkeleton response;
    private final QueueEntry queueEntry;
    private String testSessionId = "";
    private String testCaseId = "";
    private String stepId = "";

    public ApplyResult(final ResponseSkeleton response, final QueueEntry queueEntry) {
        this.response = response;
        this.queueEntry = queueEntry;
    }

    public ResponseSkeleton getResponse() {
        return response;
    }

    public QueueEntry getQueueEntry() {
        return queueEntry;
    }

    public String getTestSessionId() {
        return testSessionId;
    }

    public void setTestSessionId(final String testSessionId) {
        this.testSessionId = testSessionId;
    }

    public String getTestCaseId() {
        return testCaseId;
    }

    public void setTestCaseId(final String testCaseId) {
        this.testCaseId = testCaseId;
    }

    public String getStepId() {
        return stepId;
    }

    public void setStepId(final String stepId) {
        this.stepId = stepId;
    }

    @Override
    public String toString() {
        return "ApplyResult( response=" + response + ", testSessionId=" + testSessionId + ", testCaseId=" + testCaseId
                + ", stepId=" + stepId + " )";
    }
}
