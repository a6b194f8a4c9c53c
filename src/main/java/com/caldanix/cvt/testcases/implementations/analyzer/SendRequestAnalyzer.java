/*
 * Checks that each request the test tool sent under a given summary drew the right G2SACK and
 * response from the far end, and records failures with error codes and transcript comments.
 * Configuration is chained: request() gives a request analyzer, whose ack() and response() give
 * reply analyzers; errorCodes(), egmId() and hostId() on those return checks that still need
 * cvtErrorCode(). When analyze() runs, each request looks up its sent messages through T3 by
 * summary, far end and index, then fetches the matching ack and response. The ack's checks gate
 * whether the response is examined. The response path decides whether a response should exist and
 * compares its command with the one the request's G2S command expects.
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
 * Keeps request assertions in the order request() was called and runs them in that order from
 * analyze(); the per-request classes are inner classes so they can report failures and comments
 * through this analyzer.
 */
@SuppressWarnings({"Duplicates", "Convert2Diamond"})
public final class SendRequestAnalyzer extends AnalyzerSkeleton {
    //  ...  Inner Classes  ...........................................................................
    public class SendRequestAnalyzeRequest extends MessageAnalyzer {
        //  ...  Inner Classes  .......................................................................
        public class EgmIdCheck implements UberCollection {
            //  ...  Instance Fields  .................................................................
            private ErrorCode    cvtErrorCode;
            /**
             * The accepted EGM IDs; a received ID passes when List.contains finds an equal entry,
             * so the order and any duplicates make no difference.
             */
            private final List<EgmId> egmIds;
            /**
             * Flat name/value pairs in the order token() added them; they are converted by
             * tokensToArray when a failure is recorded.
             */
            private final List<String> tokens;
            
            //  ...  Standard Methods  ................................................................
            EgmIdCheck(final EgmId... egmIds) {
                // Copies the varargs in order; with no arguments the check is empty, which is how
                // the reply analyzers build their default check that passes every message.
                this.egmIds = new ArrayList<>();
                
                for (EgmId egmId: egmIds) {
                    this.egmIds.add(egmId);
                }
                
                this.tokens = new ArrayList<>();
                
                this.cvtErrorCode = null;
            }
            
            //  ...  Accessors/Mutators  ..............................................................
            public EgmIdCheck cvtErrorCode(final ErrorCode newCvtErrorCode) {
                this.cvtErrorCode = newCvtErrorCode;
                
                return this;
            }
            
            /**
             * Wraps the text in an ErrorCode and delegates, so both overloads end up with the same
             * field set.
             */
            public EgmIdCheck cvtErrorCode(final String newCvtErrorCode) {
                return cvtErrorCode(new ErrorCode(newCvtErrorCode));
            }
            
            @Override
            public int getSize() {
                return this.egmIds.size();
            }
            
            @Override
            public boolean isEmpty() {
                return this.egmIds.isEmpty();
            }
            
            //  ...  Chainable API  ...................................................................
            public EgmIdCheck token(final String name, final String value) {
                // Name and value are stored next to each other, so token("a","1").token("b","2")
                // leaves [a, 1, b, 2] and the pairing depends on that order.
                this.tokens.add(name);
                this.tokens.add(value);
                
                return this;
            }
            
            //  ...  Overridden Methods  ..............................................................
            @Override
            public String toString() {
                return "EgmIdCheck("
                    + " cvtErrorCode="
                    + this.cvtErrorCode
                    + ", egmIds="
                    + this.egmIds
                    + " )";
            }
            
            //  ...  Implementation Methods  ..........................................................
            boolean analyze(final TranscriptableMessage message) {
                // An empty check passes without looking at the message, so a null message is only
                // rejected once IDs are configured.
                if (this.egmIds.isEmpty()) {
                    return true;
                }
                
                // The cvtErrorCode is only required once there are IDs to check. An unconfigured
                // check passes without it.
                ValidateUtils.notNull(this.cvtErrorCode);
                ValidateUtils.notNull(message);
                
                final EgmId receivedEgmId = message.getEgmId();
                
                // On a mismatch the check logs both sides, records a failure under the configured
                // code with its tokens, attaches the expected IDs as a comment and returns false;
                // the caller combines that with the other checks.
                if (!this.egmIds.contains(receivedEgmId)) {
                    SendRequestAnalyzeRequest.this.infof("        EGM ID %s is not the right one %s",
                        receivedEgmId,
                        this.egmIds
                    );
                    
                    SendRequestAnalyzer.this.addFailure(this.cvtErrorCode.getValue(), message,
                        SendRequestAnalyzeRequest.this.tokensToArray(this.tokens));
                    
                    SendRequestAnalyzer.this.setComment(message, "Expected egmId of %s", this.egmIds);
                    
                    return false;
                }
                
                return true;
            }
        }
        
        //  ...  Inner Classes  .......................................................................
        public class ErrorCodes {
            //  ...  Instance Fields  .................................................................
            private ErrorCode cvtErrorCode;
            /**
             * The acceptable error codes for one group, handed to isErrorCode as a whole; the log
             * message treats them as alternatives.
             */
            private final List<String> errorCodes;
            
            //  ...  Standard Methods  ................................................................
            ErrorCodes(final String... newErrorCodes) {
                this.errorCodes = new ArrayList<>();
                
                // Copies the varargs in order; that order is kept in the failure token and in the
                // joined comment.
                for (String erroCode: newErrorCodes) {
                    this.errorCodes.add(erroCode);
                }
                
                this.cvtErrorCode = null;
            }
            
            //  ...  Accessors/Mutators  ..............................................................
            public ErrorCodes cvtErrorCode(final ErrorCode newCvtErrorCode) {
                this.cvtErrorCode = newCvtErrorCode;
                
                return this;
            }
            
            public ErrorCodes cvtErrorCode(final String newCvtErrorCode) {
                return cvtErrorCode(new ErrorCode(newCvtErrorCode));
            }
            
            public Collection<String> getErrorCodes() {
                return this.errorCodes;
            }
            
            //  ...  Overridden Methods  ..............................................................
            @Override
            public String toString() {
                return "ErrorCodes("
                    + " cvtErrorCode="
                    + this.cvtErrorCode
                    + ", errorCodes="
                    + this.errorCodes
                    + " )";
            }
            
            //  ...  Implementation Methods  ..........................................................
            boolean analyze(final String type, final TranscriptableMessage message) {
                // Unlike the ID checks there is no empty shortcut here, so every group must have
                // cvtErrorCode() set before analysis or this validation fails.
                ValidateUtils.notNull(this.cvtErrorCode);
                ValidateUtils.notNull(type);
                ValidateUtils.notNull(message);
                
                // The failure carries three tokens: the actual code as both errorCode and actual,
                // and the whole accepted list as errorList.
                if (!SendRequestAnalyzer.this.isErrorCode(message, this.errorCodes)) {
                    SendRequestAnalyzeRequest.this.infof("            %s has the wrong error code. Expected one of %s, got %s",
                        type,
                        this.errorCodes,
                        message.getErrorCode()
                    );
                    
                    SendRequestAnalyzer.this.addFailure(
                        this.cvtErrorCode.getValue(),
                        message,
                        SendRequestAnalyzeRequest.this.tokensToArray(
                            "errorCode",
                            message.getErrorCode(),
                            "errorList",
                            this.errorCodes.toString(),
                            "actual",
                            message.getErrorCode()
                        )
                    );
                    
                    // Adds the readable list of accepted codes to the message's comment after the
                    // failure has been recorded.
                    setExpectedErrorCodeComment(message);
                    
                    return false;
                }
                
                SendRequestAnalyzeRequest.this.infof("            %s has the right error code: %s",
                    type,
                    this.errorCodes
                );
                
                return true;
            }
            
            //  ...  Helper Methods  ..................................................................
            private void setExpectedErrorCodeComment(final TranscriptableMessage message) {
                // Joins the accepted codes with " or ", so [G2S_none, G2S_MSX003] becomes
                // "G2S_none or G2S_MSX003"; appending the empty string adds nothing.
                UberStringBuilder sb = new UberStringBuilder();
                
                sb.append("");
                
                int count = 0;
                
                for (String errorCode: this.errorCodes) {
                    // The post-increment makes the test false only for the first entry, so the
                    // separator goes between entries and never before the first.
                    if (count++ > 0) {
                        sb.append(" or ");
                    }
                    
                    sb.append(errorCode);
                }
                
                SendRequestAnalyzer.this.setComment(message, "Expected errorCode %s", sb.toString());
            }
        }
        
        //  ...  Inner Classes  .......................................................................
        public class HostIdCheck implements UberCollection {
            //  ...  Instance Fields  .................................................................
            private ErrorCode    cvtErrorCode;
            /**
             * The accepted host IDs, matched by equality with List.contains.
             */
            private final List<HostId> hostIds;
            /**
             * Name/value pairs from token(); analyze() also appends to this list when it fails.
             */
            private final List<String> tokens;
            
            //  ...  Standard Methods  ................................................................
            HostIdCheck(final HostId... hostIds) {
                // Copies the varargs in order; with no arguments the check is empty and passes
                // every message.
                this.hostIds = new ArrayList<>();
                
                for (HostId hostId: hostIds) {
                    this.hostIds.add(hostId);
                }
                
                this.tokens = new ArrayList<>();
                
                this.cvtErrorCode = null;
            }
            
            //  ...  Accessors/Mutators  ..............................................................
            public HostIdCheck cvtErrorCode(final ErrorCode newCvtErrorCode) {
                this.cvtErrorCode = newCvtErrorCode;
                
                return this;
            }
            
            public HostIdCheck cvtErrorCode(final String newCvtErrorCode) {
                // Wraps the text in an ErrorCode and delegates to the other overload.
                return cvtErrorCode(new ErrorCode(newCvtErrorCode));
            }
            
            @Override
            public int getSize() {
                return this.hostIds.size();
            }
            
            @Override
            public boolean isEmpty() {
                return this.hostIds.isEmpty();
            }
            
            //  ...  Chainable API  ...................................................................
            public HostIdCheck token(final String name, final String value) {
                // Stored as adjacent entries so tokensToArray can read them back as pairs.
                this.tokens.add(name);
                this.tokens.add(value);
                
                return this;
            }
            
            //  ...  Overridden Methods  ..............................................................
            @Override
            public String toString() {
                return "HostIdCheck("
                    + " cvtErrorCode="
                    + this.cvtErrorCode
                    + ", hostIds="
                    + this.hostIds
                    + " )";
            }
            
            //  ...  Implementation Methods  ..........................................................
            boolean analyze(final TranscriptableMessage message) {
                // An empty check passes at once, so cvtErrorCode is needed only after hostId() was
                // given at least one ID.
                if (this.hostIds.isEmpty()) {
                    return true;
                }
                
                ValidateUtils.notNull(this.cvtErrorCode);
                ValidateUtils.notNull(message);
                
                final HostId receivedHostId = message.getHostId();
                
                // Membership uses HostId equality; a mismatch logs, records a failure, comments
                // the expected IDs and returns false.
                if (!this.hostIds.contains(receivedHostId)) {
                    SendRequestAnalyzeRequest.this.infof("        Host ID %s is not the right one %s",
                        receivedHostId,
                        this.hostIds
                    );
                    
                    // The received ID is appended to this check's own token list, which is kept as
                    // a field. A second failure on the same check, for example on the ack and then
                    // on the response, therefore carries both hostId pairs.
                    this.tokens.add("hostId");
                    // The host ID's long value is turned into decimal text for the token.
                    this.tokens.add(Long.toString(receivedHostId.getValue()));
                    
                    SendRequestAnalyzer.this.addFailure(this.cvtErrorCode.getValue(), message,
                        SendRequestAnalyzeRequest.this.tokensToArray(this.tokens));
                    
                    SendRequestAnalyzer.this.setComment(message, "Expected hostId of %s", this.hostIds);
                    
                    return false;
                }
                
                return true;
            }
        }
        
        //  ...  Inner Classes  .......................................................................
        public abstract class SendRequestAnalyzerReply extends MessageAnalyzer {
            //  ...  Instance Fields  .................................................................
            private   final  boolean isAck;
            /**
             * Starts as an empty check that passes; egmId() replaces it, so only the last call
             * counts.
             */
            private          EgmIdCheck egmIdCheck;
            private          HostIdCheck hostIdCheck;
            /**
             * Each errorCodes() call adds another group; the ack path and processTheBits require
             * every group to pass.
             */
            private   final  List<ErrorCodes> errorCodes;

            //  ...  Standard Methods  ................................................................
            SendRequestAnalyzerReply(
                final EgmStepSkeleton parent,
                final GroovyVariableName binding,
                final boolean isAck
            ) {
                super(parent, binding);
                
                // Set once by the subclass constructor; true switches on the G2SACK code
                // restriction in errorCodes().
                this.isAck = isAck;
                
                // Empty defaults mean an unconfigured reply analyzer checks no IDs and no error
                // codes.
                this.egmIdCheck  = new EgmIdCheck();
                this.hostIdCheck = new HostIdCheck();
                this.errorCodes  = new ArrayList<>();
            }

            //  ...  Chainable API Methods  ...........................................................
            public final EgmIdCheck egmId(final EgmId... egmIds) {
                // Each call replaces the previous EGM ID constraint rather than adding to it. The
                // returned check still needs cvtErrorCode() before analysis.
                this.egmIdCheck = new EgmIdCheck(egmIds);
                
                return this.egmIdCheck;
            }

            /**
             * Validation runs on every code before the group is created, so a rejected code leaves
             * the list of groups unchanged.
             */
            public final ErrorCodes errorCodes(final String... newErrorCodes) {
                for (String errorCode: newErrorCodes) {
                    // On an ack every code must be "G2S_none" or start with "G2S_MSX"; a null code
                    // throws a NullPointerException on equals in this branch. For responses the
                    // codes are not checked here.
                    if (this.isAck) {
                        ValidateUtils.isTrue(
                            errorCode.equals("G2S_none") || errorCode.startsWith("G2S_MSX")
                        );
                    }
                }

                ErrorCodes ec = new ErrorCodes(newErrorCodes);

                // The new group is added before it is returned, so it takes part in analysis even
                // if cvtErrorCode() is never called on it, and then its analyze() fails
                // validation.
                this.errorCodes.add(ec);

                return ec;
            }

            /**
             * Replaces any earlier host ID constraint rather than adding to it; the returned check
             * still needs cvtErrorCode() when IDs were given.
             */
            public HostIdCheck hostId(final HostId... hostIds) {
                this.hostIdCheck = new HostIdCheck(hostIds);

                return this.hostIdCheck;
            }
            
            //  ...  Accessor Methods  ................................................................
            protected EgmIdCheck getEgmIdCheck() {
                return this.egmIdCheck;
            }
            
            protected Collection<ErrorCodes> getErrorCodes() {
                return this.errorCodes;
            }

            HostIdCheck getHostIdCheck() {
                return this.hostIdCheck;
            }
        }

        //  ...  Inner Classes  .......................................................................
        public class SendRequestAnalyzerAck extends SendRequestAnalyzerReply {
            //  ...  Standard Methods  ................................................................
            SendRequestAnalyzerAck(final EgmStepSkeleton parent) {
                // Exposes the ack to Groovy as "ack" unless binding() changes it, and passes true
                // so errorCodes() restricts codes to G2SACK values.
                super(parent, new GroovyVariableName("ack"), true);
            }
            
            //  ...  Chainable API  ...................................................................
            public SendRequestAnalyzerAck binding(final GroovyVariableName newBinding) {
                this.setBinding(newBinding);
                
                return this;
            }
            
            public SendRequestAnalyzerAck groovyScript(final GroovyScript groovyScript) {
                this.addGroovyScript(groovyScript);
                
                return this;
            }
            
            public SendRequestAnalyzerAck groovyScripts(final Collection<GroovyScript> groovyScripts) {
                this.addGroovyScripts(groovyScripts);
                
                return this;
            }

            //  ...  Overridden Methods  ..............................................................
            @Override
            public String toString() {
                return "AnalyzeAck("
                    + " egmId="
                    + getEgmIdCheck()
                    + ", errorCodes="
                    + getErrorCodes()
                    + " )";
            }
            
            //  ...  Implementation Methods  ..........................................................
            protected boolean isResponseExpected(final TranscriptableMessage g2sAck) {
                // A response is expected only when some group accepts "G2S_none" and the ack
                // actually carried "G2S_none". With no groups, or an ack carrying a G2S_MSX code,
                // this returns false and the response is sent down the none-expected path.
                for (ErrorCodes errorCodes: getErrorCodes()) {
                    for (String errorCode: errorCodes.getErrorCodes()) {
                        if (errorCode.equals("G2S_none")) {
                            if (g2sAck.getErrorCode().equals("G2S_none")) {
                                return true;
                            }
                        }
                    }
                }
                
                return false;
            }
            
            boolean analyze(
                final TranscriptableMessage requestMessage,
                final TranscriptableMessage g2sAck
            ) {
                // No ack at all: the failure and comment go on the request message, because there
                // is no ack message to attach them to.
                if (g2sAck == null) {
                    SendRequestAnalyzer.this.addFailure("E-XX-00002", requestMessage);
                    
                    SendRequestAnalyzer.this.setComment(requestMessage, "The EGM did not send back a G2SACK.");
                    
                    return false;
                }
                
                // A transport error recorded in place of the ack counts as a missing G2SACK, but
                // this time the failure is attached to that error message.
                if (g2sAck.isCommand("communications.transportError")) {
                    SendRequestAnalyzer.this.addFailure("E-XX-00002", g2sAck);
                    
                    SendRequestAnalyzer.this.setComment(g2sAck, "The EGM did not send back a G2SACK.");
                    
                    return false;
                }
                
                // The checks are combined with &=, which does not short-circuit, so every group
                // and ID check runs and records its own failure even after an earlier one fails.
                boolean result = true;
                
                for (ErrorCodes eCodes: getErrorCodes()) {
                    result &= eCodes.analyze("G2SACK",g2sAck);
                }
                
                // The null test guards the field; isEmpty skips checks that have no IDs, which
                // would pass anyway.
                if (getEgmIdCheck() != null && !getEgmIdCheck().isEmpty()) {
                    result &= getEgmIdCheck().analyze(g2sAck);
                }
                
                if (getHostIdCheck() != null && !getHostIdCheck().isEmpty()) {
                    result &= getHostIdCheck().analyze(g2sAck);
                }
                
                // The ack's Groovy scripts run whether or not the checks passed; only the boolean
                // result decides whether the response is examined.
                executeGroovy(g2sAck);
                
                return result;
            }
        }
        
        //  ...  Inner Classes  .......................................................................
        public class SendRequestAnalyzeResponse extends SendRequestAnalyzerReply {
            //  ...  Instance Fields  .................................................................
            private ErrorCode cvtErrorCode;
            /**
             * When true, the request is asserted to draw no response; any non-error response is
             * then a failure.
             */
            private boolean noneExpected;
            
            //  ...  Standard Methods  ................................................................
            SendRequestAnalyzeResponse(final EgmStepSkeleton parent) {
                super(parent, new GroovyVariableName("response"), false);
                
                // Starts empty; the missing-response path requires a non-empty value, and
                // processTheBits uses it for its implicit G2S_none group.
                this.cvtErrorCode = ErrorCode.EMPTY;
            }
            
            //  ...  Chainable API  ...................................................................
            public SendRequestAnalyzeResponse binding(final GroovyVariableName newBinding) {
                this.setBinding(newBinding);

                return this;
            }
            
            public SendRequestAnalyzeResponse cvtErrorCode(final ErrorCode newCvtErrorCode) {
                this.cvtErrorCode = newCvtErrorCode;
                
                return this;
            }
            
            public SendRequestAnalyzeResponse groovyScript(final GroovyScript groovyScript) {
                this.addGroovyScript(groovyScript);
                
                return this;
            }
            
            public SendRequestAnalyzeResponse groovyScripts(
                final Collection<GroovyScript> groovyScripts
            ) {
                this.addGroovyScripts(groovyScripts);
                
                return this;
            }
            
            public SendRequestAnalyzeResponse noneExpected(final boolean newNoneExpected) {
                this.noneExpected = newNoneExpected;
                
                return this;
            }
            
            //  ...  Overridden Methods  ..............................................................
            @Override
            public String toString() {
                return "AnalyzeResponse("
                    + " egmId="
                    + getEgmIdCheck()
                    + ", errorCodes="
                    + getErrorCodes()
                    + " )";
            }
            
            //  ...  Implementation Methods  ..........................................................
            void analyze(
                final SendRequestAnalyzerAck ack,
                final TranscriptableMessage request,
                final TranscriptableMessage g2sAck,
                final TranscriptableMessage response
            ) {
                // Three cases bypass the normal check: noneExpected is set, the ack shows no
                // response is due, or this analyzer's own groups do not expect this response,
                // which includes a null response. For example, with groups [G2S_MSX001] and a
                // response carrying G2S_none the check is false, so the none-expected path handles
                // it.
                if (this.noneExpected || !ack.isResponseExpected(g2sAck) || !isResponseExpected(response)) {
                    analyzeResponseNoneExpected(g2sAck, request, response);

                    return;
                }
                
                // Past the guard the response is non-null, so this goes straight to the
                // command-name check in checkResponse.
                analyzeResponseExpected(request, response);
                
                if (response != null) {
                    // The error-code and ID checks run after the command check, so one response
                    // can collect several failures.
                    processTheBits(response);

                    executeGroovy(response);
                } else {
                    if (!this.isGroovyEmpty()) {
                        warnf("        There was no G2S response so the Groovy code for this assert will not run.");
                    }
                }
            }
            
            /**
             * Used only for a later request whose ack is missing; it skips the ack-based routing
             * and the noneExpected flag and checks the response as if one were due.
             */
            void analyzeWithMissingAck(
                final TranscriptableMessage request,
                final TranscriptableMessage response
            ) {
                analyzeResponseExpected(request, response);
                
                if (response != null) {
                    processTheBits(response);

                    executeGroovy(response);
                } else {
                    if (!this.isGroovyEmpty()) {
                        warnf("        There was no G2S response so the Groovy code for this assert will not run.");
                    }
                }
            }
            
            //  ...  Helper Methods  ..................................................................
            private void analyzeResponseExpected(
                final TranscriptableMessage request,
                final TranscriptableMessage response
            ) {
                // A null response is a failure here, but only after validating that cvtErrorCode
                // was configured; without it this throws with the given message instead of
                // recording a result.
                if (response == null) {
                    ValidateUtils.notEmpty(
                        this.cvtErrorCode,
                        "We got into AnalyzeResponse with no response and an empty errorCode attribute."
                    );
                    
                    // The failure is recorded under E-XX-00002 on the request, not under
                    // cvtErrorCode, which serves only as a configuration guard on this path.
                    reportMissingResponse(request);
                    return;
                }

                checkResponse(request, response);
            }

            private void analyzeResponseNoneExpected(
                final TranscriptableMessage g2sAck,
                final TranscriptableMessage request,
                final TranscriptableMessage response
            ) {
                // With noneExpected, silence passes, an application-error response is checked
                // against the groups, and any other response is a failure.
                if (this.noneExpected) {
                    if (response == null) {
                        return;
                    }

                    if (response.isApplicationError()) {
                        // Groups are evaluated in order and the loop stops at the first failing
                        // one, so later groups record nothing.
                        for (ErrorCodes errorCodes: getErrorCodes()) {
                            boolean isPass = errorCodes.analyze("response",  response);
                            
                            if (!isPass) {
                                return;
                            }
                        }
                        
                        return;
                    }

                    // The failure goes on the request, with the response's qualified command name
                    // as the "response" token.
                    SendRequestAnalyzer.this.addFailure(this.cvtErrorCode.getValue(), request, "response",
                        response.getQualifiedCommandName());
                
                    SendRequestAnalyzer.this.setComment(request, "We did not expect to get a request from the EGM.");
                
                    return;
                }

                // Callers reach this path only after the ack passed, so g2sAck is non-null. A
                // missing response counts as a failure only when the ack said G2S_none; after an
                // MSX ack, silence is accepted.
                if (response == null) {
                    if (g2sAck.getErrorCode().equals("G2S_none")) {
                        SendRequestAnalyzer.this.addFailure("E-XX-00002", request);
                
                        SendRequestAnalyzer.this.setComment(request, "We expected some response from the EGM.");
                    }

                    return;
                }

                // A response arriving here did not match the groups the normal path expects, so
                // they are run to record which code failed, stopping at the first failing group.
                for (ErrorCodes errorCodes: getErrorCodes()) {
                    boolean isPass = errorCodes.analyze("response",  response);
                    
                    if (!isPass) {
                        return;
                    }
                }
            }

            private void checkResponse(
                final TranscriptableMessage request,
                final TranscriptableMessage response
            ) {
                // Requests marked as intentionally erroneous are not compared against an expected
                // response command.
                if (request.isErrorIntentional()) {
                    return;
                }
                
                try {
                    // Both messages are converted with the analyzer's schema version, so request
                    // and response are read against the same schema.
                    G2sCommandFactory factory = new CvtG2sCommandFactory(SendRequestAnalyzer.this.getSchemaVersion());

                    //  ...  Evaluate Request Message  ....................................................
                    infof("            SendRequestAnalyzer.SendRequestAnalyzeResponse#checkResponse");
                    infof(
                        "                request         : %s %s",
                        request.getMessageId(),
                        request.getSummary()
                    );
                    
                    // Request conversion happens inside the same try block, so a request that
                    // fails to convert is still reported against the response as an invalid
                    // response.
                    G2sMessage requestMessage =
                        G2SMessageFactory.getInstance(request, SendRequestAnalyzer.this.getSchemaVersion());

                    infof("                requestMessage  : %s", requestMessage.getQualifiedCommandName());
                    
                    AbstractG2SCommand requestCommand = factory.newInstance(requestMessage);

                    infof(
                        "                requestCommand  : %s [%s]", 
                        requestCommand.getQualifiedCommandName(),
                        requestCommand.getClass().getSimpleName()
                    );
                    
                    // The expected response command name comes from the converted request command;
                    // it is logged and compared with the response's command below.
                    String expectedResponse =
                        AbstractG2SCommand.Util.getExpectedResponse(requestCommand, "XXX");
                    
                    infof("                expectedResponse: %s", expectedResponse);
                    
                    //  ...  Evaluate Response Message  ...................................................
                    infof("                response        : %s %s",
                        response.getMessageId(),
                        response.getSummary()
                    );

                    G2sMessage responseMessage =
                        G2SMessageFactory.getInstance(response, SendRequestAnalyzer.this.getSchemaVersion());

                    infof("                responseMessage : %s", responseMessage.getQualifiedCommandName());

                    AbstractG2SCommand responseCommand = factory.newInstance(responseMessage);

                    infof(
                        "                responseCommand : %s [%s]", 
                        responseCommand.getQualifiedCommandName(),
                        responseCommand.getClass().getSimpleName()
                    );
                    
                    //  ...  Are the Commands Correct?  ...................................................
                    if ((responseCommand instanceof ThirdPartyCommand || !response.isCommand(expectedResponse))
                        && response.getErrorCode().equals("G2S_none")) {
                        // A command mismatch, or a response that converts to a ThirdPartyCommand,
                        // is a failure only when the response carries G2S_none; responses with an
                        // error code are left to the error-code checks.
                        SendRequestAnalyzer.this.addFailure(
                            "E-XX-00003",
                            response,
                            SendRequestAnalyzeRequest.this.tokensToArray(
                                "expected",
                                expectedResponse,
                                "actual",
                                response.getQualifiedCommandName()
                            )
                        );
                        
                        SendRequestAnalyzer.this.setComment(response,"The wrong response was received.");
                    }
                } catch (
                        G2SMessageValidationException
                        | G2sCommandFactory.G2sCommandFactoryException e
                ) {
                    errorf(e, "       Unable to convert the response transcript message to a G2S Command POJO");
                    
                    // Validation exceptions can list their individual errors, so each one is
                    // logged; factory exceptions get only the stack trace above.
                    if (e instanceof G2SMessageValidationException) {
                        Collection<G2SMessageValidationException.ErrorRecord> errors =
                                ((G2SMessageValidationException) e).explain();

                        for (G2SMessageValidationException.ErrorRecord error : errors) {
                            errorf("           * %s", error);
                        }
                    }

                    // Either exception ends in the same E-CM-00001 failure on the response.
                    SendRequestAnalyzer.this.addFailure("E-CM-00001", response);

                    SendRequestAnalyzer.this.setComment(response, "An invalid response was received.");
                }
            }
            
            /**
             * Decides whether this analyzer's groups cover the response: null never does, and with
             * no groups the result is false.
             */
            private boolean isResponseExpected(final TranscriptableMessage response) {
                if (response == null) {
                    return false;
                }
                for (ErrorCodes errorCodes: getErrorCodes()) {
                    for (String errorCode: errorCodes.getErrorCodes()) {
                        // Any group accepting G2S_none makes every non-null response expected,
                        // whatever code it carries.
                        if (errorCode.equals("G2S_none")) {
                            return true;
                        }
                        
                        // Otherwise the response's code must exactly equal one of the configured
                        // codes, for example "G2S_MSX001" against a group [G2S_MSX001].
                        if (response.getErrorCode().equals(errorCode)) {
                            return true;
                        }
                    }
                }
                
                return false;
            }
            
            /**
             * Runs every error-code and ID check on a received response, combining results with &=
             * so that each check records its own failures.
             */
            private boolean processTheBits(final TranscriptableMessage response) {
                boolean result = true;
                
                if (getErrorCodes().isEmpty()) {
                    // With no groups configured, an implicit G2S_none group under this analyzer's
                    // cvtErrorCode requires a clean response.
                    result &= new ErrorCodes("G2S_none").cvtErrorCode(this.cvtErrorCode).analyze("response", response);
                } else {
                    for (ErrorCodes ec: getErrorCodes()) {
                        result &= ec.analyze("response", response);
                    }
                }
                
                if (getEgmIdCheck() != null && !getEgmIdCheck().isEmpty()) {
                    result &= getEgmIdCheck().analyze(response);
                }
            
                if (getHostIdCheck() != null && !getHostIdCheck().isEmpty()) {
                    result &= getHostIdCheck().analyze(response);
                }
            
                return result;
            }
            
            /**
             * Attaches both the E-XX-00002 failure and the explanatory comment to the request,
             * since no response message exists.
             */
            private void reportMissingResponse(final TranscriptableMessage request) {
                SendRequestAnalyzer.this.addFailure("E-XX-00002", request);
                
                SendRequestAnalyzer.this.setComment(request, "A response was expected but none was received.");
            }
        }

        //  ...  Instance Fields  .................................................................
        private final SendRequestAnalyzerAck ack;
        /**
         * How many sent messages with this summary are analyzed, looked up by index 0 to
         * requestCount - 1.
         */
        private final int    requestCount;
        /**
         * Null until response() is called; without it, analysis stops after the ack checks.
         */
        private       SendRequestAnalyzeResponse response;
        /**
         * The summary used to find the sent request messages in the transcript.
         */
        private final String summary;
        
        //  ...  Standard Methods  ................................................................
        SendRequestAnalyzeRequest(
            final EgmStepSkeleton parent,
            final String summary,
            final int requestCount
        ) {
            super(parent, new GroovyVariableName("request"));
            
            // A zero count is rejected at construction, so analyze() always examines at least the
            // first request.
            this.requestCount = ValidateUtils.notZero(
                requestCount,
                "When request is zero we usually have a problem with the TCD or the TCD parser."
            );

            // The ack analyzer always exists and is shared by all indices, so its checks apply to
            // every repeated request.
            this.ack = new SendRequestAnalyzerAck(parent);

            this.summary      = ValidateUtils.notNull(summary);
        }
        
        //  ...  Chainable API  ...................................................................
        public SendRequestAnalyzerAck ack() {
            return this.ack;
        }
        
        public SendRequestAnalyzeRequest binding(final GroovyVariableName newBinding) {
            this.setBinding(newBinding);
            
            return this;
        }
        
        public SendRequestAnalyzeRequest groovyScript(final GroovyScript groovyScript) {
            this.addGroovyScript(groovyScript);
            
            return this;
        }
        
        public SendRequestAnalyzeRequest groovyScripts(
            final Collection<GroovyScript> groovyScripts
        ) {
            for (GroovyScript groovyScript: groovyScripts) {
                this.addGroovyScript(groovyScript);
            }
            
            return this;
        }
        
        /**
         * Each call builds a fresh response analyzer and drops any earlier one with its checks.
         */
        public SendRequestAnalyzeResponse response() {
            this.response = new SendRequestAnalyzeResponse(this.getParent());
            
            return this.response;
        }

        public SendRequestAnalyzeResponse response(
            final Class<? extends AbstractG2SCommand> responseClass
        ) {
            this.response = new SendRequestAnalyzeResponse(this.getParent());

            return this.response;
        }
        
        public SendRequestAnalyzeRequest token(final String name, final String value) {
            // Adds a name/value pair that this request's analyzer keeps through addToken.
            this.addToken(name, value);
            
            return this;
        }

        //  ...  Overridden Methods  ..............................................................
        @Override
        public String toString() {
            return "SendRequestAnalyzer$SendRequestAnalyzeRequest( summary="
                + this.summary
                + ", requestCount="
                + this.requestCount
                + " )";
        }
        
        //  ...  Implementation Methods  ..........................................................
        @SuppressWarnings("StringConcatenationInLoop")
        void analyze() {
            infof("        Analyze");
            
            infof("        Request Count: %d", this.requestCount);
            
            // Each index is analyzed in turn with the same ack and response configuration.
            for (int index = 0; index < this.requestCount; index++) {
                infof("        Request #%d of %d", index + 1, this.requestCount);
                
                // Lookup is by summary, far end and position; it returns null once the index
                // passes the number of matching messages sent.
                final TranscriptableMessage requestMessage = SendRequestAnalyzer.this.getT3()
                    .getMessageSentFromTcdByIndex(this.summary, SendRequestAnalyzer.this.farEnd(), index);
                
                // A missing message ends analysis for this request, so later indices are not
                // examined and nothing here records a failure.
                if (requestMessage == null) {
                    infof("There is no request with summary '%s [%s]'.", this.summary,
                        SendRequestAnalyzer.this.farEnd());
                    return;
                }
                
                // Null fields are logged as the text "null"; a null message ID prints all three
                // columns as "null" even if the others are set. The format pads or truncates the
                // ID to six characters and the command name to 35.
                if (requestMessage.getMessageId() == null) {
                    infof(
                        "            *   Request : %6.6s %-35.35s %s",
                        "null",
                        "null",
                        "null"
                    );
                } else if (requestMessage.getQualifiedCommandName() == null) {
                    infof(
                        "            *   Request : %6.6s %-35.35s %s",
                        requestMessage.getMessageId(),
                        "null",
                        "null"
                    );
                } else if (requestMessage.getSummary() == null) {
                    infof(
                        "            *   Request : %6.6s %-35.35s %s",
                        requestMessage.getMessageId(),
                        requestMessage.getQualifiedCommandName(),
                        "null"
                    );
                } else {
                    infof(
                        "            *   Request : %6.6s %-35.35s %s",
                        requestMessage.getMessageId(),
                        requestMessage.getQualifiedCommandName(),
                        requestMessage.getSummary()
                    );
                }
                
                // Ack and response are looked up from the request message itself, so they belong
                // to the same exchange.
                final TranscriptableMessage g2sAck = SendRequestAnalyzer.this.getT3().getAckMessage(requestMessage);
                
                if (g2sAck == null) {
                    infof(
                        "            *   G2SACK  : %6.6s %s",
                        " ",
                        g2sAck
                    );
                } else {
                    infof(
                        "            *   G2SACK  : %6.6s %-35.35s %s",
                        g2sAck.getMessageId(),
                        g2sAck.getQualifiedCommandName(),
                        g2sAck.getSummary()
                    );
                }
                
                // May be null; the response analyzer decides whether that is a failure.
                final TranscriptableMessage responseMessage =
                    SendRequestAnalyzer.this.getT3().getResponse(requestMessage);
                
                if (responseMessage == null) {
                    infof(
                        "            *   Response: %6.6s %s",
                        " ",
                        responseMessage
                    );
                } else {
                    infof(
                        "            *   Response: %6.6s %-35.35s %s",
                        responseMessage.getMessageId(),
                        responseMessage.getQualifiedCommandName(),
                        responseMessage.getSummary()
                    );
                }
                
                // The request's Groovy scripts run before any ack or response check, whatever
                // their outcome.
                this.executeGroovy(requestMessage);
                
                // The first request always goes through the ack check, so a missing G2SACK fails
                // it as E-XX-00002 and its response is never examined. For later requests a
                // missing G2SACK is tolerated: the response is still checked, but it is routed as
                // if a response were expected. Without response() there is no response check.
                if (index > 0) {
                    if (g2sAck != null) {
                        // The && short-circuits, so response analysis runs only when every ack
                        // check passed.
                        if (this.ack.analyze(requestMessage, g2sAck) && this.response != null) {
                            this.response.analyze(this.ack, requestMessage, g2sAck, responseMessage);
                        }
                    } else if (this.response != null) {
                        this.response.analyzeWithMissingAck(requestMessage, responseMessage);
                    }
                } else {
                    // Here a null ack goes to ack.analyze, which records the missing G2SACK and
                    // returns false.
                    if (this.ack.analyze(requestMessage, g2sAck) && this.response != null) {
                        this.response.analyze(this.ack, requestMessage, g2sAck, responseMessage);
                    }
                }
            }
        }
    }
    
    //  ...  Instance Fields  .................................................................
    private final List<SendRequestAnalyzeRequest> requests;
    
    //  ...  Standard Methods  ................................................................
    public SendRequestAnalyzer(
        final EgmStepSkeleton parent,
        final TcdImplementationContext context,
        final T3 t3
    ) {
        super(parent, context, t3);

        // Filled by request(); analyze() walks it in insertion order.
        this.requests = new ArrayList<>();
    }
    
    //  ...  Public Methods  ..................................................................
    @Override
    public boolean analyze() {
        infof("    SendRequestAnalyzer#analyze");

        // An empty analyzer is logged as a warning and also marks the step failed below.
        if (this.requests.isEmpty()) {
            warnf(
                "    The Send Request Analyzer has no content.  The TCD is missing the " +
                "<assert-send-request /> element and that is probably not what you want."
            );
        }

        // Seeds the step-failed flag: true when there are no requests, otherwise false before the
        // per-request checks run.
        setStepFailed(this.requests.isEmpty());

        // Each request analyzes all of its indices before the next request starts.
        for (SendRequestAnalyzeRequest request: this.requests) {
            request.analyze();
        }

        debugf("    stepFailed: %s", isStepFailed());

        // Passes only when the step-failed flag is still clear after every request has been
        // analyzed.
        return !this.isStepFailed();
    }
    
    // Creates a request assertion, registers it for analyze() and returns it so its ack, response
    // and scripts can be chained; a null summary or zero count fails validation here.
    public SendRequestAnalyzeRequest request(final String summary, final int requestCount) {
        SendRequestAnalyzeRequest request = new SendRequestAnalyzeRequest(
            this.getParent(),
            summary,
            requestCount
        );
        
        this.requests.add(request);
        
        return request;
    }
    
    //  ...  Overridden Methods  ..............................................................
    @Override
    public String toString() {
        return "SendRequestAnalyzer("
            + " requests="
            + this.requests.size()
            + " )";
    }
}
