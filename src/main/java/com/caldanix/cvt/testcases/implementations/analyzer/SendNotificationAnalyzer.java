/*
 * Checks, for one test step, the notifications found in a message transcript against expectations
 * built up through chained calls. The outer analyzer keeps an ordered list of requests, each
 * naming a command by its summary, and analyze() runs all of them before reporting whether the
 * step flag stayed clear. Each request finds its first matching message and logs it with its
 * G2SACK and response. It then runs its Groovy scripts and has its ack object check error codes,
 * EGM id and host id. Only when that ack check passes and a response check was created does the
 * response object choose between a full check and an error-code-only check. Failures are recorded
 * through addFailure with a CVT error code and a comment set on the offending message.
 */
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
 * Collects the notification checks configured for one step and runs them in the order they were
 * added.
 */
public final class SendNotificationAnalyzer extends AnalyzerSkeleton {
    /**
     * Filled only through the two request(...) methods, in call order; analyze() walks it in that
     * same order.
     */
    private final List<SendNotificationAnalyzeRequest> requests;

    public SendNotificationAnalyzer(final EgmStepSkeleton parent, final TcdImplementationContext context, final T3 t3) {
        super(parent, context, t3);

        requests = new ArrayList<>();
    }

    @Override
    public boolean analyze() {
        infof("    %s#analyze", getClass().getSimpleName());

        if (requests.isEmpty()) {
            warnf("    The Send Request Analyzer has no content.  The TCD is missing the <assert-send-request /> element and that is probably not what you want.");
        }

        // An empty list marks the step failed up front. With at least one request the flag starts
        // false and the per-request checks decide. Example: zero requests gives stepFailed true,
        // and analyze() returns false after only the warning.
        setStepFailed(requests.isEmpty());
        // The loop never stops early, so every request is analyzed and logs its own failures even
        // after an earlier one has failed.
        for (final SendNotificationAnalyzeRequest request : requests) {
            request.analyze();
        }

        debugf("    stepFailed: %s", isStepFailed());

        // Returns the negation of the final flag, so true means the step passed.
        return(!isStepFailed());
    }

    /**
     * Derives the summary from the command class through AbstractG2SCommand.Util.getSummary with
     * an empty-string fallback, then registers the request. The returned object is used to chain
     * further configuration.
     */
    public SendNotificationAnalyzeRequest request(final Class<? extends AbstractG2SCommand> clazz) {
        final SendNotificationAnalyzeRequest request = new SendNotificationAnalyzeRequest(getParent(), clazz);
        requests.add(request);
        return(request);
    }

    /**
     * Registers a request matched by an explicit summary string. Two calls with the same summary
     * add two independent requests, and both look up the same first message.
     */
    public SendNotificationAnalyzeRequest request(final String summary) {
        final SendNotificationAnalyzeRequest request = new SendNotificationAnalyzeRequest(getParent(), summary);
        requests.add(request);
        return(request);
    }

    @Override
    public String toString() {
        return("SendNotificationAnalyzer( "
                + "requests=" + requests.size()
                + " )");
    }

    /**
     * One expected notification: the summary that identifies it, an ack check that always exists,
     * and a response check created only when response() is called. Its default Groovy binding name
     * is request.
     */
    public class SendNotificationAnalyzeRequest extends MessageAnalyzer {
        private final SendNotificationAnalyzerAck ack;
        /**
         * Stays null until response() is called, so by default only the ack is checked. A later
         * call replaces the earlier response check along with any configuration made on it.
         */
        private SendNotificationAnalyzeResponse response;
        private final String summary;

        SendNotificationAnalyzeRequest(final EgmStepSkeleton parent, final Class<? extends AbstractG2SCommand> reqeuestClass) {
            this(parent, AbstractG2SCommand.Util.getSummary(reqeuestClass, ""));
        }

        SendNotificationAnalyzeRequest(final EgmStepSkeleton parent, final String summary) {
            super(parent, new GroovyVariableName("request"));
            // The ack is created eagerly, so ack() always returns the same non-null object for
            // this request.
            ack = new SendNotificationAnalyzerAck(parent);
            this.summary = summary;
        }

        public SendNotificationAnalyzerAck ack() {
            return(ack);
        }

        public SendNotificationAnalyzeRequest binding(final GroovyVariableName newBinding) {
            setBinding(newBinding);
            return(this);
        }

        public SendNotificationAnalyzeRequest groovyScript(final GroovyScript groovyScript) {
            addGroovyScript(groovyScript);
            return(this);
        }

        public SendNotificationAnalyzeRequest groovyScripts(final Collection<GroovyScript> groovyScripts) {
            // Adds the scripts one at a time in the collection's iteration order; a null
            // collection throws from the for-each loop.
            for (final GroovyScript groovyScript : groovyScripts) { addGroovyScript(groovyScript); }
            return(this);
        }

        public SendNotificationAnalyzeResponse response() {
            response = new SendNotificationAnalyzeResponse(getParent());
            return(response);
        }

        public SendNotificationAnalyzeResponse response(final Class<? extends AbstractG2SCommand> responseClass) {
            response = new SendNotificationAnalyzeResponse(getParent());
            return(response);
        }

        public SendNotificationAnalyzeRequest token(final String name, final String value) {
            addToken(name, value);
            return(this);
        }

        /**
         * Runs this request against the transcript. It locates the message, logs it with its ack
         * and response, and runs the request's Groovy scripts. It then hands off to the ack check
         * and, if that passes, to the response check.
         */
        void analyze() {
            infof("        Analyze");

            // Only the first message with this summary is examined. If the notification was sent
            // more than once, later copies are not checked.
            final TranscriptableMessage requestMessage = getT3().getFirstMessage(summary, farEnd());

            // When no message matches, analysis ends here without recording a failure, so no ack
            // check, response check or Groovy script runs for this request.
            if (requestMessage == null) {
                infof("There is no notification with summary '%s'.", summary);
                return;
            }

            // The chain prints the literal null for the first missing field and for every field
            // after it, checking id, then command name, then summary. %6.6s pads or cuts the id to
            // exactly six characters, and %-35.35s left-justifies the command name in 35.
            if (requestMessage.getMessageId() == null) {
                infof("        *   Request : %6.6s %-35.35s %s", "null", "null", "null");
            } else if (requestMessage.getQualifiedCommandName() == null) {
                infof("        *   Request : %6.6s %-35.35s %s", requestMessage.getMessageId(), "null", "null");
            } else if (requestMessage.getSummary() == null) {
                infof("        *   Request : %6.6s %-35.35s %s", requestMessage.getMessageId(), requestMessage.getQualifiedCommandName(), "null");
            } else {
                infof("        *   Request : %6.6s %-35.35s %s", requestMessage.getMessageId(), requestMessage.getQualifiedCommandName(), requestMessage.getSummary());
            }

            // A null ack is only logged here; ack.analyze below records it as a failure.
            final TranscriptableMessage g2sAck = getT3().getAckMessage(requestMessage);
            if (g2sAck == null) {
                infof("        *   G2SACK  : %6.6s %s", " ", g2sAck);
            } else {
                infof("        *   G2SACK  : %6.6s %-35.35s %s", g2sAck.getMessageId(), g2sAck.getQualifiedCommandName(), g2sAck.getSummary());
            }

            // The response is looked up separately from the ack, so it is found and logged even
            // when the ack is missing. In that case it is never analyzed, because the ack check
            // returns false first.
            final TranscriptableMessage responseMessage = getT3().getResponseWithNoSessionId(requestMessage);
            if (responseMessage == null) {
                infof("        *   Response: %6.6s %s", " ", responseMessage);
            } else {
                infof("        *   Response: %6.6s %-35.35s %s", responseMessage.getMessageId(), responseMessage.getQualifiedCommandName(), responseMessage.getSummary());
            }

            // Request-level scripts run against the request message before any ack or response
            // check, whatever those checks later decide.
            executeGroovy(requestMessage);

            // Response checks run only when every ack check passed and a response check was
            // configured. A missing ack, a transport error or a wrong ack code ends analysis of
            // this request once the ack failure is recorded.
            if (ack.analyze(requestMessage, g2sAck) && response != null) {
                response.analyze(ack, requestMessage, g2sAck, responseMessage);
            }
        }

        /**
         * Shared configuration for the ack and the response: a list of error-code groups, plus one
         * EGM id check and one host id check. The isAck flag only changes how errorCodes(...)
         * validates its input.
         */
        public abstract class SendNotificationAnalyzerReply extends MessageAnalyzer {
            private final boolean isAck;
            private final List<ErrorCodes> errorCodes;
            /**
             * Defaults to a check with no ids, which the analyze methods skip. egmId(...) replaces
             * it rather than adding to it.
             */
            private EgmIdCheck egmIdCheck;
            private HostIdCheck hostIdCheck;

            SendNotificationAnalyzerReply(final EgmStepSkeleton parent, final GroovyVariableName binding, final boolean isAck) {
                super(parent, binding);
                this.isAck = isAck;
                egmIdCheck = new EgmIdCheck();
                hostIdCheck = new HostIdCheck();
                errorCodes = new ArrayList<>();
            }

            /**
             * Each call replaces the earlier check, so egmId(a) followed by egmId(b) checks only
             * b. A CVT error code must be set on the returned check, because its analyze requires
             * one once ids exist.
             */
            public final EgmIdCheck egmId(final EgmId... egmIds) {
                egmIdCheck = new EgmIdCheck(egmIds);
                return(egmIdCheck);
            }

            /**
             * Unlike egmId and hostId, each call adds another group. Every group is checked and
             * must pass on its own, while the codes inside one group are logged as the set the
             * message should be "one of".
             */
            public final ErrorCodes errorCodes(final String... newErrorCodes) {
                for (final String errorCode : newErrorCodes) {
                    // For the ack, every code must equal G2S_none or start with G2S_MSX.
                    // ValidateUtils.isTrue rejects anything else while the configuration is being
                    // built, before any analysis. Response codes are not validated.
                    if (isAck) {
                        ValidateUtils.isTrue(errorCode.equals("G2S_none") || errorCode.startsWith("G2S_MSX"));
                    }
                }

                final ErrorCodes ec = new ErrorCodes(newErrorCodes);
                errorCodes.add(ec);
                return(ec);
            }

            public HostIdCheck hostId(final HostId... hostIds) {
                hostIdCheck = new HostIdCheck(hostIds);
                return(hostIdCheck);
            }

            protected EgmIdCheck getEgmIdCheck() {
                return(egmIdCheck);
            }

            /**
             * Returns the live list, so callers see groups added later.
             */
            protected Collection<ErrorCodes> getErrorCodes() {
                return(errorCodes);
            }

            HostIdCheck getHostIdCheck() {
                return(hostIdCheck);
            }
        }

        /**
         * Checks the G2SACK that answers the request; its default Groovy binding is ack.
         */
        public class SendNotificationAnalyzerAck extends SendNotificationAnalyzerReply {
            SendNotificationAnalyzerAck(final EgmStepSkeleton parent) {
                super(parent, new GroovyVariableName("ack"), true);
            }

            public SendNotificationAnalyzerAck binding(final GroovyVariableName newBinding) {
                setBinding(newBinding);
                return(this);
            }

            public SendNotificationAnalyzerAck groovyScript(final GroovyScript groovyScript) {
                addGroovyScript(groovyScript);
                return(this);
            }

            public SendNotificationAnalyzerAck groovyScripts(final Collection<GroovyScript> groovyScripts) {
                addGroovyScripts(groovyScripts);
                return(this);
            }

            @Override
            public String toString() {
                return("AnalyzeAck( "
                        + "egmId=" + getEgmIdCheck()
                        + ", errorCodes=" + getErrorCodes()
                        + " )");
            }

            /**
             * True only when some configured group contains G2S_none and the received ack also
             * carries G2S_none. With no groups it returns false. Example: groups [G2S_none] with
             * an ack code of G2S_none gives true, while the same groups with any other ack code
             * give false. It is reached only after analyze has returned true, so g2sAck is
             * non-null there.
             */
            protected boolean isResponseExpected(final TranscriptableMessage g2sAck) {
                for (final ErrorCodes errorCodes : getErrorCodes()) {
                    for (final String errorCode : errorCodes.getErrorCodes()) {
                        if (errorCode.equals("G2S_none") && g2sAck.getErrorCode().equals("G2S_none")) {
                            return(true);
                        }
                    }

                }
                return(false);
            }

            /**
             * Returns false, with a failure already recorded, when the ack is missing or is a
             * transportError. Otherwise it runs every configured check and the ack scripts, and
             * returns true only if all checks passed.
             */
            boolean analyze(final TranscriptableMessage requestMessage, final TranscriptableMessage g2sAck) {
                if (g2sAck == null) {
                    addFailure("E-XX-00002", requestMessage);
                    setComment(requestMessage, "The EGM did not send back a G2SACK.");
                    return(false);
                } else if (g2sAck.isCommand("communications.transportError")) {
                    addFailure("E-XX-00002", g2sAck);
                    setComment(g2sAck, "The EGM did not send back a G2SACK.");
                    return(false);
                }

                // Starts true, so an ack with no error-code groups and empty id checks passes.
                boolean result = true;

                for (final ErrorCodes eCodes : getErrorCodes()) {
                    //
                    // &= rather than &&, so every check runs and reports its own failure.
                    //
                    result &= eCodes.analyze("G2ACK", g2sAck);
                }

                // The id checks run only when ids were configured. The null test guards the field
                // even though the constructor always sets it.
                if (getEgmIdCheck() != null && !getEgmIdCheck().isEmpty()) {
                    result &= getEgmIdCheck().analyze(g2sAck);
                }

                if (getHostIdCheck() != null && !getHostIdCheck().isEmpty()) {
                    result &= getHostIdCheck().analyze(g2sAck);
                }

                // Ack scripts run even when a check above failed, but not when the ack is missing
                // or is a transportError.
                executeGroovy(g2sAck);

                return(result);
            }
        }

        /**
         * Checks the response that follows a successful ack. Its default binding is response, and
         * because isAck is false, any error-code strings are accepted by errorCodes(...).
         */
        public class SendNotificationAnalyzeResponse extends SendNotificationAnalyzerReply {
            /**
             * Starts as ErrorCode.EMPTY and changes only through cvtErrorCode(...);
             * analyzeResponseExpected checks it with ValidateUtils.notEmpty.
             */
            private ErrorCode cvtErrorCode;

            SendNotificationAnalyzeResponse(final EgmStepSkeleton parent) {
                super(parent, new GroovyVariableName("response"), false);
                cvtErrorCode = ErrorCode.EMPTY;
            }

            public SendNotificationAnalyzeResponse binding(final GroovyVariableName newBinding) {
                setBinding(newBinding);
                return(this);
            }

            public SendNotificationAnalyzeResponse cvtErrorCode(final ErrorCode newCvtErrorCode) {
                cvtErrorCode = newCvtErrorCode;
                return(this);
            }

            public SendNotificationAnalyzeResponse groovyScript(final GroovyScript groovyScript) {
                addGroovyScript(groovyScript);
                return(this);
            }

            public SendNotificationAnalyzeResponse groovyScripts(final Collection<GroovyScript> groovyScripts) {
                addGroovyScripts(groovyScripts);
                return(this);
            }

            public SendNotificationAnalyzeResponse noneExpected(final boolean newNoneExpected) {
                return(this);
            }

            @Override
            public String toString() {
                return("AnalyzeResponse( "
                        + "egmId=" + getEgmIdCheck()
                        + ", errorCodes=" + getErrorCodes()
                        + " )");
            }

            /**
             * Takes the full path only when both the ack and this response list G2S_none and the
             * ack carries G2S_none. Example: response groups [G2S_none], ack groups [G2S_none] and
             * ack code G2S_none lead to the type check, then the error-code and id checks, then
             * the scripts. Any other combination takes the none-expected path, which checks
             * error-code groups only.
             */
            void analyze(final SendNotificationAnalyzerAck ack, final TranscriptableMessage request, final TranscriptableMessage g2sAck,
                    final TranscriptableMessage response) {
                // With no response, this returns before any script runs, so nothing is recorded
                // here for a missing response.
                if (response == null) {
                    return; // No response to analyze.
                }

                if (ack.isResponseExpected(g2sAck) && isResponseExpected()) {
                    analyzeResponseExpected(request, response);
                    processTheBits(response);
                    executeGroovy(response);
                    return;
                }

                analyzeResponseNoneExpected(g2sAck, request, response);
                executeGroovy(response);
            }

            private void analyzeResponseExpected(final TranscriptableMessage request, final TranscriptableMessage response) {
                if (response == null) {
                    ValidateUtils.notEmpty(cvtErrorCode, "We got into AnalyzeResponse with no response and an empty errorCode attribute.");
                    reportMissingResponse(request);
                    return;
                }

                checkResponse(request, response);
            }

            /**
             * Checks groups in order and stops at the first one that fails, so later groups report
             * nothing. No id checks run on this path.
             */
            private void analyzeResponseNoneExpected(final TranscriptableMessage g2sAck, final TranscriptableMessage request,
                    final TranscriptableMessage response) {
                if (response == null) {
                    if (g2sAck.getErrorCode().equals("G2S_none")) {
                        // A G2S_none ack means a response should have followed.
                        addFailure("E-XX-00002", request);
                        setComment(request, "We expected some response from the EGM.");
                    }
                    return;
                }

                for (final ErrorCodes errorCodes : getErrorCodes()) {
                    if (!errorCodes.analyze("response", response)) {
                        return;
                    }
                }
            }

            /**
             * Parses both transcript messages into command objects using the step's schema version
             * and asks the request command for the name of its expected response. It records
             * E-XX-00003 when the received response is a third-party command or a different
             * command while carrying G2S_none. A parse or conversion error is reported as
             * E-CM-00001 on the response.
             */
            private void checkResponse(final TranscriptableMessage request, final TranscriptableMessage response) {
                // Requests flagged as intentionally in error skip the type check entirely;
                // processTheBits still runs afterwards.
                if (request.isErrorIntentional()) {
                    return;
                }

                try {
                    // One factory for the step's schema version converts both the request and the
                    // response.
                    final G2sCommandFactory factory = new CvtG2sCommandFactory(getSchemaVersion());

                    infof("    SendNotificationAnalyzer.SendNotificationAnalyzeResponse#checkResponse");
                    infof("        request         : %s %s", request.getMessageId(), request.getSummary());
                    final G2sMessage requestMessage = G2SMessageFactory.getInstance(request, getSchemaVersion());
                    infof("        requestMessage  : %s", requestMessage.getQualifiedCommandName());
                    final AbstractG2SCommand requestCommand = factory.newInstance(requestMessage);
                    infof("        requestCommand  : %s [%s]", requestCommand.getQualifiedCommandName(),
                            requestCommand.getClass().getSimpleName());

                    final String expectedResponse = AbstractG2SCommand.Util.getExpectedResponse(requestCommand, "XXX");
                    infof("        expectedResponse: %s", expectedResponse);

                    infof("        response        : %s %s", response.getMessageId(), response.getSummary());
                    final G2sMessage responseMessage = G2SMessageFactory.getInstance(response, getSchemaVersion());
                    infof("        responseMessage : %s", responseMessage.getQualifiedCommandName());
                    final AbstractG2SCommand responseCommand = factory.newInstance(responseMessage);
                    infof("        responseCommand : %s [%s]", responseCommand.getQualifiedCommandName(),
                            responseCommand.getClass().getSimpleName());

                    // A ThirdPartyCommand fails even when its name would match. Either mismatch is
                    // reported only if the response carries G2S_none; a response with any other
                    // code is left to the error-code checks.
                    if ((responseCommand instanceof ThirdPartyCommand) || !response.isCommand(expectedResponse)) {
                        if (response.getErrorCode().equals("G2S_none")) {
                            // A third-party or unexpected command reported with G2S_none is the wrong response.
                            addFailure("E-XX-00003", response, tokensToArray(
                                    "expected", expectedResponse,
                                    "actual", response.getQualifiedCommandName()));
                            setComment(response, "The wrong response was received.");
                        }
                    }
                } catch (G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException e) {
                    errorf(e, "       Unable to convert the response transcript message to a G2S Command POJO");
                    // For validation errors, each ErrorRecord from explain() is logged before the
                    // failure is recorded.
                    if (e instanceof G2SMessageValidationException e2) {
                        final Collection<G2SMessageValidationException.ErrorRecord> errors = e2.explain();
                        for (final G2SMessageValidationException.ErrorRecord error : errors) {
                            errorf("           * %s", error);
                        }
                    }
                    addFailure("E-CM-00001", response);
                    setComment(response, "An invalid response was received.");
                }
            }

            /**
             * True when any group contains G2S_none; with no groups it is false. A response
             * configured without errorCodes(...) therefore always takes the none-expected path.
             */
            private boolean isResponseExpected() {
                for (final ErrorCodes errorCodes : getErrorCodes()) {
                    for (final String errorCode : errorCodes.getErrorCodes()) {
                        if (errorCode.equals("G2S_none")) {
                            return(true);
                        }
                    }
                }
                return(false);
            }

            /**
             * Combines results with &=, so every group and every configured id check runs and
             * records its own failure.
             */
            private boolean processTheBits(final TranscriptableMessage response) {
                boolean result = true;

                if (getErrorCodes().isEmpty()) {
                    result &= new ErrorCodes("G2S_none").analyze("response", response);
                } else {
                    for (final ErrorCodes ec : getErrorCodes()) {
                        result &= ec.analyze("response", response);
                    }
                }

                if (getEgmIdCheck() != null && !getEgmIdCheck().isEmpty()) {
                    result &= getEgmIdCheck().analyze(response);
                }

                if (getHostIdCheck() != null && !getHostIdCheck().isEmpty()) {
                    result &= getHostIdCheck().analyze(response);
                }

                return(result);
            }

            private void reportMissingResponse(final TranscriptableMessage request) {
                addFailure("E-XX-00002", request);
                setComment(request, "A response was expected but none was received.");
            }
        }

        /**
         * One group of acceptable error codes, plus the CVT error code reported when the message
         * carries none of them.
         */
        public class ErrorCodes {
            private ErrorCode cvtErrorCode;
            private final List<String> errorCodes;

            ErrorCodes(final String... newErrorCodes) {
                errorCodes = new ArrayList<>();
                for (final String erroCode : newErrorCodes) {
                    errorCodes.add(erroCode);
                }

                // Starts null and must be set through cvtErrorCode(...) before analyze, whose
                // notNull check otherwise fails.
                cvtErrorCode = null;
            }

            public ErrorCodes cvtErrorCode(final ErrorCode newCvtErrorCode) {
                cvtErrorCode = newCvtErrorCode;
                return(this);
            }

            public ErrorCodes cvtErrorCode(final String newCvtErrorCode) {
                // The string form wraps the value in a new ErrorCode and delegates to the other
                // setter.
                return(cvtErrorCode(new ErrorCode(newCvtErrorCode)));
            }

            public Collection<String> getErrorCodes() {
                return(errorCodes);
            }

            @Override
            public String toString() {
                return("ErrorCodes( "
                        + "cvtErrorCode=" + cvtErrorCode
                        + ", errorCodes=" + errorCodes
                        + " )");
            }

            /**
             * On a mismatch, the failure uses the configured CVT code with the tokens errorCode,
             * errorList and actual, where errorCode and actual both carry the received code. The
             * type argument only labels the log lines.
             */
            boolean analyze(final String type, final TranscriptableMessage message) {
                ValidateUtils.notNull(cvtErrorCode);
                ValidateUtils.notNull(type);
                ValidateUtils.notNull(message);

                if (!isErrorCode(message, errorCodes)) {
                    infof("        %s has the wrong error code. Expected one of %s, got %s", type, errorCodes, message.getErrorCode());
                    addFailure(cvtErrorCode.getValue(), message, tokensToArray("errorCode", message.getErrorCode(),
                            "errorList", errorCodes.toString(),
                            "actual", message.getErrorCode()));
                    setExpectedErrorCodeComment(message);
                    return(false);
                }

                infof("        %s has the right error code: %s", type, errorCodes);
                return(true);
            }

            /**
             * Joins the codes with " or "; count++ > 0 is false only for the first code, so no
             * separator leads. Example: codes [A, B, C] give the comment "Expected errorCode A or
             * B or C".
             */
            private void setExpectedErrorCodeComment(final TranscriptableMessage message) {
                final UberStringBuilder sb = new UberStringBuilder();
                sb.append("");
                int count = 0;
                for (final String errorCode : errorCodes) {
                    if (count++ > 0) {
                        sb.append(" or ");
                    }
                    sb.append(errorCode);
                }

                setComment(message, "Expected errorCode %s", sb.toString());
            }
        }

        /**
         * A set of allowed EGM ids, token name/value pairs for the failure message, and the CVT
         * error code to report. An empty set turns the check into a pass.
         */
        public class EgmIdCheck implements UberCollection {
            private ErrorCode cvtErrorCode;
            private final List<EgmId> egmIds;
            /**
             * Stored flat as name, value, name, value in call order, then passed as-is to
             * tokensToArray on failure. Unlike ErrorCodes, no tokens are added automatically.
             */
            private final List<String> tokens;

            EgmIdCheck(final EgmId... egmIds) {
                this.egmIds = new ArrayList<>();
                for (final EgmId egmId : egmIds) {
                    this.egmIds.add(egmId);
                }

                tokens = new ArrayList<>();

                cvtErrorCode = null;
            }

            public EgmIdCheck cvtErrorCode(final ErrorCode newCvtErrorCode) {
                cvtErrorCode = newCvtErrorCode;
                return(this);
            }

            public EgmIdCheck cvtErrorCode(final String newCvtErrorCode) {
                return(cvtErrorCode(new ErrorCode(newCvtErrorCode)));
            }

            @Override
            public int getSize() {
                return(egmIds.size());
            }

            @Override
            public boolean isEmpty() {
                return(egmIds.isEmpty());
            }

            public EgmIdCheck token(final String name, final String value) {
                tokens.add(name);
                tokens.add(value);
                return(this);
            }

            @Override
            public String toString() {
                return("EgmIdCheck( "
                        + "cvtErrorCode=" + cvtErrorCode
                        + ", egmIds=" + egmIds
                        + " )");
            }

            /**
             * Returns true before validating anything when no ids are set, so cvtErrorCode is
             * required only once ids exist. Matching uses List.contains and so EgmId.equals; a
             * null received id fails unless null is among the configured ids.
             */
            boolean analyze(final TranscriptableMessage message) {
                if (egmIds.isEmpty()) {
                    return(true);
                }

                ValidateUtils.notNull(cvtErrorCode);
                ValidateUtils.notNull(message);

                final EgmId receivedEgmId = message.getEgmId();
                if (!egmIds.contains(receivedEgmId)) {
                    infof("        EGM ID %s is not the right one %s", receivedEgmId, egmIds);
                    addFailure(cvtErrorCode.getValue(), message, tokensToArray(tokens));
                    setComment(message, "Expected egmId of %s", egmIds);
                    return(false);
                }

                return(true);
            }
        }

        /**
         * Does for host ids what EgmIdCheck does for EGM ids: an allowed set, flat name/value
         * tokens, and the CVT error code to report on a mismatch.
         */
        public class HostIdCheck implements UberCollection {
            private ErrorCode cvtErrorCode;
            private final List<HostId> hostIds;
            private final List<String> tokens;

            HostIdCheck(final HostId... hostIds) {
                this.hostIds = new ArrayList<>();
                for (final HostId hostId : hostIds) {
                    this.hostIds.add(hostId);
                }

                tokens = new ArrayList<>();

                cvtErrorCode = null;
            }

            public HostIdCheck cvtErrorCode(final ErrorCode newCvtErrorCode) {
                cvtErrorCode = newCvtErrorCode;
                return(this);
            }

            public HostIdCheck cvtErrorCode(final String newCvtErrorCode) {
                return(cvtErrorCode(new ErrorCode(newCvtErrorCode)));
            }

            @Override
            public int getSize() {
                return(hostIds.size());
            }

            @Override
            public boolean isEmpty() {
                return(hostIds.isEmpty());
            }

            public HostIdCheck token(final String name, final String value) {
                tokens.add(name);
                tokens.add(value);
                return(this);
            }

            @Override
            public String toString() {
                return("HostIdCheck( "
                        + "cvtErrorCode=" + cvtErrorCode
                        + ", hostIds=" + hostIds
                        + " )");
            }

            /**
             * Passes without validation when no ids are set. Otherwise cvtErrorCode must be
             * non-null, and the received host id must equal one of the configured ids under
             * List.contains.
             */
            boolean analyze(final TranscriptableMessage message) {
                if (hostIds.isEmpty()) {
                    return(true);
                }

                ValidateUtils.notNull(cvtErrorCode);
                ValidateUtils.notNull(message);

                final HostId receivedHostId = message.getHostId();
                if (!hostIds.contains(receivedHostId)) {
                    infof("        Host ID %s is not the right one %s", receivedHostId, hostIds);
                    addFailure(cvtErrorCode.getValue(), message, tokensToArray(tokens));
                    setComment(message, "Expected hostId of %s", hostIds);
                    return(false);
                }

                return(true);
            }
        }
    }
}
