/*
 * Turns one DutAction of a Groovy step into a DUT request, sends it through the step's context,
 * and records the outcome. execute switches on the action type of the action's DutMethod and calls
 * one handler per type. Each handler resolves its template values through map, then builds the
 * matching DutRequest with a zero duration, the action's name, the start step message id, the
 * action's event list and its wait-for-request flag. It sends the request with executeDutStatement
 * and hands the response to processDutResponse. processDutResponse marks the method's success,
 * latches a CANCEL outcome into cancelHit, and writes a result command to the transcript. The fund
 * and cash-out handlers first run a helper executor and prompt the user only when that helper
 * reports failure.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import static uber.prime.types.UberDuration.C_0_SECONDS;

import com.caldanix.cvt.core.types.DutCabinetDoorOperationRequest;
import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.Event;
import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutCancelCancelCreditHandpay;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutCancelCreditHandpay;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutCashOut;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutCauseDeviceFault;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutClearDeviceFault;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInsertNoteRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInstructUserRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutKeyOffRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutNoOpRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutPlayGameRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutVerifyTextRequest;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsDutResult;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDenomId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sEvent;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.GamePlayDevice;

import uber.core.utils.GroovyUtil;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.MathUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * The DUT actuator for Groovy steps.
 */
public final class DutActionExecutor extends ActionExecutor {
    /**
     * Kept apart from the superclass copy so it can be handed to the helper executors built in
     * fundEgm and cashOutEgm.
     */
    private final GroovyStep parent;
    /**
     * Supplies the name, events and wait flag for every request built here; addEventToDutAction
     * appends to its event list, so events added before a handler runs travel with that handler's
     * request.
     */
    private final DutAction action;

    /**
     * Set to true by processDutResponse when the DUT reports CANCEL; nothing in this class sets it
     * back to false.
     */
    private boolean cancelHit;

    /**
     * Lets the caller find out after execute whether the user cancelled this DUT action.
     */
    public boolean isCancelHit() {
        return cancelHit;
    }

    /**
     * Constructs a new {@code DutActionExecutor} based upon the input argument.
     *
     * @param parent the {@link GroovyStep} instance for this {@code ActionExecutor}.
     * @param action a {@link DutAction} instance.
     */
    public DutActionExecutor(final GroovyStep parent, final DutAction action) {
        super(parent);

        this.parent = parent;
        this.action = action;
    }

    /**
     * Wraps a single event code in a OneEventOf group keyed by the device's displayable id; the
     * Event gets a reference back to its group. Because the group goes into the action's own event
     * list, any request built afterwards from action.getEvents() carries it.
     */
    void addEventToDutAction(final G2sDeviceIdentifier device, final EventCode eventCode) {
        OneEventOf e = new OneEventOf(new DeviceIdReference(device.toDisplayable()));
        e.addEvent(new Event(eventCode, e));

        action.getEvents().add(e);
    }

    /**
     * Dispatches to the handler for this action's DUT method type; every handler both sends a
     * request and clears the step status afterwards.
     */
    @Override
    void execute() {
        infof("    DutActionExecutor#execute");
        infof("        action   : %s", action);
        infof("        name     : %s", action.getName());

        DutAction.DutMethod dutMethod = action.getDutMethod();

        infof("            dutMethod: %s", dutMethod);

        switch (dutMethod.getActionType()) {
            case CABINET_DOOR_ACTION:
                openCabinetDoor(dutMethod);
                break;

            case CANCEL_CANCEL_CREDIT_HANDPAY:
                cancelCancelCreditHandpay(dutMethod);
                break;

            case CANCEL_CREDIT_HANDPAY:
                cancelCreditHandpay(dutMethod);
                break;

            case CASH_OUT:
                cashOut(dutMethod);
                break;

            case CAUSE_DEVICE_FAULT:
                causeDeviceFault(dutMethod);
                break;

            case CLEAR_DEVICE_FAULT:
                clearDeviceFault(dutMethod);
                break;

            case INSERT_NOTE:
                insertNote(dutMethod);
                break;

            case INSTRUCT_USER:
                instructUser(dutMethod);
                break;

            case KEY_OFF:
                keyOff(dutMethod);
                break;

            case PLAY_GAME:
                playGame(dutMethod);
                break;

            case VERIFY_TEXT:
                verifyText(dutMethod);
                break;

            case FUND_EGM:
                fundEgm(dutMethod);
                break;

            case CASH_OUT_EGM:
                cashOutEgm(dutMethod);
                break;

            // An unsupported type sends no request, so the method's success flag is never set and
            // nothing is written to the transcript; the status line is still cleared.
            default:
                errorf("We have a DUT method we do not support: %s", dutMethod);
                stepUpdate("");
                break;
        }
    }

    /**
     * Sends an insert-note request. The device and currency ids are resolved through map, and the
     * denomination through mapDenomId, so a numeric denomination reaches the request in G2sDenomId
     * format.
     */
    void insertNote(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        // The unit test data is logged only when running inside the IDE, but it is always passed
        // on to executeDutStatement.
        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        // The status text stays shown while the DUT statement runs and is reset to empty once the
        // response has been processed.
        stepUpdate("                Insert Note.");
        // The cast relies on the INSERT_NOTE action type always carrying an InsertNoteMethod; any
        // other subtype would throw ClassCastException here.
        DutAction.InsertNoteMethod method = (DutAction.InsertNoteMethod) dutMethod;

        String deviceId   = map(method.getDeviceId());
        String currencyId = map(method.getCurrencyId());
        String denomId    = mapDenomId(method.getDenomId());

        infof("                Device ID  : %s = %s", method.getDeviceId(), deviceId);
        infof("                Currency ID: %s = %s", method.getCurrencyId(), currencyId);
        infof("                Denom ID   : %s = %s", method.getDenomId(), denomId);

        DutRequest request = new DutInsertNoteRequest(C_0_SECONDS, action.getName(),
                getStartStepMessageId(), action.getEvents(), action.getWaitForRequest(),
                deviceId, currencyId, denomId);

        infof("                request     : %s", request);

        // The response may be null; processDutResponse treats a missing response as a TRUE
        // outcome.
        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Sends a request that carries only the fields common to all actions; the method itself adds
     * no data.
     */
    private void cancelCancelCreditHandpay(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("                Cancel Cancel Credit Handpay.");

        DutRequest request = new DutCancelCancelCreditHandpay(C_0_SECONDS,
                action.getName(), getStartStepMessageId(), action.getEvents(),
                action.getWaitForRequest());

        infof("                request     : %s", request);

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Like cancelCancelCreditHandpay, this request carries only the common action fields.
     */
    private void cancelCreditHandpay(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("                Cancel Credit Handpay.");

        DutRequest request = new DutCancelCreditHandpay(C_0_SECONDS,
                action.getName(), getStartStepMessageId(), action.getEvents(),
                action.getWaitForRequest());

        infof("                request     : %s", request);

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Plain cash-out request with no method-specific fields; compare cashOutEgm, which first tries
     * an automated path.
     */
    private void cashOut(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("                Cash Out.");

        DutRequest request = new DutCashOut(C_0_SECONDS,
                action.getName(), getStartStepMessageId(), action.getEvents(),
                action.getWaitForRequest());

        infof("                request     : %s", request);

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * First lets CashOutEgmActionExecutor try to cash out the EGM, and asks the user to do it only
     * if that attempt did not succeed.
     */
    private void cashOutEgm(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("                Cash Out EGM.");
        DutAction.CashOutEgmMethod method = (DutAction.CashOutEgmMethod) dutMethod;
        ValidateUtils.notNull(method);

        // The helper gets this executor as well as the parent step, and its result is looked up by
        // the method's action id.
        CashOutEgmActionExecutor executor = new CashOutEgmActionExecutor(parent, this, method);
        executor.execute();

        DutRequest request = null;

        if (executor.isActionSuccessful(method.getActionId())) {
            infof("                EGM is already cashed out.  No need to prompt the user.");

            stepUpdate("                Cash Out EGM Complete.");
            // A no-op request is still sent on success so that the response handling, the success
            // flag and the transcript entry match every other action.
            request = new DutNoOpRequest(C_0_SECONDS,
                    action.getName(), getStartStepMessageId(), action.getEvents(),
                    action.getWaitForRequest());

            infof("                request     : %s", request);

        } else {
            // Fallback path: the user is told to cash out by hand through an instruct-user
            // request.
            infof("                No acceptable cash out mechanism was found.  Time to prompt the user to cash out the game.");

            String instruction = TextUtil.format("Cash out EGM.");

            infof("                   User instruction %s", instruction);

            request = new DutInstructUserRequest(C_0_SECONDS,
                    action.getName(), getStartStepMessageId(), action.getEvents(),
                    action.getWaitForRequest(), instruction);

            infof("                request     : %s", request);
        }

        // Both branches above assign the request, so one send path serves either outcome.
        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Requests that a device fault be raised. For game-play devices it adds the theme and paytable
     * from the device profile; for other classes those fields stay empty strings.
     */
    private void causeDeviceFault(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("                Cause Device Fault.");

        DutAction.CauseDeviceFaultMethod method = (DutAction.CauseDeviceFaultMethod) dutMethod;

        // The method's static type is CauseDeviceFaultMethod, so the more specific makeTitle
        // overload is chosen at compile time, giving "Cause " plus the fault id, or the event code
        // when the fault id is empty.
        String title      = makeTitle(method);
        String deviceClass= map(method.getDeviceClass());
        String deviceId   = map(method.getDeviceId());
        // Yields the resolved event code with its schema text appended, as built by makeEventCode.
        String eventCode  = makeEventCode(method);

        String themeId    = "";
        String paytableId = "";
        String denomId    = "";

        // The mapped device class is compared with the GAME_PLAY facet string; only then is the
        // device id parsed and the game-play device looked up.
        if (deviceClass.equals(DeviceClass.GAME_PLAY.getFacet())) {
            DeviceId dId = DeviceId.getInstance(deviceId);

            GamePlayDevice gamePlayDevice = getDevice(GamePlayDevice.class, dId);
            themeId    = gamePlayDevice.getProfile().getThemeId().toDisplayable();
            paytableId = gamePlayDevice.getProfile().getPaytableId().toDisplayable();
        }

        infof("                Title       : %s", title);
        infof("                Device Class: %-15.15s = %s", method.getDeviceClass(), deviceClass);
        infof("                Device ID   : %-15.15s = %s", method.getDeviceId(), deviceId);
        infof("                Theme ID    : %s", themeId);
        infof("                Paytable ID : %s", paytableId);
        infof("                Denom ID    : %-15.15s = %s", method.getDenomId(), "");
        infof("                Event Code  : %-15.15s = %s", method.getEventCode(), eventCode);

        // The denomination argument is passed as an empty string for this request.
        DutRequest request = new DutCauseDeviceFault(C_0_SECONDS,
                action.getName(), getStartStepMessageId(), action.getEvents(),
                action.getWaitForRequest(),
                title, deviceClass, deviceId, themeId, paytableId, "", eventCode);

        infof("                request     : %s", request);

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Requests that a device fault be cleared. It builds the same fields as causeDeviceFault, but
     * for game-play devices it also resolves the denomination through map.
     */
    private void clearDeviceFault(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("                Clear Device Fault.");

        DutAction.ClearDeviceFaultMethod method = (DutAction.ClearDeviceFaultMethod) dutMethod;

        String title      = makeTitle(method);
        String deviceClass= map(method.getDeviceClass());
        String deviceId   = map(method.getDeviceId());
        String eventCode  = makeEventCode(method);

        String themeId    = "";
        String paytableId = "";
        String denomId    = "";

        // For non-game-play classes the theme, paytable and denomination all go out as empty
        // strings.
        if (deviceClass.equals(DeviceClass.GAME_PLAY.getFacet())) {
            DeviceId dId = DeviceId.getInstance(deviceId);

            GamePlayDevice gamePlayDevice = getDevice(GamePlayDevice.class, dId);
            themeId    = gamePlayDevice.getProfile().getThemeId().toDisplayable();
            paytableId = gamePlayDevice.getProfile().getPaytableId().toDisplayable();

            denomId    = map(method.getDenomId());
        }

        infof("                Title       : %s", title);
        infof("                Device Class: %-15.15s = %s", method.getDeviceClass(), deviceClass);
        infof("                Device ID   : %-15.15s = %s", method.getDeviceId(), deviceId);
        infof("                Theme ID    : %s", themeId);
        infof("                Paytable ID : %s", paytableId);
        infof("                Denom ID    : %-15.15s = %s", method.getDenomId(), denomId);
        infof("                Event Code  : %-15.15s = %s", method.getEventCode(), eventCode);

        DutRequest request = new DutClearDeviceFault(C_0_SECONDS,
                action.getName(), getStartStepMessageId(), action.getEvents(),
                action.getWaitForRequest(),
                title, deviceClass, deviceId, themeId, paytableId, denomId, eventCode);

        infof("                request     : %s", request);

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Lets FundEgmActionExecutor try to fund the EGM first; the user is prompted for a specific
     * amount only when that attempt fails.
     */
    private void fundEgm(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("                Fund EGM.");
        DutAction.FundEgmMethod method = (DutAction.FundEgmMethod) dutMethod;

        FundEgmActionExecutor executor = new FundEgmActionExecutor(parent, this, method);
        executor.execute();

        DutRequest request = null;

        if (executor.isActionSuccessful(method.getActionId())) {
            infof("                The funding of the EGM is complete.  No need to prompt the user.");

            stepUpdate("                Fund EGM Complete.");

            request  = new DutNoOpRequest(C_0_SECONDS,
                    action.getName(), getStartStepMessageId(), action.getEvents(),
                    action.getWaitForRequest());

            infof("                request     : %s", request);


        } else {
            infof("                No acceptable funding mechanism was found.  Time to prompt the user to fund the game.");

            // The amount and currency are resolved only on the fallback path, because only the
            // user instruction needs them.
            String amountStr  = map(method.getAmount());
            String currencyId = map(method.getCurrencyId());

            infof("                Amount   : %s = %s", method.getAmount(), amountStr);
            infof("                Currency ID: %s = %s", method.getCurrencyId(), currencyId);

            // One dollar is the default when the template yields "-1" or a value that is not a
            // valid long.
            G2sMeterValue amount = G2sMeterValue.ONE_DOLLAR;

            // Example: "500" becomes G2sMeterValue.getInstance("500"), while "-1" or "abc" keeps
            // the one-dollar default.
            if (!amountStr.equals("-1") && MathUtil.isValidLong(amountStr)) {
                amount = G2sMeterValue.getInstance(amountStr);
            }

            // The currency is appended in parentheses only when it is non-empty. For example,
            // currency "USD" produces "Fund EGM <amount> (USD)", and an empty currency produces
            // just "Fund EGM <amount>".
            String instruction = TextUtil.format("Fund EGM %s%s",
                    amount.formatAsDollars(),
                    (currencyId.isEmpty() ? "" : " (" + currencyId + ")"));

            infof("                   User instruction %s", instruction);

            request = new DutInstructUserRequest(C_0_SECONDS,
                    action.getName(), getStartStepMessageId(), action.getEvents(),
                    action.getWaitForRequest(), instruction);

            infof("                request     : %s", request);
        }

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Sends the method's instruction text to the DUT after expanding it as a Groovy template
     * against the step binding.
     */
    private void instructUser(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("                Instructing the user.");
        DutAction.InstructUserMethod method = (DutAction.InstructUserMethod) dutMethod;

        DutRequest request = new DutInstructUserRequest(C_0_SECONDS,
                action.getName(), getStartStepMessageId(), action.getEvents(),
                action.getWaitForRequest(), translateUserText(method));

        infof("                request     : %s", request);

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        // The response is logged here and again inside processDutResponse.
        infof("                response    : %s", response);

        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Sends a key-off request whose type is the toString form of the method's key-off type.
     */
    private void keyOff(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("                Key Off.");
        DutAction.KeyOffMethod method = (DutAction.KeyOffMethod) dutMethod;

        final String keyOffType = method.getKeyOffType().toString();

        infof("                Key Off Type: %s", keyOffType);

        DutRequest request = new DutKeyOffRequest(C_0_SECONDS,
                action.getName(), getStartStepMessageId(), action.getEvents(),
                action.getWaitForRequest(), keyOffType);

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Resolves the event code and looks it up in the current schema version's event set. A code
     * with an entry yields "code [event text]", and a code with no entry yields "code [Unknown
     * Event Code]".
     */
    private String makeEventCode(final DutAction.DeviceFaultMethod method) {
        String eventCode = map(method.getEventCode());
        G2sEvent e = getSchemaVersion().getEventSet().getEvent(eventCode);

        if (e == null) {
            return eventCode + " [Unknown Event Code]";
        }

        return eventCode + " [" + e.getEventText() +  "]";
    }

    /**
     * Prefers the fault id and falls back to the raw event code template when the fault id is
     * empty; neither value goes through map.
     */
    private String makeTitle(final DutAction.CauseDeviceFaultMethod method) {
        return "Cause " + (method.getFaultId().isEmpty() ? method.getEventCode() : method.getFaultId());
    }

    /**
     * Always titles the fault by its raw event code template with a "Clear " prefix.
     */
    private String makeTitle(final DutAction.DeviceFaultMethod method) {
        return "Clear " + method.getEventCode();
    }

    /**
     * A template starting with "$" is evaluated through the inherited one-argument execute; any
     * other value is returned literally. For example, "$deviceId" is evaluated against the step,
     * while "2" comes back as "2".
     */
    private String map(final GroovyTemplate groovyVariableName) {
        if (groovyVariableName.startsWith("$")) {
            return execute(groovyVariableName);
        }

        return groovyVariableName.getValue();
    }

    /**
     * A mapped value that parses as a long is rebuilt as a G2sDenomId and formatted. A non-numeric
     * value, including an empty one, is returned exactly as map produced it.
     */
    private String mapDenomId(final GroovyTemplate groovyVariableName) {
        String value = map(groovyVariableName);

        if (!MathUtil.isValidLong(value)) {
            return value;
        }

        return G2sDenomId.getInstance(value).format();
    }

    /**
     * Asks the DUT to perform a cabinet door operation; the operation and door name are passed
     * straight from the method without going through map.
     */
    private void openCabinetDoor(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("Requesting a cabinet door action.");
        DutAction.CabinetDoorActionMethod method = (DutAction.CabinetDoorActionMethod) dutMethod;

        DutRequest request = new DutCabinetDoorOperationRequest(C_0_SECONDS,
                action.getName(), getStartStepMessageId(), action.getEvents(),
                action.getWaitForRequest(), method.getOperation(), method.getDoorName());

        infof("                request     : %s", request);
        infof("                context     : %s", getContext());

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Unlike the fault handlers, this one always looks up the game-play device, so the resolved
     * device id must name a GamePlayDevice for the theme and paytable to be read.
     */
    private void playGame(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("                Play Game.");

        DutAction.PlayGameMethod method = (DutAction.PlayGameMethod) dutMethod;

        String deviceId   = map(method.getDeviceId());
        String denomId    = mapDenomId(method.getDenomId());

        // Look up the device to get the theme and paytable ids.
        DeviceId dId = DeviceId.getInstance(deviceId);

        GamePlayDevice gamePlayDevice = getDevice(GamePlayDevice.class, dId);
        String themeId    = gamePlayDevice.getProfile().getThemeId().toDisplayable();
        String paytableId = gamePlayDevice.getProfile().getPaytableId().toDisplayable();

        infof("                Denom ID    : %s", denomId);
        infof("                Theme ID    : %s", themeId);
        infof("                Paytable ID : %s", paytableId);
        infof("                Denom ID    : %s", denomId);

        DutRequest request = new DutPlayGameRequest(C_0_SECONDS,
                action.getName(), getStartStepMessageId(), action.getEvents(),
                action.getWaitForRequest(), themeId, paytableId, deviceId, denomId);

        infof("                request     : %s", request);

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }

    /**
     * Converts a DUT response into the method's success flag, the cancel latch and a transcript
     * entry. A null response counts as TRUE, so the method is marked successful.
     */
    private void processDutResponse(final DutAction.DutMethod dutMethod, final DutResponse response) {
        infof("                DUT Response: %s", response);

        ErrorCode errorCode;
        DutOutcome outcome = DutOutcome.TRUE;
        boolean success = false;

        if (response == null) {
            warnf("                This DUT element does not have a DUT response.");

        } else {
            // A non-null response is checked to belong to this action by comparing its name with
            // the action's name before its outcome is used.
            ValidateUtils.isEqual(action.getName(), response.getName());
            outcome = response.getOutcome();
        }

        errorCode = ErrorCode.EMPTY;

        // TRUE sets success. CANCEL latches cancelHit and leaves success false. INTERRUPTED and
        // TIMEOUT log an error and return early, so no success flag is set and nothing reaches the
        // transcript. Any other outcome is reported with success false.
        switch (outcome) {

            case TRUE:
                success = true;
                break;

            case CANCEL:
                infof("                The user pressed the CANCEL button in the DUT.");
                setCancelHit(true);
                break;

            case INTERRUPTED:
            case TIMEOUT:
                errorf("                We got an unexpected DUT response: %s.  Please tell Avery.", outcome);
                return;

            default:
                break;
        }

        infof("                DUT success : %s", success);

        // Written for every outcome that did not return early, so a cancelled action is recorded
        // as unsuccessful.
        dutMethod.setSuccess(success);

        // The result is reported through the communications device of the owner host.
        CommunicationsDevice commsDevice = getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));

        // The command names the DutMethod subclass by its simple name and carries the session,
        // test case and step ids along with the raw outcome.
        CommunicationsDutResult command = new CommunicationsDutResult(commsDevice, getTestSessionId(),
                getTestCaseId(), getStepId(), dutMethod.getClass().getSimpleName(), action.getName(), outcome);

        // The transcript message id returned here is used to attach a "summary - outcome" comment
        // to that entry.
        MessageIdType messageId = sendToTranscript(command);

        setComment(messageId, "%s - %s", dutMethod.getSummary(), outcome);

        if (errorCode.isEmpty()) {
            infof("                The DUT finished as expected.");
            return;
        }
    }

    private void setCancelHit(final boolean cancelHit) {
        this.cancelHit = cancelHit;
    }

    /**
     * Expands the instruction as a Groovy template against the step binding; if expansion fails,
     * the error is logged and the raw text is returned, so the user still receives an instruction.
     */
    private String translateUserText(final DutAction.InstructUserMethod method) {
        String s = method.getInstructUserText();

        try {
            return GroovyUtil.executeTemplate(getBinding().getBinding(), s);

        } catch (GroovyUtil.GroovyUtilException e) {
            errorf(e, "Unable to translate Instruction: '%s'", s);
        }

        return s;
    }

    /**
     * Builds a sentence from the text and its expected visibility, then expands it as a template.
     * For example, text "Ready" with isShown true becomes "Verify that text 'Ready' appears
     * onscreen." On a template error the unexpanded sentence is used.
     */
    private String translateUserText(final DutAction.VerifyTextMethod method) {
        String subText = method.isShown() ? "appears" : "does NOT appear";
        String s = TextUtil.format("Verify that text '%s' %s onscreen.", method.getVerifyText(), subText);

        try {
            return GroovyUtil.executeTemplate(getBinding().getBinding(), s);

        } catch (GroovyUtil.GroovyUtilException e) {
            errorf(e, "Unable to translate Instruction: '%s'", s);
        }

        return s;
    }

    /**
     * Asks the user to confirm whether the given text is or is not on the EGM screen; the reply
     * comes back as the DUT outcome.
     */
    private void verifyText(final DutAction.DutMethod dutMethod) {
        UnitTestData unitTestData = getUnitTestData(action);

        if (EclipseUtil.isInsideOfEclipse()) {
            infof("                unitTestData: %s", unitTestData);
        }

        stepUpdate("Requesting that the user verify some text on the EGM.");
        DutAction.VerifyTextMethod method = (DutAction.VerifyTextMethod) dutMethod;

        DutRequest request = new DutVerifyTextRequest(C_0_SECONDS,
                action.getName(), getStartStepMessageId(), action.getEvents(),
                action.getWaitForRequest(), translateUserText(method));

        infof("                request     : %s", request);

        DutResponse response = getContext().executeDutStatement(request, getBinding(), unitTestData);
        processDutResponse(dutMethod, response);
        stepUpdate("");
    }
}
