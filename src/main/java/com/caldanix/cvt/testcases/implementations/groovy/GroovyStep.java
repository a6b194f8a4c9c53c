/*
 * Runs one test step described by a StepActivity by implementing its superclass's preamble,
 * action, event and assertion hooks. Preamble Groovy scripts run first, and any script that
 * returns a Throwable records an error and stops the preamble. Actions are dispatched by type to
 * executors. Events are awaited through an EventTracker with a timeout computed from a Groovy
 * expression. Each assertion becomes a configured analyzer whose results are ANDed. A cancel flag
 * travels through all of this: a DutAction can set it, it is handed to every analyzer, and it is
 * read back after each one.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.tcd.Events;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.Token;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.Action;
import com.caldanix.cvt.core.types.tcd.action.Actions;
import com.caldanix.cvt.core.types.tcd.action.ClearEventSubAction;
import com.caldanix.cvt.core.types.tcd.action.CommandAction;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.core.types.tcd.action.ExpectRequestAction;
import com.caldanix.cvt.core.types.tcd.action.GroovyAction;
import com.caldanix.cvt.core.types.tcd.action.InstructionAction;
import com.caldanix.cvt.core.types.tcd.action.NoOpAction;
import com.caldanix.cvt.core.types.tcd.action.PauseAction;
import com.caldanix.cvt.core.types.tcd.action.ResponseManagerAction;
import com.caldanix.cvt.core.types.tcd.action.SendNotificationAction;
import com.caldanix.cvt.core.types.tcd.action.SendRequestAction;
import com.caldanix.cvt.core.types.tcd.action.SendRequestFromDocumentAction;
import com.caldanix.cvt.core.types.tcd.action.SetEventSubAction;
import com.caldanix.cvt.core.types.tcd.action.SetForcedEventSubAction;
import com.caldanix.cvt.core.types.tcd.action.SetOptionChangeAction;
import com.caldanix.cvt.core.types.tcd.action.TransportAction;
import com.caldanix.cvt.core.types.tcd.action.WaitForCommsChannelAction;
import com.caldanix.cvt.core.types.tcd.action.WaitForResponseAction;
import com.caldanix.cvt.core.types.tcd.asserts.AnalyzeEgmId;
import com.caldanix.cvt.core.types.tcd.asserts.AnalyzeHostId;
import com.caldanix.cvt.core.types.tcd.asserts.Assert;
import com.caldanix.cvt.core.types.tcd.asserts.AssertClearEventSub;
import com.caldanix.cvt.core.types.tcd.asserts.AssertDut;
import com.caldanix.cvt.core.types.tcd.asserts.AssertEventNotGenerated;
import com.caldanix.cvt.core.types.tcd.asserts.AssertExpectRequest;
import com.caldanix.cvt.core.types.tcd.asserts.AssertGroovy;
import com.caldanix.cvt.core.types.tcd.asserts.AssertInstruction;
import com.caldanix.cvt.core.types.tcd.asserts.AssertOneEventOf;
import com.caldanix.cvt.core.types.tcd.asserts.AssertRequestNotGenerated;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSendNotification;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSendRequest;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSendRequestFromDocument;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSetEventSub;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSetForcedEventSub;
import com.caldanix.cvt.core.types.tcd.asserts.AssertSetOptionChange;
import com.caldanix.cvt.core.types.tcd.asserts.AssertWaitForResponse;
import com.caldanix.cvt.core.types.tcd.asserts.AssertAck;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.EgmStepSkeleton;
import com.caldanix.cvt.testcases.implementations.analyzer.AnalyzerSkeleton;
import com.caldanix.cvt.testcases.implementations.analyzer.ClearEventSubAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.DutAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.EventNotGeneratedAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.ExpectRequestAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.GroovyAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.OneEventOfAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.RequestNotGeneratedAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.SendNotificationAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.SendRequestAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.SendRequestFromDocumentAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.SetEventSubAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.SetForcedEventSubAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.SetOptionChangeAnalyzer;
import com.caldanix.cvt.testcases.implementations.analyzer.WaitForResponseAnalyzer;
import com.caldanix.cvt.testcases.implementations.custom.CustomStandardEgmTestCaseSkeleton;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uber.core.utils.GroovyUtil;
import uber.prime.exceptions.UberLocationException;
import uber.prime.logger.Log4jHostLogger;
import uber.prime.types.UberDuration;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Each instance is bound to a single StepActivity for its whole life, and every phase reads its
 * configuration from that activity.
 */
public class GroovyStep
extends GroovyEgmStepSkeleton
{
    /**
     * Holds the same StepActivity that was passed to the superclass, kept here under its exact
     * type so the phases can read actions, events, preamble and assertions directly.
     */
    private final StepActivity activity;


    /**
     * Stores the activity both in the superclass and in the local field, so both sides see the
     * same step description.
     */
    public GroovyStep(final TcdImplementation parent, final StepActivity stepActivity)
    {
        super(parent, stepActivity);
        this.activity = stepActivity;
    }

    /**
     * Exposes the activity's action list unchanged; doActions iterates this same list.
     */
    public Actions getActions() { return this.activity.getActions(); }

    @Override public String getDescription() { return this.activity.getDescription(); }

    /**
     * Delegates unchanged to the superclass; the DeviceId and HostId overloads behave the same
     * way.
     */
    @Override
    public <T extends AbstractDevice> T getDevice(final Class<T> deviceClass, final DeviceId deviceId)
    {
        return super.getDevice(deviceClass, deviceId);
    }

    @Override
    public <T extends AbstractDevice> T getDevice(final Class<T> deviceClass, final HostId hostId)
    {
        return super.getDevice(deviceClass, hostId);
    }

    /**
     * Produces text such as "GroovyStep( activity=<activity text> )", using the runtime simple
     * class name, so a subclass shows its own name.
     */
    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + "( " + "activity=" + this.activity + " )";
    }

    /**
     * Turns the events' timeout expression into a duration by evaluating it against a binding that
     * also holds the configurable values. If evaluation throws NumberFormatException or
     * GroovyUtilException, the error is logged and the 30-second default is returned instead of
     * propagating.
     */
    protected UberDuration computeTimeout(final Events events)
    {
        // Builds a separate binding from the step's binding, so that the configurable values
        // pushed next go into this timeout binding.
        final CaldaNixBinding bindingForTimeout = new CaldaNixBinding(super.getBinding());
        // This default is returned whenever the conversion below fails. For example, an expression
        // that raises NumberFormatException leaves the result at 30 seconds.
        UberDuration result = UberDuration.C_30_SECONDS;
        // The configurable values must be pushed before toDuration runs, so the timeout expression
        // can refer to them by name.
        this.getContext().getConfigurableValues().pushToBinding(bindingForTimeout);
        try
        {
            // Only these two exception types are caught here; any other exception from toDuration
            // propagates to the caller of doEvents.
            result = events.getTimeout().toDuration(bindingForTimeout);
        }
        catch (final NumberFormatException | GroovyUtil.GroovyUtilException e)
        {
            this.errorf(e, "Unable to execute the timeout");
        }
        // Logs the raw timeout expression next to the duration actually used, so a fallback to the
        // 30-second default shows up in the log.
        this.infof("    Mapped events timeout '%s' to %s", events.getTimeout(), result);
        return result;
    }

    /**
     * Runs every action in list order through a type-specific executor, one new executor per
     * action. Only a DutAction whose executor reports a cancel ends the loop early. Every path
     * returns DO_ASSERTIONS, so the assertion phase is requested even after a cancel or an
     * unsupported action.
     */
    @Override
    protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions()
    {
        // The order of this chain matters only if an action matches more than one type; the first
        // matching branch wins because the branches are else-ifs.
        for (final Action action : this.activity.getActions().getActions())
        {
            // Each executor is given this step, so it works against the step's context, binding
            // and results.
            if (action instanceof SendRequestAction) new SendRequestActionExecutor(this, (SendRequestAction)action).execute();
            else if (action instanceof ClearEventSubAction) new ClearEventSubActionExecutor(this, (ClearEventSubAction)action).execute();
            else if (action instanceof SetEventSubAction) new SetEventSubActionExecutor(this, (SetEventSubAction)action).execute();
            else if (action instanceof InstructionAction) new InstructionActionExecutor(this, (InstructionAction)action).execute();
            else if (action instanceof ResponseManagerAction) new ResponseManagerActionExecutor(this, (ResponseManagerAction)action).execute();
            else if (action instanceof DutAction)
            {
                // The DutAction executor is kept in a variable, unlike the others, because its
                // cancel state must be read after execute.
                final DutActionExecutor executor = new DutActionExecutor(this, (DutAction)action);
                executor.execute();
                // The step's cancel flag is overwritten with the executor's value, not ORed. On a
                // cancel, the remaining actions are skipped and control goes straight to the
                // assertions, which receive the flag through analyzer.setCancelHit.
                this.setCancelHit(executor.isCancelHit());
                if (this.isCancelHit()) return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
            }
            else if (action instanceof NoOpAction) new NoOpActionExecutor(this, (NoOpAction)action).execute();
            else if (action instanceof ExpectRequestAction) new ExpectRequestActionExecutor(this, (ExpectRequestAction)action).execute();
            else if (action instanceof SetForcedEventSubAction) new SetForcedEventSubActionExecutor(this, (SetForcedEventSubAction)action).execute();
            else if (action instanceof SetOptionChangeAction) new SetOptionChangeActionExecutor(this, (SetOptionChangeAction)action).execute();
            else if (action instanceof TransportAction) new TransportActionExecutor(this, (TransportAction)action).execute();
            else if (action instanceof PauseAction) new PauseActionExecutor(this, (PauseAction)action).execute();
            else if (action instanceof SendNotificationAction) new SendNotificationActionExecutor(this, (SendNotificationAction)action).execute();
            else if (action instanceof GroovyAction) new GroovyActionExecutor(this, (GroovyAction)action).execute();
            else if (action instanceof WaitForCommsChannelAction) new WaitForCommsChannelActionExecutor(this, (WaitForCommsChannelAction)action).execute();
            else if (action instanceof WaitForResponseAction) new WaitForResponseActionExecutor(this, (WaitForResponseAction)action).execute();
            else if (action instanceof SendRequestFromDocumentAction) new SendRequestFromDocumentActionExecutor(this, (SendRequestFromDocumentAction)action).execute();
            else
            {
                // An action type with no branch does not stop the loop. It is logged with a fresh
                // UberLocationException for the stack location, and the following actions still
                // run.
                final String msg = TextUtil.format("We found an Action we do not support: %s", action);
                this.errorf(new UberLocationException(), "   %s", msg);
                // Records a failing result under code E-XX-00011 and links it to the log entry
                // just written, through the logger's last message serial number. The errorf call
                // must come first, so the serial number refers to that entry.
                this.addResult(true, "E-XX-00011", this.getStartStepMessageId(), "exceptionMessage", msg, "exceptionId", Long.toString(Log4jHostLogger.getLastMessageSerialNumber()));
            }
        }

        // Reached after all actions have run, whether or not some were unsupported.
        return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
    }

    /**
     * Builds one analyzer per assertion, runs each in order and returns true only if every
     * analyzer returned true. An empty assertion block or an empty assert list returns true
     * without analyzing. Cancel and terminate flags are handed to each analyzer and copied back
     * from it, so each analyzer sees the state left by the previous one.
     */
    @Override
    protected final boolean doAssertions(final T3 testCase)
    {
        // A step with no assertion block passes outright, and no "Do Assertions..." update is
        // sent.
        if (this.activity.getAssertions().isEmpty()) return true;

        this.stepUpdate("Do Assertions...");

        boolean result = true;

        // A block that exists but holds no asserts also passes; the only difference is a warning
        // in the log.
        if (this.activity.getAssertions().getAsserts().isEmpty())
        {
            this.warnf("    This step has no assertion analyzers.  Is that what you want to do?");
            return true;
        }

        // Assertions are processed in their declared order; this matters because cancel state
        // flows from one analyzer to the next.
        for (final Assert assertActivity : this.activity.getAssertions().getAsserts())
        {
            this.debugf("    Assert: %s", assertActivity);

            // Instruction asserts are skipped entirely: they build no analyzer, cause no error log
            // and do not affect the result.
            if (assertActivity instanceof AssertInstruction) continue;

            // These are independent ifs, not an else-if chain. If an assert matched more than one
            // type, the last matching line would decide the analyzer. A type matched by none
            // leaves analyzer null.
            AnalyzerSkeleton analyzer = null;
            if (assertActivity instanceof AssertSendRequest) analyzer = this.makeAnalyzer(testCase, (AssertSendRequest)assertActivity);
            if (assertActivity instanceof AssertEventNotGenerated) analyzer = this.makeAnalyzer(testCase, (AssertEventNotGenerated)assertActivity);
            if (assertActivity instanceof AssertDut) analyzer = this.makeAnalyzer(testCase, (AssertDut)assertActivity);
            if (assertActivity instanceof AssertGroovy) analyzer = this.makeAnalyzer(testCase, (AssertGroovy)assertActivity);
            if (assertActivity instanceof AssertExpectRequest) analyzer = this.makeAnalyzer(testCase, (AssertExpectRequest)assertActivity);
            if (assertActivity instanceof AssertSetForcedEventSub) analyzer = this.makeAnalyzer(testCase, (AssertSetForcedEventSub)assertActivity);
            if (assertActivity instanceof AssertSetEventSub) analyzer = this.makeAnalyzer(testCase, (AssertSetEventSub)assertActivity);
            if (assertActivity instanceof AssertClearEventSub) analyzer = this.makeAnalyzer(testCase, (AssertClearEventSub)assertActivity);
            if (assertActivity instanceof AssertOneEventOf) analyzer = this.makeAnalyzer(testCase, (AssertOneEventOf)assertActivity);
            if (assertActivity instanceof AssertSetOptionChange) analyzer = this.makeAnalyzer(testCase, (AssertSetOptionChange)assertActivity);
            if (assertActivity instanceof AssertRequestNotGenerated) analyzer = this.makeAnalyzer(testCase, (AssertRequestNotGenerated)assertActivity);
            if (assertActivity instanceof AssertSendNotification) analyzer = this.makeAnalyzer(testCase, (AssertSendNotification)assertActivity);
            if (assertActivity instanceof AssertWaitForResponse) analyzer = this.makeAnalyzer(testCase, (AssertWaitForResponse)assertActivity);
            if (assertActivity instanceof AssertSendRequestFromDocument) analyzer = this.makeAnalyzer(testCase, (AssertSendRequestFromDocument)assertActivity);

            // A null analyzer means no branch matched; it is logged and does not change the
            // result.
            if (analyzer != null)
            {
                // The current cancel state is given to the analyzer before analyze, so a cancel
                // raised by a DutAction or an earlier analyzer reaches it.
                analyzer.setCancelHit(this.isCancelHit());

                // The non-short-circuit &= means later analyzers still run after a failure. For
                // example, results true, false, true give false, and all three analyzers still
                // execute.
                result &= analyzer.analyze();

                // Copies back whatever cancel state the analyzer ended with, so the next analyzer
                // and the caller see it.
                this.setCancelHit(analyzer.isCancelHit());
                // This is overwritten on each pass, so the terminate flag left at the end is the
                // one from the last analyzer that ran.
                this.setTerminateTestCase(analyzer.isTerminateTestCase());
            }
            else
            {
                // An unhandled assert is only logged; it is not recorded as a failing result.
                this.errorf("   We are not handling assert %s", assertActivity);
            }
        }

        this.debugf("    GroovyStep#doAssertions returning %s", result);
        return result;
    }

    /**
     * Waits for the step's expected events using a timeout computed from the events definition.
     * The waitFor result is only logged; this method returns nothing, so a failed wait does not
     * directly change the step's outcome here.
     */
    @Override
    protected void doEvents()
    {
        final Events events = this.activity.getEvents();
        // With no events defined, the step neither computes a timeout nor sends the "Do Events..."
        // update.
        if (events.isEmpty())
        {
            this.infof("    No events to process.");
            return;
        }

        this.stepUpdate("Do Events...");

        // The timeout is computed once per call and handed to the tracker; computeTimeout falls
        // back to 30 seconds if evaluation fails.
        final UberDuration TIMEOUT = this.computeTimeout(events);

        // The tracker receives the step, the events, the full activity and the timeout; the wait
        // itself runs through the step's context.
        final EventTracker eventTracker = new EventTracker(this, events, this.activity, TIMEOUT);
        final boolean result = eventTracker.waitFor(this.getContext());
        this.infof("    Events waitFor result: %s", result);
    }

    /**
     * Runs the preamble scripts in order through the context and returns false at the first script
     * that returns a Throwable. Later scripts are then not run. An empty preamble returns true at
     * once.
     */
    @Override
    protected boolean doPreamble()
    {
        if (this.activity.getPreamble().isEmpty()) return true;

        this.infof("0.  Do Preamble");
        // Scripts run in declared order, so a later script can rely on effects of earlier ones
        // only while none of them failed.
        for (GroovyScript script : this.activity.getPreamble().getGroovyScripts())
        {
            final Object rc = this.getContext().executeRaw(script);
            // If there is an exception object returned, then stop the simulation
            // since the exception indicates that something bad happened.
            if (rc instanceof Throwable)
            {
                final Throwable   t   = (Throwable)rc;
                // Some Throwables carry a null message; the simple class name is used then, so a
                // NullPointerException with no message is reported as "NullPointerException".
                String msg = t.getMessage();
                if (msg == null) msg = t.getClass().getSimpleName();
                // Uses the same error code and logger serial linkage as the unsupported-action
                // path in doActions.
                this.addResult(true, "E-XX-00011", this.getStartStepMessageId(), "exceptionMessage", msg, "exceptionId", Long.toString(Log4jHostLogger.getLastMessageSerialNumber()));
                return false;
            }
        }
        return true;
    }

    /**
     * Delegates to the superclass unchanged.
     */
    @Override protected String getStepName() { return super.getStepName(); }

    /**
     * The getUnitTestData overloads all delegate to the superclass. The ExpectRequestAction and
     * ResponseManagerAction variants are final, so subclasses of this step cannot replace those
     * two.
     */
    @Override
    protected UnitTestData getUnitTestData(final CommandAction action) { return super.getUnitTestData(action); }

    @Override
    protected UnitTestData getUnitTestData(final DutAction action) { return super.getUnitTestData(action); }

    @Override
    protected final UnitTestData getUnitTestData(final ExpectRequestAction action) { return super.getUnitTestData(action); }

    @Override
    protected UnitTestData getUnitTestData(final NoOpAction action) { return super.getUnitTestData(action); }

    @Override
    protected final UnitTestData getUnitTestData(final ResponseManagerAction action) { return super.getUnitTestData(action); }

    @Override
    protected UnitTestData getUnitTestData(final SendNotificationAction action) { return super.getUnitTestData(action); }

    @Override
    protected UnitTestData getUnitTestData(final SendRequestAction action) { return super.getUnitTestData(action); }

    @Override
    protected UnitTestData getUnitTestData(final SendRequestFromDocumentAction action) { return super.getUnitTestData(action); }

    @Override
    protected UnitTestData getUnitTestData(final WaitForResponseAction action) { return super.getUnitTestData(action); }

    /**
     * Looks up, through the activity, whether the action with this reference id succeeded. The
     * makeAnalyzer variants use this to decide whether to swap in a DummyAnalyzer.
     */
    protected boolean isActionSuccessful(final String refActionId)
    {
        return this.activity.isActionSuccessful(refActionId);
    }

    /**
     * Answers from the parent implementation, so a stop requested there is seen by this step.
     */
    protected boolean isStopRequested()
    {
        return this.getParent().isStopRequested();
    }

    /**
     * Resolves the egm id list of an ack or response table into EgmId objects and sets them on the
     * reply, followed by the table's error code. The four overloads differ only in the reply type
     * they fill.
     */
    private void assignEgmIds(final AssertAck egmIdTable, final ExpectRequestAnalyzer.ExpectRequestAnalyzerRequest.ExpectRequestAnalyzerReply reply)
    {
        final List<EgmId> egmIds = new ArrayList<>();
        for (final AnalyzeEgmId egmId : egmIdTable.getEgmIds().getEgmIds())
        {
            // The literal "$egm-id" stands for this step's own EgmId; any other text goes through
            // EgmId.getInstance. For example, ["$egm-id", "X"] becomes [this step's id,
            // EgmId.getInstance("X")].
            if (egmId.getId().equals("$egm-id")) egmIds.add(this.getEgmId());
            else egmIds.add(EgmId.getInstance(egmId.getId()));
        }
        // The list keeps the table's order. An empty table produces an empty array, not null, and
        // cvtErrorCode is still called with the table's error code.
        reply.egmId(egmIds.toArray(new EgmId[0])).cvtErrorCode(egmIdTable.getEgmIds().getErrorCode());
    }

    /**
     * Same resolution as the ExpectRequest overload, filling a SendNotification reply.
     */
    private void assignEgmIds(final AssertAck egmIdTable, final SendNotificationAnalyzer.SendNotificationAnalyzeRequest.SendNotificationAnalyzerReply reply)
    {
        final List<EgmId> egmIds = new ArrayList<>();
        for (final AnalyzeEgmId egmId : egmIdTable.getEgmIds().getEgmIds())
        {
            if (egmId.getId().equals("$egm-id")) egmIds.add(this.getEgmId());
            else egmIds.add(EgmId.getInstance(egmId.getId()));
        }
        reply.egmId(egmIds.toArray(new EgmId[0])).cvtErrorCode(egmIdTable.getEgmIds().getErrorCode());
    }

    /**
     * Same resolution as the ExpectRequest overload, filling a SendRequest reply.
     */
    private void assignEgmIds(final AssertAck egmIdTable, final SendRequestAnalyzer.SendRequestAnalyzeRequest.SendRequestAnalyzerReply reply)
    {
        final List<EgmId> egmIds = new ArrayList<>();
        for (final AnalyzeEgmId egmId : egmIdTable.getEgmIds().getEgmIds())
        {
            if (egmId.getId().equals("$egm-id")) egmIds.add(this.getEgmId());
            else egmIds.add(EgmId.getInstance(egmId.getId()));
        }
        reply.egmId(egmIds.toArray(new EgmId[0])).cvtErrorCode(egmIdTable.getEgmIds().getErrorCode());
    }

    /**
     * Same resolution as the ExpectRequest overload, filling a SendRequestFromDocument reply.
     */
    private void assignEgmIds(final AssertAck egmIdTable, final SendRequestFromDocumentAnalyzer.SendRequestFromDocumentAnalyzeRequest.SendRequestFromDocumentAnalyzerReply reply)
    {
        final List<EgmId> egmIds = new ArrayList<>();
        for (final AnalyzeEgmId egmId : egmIdTable.getEgmIds().getEgmIds())
        {
            if (egmId.getId().equals("$egm-id")) egmIds.add(this.getEgmId());
            else egmIds.add(EgmId.getInstance(egmId.getId()));
        }
        reply.egmId(egmIds.toArray(new EgmId[0])).cvtErrorCode(egmIdTable.getEgmIds().getErrorCode());
    }

    /**
     * Fills a reply from one table in a fixed order: expected error codes first, then egm ids,
     * then host ids. cvtErrorCode is therefore called three times, with the expect-error-codes,
     * egm id and host id table error codes in that order.
     */
    private void assignEgmIdsAndHostIds(final AssertAck egmIdTable, final ExpectRequestAnalyzer.ExpectRequestAnalyzerRequest.ExpectRequestAnalyzerReply reply)
    {
        // The expected error codes are passed as a String array built by the table.
        reply.errorCodes(egmIdTable.getExpectErrorCodes().getExpectErrorCodesAsStringArray()).cvtErrorCode(egmIdTable.getExpectErrorCodes().getErrorCode());
        this.assignEgmIds(egmIdTable, reply);
        this.assignHostIds(egmIdTable, reply);
    }

    private void assignEgmIdsAndHostIds(final AssertAck egmIdTable, final SendNotificationAnalyzer.SendNotificationAnalyzeRequest.SendNotificationAnalyzerReply reply)
    {
        reply.errorCodes(egmIdTable.getExpectErrorCodes().getExpectErrorCodesAsStringArray()).cvtErrorCode(egmIdTable.getExpectErrorCodes().getErrorCode());
        this.assignEgmIds(egmIdTable, reply);
        this.assignHostIds(egmIdTable, reply);
    }

    private void assignEgmIdsAndHostIds(final AssertAck egmIdTable, final SendRequestAnalyzer.SendRequestAnalyzeRequest.SendRequestAnalyzerReply reply)
    {
        reply.errorCodes(egmIdTable.getExpectErrorCodes().getExpectErrorCodesAsStringArray()).cvtErrorCode(egmIdTable.getExpectErrorCodes().getErrorCode());
        this.assignEgmIds(egmIdTable, reply);
        this.assignHostIds(egmIdTable, reply);
    }

    private void assignEgmIdsAndHostIds(final AssertAck egmIdTable, final SendRequestFromDocumentAnalyzer.SendRequestFromDocumentAnalyzeRequest.SendRequestFromDocumentAnalyzerReply reply)
    {
        reply.errorCodes(egmIdTable.getExpectErrorCodes().getExpectErrorCodesAsStringArray()).cvtErrorCode(egmIdTable.getExpectErrorCodes().getErrorCode());
        this.assignEgmIds(egmIdTable, reply);
        this.assignHostIds(egmIdTable, reply);
    }

    /**
     * Resolves the host id list of a table into HostId objects and sets them on the reply,
     * followed by the host id table's error code. Like assignEgmIds, there are four overloads that
     * differ only in reply type.
     */
    private void assignHostIds(final AssertAck hostIdTable, final ExpectRequestAnalyzer.ExpectRequestAnalyzerRequest.ExpectRequestAnalyzerReply reply)
    {
        final List<HostId> hostIds = new ArrayList<>();
        for (final AnalyzeHostId hostId : hostIdTable.getHostIds().getHostIds())
        {
            // The literal "$host-id" stands for the OWNER host of this step; any other text goes
            // through HostId.getInstance. For example, ["$host-id"] becomes a single-element array
            // holding the owner's HostId.
            if (hostId.getId().equals("$host-id")) hostIds.add(this.getHostId(HostType.OWNER));
            else hostIds.add(HostId.getInstance(hostId.getId()));
        }
        // The order of the table is kept; an empty table gives an empty array.
        reply.hostId(hostIds.toArray(new HostId[0])).cvtErrorCode(hostIdTable.getHostIds().getErrorCode());
    }

    private void assignHostIds(final AssertAck hostIdTable, final SendNotificationAnalyzer.SendNotificationAnalyzeRequest.SendNotificationAnalyzerReply reply)
    {
        final List<HostId> hostIds = new ArrayList<>();
        for (final AnalyzeHostId hostId : hostIdTable.getHostIds().getHostIds())
        {
            if (hostId.getId().equals("$host-id")) hostIds.add(this.getHostId(HostType.OWNER));
            else hostIds.add(HostId.getInstance(hostId.getId()));
        }
        reply.hostId(hostIds.toArray(new HostId[0])).cvtErrorCode(hostIdTable.getHostIds().getErrorCode());
    }

    private void assignHostIds(final AssertAck hostIdTable, final SendRequestAnalyzer.SendRequestAnalyzeRequest.SendRequestAnalyzerReply reply)
    {
        final List<HostId> hostIds = new ArrayList<>();
        for (final AnalyzeHostId hostId : hostIdTable.getHostIds().getHostIds())
        {
            if (hostId.getId().equals("$host-id")) hostIds.add(this.getHostId(HostType.OWNER));
            else hostIds.add(HostId.getInstance(hostId.getId()));
        }
        reply.hostId(hostIds.toArray(new HostId[0])).cvtErrorCode(hostIdTable.getHostIds().getErrorCode());
    }

    private void assignHostIds(final AssertAck hostIdTable, final SendRequestFromDocumentAnalyzer.SendRequestFromDocumentAnalyzeRequest.SendRequestFromDocumentAnalyzerReply reply)
    {
        final List<HostId> hostIds = new ArrayList<>();
        for (final AnalyzeHostId hostId : hostIdTable.getHostIds().getHostIds())
        {
            if (hostId.getId().equals("$host-id")) hostIds.add(this.getHostId(HostType.OWNER));
            else hostIds.add(HostId.getInstance(hostId.getId()));
        }
        reply.hostId(hostIds.toArray(new HostId[0])).cvtErrorCode(hostIdTable.getHostIds().getErrorCode());
    }

    /**
     * The assert object is not read: this analyzer needs only the step and the test case, and it
     * is built without the context.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertClearEventSub assertClearEventSub)
    {
        return new ClearEventSubAnalyzer(this, testCase);
    }

    /**
     * Builds a DutAnalyzer from the assert's reference name, its true, false and cancel
     * selections, and its tokens. A DummyAnalyzer is returned instead when the referenced action
     * did not succeed.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertDut assertActivity)
    {
        // An empty ref-action-id means the assert is not tied to any action and is always built. A
        // non-empty id is checked against the activity's record of successful actions.
        if (! assertActivity.getRefActionId().isEmpty() && ! this.isActionSuccessful(assertActivity.getRefActionId()))
        {
            this.debugf("        We won't execute <%s ref-action-id=\"%s\" /> because the action failed.", "assert-dut", assertActivity.getRefActionId());
            // The DummyAnalyzer always reports true, so an assert whose action failed does not
            // lower the step result; the failure is expected to show elsewhere.
            return new DummyAnalyzer(this, this.getContext(), testCase);
        }

        final DutAnalyzer result = new DutAnalyzer(this, this.getContext(), testCase);

        // Name is not a groovy template.  It is just a string.
        result.name(assertActivity.getRef());
        result.trueSelected(assertActivity.getTrueSelected());
        result.falseSelected(assertActivity.getFalseSelected());
        result.cancelSelected(assertActivity.getCancelSelected());

        // Each token value is a Groovy template evaluated now, while the analyzer is built, so the
        // analyzer receives resolved text rather than expressions.
        for (final Token token : assertActivity.getTokenList().getTokens())
        {
            final String value = this.execute(new GroovyTemplate(token.getValue()));
            result.token(token.getName(), value);
        }

        //
        //  Execute the reference ID and add those tokens
        //
        if (! assertActivity.getTokenList().getRefId().isEmpty())
        {
            // The refId script must evaluate to a Map of String to String; its entries are added
            // after the listed tokens. A result that is not a Map would fail on this cast with a
            // ClassCastException.
            @SuppressWarnings("unchecked")
            Map<String, String> refTokens = (Map<String, String>)this.execute(assertActivity.getTokenList().getRefId());
            // A null result from the refId script adds no tokens and is not an error.
            if (refTokens != null)
            {
                for (final String key : refTokens.keySet())
                {
                    result.token(key, refTokens.get(key));
                }
            }
        }

        return result;
    }

    /**
     * Builds an analyzer that checks a given event code is not generated, using the assert's error
     * code and resolved tokens. Unlike the Dut variant, it has no ref-action-id check.
     */
    private EventNotGeneratedAnalyzer makeAnalyzer(final T3 testCase, final AssertEventNotGenerated assertActivity)
    {
        final EventNotGeneratedAnalyzer result = new EventNotGeneratedAnalyzer(this, this.getContext(), testCase);

        // The builder calls chain, so eventCode and errorCode are set on the same analyzer.
        result.eventCode(assertActivity.getEventCode()).errorCode(assertActivity.getErrorCode());

        for (final Token token : assertActivity.getTokenList().getTokens())
        {
            final String value = this.execute(new GroovyTemplate(token.getValue()));
            result.token(token.getName(), value);
        }

        //
        //  Execute the reference ID and add those tokens
        //
        if (! assertActivity.getTokenList().getRefId().isEmpty())
        {
            @SuppressWarnings("unchecked")
            Map<String, String> refTokens = (Map<String, String>)this.execute(assertActivity.getTokenList().getRefId());
            if (refTokens != null)
            {
                for (final String key : refTokens.keySet())
                {
                    result.token(key, refTokens.get(key));
                }
            }
        }

        return result;
    }

    /**
     * Builds an ExpectRequestAnalyzer from the assert's command, request scripts and binding,
     * session type and conditions, plus optional ack and response expectations. A missing ack or
     * response only produces a warning, and the analyzer is built without that part.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertExpectRequest assertActivity)
    {
        if (! assertActivity.getRefActionId().isEmpty() && ! this.isActionSuccessful(assertActivity.getRefActionId()))
        {
            this.debugf("        We won't execute <%s ref-action-id=\"%s\" /> because the action failed.", "assert-expect-request", assertActivity.getRefActionId());
            return new DummyAnalyzer(this, this.getContext(), testCase);
        }


        final ExpectRequestAnalyzer result = new ExpectRequestAnalyzer(this, this.getContext(), testCase);

        // The request section is required, and it is checked here before the calls below read its
        // scripts and binding.
        ValidateUtils.notNull(assertActivity.getRequest());
        // The request object returned for the command is what later receives the tokens, ack and
        // response; the analyzer itself does not receive them.
        final ExpectRequestAnalyzer.ExpectRequestAnalyzerRequest request = result.request(assertActivity.getCommand());
        request.groovyScripts(assertActivity.getRequest().getGroovyScripts());
        request.binding(assertActivity.getRequest().getBinding());
        // Session type and the ifEvent and ifRequest conditions are copied as given, with no
        // template evaluation.
        request.sessionType(assertActivity.getSessionType());
        request.ifEvent(assertActivity.getIfEvent());
        request.ifRequest(assertActivity.getIfRequest());

        for (final Token token : assertActivity.getTokenList().getTokens())
        {
            final String value = this.execute(new GroovyTemplate(token.getValue()));
            request.token(token.getName(), value);
        }

        //
        //  Execute the reference ID and add those tokens
        //
        if (! assertActivity.getTokenList().getRefId().isEmpty())
        {
            @SuppressWarnings("unchecked")
            Map<String, String> refTokens = (Map<String, String>)this.execute(assertActivity.getTokenList().getRefId());
            if (refTokens != null)
            {
                for (final String key : refTokens.keySet())
                {
                    request.token(key, refTokens.get(key));
                }
            }
        }

        // request.ack() is called only when the assert defines an ack, so no ack expectation is
        // created otherwise.
        if (assertActivity.getAck() != null)
        {
            final ExpectRequestAnalyzer.ExpectRequestAnalyzerRequest.ExpectRequestAnalyzerAck ack = request.ack();

            // Ids and error codes are assigned before the ack's own scripts and binding are set.
            this.assignEgmIdsAndHostIds(assertActivity.getAck(), ack);

            ack.groovyScripts(assertActivity.getAck().getGroovyScripts());
            ack.binding(assertActivity.getAck().getBinding());
        }
        else
        {
            this.warnf("Groovy Step got an assert with no Ack: %s", assertActivity);
        }

        // The response section is optional as well; when present, its none-expected flag and error
        // code are set before the id tables.
        if (assertActivity.getResponse() != null)
        {
            final ExpectRequestAnalyzer.ExpectRequestAnalyzerRequest.ExpectRequestAnalyzerResponse response = request.response();
            // The none-expected flag is copied even when ids are listed; how the two combine is up
            // to the analyzer.
            response.noneExpected(assertActivity.getResponse().isNoneExpected());
            response.cvtErrorCode(assertActivity.getResponse().getErrorCode());

            this.assignEgmIdsAndHostIds(assertActivity.getResponse(), response);

            response.groovyScript(assertActivity.getResponse().getGroovyScripts());
            response.binding(assertActivity.getResponse().getBinding());
        }
        else
        {
            this.warnf("Groovy Step got an assert with no Response: %s", assertActivity);
        }

        return result;
    }

    /**
     * Builds an analyzer around the assert's single Groovy script and its resolved tokens. There
     * is no ref-action-id check.
     */
    private GroovyAnalyzer makeAnalyzer(final T3 testCase, final AssertGroovy assertActivity)
    {
        final GroovyAnalyzer result = new GroovyAnalyzer(this, this.getContext(), testCase);

        result.groovyScript(assertActivity.getGroovyScript());

        for (final Token token : assertActivity.getTokenList().getTokens())
        {
            final String value = this.execute(new GroovyTemplate(token.getValue()));
            result.token(token.getName(), value);
        }

        //
        //  Execute the reference ID and add those tokens
        //
        if (! assertActivity.getTokenList().getRefId().isEmpty())
        {
            @SuppressWarnings("unchecked")
            Map<String, String> refTokens = (Map<String, String>)this.execute(assertActivity.getTokenList().getRefId());
            if (refTokens != null)
            {
                for (final String key : refTokens.keySet())
                {
                    result.token(key, refTokens.get(key));
                }
            }
        }

        return result;
    }

    /**
     * Builds an OneEventOfAnalyzer from the reference id, the associated event, three separate
     * error codes, the ignore setting and the tokens. It is skipped in favour of a DummyAnalyzer
     * when the referenced action did not succeed.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertOneEventOf assertActivity)
    {
        if (! assertActivity.getRefActionId().isEmpty() && ! this.isActionSuccessful(assertActivity.getRefActionId()))
        {
            this.debugf("        We won't execute <%s ref-action-id=\"%s\" /> because the action failed.", "assert-one-event-of", assertActivity.getRefActionId());
            return new DummyAnalyzer(this, this.getContext(), testCase);
        }


        final OneEventOfAnalyzer result = new OneEventOfAnalyzer(this, this.getContext(), testCase);

        // ref receives the assert's refId, which is a different value from the token list's refId
        // used further down for token maps.
        result.ref(assertActivity.getRefId());
        result.associatedEvent(assertActivity.getAssociatedEvent());

        // Meters, status and transaction failures each carry their own error code.
        result.metersErrorCode(assertActivity.getMetersErrorCode());
        result.statusErrorCode(assertActivity.getStatusErrorCode());
        result.transactionErrorCode(assertActivity.getTransactionErrorCode());
        result.setIgnore(assertActivity.getIgnore());

        for (final Token token : assertActivity.getTokenList().getTokens())
        {
            final String value = this.execute(new GroovyTemplate(token.getValue()));
            result.token(token.getName(), value);
        }

        //
        //  Execute the reference ID and add those tokens
        //
        if (! assertActivity.getTokenList().getRefId().isEmpty())
        {
            @SuppressWarnings("unchecked")
            Map<String, String> refTokens = (Map<String, String>)this.execute(assertActivity.getTokenList().getRefId());
            if (refTokens != null)
            {
                for (final String key : refTokens.keySet())
                {
                    result.token(key, refTokens.get(key));
                }
            }
        }

        // The assert's Groovy scripts are attached last, after all tokens have been resolved.
        result.groovyScripts(assertActivity.getGroovyScripts());

        return result;
    }

    /**
     * Builds an analyzer that checks the given command is not requested, using the assert's error
     * code, its ifNotRequest condition and its resolved tokens.
     */
    private RequestNotGeneratedAnalyzer makeAnalyzer(final T3 testCase, final AssertRequestNotGenerated assertActivity)
    {
        final RequestNotGeneratedAnalyzer result = new RequestNotGeneratedAnalyzer(this, this.getContext(), testCase);

        result.command(assertActivity.getCommand()).errorCode(assertActivity.getErrorCode());
        // The ifNotRequest condition is copied unevaluated.
        result.ifNotRequest(assertActivity.getIfNotRequest());
        for (final Token token : assertActivity.getTokenList().getTokens())
        {
            final String value = this.execute(new GroovyTemplate(token.getValue()));
            result.token(token.getName(), value);
        }

        //
        //  Execute the reference ID and add those tokens
        //
        if (! assertActivity.getTokenList().getRefId().isEmpty())
        {
            @SuppressWarnings("unchecked")
            Map<String, String> refTokens = (Map<String, String>)this.execute(assertActivity.getTokenList().getRefId());
            if (refTokens != null)
            {
                for (final String key : refTokens.keySet())
                {
                    result.token(key, refTokens.get(key));
                }
            }
        }

        return result;
    }

    /**
     * Follows the same pattern as the SendRequest variant: the request must exist, tokens go on
     * the request, and an ack or response that is missing only logs a warning. It has no request
     * count and no ref-action-id check.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertSendNotification assertActivity)
    {
        final SendNotificationAnalyzer result = new SendNotificationAnalyzer(this, this.getContext(), testCase);

        ValidateUtils.notNull(assertActivity.getRequest());
        final SendNotificationAnalyzer.SendNotificationAnalyzeRequest request = result.request(assertActivity.getCommand());
        request.groovyScripts(assertActivity.getRequest().getGroovyScripts());
        request.binding(assertActivity.getRequest().getBinding());

        for (final Token token : assertActivity.getTokenList().getTokens())
        {
            final String value = this.execute(new GroovyTemplate(token.getValue()));
            request.token(token.getName(), value);
        }

        //
        //  Execute the reference ID and add those tokens
        //
        if (! assertActivity.getTokenList().getRefId().isEmpty())
        {
            @SuppressWarnings("unchecked")
            Map<String, String> refTokens = (Map<String, String>)this.execute(assertActivity.getTokenList().getRefId());
            if (refTokens != null)
            {
                for (final String key : refTokens.keySet())
                {
                    request.token(key, refTokens.get(key));
                }
            }
        }

        if (assertActivity.getAck() != null)
        {
            final SendNotificationAnalyzer.SendNotificationAnalyzeRequest.SendNotificationAnalyzerAck ack = request.ack();

            this.assignEgmIdsAndHostIds(assertActivity.getAck(), ack);

            ack.groovyScripts(assertActivity.getAck().getGroovyScripts());
            ack.binding(assertActivity.getAck().getBinding());
        }
        else
        {
            this.warnf("Groovy Step got an assert with no Ack: %s", assertActivity);
        }

        if (assertActivity.getResponse() != null)
        {
            final SendNotificationAnalyzer.SendNotificationAnalyzeRequest.SendNotificationAnalyzeResponse response = request.response();
            response.noneExpected(assertActivity.getResponse().isNoneExpected());
            response.cvtErrorCode(assertActivity.getResponse().getErrorCode());

            this.assignEgmIdsAndHostIds(assertActivity.getResponse(), response);

            response.groovyScripts(assertActivity.getResponse().getGroovyScripts());
            response.binding(assertActivity.getResponse().getBinding());
        }
        else
        {
            this.warnf("Groovy Step got an assert with no Response: %s", assertActivity);
        }

        return result;
    }

    /**
     * Builds a SendRequestAnalyzer for the command and request count taken from the assert.
     * Tokens, the ack and the response are attached to the request object it returns.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertSendRequest assertSendRequestActivity)
    {
        final SendRequestAnalyzer result = new SendRequestAnalyzer(this, this.getContext(), testCase);

        ValidateUtils.notNull(assertSendRequestActivity.getRequest());
        // The request count is passed exactly as the assert provides it; the FromDocument variant
        // evaluates it instead.
        final SendRequestAnalyzer.SendRequestAnalyzeRequest request = result.request(assertSendRequestActivity.getCommand(), assertSendRequestActivity.getRequestCount());
        request.groovyScripts(assertSendRequestActivity.getRequest().getGroovyScripts());
        request.binding(assertSendRequestActivity.getRequest().getBinding());

        for (final Token token : assertSendRequestActivity.getTokenList().getTokens())
        {
            final String value = this.execute(new GroovyTemplate(token.getValue()));
            request.token(token.getName(), value);
        }

        //
        //  Execute the reference ID and add those tokens
        //
        if (! assertSendRequestActivity.getTokenList().getRefId().isEmpty())
        {
            @SuppressWarnings("unchecked")
            Map<String, String> refTokens = (Map<String, String>)this.execute(assertSendRequestActivity.getTokenList().getRefId());
            if (refTokens != null)
            {
                for (final String key : refTokens.keySet())
                {
                    request.token(key, refTokens.get(key));
                }
            }
        }

        if (assertSendRequestActivity.getAck() != null)
        {
            // The ack expectation is created only when the assert defines one; its ids are
            // assigned before its scripts and binding.
            final SendRequestAnalyzer.SendRequestAnalyzeRequest.SendRequestAnalyzerAck ack = request.ack();

            this.assignEgmIdsAndHostIds(assertSendRequestActivity.getAck(), ack);

            ack.groovyScripts(assertSendRequestActivity.getAck().getGroovyScripts());
            ack.binding(assertSendRequestActivity.getAck().getBinding());
        }
        else
        {
            this.warnf("Groovy Step got an assert with no Ack: %s", assertSendRequestActivity);
        }

        if (assertSendRequestActivity.getResponse() != null)
        {
            // When present, the response expectation takes the none-expected flag and error code
            // first, then the id tables, then scripts and binding.
            final SendRequestAnalyzer.SendRequestAnalyzeRequest.SendRequestAnalyzeResponse response = request.response();
            response.noneExpected(assertSendRequestActivity.getResponse().isNoneExpected());
            response.cvtErrorCode(assertSendRequestActivity.getResponse().getErrorCode());

            this.assignEgmIdsAndHostIds(assertSendRequestActivity.getResponse(), response);

            response.groovyScripts(assertSendRequestActivity.getResponse().getGroovyScripts());
            response.binding(assertSendRequestActivity.getResponse().getBinding());
        }
        else
        {
            this.warnf("Groovy Step got an assert with no Response: %s", assertSendRequestActivity);
        }

        return result;
    }

    /**
     * Like the SendRequest variant, except that the request count is a Groovy expression evaluated
     * here.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertSendRequestFromDocument assertSendRequestActivity)
    {
        final SendRequestFromDocumentAnalyzer result = new SendRequestFromDocumentAnalyzer(this, this.getContext(), testCase);
        ValidateUtils.notNull(assertSendRequestActivity.getRequest());

        // The count defaults to 1. It is replaced only when the expression is present and
        // evaluates to an Integer. For example, a result of 3 gives 3, while a String "3", a Long
        // or null leaves 1.
        int requestCount = 1;
        if (assertSendRequestActivity.getRequestCount() != null)
        {
            final Object count = this.execute(assertSendRequestActivity.getRequestCount());
            if (count != null && (count instanceof Integer))
            {
                requestCount = (Integer)count;
            }
        }

        // The count is resolved before the request is created because result.request needs it.
        final SendRequestFromDocumentAnalyzer.SendRequestFromDocumentAnalyzeRequest request = result.request(assertSendRequestActivity.getCommand(), requestCount);
        request.groovyScripts(assertSendRequestActivity.getRequest().getGroovyScripts());
        request.binding(assertSendRequestActivity.getRequest().getBinding());

        for (final Token token : assertSendRequestActivity.getTokenList().getTokens())
        {
            final String value = this.execute(new GroovyTemplate(token.getValue()));
            request.token(token.getName(), value);
        }

        //
        //  Execute the reference ID and add those tokens
        //
        if (! assertSendRequestActivity.getTokenList().getRefId().isEmpty())
        {
            @SuppressWarnings("unchecked")
            Map<String, String> refTokens = (Map<String, String>)this.execute(assertSendRequestActivity.getTokenList().getRefId());
            if (refTokens != null)
            {
                for (final String key : refTokens.keySet())
                {
                    request.token(key, refTokens.get(key));
                }
            }
        }

        // The ack and response handling is identical to the SendRequest variant but uses the
        // FromDocument reply types.
        if (assertSendRequestActivity.getAck() != null)
        {
            final SendRequestFromDocumentAnalyzer.SendRequestFromDocumentAnalyzeRequest.SendRequestFromDocumentAnalyzerAck ack = request.ack();

            this.assignEgmIdsAndHostIds(assertSendRequestActivity.getAck(), ack);

            ack.groovyScripts(assertSendRequestActivity.getAck().getGroovyScripts());
            ack.binding(assertSendRequestActivity.getAck().getBinding());
        }
        else
        {
            this.warnf("Groovy Step got an assert with no Ack: %s", assertSendRequestActivity);
        }

        if (assertSendRequestActivity.getResponse() != null)
        {
            final SendRequestFromDocumentAnalyzer.SendRequestFromDocumentAnalyzeRequest.SendRequestFromDocumentAnalyzeResponse response = request.response();
            response.noneExpected(assertSendRequestActivity.getResponse().isNoneExpected());
            response.cvtErrorCode(assertSendRequestActivity.getResponse().getErrorCode());

            this.assignEgmIdsAndHostIds(assertSendRequestActivity.getResponse(), response);

            response.groovyScripts(assertSendRequestActivity.getResponse().getGroovyScripts());
            response.binding(assertSendRequestActivity.getResponse().getBinding());
        }
        else
        {
            this.warnf("Groovy Step got an assert with no Response: %s", assertSendRequestActivity);
        }

        return result;
    }

    /**
     * The assert's fields are not read; the analyzer is built from the step and the test case
     * alone.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertSetEventSub assertSetEventSub)
    {
        return new SetEventSubAnalyzer(this, testCase);
    }

    /**
     * Only the configuration id is taken from the assert.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertSetForcedEventSub assertSetForcedEventSub)
    {
        final SetForcedEventSubAnalyzer result = new SetForcedEventSubAnalyzer(this, testCase);
        result.configurationId(assertSetForcedEventSub.getConfigurationId());
        return result;
    }

    /**
     * Only the configuration id is taken from the assert, as in the forced event sub variant.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertSetOptionChange assertSetOptionChange)
    {
        final SetOptionChangeAnalyzer result = new SetOptionChangeAnalyzer(this, testCase);
        result.configurationId(assertSetOptionChange.getConfigurationId());
        return result;
    }

    /**
     * Builds a WaitForResponseAnalyzer for the assert's command and a session id that is evaluated
     * and then parsed as a long.
     */
    private AnalyzerSkeleton makeAnalyzer(final T3 testCase, final AssertWaitForResponse assertWaitForResponseActivity)
    {
        final WaitForResponseAnalyzer result = new WaitForResponseAnalyzer(this, testCase);

        // The session id is evaluated as an expression first, so it can come from earlier steps.
        // Long.parseLong then requires plain decimal text: "42" gives 42, while a null or
        // non-numeric result throws NumberFormatException out of doAssertions.
        final String sessionIdText = this.execute(assertWaitForResponseActivity.getSessionId());
        final long sessionId = Long.parseLong(sessionIdText);
        result.command(assertWaitForResponseActivity.getCommand()).sessionId(sessionId);
        return result;
    }


    private class DummyAnalyzer
    extends AnalyzerSkeleton
    {
        protected DummyAnalyzer(final EgmStepSkeleton parent, final TcdImplementationContext context, final T3 testCase) { super(parent, context, testCase); }

        /**
         * Always passes and never changes the cancel or terminate state itself, so after it runs
         * the step reads back whatever flags the analyzer skeleton holds.
         */
        @Override public boolean analyze() { return true; }
    }
}
