package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.thirdparty.ThirdPartyCommand;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.prime.types.UberCollection;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.ValidateUtils;

/**
 * This is an Analyzer that processes a "sendRequestFromDocument" step.  The TCD looks like this:
<sendRequestFromDocument
    eventLog="d9a3597e-1006-51e9-b329-3f0c740f68f6"
    queue="e5a8ae7f-9b8c-5d95-be5e-1e6621a999c2"
    targetEgm="egm1">
  <request component="artemis_expanded" command="meters.setMeters" summary="Meter w/cents rollover" waitForAck = "true" waitForResposne="false"/>
  <document>
      <gat:setMeters meterId="coinDrop" value="100" cents="99" fraction="0.005" displayMeterId="CoinDrop"/>
  </document>
</sendRequestFromDocument>

<assert-send-request-from-document>
    <request summary="Meter w/cents rollover" requests="1" binding="sendRequest_0">
        <ack groovyScript="" binding="ack_0">
          <egmId value="0" cvtErrorCode="E-XX-00001"/>
          <errorCode value="G2S_none" cvtErrorCode="E-XX-00002"/>
      </ack>
      <response binding="response_0" cvtErrorCode="E-XX-00004">
          <egmId value="0" cvtErrorCode="E-XX-00005"/>
          <errorCode value="G2S_none" cvtErrorCode="E-XX-00006"/>
      </response>
    </request>
  </assert-send-request-from-document>
 *
 */
public final class SendRequestFromDocumentAnalyzer extends AnalyzerSkeleton {

     private final List<SendRequestFromDocumentAnalyzeRequest> requests;

    public SendRequestFromDocumentAnalyzer(final EgmStepSkeleton parent, final TcdImplementationContext context, final T3 t3) {
        super(parent, context, t3);
        this.requests = new ArrayList<>();
    }

    /**
     * Analyze to see if the 'sendRequestFromDocument' step worked or not.
     *
     * @return true if the step succeeded.
     */
    @Override
    public boolean analyze() {
        infof("    SendRequestFromDocumentAnalyzer#analyze");

        if (requests.isEmpty()) {
            warnf("    The Send Request From Document Analyzer has no content.  The TCD is " +
                "missing the <assert-send-request-from-document /> element and that is " +
                "probably not what you want.");
        }
        setStepFailed(requests.isEmpty());

        for(var request : requests) {
            request.analyze();
        }

        debugf("    stepFailed: %s", isStepFailed());
        return !isStepFailed();
    }

    /**
     * Create a request item.  This is used for a single <request ...> in a sendRequestFromDocument
     * step.
     *
     * @param summary the summary of the first request.
     * @param requestCount the number of requests expected.
     * @return the item.
     */
    public SendRequestFromDocumentAnalyzeRequest request(
        final String summary,
        final int requestCount)
    {
        var request = new SendRequestFromDocumentAnalyzeRequest(getParent(), summary, requestCount);
        requests.add(request);
        return request;
    }

    @Override
    public String toString() {
        return "SendRequestFromDocumentAnalyzer("
            + " requests=" + requests.size()
            + " )";
    }

// =====================================================================================================================
//  item
// =====================================================================================================================
    /**
     * This handles a single "request" item from a sendRequestFromDocument analyzer step.  The TCD
     * looks like this:
     *  <request summary="Meter w/cents rollover" requests="1" binding="sendRequest_0">
     *      <ack groovyScript="" binding="ack_0">
     *       <egmId value="0" cvtErrorCode="E-XX-00001"/>
     *       <errorCode value="G2S_none" cvtErrorCode="E-XX-00002"/>
     *      </ack>
     *      <response binding="response_0" cvtErrorCode="E-XX-00004">
     *      <egmId value="0" cvtErrorCode="E-XX-00005"/>
     *      <errorCode value="G2S_none" cvtErrorCode="E-XX-00006"/>
     *      </response>
     *  </request>
     */
    public class SendRequestFromDocumentAnalyzeRequest extends MessageAnalyzer {

        private final SendRequestFromDocumentAnalyzerAck ack;
        private final int requestCount;
        private SendRequestFromDocumentAnalyzeResponse response;
        private final String summary;

        SendRequestFromDocumentAnalyzeRequest(
            final EgmStepSkeleton parent,
            final String summary,
            final int requestCount) {
            super(parent, new GroovyVariableName("request"));

            this.requestCount = ValidateUtils.notZero(requestCount,
                "When request is zero we usually have a problem with the TCD or the TCD parser.");

            this.ack = new SendRequestFromDocumentAnalyzerAck(parent);

            this.summary = ValidateUtils.notNull(summary);
        }

        /**
         * Get the G2SACK expectation object.
         *
         * @return the G2SACK object.
         */
        public SendRequestFromDocumentAnalyzerAck ack() {
            return this.ack;
        }

        /**
         * Set the binding property.
         *
         * @param newBinding the new binding variable.
         * @return this object.
         */
        public SendRequestFromDocumentAnalyzeRequest binding(final GroovyVariableName newBinding) {
            setBinding(newBinding);
            return this;
        }

        /**
         * Add a groovy script.
         *
         * @param groovyScript the groovy script to add..
         * @return this object.
         */
        public SendRequestFromDocumentAnalyzeRequest groovyScript(final GroovyScript groovyScript) {
            addGroovyScript(groovyScript);
            return this;
        }

        /**
         * Add all those groovy scripts.
         *
         * @param groovyScripts the groovy scripts to add.
         * @return this object.
         */
        public SendRequestFromDocumentAnalyzeRequest groovyScripts(
            final Collection<GroovyScript> groovyScripts) {
            for (var groovyScript : groovyScripts) {
                addGroovyScript(groovyScript);
            }
            return this;
        }

        /**
         * Get the response object.
         *
         * @return the response object.
         */
        public SendRequestFromDocumentAnalyzeResponse response() {
            this.response = new SendRequestFromDocumentAnalyzeResponse(getParent());
            return this.response;
        }

        /**
         * Get the response object by command class.
         *
         * @param responseClass command class.
         * @return the object.
         */
        public SendRequestFromDocumentAnalyzeResponse response(
            final Class<? extends AbstractG2SCommand> responseClass) {
            this.response = new SendRequestFromDocumentAnalyzeResponse(getParent());
            return this.response;
        }

        /**
         * Add a token.
         *
         * @param name the name of the token.
         * @param value the value of the token.
         * @return this object.
         */
        public SendRequestFromDocumentAnalyzeRequest token(final String name, final String value) {
            addToken(name, value);
            return this;
        }

        @Override
        public String toString() {
            return "SendRequestFromDocumentAnalyzer$SendRequestFromDocumentAnalyzeRequest("
                + " summary=" + summary
                + ", requestCount=" + requestCount
                + " )";
        }

        /**
         * Perform all the analysis for the current responses.
         */
        void analyze() {
            infof("        Analyze");
            infof("        Request Count: %d", requestCount);

            for (int index = 0; index < requestCount; index += 1) {

                infof("        Request #%d of %d", index + 1, requestCount);

                TranscriptableMessage requestMessage = getT3().getMessageByIndex(
                    summary,
                    farEnd(),
                    index);

                if (requestMessage == null) {
                    infof("There is no request with summary '%s [%s]'.", summary, farEnd());
                    return;
                } else if (requestMessage.getMessageId() == null) {
                    infof("            *   Request : %6.6s %-35.35s %s", "null", "null", "null");
                } else if (requestMessage.getQualifiedCommandName() == null) {
                    infof("            *   Request : %6.6s %-35.35s %s", requestMessage.getMessageId(), "null", "null");
                } else if (requestMessage.getSummary() == null) {
                    infof("            *   Request : %6.6s %-35.35s %s", requestMessage.getMessageId(), requestMessage.getQualifiedCommandName(), "null");
                } else {
                    infof("            *   Request : %6.6s %-35.35s %s", requestMessage.getMessageId(), requestMessage.getQualifiedCommandName(), requestMessage.getSummary());
                }

                TranscriptableMessage g2sAck = getT3().getAckMessage(requestMessage);
                if (g2sAck == null) {
                    infof("            *   G2SACK  : %6.6s %s", " ", g2sAck);
                } else {
                    infof("            *   G2SACK  : %6.6s %-35.35s %s", g2sAck.getMessageId(), g2sAck.getQualifiedCommandName(), g2sAck.getSummary());
                }

                TranscriptableMessage responseMessage = getT3().getResponse(requestMessage);
                if (responseMessage == null) {
                    infof("            *   Response: %6.6s %s", " ", responseMessage);
                } else {
                    infof("            *   Response: %6.6s %-35.35s %s", responseMessage.getMessageId(), responseMessage.getQualifiedCommandName(), responseMessage.getSummary());
                }

                executeGroovy(requestMessage);

                    if (index > 0) {
                        if (g2sAck != null) {
                            if (ack.analyze(requestMessage, g2sAck) && response != null) {
                                response.analyze(ack, requestMessage, g2sAck, responseMessage);
                            }
                        } else if (response != null) {
                            // If there is no ack then we will never have a response.
                            response.analyzeWithMissingAck(requestMessage, responseMessage);
                        }
                    } else {

                        if (ack.analyze(requestMessage, g2sAck) && response != null) {
                            response.analyze(ack, requestMessage, g2sAck, responseMessage);
                        }
                    }
            }
        }

// =====================================================================================================================
//  ack
// =====================================================================================================================
        public abstract class SendRequestFromDocumentAnalyzerReply extends
            MessageAnalyzer {

            private EgmIdCheck egmIdCheck;
            private final List<ErrorCodes> errorCodes;
            private HostIdCheck hostIdCheck;
            private final boolean isAck;

            SendRequestFromDocumentAnalyzerReply(
                final EgmStepSkeleton parent,
                final GroovyVariableName binding,
                final boolean isAck) {
                super(parent, binding);

                this.isAck = isAck;
                this.egmIdCheck = new EgmIdCheck();
                this.hostIdCheck = new HostIdCheck();
                this.errorCodes = new ArrayList<>();
            }

            /**
             * Set the egmId.
             *
             * @param egmIds the EGM Id to check.
             * @return the item.
             */
            public final EgmIdCheck egmId(final EgmId... egmIds) {
                egmIdCheck = new EgmIdCheck(egmIds);
                return egmIdCheck;
            }

            /**
             * Set the errorCode.
             *
             * @param newErrorCodes the error code to check.
             * @return this object.
             */
            public final ErrorCodes errorCodes(final String... newErrorCodes) {

                // if this is for the ack then make sure it's positive.
                for (var errorCode : newErrorCodes) {
                    if (isAck) {
                        ValidateUtils.isTrue(
                            errorCode.equals("G2S_none") || errorCode.startsWith("G2S_MSX"));
                    }
                }

                var ec = new ErrorCodes(newErrorCodes);
                errorCodes.add(ec);
                return ec;
            }

            /**
             * Set the hostId.
             *
             * @param hostIds the HostId to check.
             * @return the item.
             */
            public HostIdCheck hostId(final HostId... hostIds) {
                hostIdCheck = new HostIdCheck(hostIds);
                return hostIdCheck;
            }

            protected EgmIdCheck getEgmIdCheck() {
                return egmIdCheck;
            }

            protected Collection<ErrorCodes> getErrorCodes() {
                return errorCodes;
            }

            HostIdCheck getHostIdCheck() {
                return hostIdCheck;
            }
        }


        public class SendRequestFromDocumentAnalyzerAck extends SendRequestFromDocumentAnalyzerReply {

            SendRequestFromDocumentAnalyzerAck(final EgmStepSkeleton parent) {
                super(parent, new GroovyVariableName("ack"), true);

            }

            /**
             * Set the binding property.
             *
             * @param newBinding the new binding variable.
             * @return this object.
             */
            public SendRequestFromDocumentAnalyzerAck binding(final GroovyVariableName newBinding) {
                setBinding(newBinding);
                return this;
            }

            /**
             * Add a groovy script.
             *
             * @param groovyScript the groovy script to add..
             * @return this object.
             */
            public SendRequestFromDocumentAnalyzerAck groovyScript(final GroovyScript groovyScript) {
                addGroovyScript(groovyScript);
                return this;
            }

            /**
             * Add all those groovy scripts.
             *
             * @param groovyScripts the groovy scripts to add.
             * @return this object.
             */
            public SendRequestFromDocumentAnalyzerAck groovyScripts(
                final Collection<GroovyScript> groovyScripts) {
                addGroovyScripts(groovyScripts);
                return this;
            }

            @Override
            public String toString() {
                return "AnalyzeAck("
                    + " egmId=" + getEgmIdCheck()
                    + ", errorCodes=" + getErrorCodes()
                    + " )";
            }

            protected boolean isResponseExpected(final TranscriptableMessage g2sAck) {
                for (var errorCodes : getErrorCodes()) {
                    for (var errorCode : errorCodes.getErrorCodes()) {
                        if (errorCode.equals("G2S_none") &&
                            g2sAck.getErrorCode().equals("G2S_none")) {
                            return true;
                        }
                    }
                }
                return false;
            }

            /**
             * We've received a G2SACK so let's see if the TCD is happy with the results.
             *
             * @param requestMessage The request.
             * @param g2sAck The G2SACK.
             * @return True if this passes analysis.
             */
            boolean analyze(
                final TranscriptableMessage requestMessage,
                final TranscriptableMessage g2sAck) {

                // Special case - if there is no G2SACK then that is an error - no matter what the TCD sez.
                if (g2sAck == null) {
                    addFailure("E-XX-00002", requestMessage);
                    setComment(requestMessage, "The EGM did not send back a G2SACK.");
                    return false;
                } else if (g2sAck.isCommand("communications.transportError")) {
                    addFailure("E-XX-00002", g2sAck);
                    setComment(g2sAck, "The EGM did not send back a G2SACK.");
                    return false;
                }

                boolean result = true;

                for(var ec : getErrorCodes()) {
                    result &= ec.analyze("G2SACK", g2sAck);
                }

                if ((getEgmIdCheck() != null) && (!getEgmIdCheck().isEmpty())) {
                    result &= getEgmIdCheck().analyze(g2sAck);
                }

                if ((getHostIdCheck() != null) && (!getHostIdCheck().isEmpty())) {
                    result &= getHostIdCheck().analyze(g2sAck);
                }

                executeGroovy(g2sAck);

                return result;
            }
        }

        public class SendRequestFromDocumentAnalyzeResponse extends SendRequestFromDocumentAnalyzerReply {

            private ErrorCode cvtErrorCode;
            private boolean noneExpected;

            SendRequestFromDocumentAnalyzeResponse(final EgmStepSkeleton parent) {
                super(parent, new GroovyVariableName("response"), false);

                this.cvtErrorCode = ErrorCode.EMPTY;
            }

            /**
             * Set the binding property.
             *
             * @param newBinding the new binding variable.
             * @return this object.
             */
            public SendRequestFromDocumentAnalyzeResponse binding(final GroovyVariableName newBinding) {
                setBinding(newBinding);
                return this;
            }

            /**
             * Set the error code.
             *
             * @param newCvtErrorCode the error code.
             * @return this object.
             */
            public SendRequestFromDocumentAnalyzeResponse cvtErrorCode(
                final ErrorCode newCvtErrorCode) {
                this.cvtErrorCode = newCvtErrorCode;
                return this;
            }

            /**
             * Add a groovy script.
             *
             * @param groovyScript the groovy script to add..
             * @return this object.
             */
            public SendRequestFromDocumentAnalyzeResponse groovyScript(
                final GroovyScript groovyScript) {
                addGroovyScript(groovyScript);
                return this;
            }

            /**
             * Add all those groovy scripts.
             *
             * @param groovyScripts the groovy scripts to add.
             * @return this object.
             */
            public SendRequestFromDocumentAnalyzeResponse groovyScripts(
                final Collection<GroovyScript> groovyScripts) {
                addGroovyScripts(groovyScripts);
                return this;
            }

            public SendRequestFromDocumentAnalyzeResponse noneExpected(final boolean newNoneExpected) {
                this.noneExpected = newNoneExpected;
                return this;
            }

            @Override
            public String toString() {
                return "AnalyzeResponse("
                    + " egmId=" + getEgmIdCheck()
                    + ", errorCodes=" + getErrorCodes()
                    + " )";
            }

            void analyze(
                final SendRequestFromDocumentAnalyzerAck ack,
                final TranscriptableMessage request,
                final TranscriptableMessage g2sAck,
                final TranscriptableMessage response) {

                if (!noneExpected && ack.isResponseExpected(g2sAck) && isResponseExpected(response)) {
                    analyzeResponseExpected(request, response);
                    if (response != null) {
                        processTheBits(response);
                        executeGroovy(response);
                    } else if (!isGroovyEmpty()) {
                        warnf("        There was no G2S response so the Groovy code for " +
                            "this assert will not run.");
                    }
                } else {
                    analyzeResponseNoneExpected(g2sAck, request, response);
                }
            }

            void analyzeWithMissingAck(
                final TranscriptableMessage request,
                final TranscriptableMessage response) {
                analyzeResponseExpected(request, response);
                if (response != null) {
                    processTheBits(response);
                    executeGroovy(response);
                } else if (!isGroovyEmpty()) {
                    warnf("        There was no G2S response so the Groovy code for " +
                        "this assert will not run.");
                }
            }

            private void analyzeResponseExpected(
                final TranscriptableMessage request,
                final TranscriptableMessage response) {
                if (response == null) {
                    ValidateUtils.notEmpty(
                        cvtErrorCode,
                        "We got into AnalyzeResponse with no response and an " +
                            "empty errorCode attribute.");

                    reportMissingResponse(request);
                } else {
                    checkResponse(request, response);
                }
            }

            private void analyzeResponseNoneExpected(
                final TranscriptableMessage g2sAck,
                final TranscriptableMessage request,
                final TranscriptableMessage response) {

                if (noneExpected) {
                    if (response == null) {
                        // Success!
                        return;
                    }
                    if (response.isApplicationError()) {
                        for(var ec : getErrorCodes()) {
                            if (!ec.analyze("response", response)) {
                                return;
                            }
                        }
                        return;
                    } else {
                        addFailure(cvtErrorCode.getValue(), request, "response",
                            response.getQualifiedCommandName());
                        setComment(request, "We did not expect to get a request from the EGM.");
                        return;
                    }
                } else if (response == null) {
                    if (g2sAck.getErrorCode().equals("G2S_none")) {
                        addFailure("E-XX-00002", request);
                        setComment(request, "We expected some response from the EGM.");
                    }
                    return;
                }

                for(var ec : getErrorCodes()) {
                    if (!ec.analyze("response", response)) {
                        return;
                    }
                }
            }

            private void checkResponse(final TranscriptableMessage request, final TranscriptableMessage response) {

                if (request.isErrorIntentional()) {
                    return;
                }

                try {
                    // We need to validate the response.
                    G2sCommandFactory factory = new CvtG2sCommandFactory(getSchemaVersion());
                    infof("            SendRequestAnalyzer.SendRequestAnalyzeResponse#checkResponse");
                    infof("                request         : %s %s", request.getMessageId(), request.getSummary());
                    G2sMessage requestMessage = G2SMessageFactory.getInstance(request, getSchemaVersion());
                    infof("                requestMessage  : %s", requestMessage.getQualifiedCommandName());
                    var requestCommand = factory.newInstance(requestMessage);
                    infof("                requestCommand  : %s [%s]", requestCommand.getQualifiedCommandName(), requestCommand.getClass().getSimpleName());
                    var expectedResponse = AbstractG2SCommand.Util.getExpectedResponse(requestCommand, "XXX");
                    infof("                expectedResponse: %s", expectedResponse);

                    infof("                response        : %s %s", response.getMessageId(), response.getSummary());
                    G2sMessage responseMessage = G2SMessageFactory.getInstance(response, getSchemaVersion());
                    infof("                responseMessage : %s", responseMessage.getQualifiedCommandName());
                    var responseCommand = factory.newInstance(responseMessage);
                    infof("                responseCommand : %s [%s]", responseCommand.getQualifiedCommandName(), responseCommand.getClass().getSimpleName());

                    if (responseCommand instanceof ThirdPartyCommand || !response.isCommand(expectedResponse)) {
                        // if this was an error then don't say anything about it.  We already reported
                        // the bad error code earlier.

                        if (response.getErrorCode().equals("G2S_none")) {
                            addFailure("E-XX-00003", response,
                                SendRequestFromDocumentAnalyzeRequest.this.tokensToArray(
                                    "expected", expectedResponse,
                                    "actual",response.getQualifiedCommandName()
                                )
                            );
                            setComment(response, "The wrong response was received.");
                        }
                    }

                } catch (G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException e) {
                    errorf(e, "       Unable to convert the response transcript message to " +
                        "a G2S Command POJO");
                    if (e instanceof G2SMessageValidationException e2) {
                        var errors = e2.explain();
                        for (var error : errors) {
                            errorf("           * %s", error);
                        }
                    }

                    addFailure("E-CM-00001", response);
                    setComment(response, "An invalid response was received.");
                }
            }

            private boolean isResponseExpected(final TranscriptableMessage receivedResponse) {

                if (receivedResponse == null) {
                    return false;
                }

                for (var errorCodes : getErrorCodes()) {
                    for (var errorCode : errorCodes.getErrorCodes()) {
                        if (errorCode.equals("G2S_none")) {
                            return true;
                        }
                        if (receivedResponse.getErrorCode().equals(errorCode)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            private boolean processTheBits(final TranscriptableMessage response) {

                boolean result = true;

                if (getErrorCodes().isEmpty()) {
                    // Default behavior is to expect "G2S_none"
                    result &= new ErrorCodes("G2S_none").cvtErrorCode(this.cvtErrorCode).analyze("response", response);
                } else {
                    for (var ec : getErrorCodes()) {
                        result &= ec.analyze("response", response);
                    }
                }

                if ((getEgmIdCheck() != null) && (!getEgmIdCheck().isEmpty())) {
                    result &= getEgmIdCheck().analyze(response);
                }

                if ((getHostIdCheck() != null) && (!getHostIdCheck().isEmpty())) {
                    result &= getHostIdCheck().analyze(response);
                }

                return result;
            }

            /**
             * Report on the case where we expected a response but did not get one.
             *
             * @param request the TranscriptableMessage object for the request.
             */
            private void reportMissingResponse(final TranscriptableMessage request) {
                addFailure("E-XX-00002", request);
                setComment(request, "A response was expected but none was received.");
            }
        }

// =====================================================================================================================
//  errorCodes
// =====================================================================================================================
        public class ErrorCodes {
            private ErrorCode cvtErrorCode;
            private final List<String> errorCodes;

            ErrorCodes(final String... newErrorCodes) {
                this.errorCodes = new ArrayList<>();
                for (var erroCode : newErrorCodes) {
                    this.errorCodes.add(erroCode);
                }
                this.cvtErrorCode = null;
            }

            public ErrorCodes cvtErrorCode(final ErrorCode newCvtErrorCode) {
                this.cvtErrorCode = newCvtErrorCode;
                return this;
            }

            public ErrorCodes cvtErrorCode(final String newCvtErrorCode) {
                return cvtErrorCode(new ErrorCode(newCvtErrorCode));
            }

            public Collection<String> getErrorCodes() {
                return errorCodes;
            }

            @Override
            public String toString() {
                return "ErrorCodes("
                    + " cvtErrorCode=" + cvtErrorCode
                    + ", errorCodes=" + errorCodes
                    + " )";
            }

            boolean analyze(final String type, final TranscriptableMessage message) {
                ValidateUtils.notNull(cvtErrorCode);
                ValidateUtils.notNull(type);
                ValidateUtils.notNull(message);

                if (!isErrorCode(message, errorCodes)) {
                    infof("            %s has the wrong error code. Expected one of %s, got %s",
                        type, errorCodes, message.getErrorCode());

                    addFailure(cvtErrorCode.getValue(), message,
                        tokensToArray(
                            "errorCode", message.getErrorCode(),
                            "errorList", errorCodes.toString(),
                            "actual", message.getErrorCode()
                        )
                    );
                    setExpectedErrorCodeComment(message);
                    return false;
                } else {
                    infof("            %s has the right error code: %s", type, errorCodes);
                    return true;
                }
            }

            private void setExpectedErrorCodeComment(final TranscriptableMessage message) {
                var sb = new UberStringBuilder();
                sb.append("");

                int count = 0;
                for (var errorCode : errorCodes) {
                    if (count++ > 0) {
                        sb.append(" or ");
                    }
                    sb.append(errorCode);
                }

                setComment(message, "Expected errorCode %s", sb.toString());
            }
        }

// =====================================================================================================================
//  egmId
// =====================================================================================================================
        public class EgmIdCheck implements UberCollection {
            private ErrorCode cvtErrorCode;
            private final List<EgmId> egmIds;
            private final List<String> tokens;

            EgmIdCheck(final EgmId... egmIds) {
                this.egmIds = new ArrayList<>();
                for (var egmId : egmIds) {
                    this.egmIds.add(egmId);
                }
                this.tokens = new ArrayList<>();
                this.cvtErrorCode = null;
            }

            public EgmIdCheck cvtErrorCode(final ErrorCode newCvtErrorCode) {
                this.cvtErrorCode = newCvtErrorCode;
                return this;
            }

            public EgmIdCheck cvtErrorCode(final String newCvtErrorCode) {
                return cvtErrorCode(new ErrorCode(newCvtErrorCode));
            }

            @Override
            public int getSize() {
                return egmIds.size();
            }

            @Override
            public boolean isEmpty() {
                return egmIds.isEmpty();
            }

            public EgmIdCheck token(final String name, final String value) {
                tokens.add(name);
                tokens.add(value);
                return this;
            }

            @Override
            public String toString() {
                return "EgmIdCheck("
                    + " cvtErrorCode=" + cvtErrorCode
                    + ", egmIds=" + egmIds
                    + " )";
            }

            boolean analyze(final TranscriptableMessage message) {
                if (egmIds.isEmpty()) {
                    return true;
                }

                ValidateUtils.notNull(cvtErrorCode);
                ValidateUtils.notNull(message);

                var receivedEgmId = message.getEgmId();

                if (!egmIds.contains(receivedEgmId)) {
                    infof("        EGM ID %s is not the right one %s", receivedEgmId, egmIds);

                    addFailure(cvtErrorCode.getValue(), message,
                        tokensToArray(tokens)
                    );
                    setComment(message, "Expected egmId of %s", egmIds);
                    return false;
                } else {
                    return true;
                }
            }
        }

// =====================================================================================================================
//  hostId
// =====================================================================================================================
        public class HostIdCheck implements UberCollection {
            private ErrorCode cvtErrorCode;
            private final List<HostId> hostIds;
            private final List<String> tokens;

            HostIdCheck(final HostId... hostIds) {
                this.hostIds = new ArrayList<>();
                for (var hostId : hostIds) {
                    this.hostIds.add(hostId);
                }
                this.tokens = new ArrayList<>();
                this.cvtErrorCode = null;
            }

            public HostIdCheck cvtErrorCode(final ErrorCode newCvtErrorCode) {
                this.cvtErrorCode = newCvtErrorCode;
                return this;
            }

            public HostIdCheck cvtErrorCode(final String newCvtErrorCode) {
                return cvtErrorCode(new ErrorCode(newCvtErrorCode));
            }

            @Override
            public int getSize() {
                return hostIds.size();
            }

            @Override
            public boolean isEmpty() {
                return hostIds.isEmpty();
            }

            public HostIdCheck token(final String name, final String value) {
                tokens.add(name);
                tokens.add(value);
                return this;
            }

            @Override
            public String toString() {
                return "HostIdCheck("
                    + " cvtErrorCode=" + cvtErrorCode
                    + ", hostIds=" + hostIds
                    + " )";
            }

            boolean analyze(final TranscriptableMessage message) {
                if (hostIds.isEmpty()) {
                    return true;
                }

                ValidateUtils.notNull(cvtErrorCode);
                ValidateUtils.notNull(message);

                var receivedHostId = message.getHostId();

                if (!hostIds.contains(receivedHostId)) {
                    infof("        Host ID %s is not the right one %s", receivedHostId, hostIds);

                    tokens.add("hostId");
                    tokens.add(Long.toString(receivedHostId.getValue()));

                    addFailure(cvtErrorCode.getValue(), message,  tokensToArray(tokens));
                    setComment(message, "Expected hostId of %s", hostIds);
                    return false;
                } else {
                    return true;
                }
            }
        }

// =====================================================================================================================
//  end item
// =====================================================================================================================
    }
}
