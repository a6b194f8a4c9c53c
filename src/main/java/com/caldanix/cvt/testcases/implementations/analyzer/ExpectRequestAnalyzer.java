/*
 * Checks a recorded message transcript for the requests a test step expects, one assertion per
 * registered request. The caller registers requests with request(...) and configures each one
 * fluently: gating conditions, session type, Groovy scripts, and optional ack and response checks.
 * analyze() then runs every request's analyze() in registration order. Each request finds its
 * first matching message through getT3(), logs the request, its G2SACK and its responses, and
 * applies the gates and the session-type check. After that it runs the request scripts, then the
 * ack scripts, then the response error-code checks. The nested classes are inner classes, so
 * logging and failure reporting go through their enclosing instances.
 */
package com.caldanix.cvt.testcases.implementations.analyzer;

import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyVariableName;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.cvt.testcases.implementations.groovy.GroovyEgmStepSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.prime.types.UberCollection;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.ValidateUtils;

/**
 * The Class ExpectRequestAnalyzer.
 */
public class ExpectRequestAnalyzer extends AnalyzerSkeleton
{

    /**
     * One expected request keyed by a summary string. Its ack analyzer is created up front; its
     * response analyzer exists only after response() is called. Scripts attached here are bound
     * under the name "request".
     */
    public class ExpectRequestAnalyzerRequest extends MessageAnalyzer
    {
	private final ExpectRequestAnalyzerAck ack;
	/**
	 * An empty string means no gate. analyze() calls isEmpty on both gate fields, so neither may
	 * be null.
	 */
	private String ifEvent;
	private String ifRequest;
	/**
	 * Stays null until response() is called; while it is null, analyze() skips response checks
	 * entirely.
	 */
	private ExpectRequestAnalyzerResponse response;
	/**
	 * Defaults to REQUEST. If the found message's session type differs, analyze() records
	 * E-CM-00041 and stops before any script runs.
	 */
	private G2sSessionType sessionType;
	/**
	 * The lookup key passed to getT3().getFirstMessage together with thisEnd().
	 */
	private final String summary;

	ExpectRequestAnalyzerRequest(final EgmStepSkeleton parent, final Class<? extends AbstractG2SCommand> reqeuestClass)
	{
	    // Derives the lookup summary from the command class, passing "" as the second argument.
	    this(parent, AbstractG2SCommand.Util.getSummary(reqeuestClass, ""));
	}

	ExpectRequestAnalyzerRequest(final EgmStepSkeleton parent, final String summary)
	{
	    super(parent, new GroovyVariableName("request"));
	    ack = new ExpectRequestAnalyzerAck(parent);
	    this.summary = summary;
	    this.sessionType = G2sSessionType.REQUEST;
	    ifEvent = "";
	    ifRequest = "";
	}

	/**
	 * Returns the same instance on every call, so scripts and checks added through it accumulate.
	 */
	public ExpectRequestAnalyzerAck ack()
	{
	    return ack;
	}

	public ExpectRequestAnalyzerRequest binding(final GroovyVariableName newBinding)
	{
	    setBinding(newBinding);
	    return this;
	}

	public ExpectRequestAnalyzerRequest groovyScript(final GroovyScript groovyScript)
	{
	    addGroovyScript(groovyScript);
	    return this;
	}

	public ExpectRequestAnalyzerRequest groovyScripts(final Collection<GroovyScript> groovyScripts)
	{
	    for (final GroovyScript groovyScript : groovyScripts)
	    {
		addGroovyScript(groovyScript);
	    }
	    return this;
	}

	public ExpectRequestAnalyzerRequest ifEvent(final String newIfEvent)
	{
	    ifEvent = newIfEvent;
	    return this;
	}

	public ExpectRequestAnalyzerRequest ifRequest(final String newIfRequest)
	{
	    ifRequest = newIfRequest;
	    return this;
	}

	/**
	 * Each call replaces any earlier response analyzer, so checks configured on the previous one
	 * are dropped.
	 */
	public ExpectRequestAnalyzerResponse response()
	{
	    response = new ExpectRequestAnalyzerResponse(getParent());
	    return response;
	}

	/**
	 * Behaves like response(): stores and returns a freshly created response analyzer, replacing
	 * the previous one.
	 */
	public ExpectRequestAnalyzerResponse response(final Class<? extends AbstractG2SCommand> responseClass)
	{
	    response = new ExpectRequestAnalyzerResponse(getParent());
	    return response;
	}

	public ExpectRequestAnalyzerRequest sessionType(final G2sSessionType newSessionType)
	{
	    sessionType = newSessionType;
	    return this;
	}

	public ExpectRequestAnalyzerRequest token(final String name, final String value)
	{
	    addToken(name, value);
	    return this;
	}

	/**
	 * Control passes through four stages: the gates, locating the request, logging the exchange,
	 * then the assertions. Each early return skips everything after it, including the script and
	 * reply checks.
	 */
	void analyze()
	{
	    infof("        Analyze");
	    // This ifRequest gate applies only when the parent is a GroovyEgmStepSkeleton; for other
	    // parents the condition is ignored.
	    if (!ifRequest.isEmpty() && (getParent() instanceof GroovyEgmStepSkeleton))
	    {
		infof("        If Request: %s", ifRequest);
		if (!((GroovyEgmStepSkeleton) getParent()).isActivitySuccessful(ifRequest))
		{
		    infof("            Previous request was not successful so we will skip this assertion.");
		    return;
		}
		infof("            Previous request was successful so we will continue with this assertion.");
	    }
	    if (!ifEvent.isEmpty() && (getParent() instanceof GroovyEgmStepSkeleton))
	    {
		infof("        If Event: %s", ifEvent);
		// A null event report means the event did not arrive, and the analyzer then stops without
		// recording a failure.
		if (getT3().getEventReport(new EventCode(ifEvent)) == null)
		{
		    infof("            Event did not arrive so we will skip this analyzer.");
		    return;
		}
		infof("            Event arrived so we will continue with this analyzer.");
	    }

	    // Takes only the first message matching the summary at this end; later matches are not
	    // examined.
	    TranscriptableMessage requestMessage = getT3().getFirstMessage(summary, thisEnd());
	    // When the request is absent, a failure is recorded only if a "communications.startStep"
	    // message exists, because that message supplies the failure's message id. Without it the
	    // absence is just logged.
	    if (requestMessage == null)
	    {
		requestMessage = getT3().getFirstMessage("communications.startStep");
		if (requestMessage == null)
		{
		    infof("There is no expected request with command name '%s[%s]'.", "communications.startStep", thisEnd().getOpposite());
		    return;
		}
		// The error code comes from computeErrorCode, which depends on whether this analyzer sits
		// at the EGM endpoint.
		addFailure(computeErrorCode(), requestMessage.getMessageId(), "expectedRequest", summary);
		return;
	    }

	    // The first missing field and every field after it are printed as the text "null". For
	    // example, a message id with no command name prints the id followed by "null null".
	    if (requestMessage.getMessageId() == null)
	    {
		infof("        * Request : %6.6s %-35.35s %s", "null", "null", "null");
	    }
	    else if (requestMessage.getQualifiedCommandName() == null)
	    {
		infof("        * Request : %6.6s %-35.35s %s", requestMessage.getMessageId(), "null", "null");
	    }
	    else if (requestMessage.getSummary() == null)
	    {
		infof("        * Request : %6.6s %-35.35s %s", requestMessage.getMessageId(), requestMessage.getQualifiedCommandName(), "null");
	    }
	    else
	    {
		infof("        * Request : %6.6s %-35.35s %s", requestMessage.getMessageId(), requestMessage.getQualifiedCommandName(), requestMessage.getSummary());
	    }
	    // The G2SACK may be null; it is logged as such and later handed to the ack scripts
	    // unchanged.
	    final TranscriptableMessage requestG2sAck = getT3().getAckMessage(requestMessage);
	    if (requestG2sAck == null)
	    {
		infof("        * G2SACK  : %6.6s %s", " ", requestG2sAck);
	    }
	    else
	    {
		infof("        * G2SACK  : %6.6s %-35.35s %s", requestG2sAck.getMessageId(), requestG2sAck.getQualifiedCommandName(), requestG2sAck.getSummary());
	    }
	    final TranscriptableMessage responseMessage = getT3().getResponse(requestMessage);
	    if (responseMessage == null)
	    {
		infof("        * Response: %6.6s %s", " ", responseMessage);
	    }
	    else
	    {
		infof("        * Response: %6.6s %-35.35s %s", responseMessage.getMessageId(), responseMessage.getQualifiedCommandName(), responseMessage.getSummary());
	    }
	    final TranscriptableMessage responseG2sAck = getT3().getAckMessage(responseMessage);
	    if (responseG2sAck == null)
	    {
		infof("        * G2SACK  : %6.6s %s", " ", responseG2sAck);
	    }
	    else
	    {
		infof("        * G2SACK  : %6.6s %-35.35s %s", responseG2sAck.getMessageId(), responseG2sAck.getQualifiedCommandName(), responseG2sAck.getSummary());
	    }
	    // This list, not the single response above, drives the response analyzer and the logged
	    // count.
	    final List<TranscriptableMessage> responseMessages = getT3().getAllResponses(requestMessage);

	    infof("        * Response Messages: [%d]", responseMessages.size());
	    for (final TranscriptableMessage rm : responseMessages)
	    {
		infof("            Response: %6.6s %-35.35s %s", rm.getMessageId(), rm.getQualifiedCommandName(), rm.getSummary());
	    }

	    // Unlike the first ifEvent gate, this one runs for every parent type. A missing event
	    // therefore skips the assertions below even for non-Groovy parents, after the exchange has
	    // been logged.
	    if (!ifEvent.isEmpty())
	    {
		infof("        If Event: %s", ifEvent);
		if (getT3().getEventReport(new EventCode(ifEvent)) == null)
		{
		    infof("            Event did not arrive so we will skip this assertion.");
		    return;
		}
		infof("            Event did arrive so we will continue with this assertion.");
	    }

	    // The expected type goes first in the comparison, so a null session type on the message
	    // counts as a mismatch rather than throwing.
	    if (!sessionType.equals(requestMessage.getSessionType()))
	    {
		addFailure("E-CM-00041", requestMessage.getMessageId(), "commandName", requestMessage.getQualifiedCommandName(), "actual",
			requestMessage.getSessionType(), "expected", sessionType);
		return;
	    }

	    // Request scripts run first. The ack scripts then run against the G2SACK of the request
	    // message, and the response groups are checked last.
	    executeGroovy(requestMessage);
	    // The ack runs after the request scripts, so anything those scripts leave behind is in
	    // place first.
	    ack.analyze(requestMessage, requestG2sAck);
	    if (response != null)
	    {
		response.analyze(responseMessages);
	    }
	}

	/**
	 * Used only when the expected request is absent but the step-start message is present. It
	 * returns E-XX-00013 at the EGM endpoint and E-XX-00018 otherwise.
	 */
	private String computeErrorCode()
	{
	    if (isEgmEndPoint())
	    {
		return "E-XX-00013";
	    }
	    return "E-XX-00018";
	}

	/**
	 * An empty id list disables the check. This is the state of the default instance created by
	 * the reply constructor.
	 */
	public class EgmIdCheck implements UberCollection
	{
	    private ErrorCode cvtErrorCode;
	    private final List<EgmId> egmIds = new ArrayList<EgmId>();
	    /**
	     * Stored as a flat alternating name/value list. For example, token("a","1").token("b","2")
	     * gives [a, 1, b, 2], which is passed to tokensToArray.
	     */
	    private final List<String> tokens;

	    EgmIdCheck(final EgmId... egmIds)
	    {
		for (final EgmId egmId : egmIds)
		{
		    this.egmIds.add(egmId);
		}
		tokens = new ArrayList<String>();
		// Must be set through cvtErrorCode(...) before analyze() whenever ids are present, or
		// ValidateUtils.notNull rejects it.
		cvtErrorCode = null;
	    }

	    public EgmIdCheck cvtErrorCode(final ErrorCode newCvtErrorCode)
	    {
		cvtErrorCode = newCvtErrorCode;
		return this;
	    }

	    public EgmIdCheck cvtErrorCode(final String newCvtErrorCode)
	    {
		return cvtErrorCode(new ErrorCode(newCvtErrorCode));
	    }

	    @Override
	    public int getSize()
	    {
		return egmIds.size();
	    }

	    @Override
	    public boolean isEmpty()
	    {
		return egmIds.isEmpty();
	    }

	    public EgmIdCheck token(final String name, final String value)
	    {
		tokens.add(name);
		tokens.add(value);
		return this;
	    }

	    @Override
	    public String toString()
	    {
		return "EgmIdCheck( cvtErrorCode=" + cvtErrorCode + ", egmIds=" + egmIds + " )";
	    }

	    /**
	     * Membership is tested with List.contains, so it relies on EgmId equality. A mismatch
	     * records the failure and also attaches an expected-id comment to the message.
	     */
	    void analyze(final TranscriptableMessage message)
	    {
		if (egmIds.isEmpty())
		{
		    return;
		}
		ValidateUtils.notNull(cvtErrorCode);
		ValidateUtils.notNull(message);
		final EgmId receivedEgmId = message.getEgmId();
		if (!egmIds.contains(receivedEgmId))
		{
		    infof("        EGM ID %s is not the right one %s", receivedEgmId, egmIds);
		    addFailure(cvtErrorCode.getValue(), message, tokensToArray(tokens));
		    setComment(message, "Expected egmId of %s", egmIds);
		}
	    }

	}

	/**
	 * One group of accepted error codes. A message passes if its code matches any entry. Unlike
	 * the id checks there is no empty shortcut, so cvtErrorCode is always required.
	 */
	public class ErrorCodes
	{
	    private ErrorCode cvtErrorCode;
	    private final List<String> errorCodes = new ArrayList<String>();

	    ErrorCodes(final String... newErrorCodes)
	    {
		for (final String erroCode : newErrorCodes)
		{
		    errorCodes.add(erroCode);
		}
		cvtErrorCode = null;
	    }

	    public ErrorCodes cvtErrorCode(final ErrorCode newCvtErrorCode)
	    {
		cvtErrorCode = newCvtErrorCode;
		return this;
	    }

	    public ErrorCodes cvtErrorCode(final String newCvtErrorCode)
	    {
		return cvtErrorCode(new ErrorCode(newCvtErrorCode));
	    }

	    @Override
	    public String toString()
	    {
		return "ErrorCodes( cvtErrorCode=" + cvtErrorCode + ", errorCodes=" + errorCodes + " )";
	    }

	    /**
	     * The failure tokens carry the actual code twice, as "errorCode" and "actual", plus the
	     * accepted list rendered by List.toString.
	     */
	    void analyze(final String type, final TranscriptableMessage message)
	    {
		ValidateUtils.notNull(cvtErrorCode);
		ValidateUtils.notNull(type);
		ValidateUtils.notNull(message);
		if (!isErrorCode(message, errorCodes))
		{
		    infof("        %s has the wrong error code. Expected one of %s, got %s", type, errorCodes, message.getErrorCode());
		    addFailure(cvtErrorCode.getValue(), message, tokensToArray("errorCode", message.getErrorCode(), "errorList", errorCodes.toString(), "actual", message.getErrorCode()));
		    setExpectedErrorCodeComment(message);
		}
		else
		{
		    infof("        %s has the right error code: %s", type, errorCodes);
		}
	    }

	    /**
	     * Joins the accepted codes with " or "; for example, ["X", "Y", "Z"] gives "X or Y or Z".
	     * The count++ > 0 test inserts the separator before every entry except the first, and an
	     * empty list gives an empty string.
	     */
	    private void setExpectedErrorCodeComment(final TranscriptableMessage message)
	    {
		final UberStringBuilder sb = new UberStringBuilder();
		sb.append("");
		int count = 0;
		for (final String errorCode : errorCodes)
		{
		    if (count++ > 0)
		    {
			sb.append(" or ");
		    }
		    sb.append(errorCode);
		}
		setComment(message, "Expected errorCode %s", sb.toString());
	    }

	}

	/**
	 * Passes isAck = true, which limits the codes that errorCodes(...) accepts. Its scripts are
	 * bound under the name "ack".
	 */
	public class ExpectRequestAnalyzerAck extends ExpectRequestAnalyzerReply
	{

	    ExpectRequestAnalyzerAck(final EgmStepSkeleton parent)
	    {
		super(parent, new GroovyVariableName("ack"), true);
	    }

	    public ExpectRequestAnalyzerAck binding(final GroovyVariableName newBinding)
	    {
		setBinding(newBinding);
		return this;
	    }

	    public ExpectRequestAnalyzerAck groovyScript(final GroovyScript groovyScript)
	    {
		addGroovyScript(groovyScript);
		return this;
	    }

	    public ExpectRequestAnalyzerAck groovyScripts(final Collection<GroovyScript> newGroovies)
	    {
		addGroovyScripts(newGroovies);
		return this;
	    }

	    @Override
	    public String toString()
	    {
		return "AnalyzeAck( egmId=" + getEgmIdCheck() + ", errorCodes=" + getErrorCodes() + " )";
	    }

	    /**
	     * Runs the ack scripts with the G2SACK message, which can be null when no ack was found.
	     */
	    void analyze(final TranscriptableMessage requestMessage, final TranscriptableMessage g2sAck)
	    {
		executeGroovy(g2sAck);
	    }

	}

	/**
	 * Passes isAck = false, so errorCodes(...) accepts any string. Its scripts are bound under the
	 * name "response".
	 */
	public class ExpectRequestAnalyzerResponse extends ExpectRequestAnalyzerReply
	{
	    ExpectRequestAnalyzerResponse(final EgmStepSkeleton parent)
	    {
		super(parent, new GroovyVariableName("response"), false);
	    }

	    public ExpectRequestAnalyzerResponse assumeValid(final boolean assumeValid)
	    {
		setAssumeValid(assumeValid);
		return this;
	    }

	    public ExpectRequestAnalyzerResponse binding(final GroovyVariableName newBinding)
	    {
		setBinding(newBinding);
		return this;
	    }

	    public ExpectRequestAnalyzerResponse cvtErrorCode(final ErrorCode newCvtErrorCode)
	    {
		return this;
	    }

	    public ExpectRequestAnalyzerResponse groovyScript(final Collection<GroovyScript> groovyScripts)
	    {
		addGroovyScripts(groovyScripts);
		return this;
	    }

	    public ExpectRequestAnalyzerResponse groovyScript(final GroovyScript groovyScript)
	    {
		addGroovyScript(groovyScript);
		return this;
	    }

	    public ExpectRequestAnalyzerResponse noneExpected(final boolean newNoneExpected)
	    {
		return this;
	    }

	    @Override
	    public String toString()
	    {
		return "AnalyzeResponse( egmId=" + getEgmIdCheck() + ", errorCodes=" + getErrorCodes() + " )";
	    }

	    /**
	     * With zero responses it only logs a warning, and with exactly one it checks nothing. With
	     * more, it starts at index 1: for three responses only indices 1 and 2 are examined. Each
	     * examined message flagged as an application error is checked against every configured
	     * ErrorCodes group.
	     */
	    void analyze(final List<TranscriptableMessage> responseMessages)
	    {
		switch (responseMessages.size())
		{
		case 0:
		    warnf("We got zero G2S responses.  This doesn't seem right.  Please tell Dana.");
		    return;

		case 1:
		    return;

		default:

		    for (int i = 1; i < responseMessages.size(); i++)
		    {
			final TranscriptableMessage responseMessage = responseMessages.get(i);

			if (responseMessage.isApplicationError())
			{
			    for (final ErrorCodes errorCodes : getErrorCodes())
			    {
				errorCodes.analyze("type", responseMessage);
			    }
			}

		    }
		}
	    }

	}

	/**
	 * Configuration shared by the ack and response analyzers. Both id checks start empty, and
	 * therefore inactive, and the error-code groups start as an empty list.
	 */
	public abstract class ExpectRequestAnalyzerReply extends MessageAnalyzer
	{
	    private EgmIdCheck egmIdCheck;
	    private final List<ErrorCodes> errorCodes;
	    private HostIdCheck hostIdCheck;
	    private final boolean isAck;

	    ExpectRequestAnalyzerReply(final EgmStepSkeleton parent, final GroovyVariableName binding, final boolean isAck)
	    {
		super(parent, binding);
		this.isAck = isAck;
		egmIdCheck = new EgmIdCheck();
		hostIdCheck = new HostIdCheck();
		errorCodes = new ArrayList<ErrorCodes>();
	    }

	    /**
	     * Replaces the previous check instead of merging ids. It returns the new check so the
	     * caller can chain cvtErrorCode and token.
	     */
	    public final EgmIdCheck egmId(final EgmId... egmIds)
	    {
		egmIdCheck = new EgmIdCheck(egmIds);
		return egmIdCheck;
	    }

	    /**
	     * In ack mode, each code must equal "G2S_none" or start with "G2S_MSX"; otherwise
	     * ValidateUtils.isTrue rejects it before the group is added. Each call appends a separate
	     * group.
	     */
	    public final ErrorCodes errorCodes(final String... newErrorCodes)
	    {
		for (final String errorCode : newErrorCodes)
		{
		    if (isAck)
		    {
			ValidateUtils.isTrue(errorCode.equals("G2S_none") || errorCode.startsWith("G2S_MSX"));
		    }
		}

		final ErrorCodes ec = new ErrorCodes(newErrorCodes);
		errorCodes.add(ec);

		return ec;
	    }

	    /**
	     * Replaces the previous host check, as egmId does.
	     */
	    public HostIdCheck hostId(final HostId... hostIds)
	    {
		hostIdCheck = new HostIdCheck(hostIds);
		return hostIdCheck;
	    }

	    protected EgmIdCheck getEgmIdCheck()
	    {
		return egmIdCheck;
	    }

	    protected Collection<ErrorCodes> getErrorCodes()
	    {
		return errorCodes;
	    }

	    HostIdCheck getHostIdCheck()
	    {
		return hostIdCheck;
	    }

	}

	/**
	 * Mirrors EgmIdCheck but compares message.getHostId() against the accepted host ids, with the
	 * same empty-means-disabled rule and the same tokens layout.
	 */
	public class HostIdCheck implements UberCollection
	{
	    private ErrorCode cvtErrorCode;
	    private final List<HostId> hostIds = new ArrayList<HostId>();
	    private final List<String> tokens;

	    HostIdCheck(final HostId... hostIds)
	    {
		for (final HostId hostId : hostIds)
		{
		    this.hostIds.add(hostId);
		}
		tokens = new ArrayList<String>();
		cvtErrorCode = null;
	    }

	    public HostIdCheck cvtErrorCode(final ErrorCode newCvtErrorCode)
	    {
		cvtErrorCode = newCvtErrorCode;
		return this;
	    }

	    public HostIdCheck cvtErrorCode(final String newCvtErrorCode)
	    {
		return cvtErrorCode(new ErrorCode(newCvtErrorCode));
	    }

	    @Override
	    public int getSize()
	    {
		return hostIds.size();
	    }

	    @Override
	    public boolean isEmpty()
	    {
		return hostIds.isEmpty();
	    }

	    public HostIdCheck token(final String name, final String value)
	    {
		tokens.add(name);
		tokens.add(value);
		return this;
	    }

	    @Override
	    public String toString()
	    {
		return "HostIdCheck( cvtErrorCode=" + cvtErrorCode + ", hostIds=" + hostIds + " )";
	    }

	    void analyze(final TranscriptableMessage message)
	    {
		if (hostIds.isEmpty())
		{
		    return;
		}
		ValidateUtils.notNull(cvtErrorCode);
		ValidateUtils.notNull(message);
		final HostId receivedHostId = message.getHostId();
		if (!hostIds.contains(receivedHostId))
		{
		    infof("        Host ID %s is not the right one %s", receivedHostId, hostIds);
		    addFailure(cvtErrorCode.getValue(), message, tokensToArray(tokens));
		    setComment(message, "Expected hostId of %s", hostIds);
		}
	    }

	}

    }

    /**
     * Kept in registration order, which is also the order analyze() runs them; duplicates are
     * allowed.
     */
    private final List<ExpectRequestAnalyzerRequest> requests;

    public ExpectRequestAnalyzer(final EgmStepSkeleton parent, final TcdImplementationContext context, final T3 t3)
    {
	super(parent, context, t3);

	requests = new ArrayList<ExpectRequestAnalyzerRequest>();
    }

    @Override
    public boolean analyze()
    {
	infof("    ExpectRequestAnalyzer#analyze");
	if (requests.isEmpty())
	{
	    warnf("    The Expect Request Analyzer has no content.  The TCD is missing the <assert-expect-request /> element and that is probably not what you want.");
	}
	// The step starts out failed only when no request was registered. The returned result reflects
	// the step-failed flag as it stands after every request has run.
	setStepFailed(requests.isEmpty());
	for (final ExpectRequestAnalyzerRequest request : requests)
	{
	    request.analyze();
	}

	debugf("    stepFailed: %s", isStepFailed());
	return !isStepFailed();
    }

    /**
     * Each call registers a new request even if the same class was used before, and returns it for
     * fluent configuration.
     */
    public ExpectRequestAnalyzerRequest request(final Class<? extends AbstractG2SCommand> clazz)
    {
	final ExpectRequestAnalyzerRequest request = new ExpectRequestAnalyzerRequest(getParent(), clazz);
	requests.add(request);
	return request;
    }

    public ExpectRequestAnalyzerRequest request(final String summary)
    {
	final ExpectRequestAnalyzerRequest request = new ExpectRequestAnalyzerRequest(getParent(), summary);
	requests.add(request);
	return request;
    }

    @Override
    public String toString()
    {
	return "ExpectRequestAnalyzer( requests=" + requests.size() + " )";
    }

}
