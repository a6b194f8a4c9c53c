/*
 * Funds the EGM for the owner host by trying four routes in a fixed order: a bonus award, a DFT
 * transfer to the EGM, a WAT transfer in host-control mode, and a note insert. It stops at the
 * first route that succeeds and keeps the outcome in handled, which isActionSuccessful reports for
 * the fund method's action id. If a device is found but its request fails, the next route is still
 * tried. The amount and currency come from the FundEgmMethod, and a value starting with "$" is run
 * as Groovy through map. Each EGM request is tagged with the test case, session and step ids.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.core.enums.DftDirection;
import com.caldanix.gsa.g2s.core.enums.WATDirection;
import com.caldanix.gsa.g2s.core.enums.WatInterfaceMode;
import com.caldanix.gsa.g2s.core.types.CurrencyId;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.noteacceptor.NoteAcceptorDeviceNoteData;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.BonusDevice;
import com.caldanix.gsa.g2s.devices.DftDevice;
import com.caldanix.gsa.g2s.devices.NoteAcceptorDevice;
import com.caldanix.gsa.g2s.devices.WATDevice;

import java.util.function.Predicate;

import uber.prime.utils.MathUtil;

/**
 * Funds the EGM through the first suitable bonus, DFT, WAT or note acceptor device.
 */

public class FundEgmActionExecutor
    extends ActionExecutor
{
    private final DutActionExecutor   dutExecutor;
    /**
     * Starts false and is set by execute after each route; it stays false when all four routes
     * fail or when execute has not run yet.
     */
    private       boolean             handled;
    private final DutAction.FundEgmMethod method;

    public FundEgmActionExecutor(final GroovyStep parent,
                                 final DutActionExecutor dutExecutor,
                                 final DutAction.FundEgmMethod method)
    {
        super(parent);
        this.method      = method;
        this.dutExecutor = dutExecutor;
    }

    @Override
    protected boolean isActionSuccessful(String actionId)
    {
        // Only the fund method's own action id is answered from handled; any other id goes to the
        // inherited check.
        if (method.getActionId().equals(actionId))
            return handled;

        return super.isActionSuccessful(actionId);
    }

    <T extends CvtEgm.BasicParams<?>> void assignParamsValues(final CvtEgm.BasicParams<T> params)
    {
        // Fills the tags shared by the bonus, DFT and WAT parameter objects, so all three requests
        // are stamped the same way.
        params.comment("Fund EGM");
        params.testCaseId(getTestCaseId());
        params.testSessionId(getTestSessionId());
        params.stepId(getStepId());
    }

    /**
     * Compares the method's resolved currency text with the note's currency id value. For example,
     * "USD" against a note in "EUR" returns false, and an empty method currency accepts every
     * note.
     */
    boolean doesCurrencyIdMatch(final CurrencyId currencyId)
    {
        String methodCurrencyId = map(method.getCurrencyId());

        // If the methodCurrencyId == "", we assume that the banker wants to accept any
        // currency.
        if (!methodCurrencyId.isEmpty()) {
            if (!methodCurrencyId.equals(currencyId.getValue())) {
                return false;
            }
        }
        return true;
    }

    @Override
    void execute()
    {
        // Each route is tried only if the earlier ones returned false, so a bonus success means no
        // DFT, WAT or note is attempted.
        stepUpdate("                Attempting to fund the EGM.");

        HostId hostId = getHostId(HostType.OWNER);

        infof("                        Check for suitable bonus device.");
        handled = attemptToAwardBonus(hostId);
        if (handled) {
            return;
        }

        infof("                        Check for suitable DFT device.");
        handled = attemptDftTransfer(hostId);
        if (handled)
            return;

        infof("                        Check for suitable WAT device.");
        handled = attemptWatTransfer(hostId);
        if (handled)
            return;

        infof("                        Check for suitable note acceptor device.");
        handled = attemptInsertNote(hostId);
        if (handled)
            return;
    }

    /**
     * Resolves the method amount on every call, so a "$" template is run again each time. "-1", or
     * text that MathUtil does not accept as a long, falls back to ONE_DOLLAR. For example, "5000"
     * becomes G2sMeterValue.getInstance("5000"), while "-1" or "abc" gives one dollar.
     */
    G2sMeterValue getAmount()
    {
        String variable = map(method.getAmount());

        G2sMeterValue amount = G2sMeterValue.ONE_DOLLAR;
        if (! variable.equals("-1") && MathUtil.isValidLong(variable))
            amount = G2sMeterValue.getInstance(variable);

        return amount;
    }

    /**
     * Whether the given cashable amount is at least the amount we want to fund.
     */
    private boolean amountLargeEnough(final G2sMeterValue cashableAmount)
    {
        // Called once per candidate note, so the amount template is evaluated again for each note
        // checked.
        return cashableAmount.greaterThanOrEqualTo(getAmount());
    }

    private boolean attemptDftTransfer(final HostId ownerId)
    {
        // Takes the first enabled DFT device owned by the host; its direction is fixed to TO_EGM
        // in dftTransfer.
        DftDevice dft = findDevice(DftDevice.class, ownerId);
        if (dft != null) {
            infof("                          --- FOUND %s device ---", dft);
            return dftTransfer(dft);
        }
        else
            return false;
    }

    private boolean attemptInsertNote(final HostId hostId)
    {
        // Unlike the other routes, a note acceptor qualifies when the host is either its owner or
        // a guest host.
        for (final NoteAcceptorDevice nae : getEgm().getAllDevices(NoteAcceptorDevice.class)) {
            if (! nae.isOwner(hostId) && ! nae.isGuestHost(hostId))
                continue;
            // Picks the first note that is active, matches the currency, and has a base cashable
            // amount at or above the target. For example, with a target of 5 and notes 1, 5 and 20
            // in that order, the 5 note is inserted. Only that one note is attempted, even if its
            // insert fails.
            for (final NoteAcceptorDeviceNoteData nad : nae.getNoteData()) {
                if (!nad.isNoteActive())
                    continue;
                if (!doesCurrencyIdMatch(nad.getMoney().getCurrencyId()))
                    continue;
                if (!amountLargeEnough(nad.getBaseCashableAmount()))
                    continue;
                return insertNote(nae, nad);
            }
        }
        return false;
    }

    private boolean attemptToAwardBonus(final HostId ownerId)
    {
        BonusDevice bonusDevice = findDevice(BonusDevice.class, ownerId);
        if (bonusDevice != null) {
            infof("                          --- FOUND %s device ---", bonusDevice);
            return awardBonus(bonusDevice);
        }
        else
            return false;
    }

    private boolean attemptWatTransfer(final HostId ownerId)
    {
        // Only an enabled, owned WAT device whose profile is in HOST_CONTROL interface mode is
        // used; other WAT devices are passed over.
        WATDevice wat = findDevice(WATDevice.class,
                                   ownerId,
                                   x -> x.getProfile().getInterfaceMode() == WatInterfaceMode.HOST_CONTROL);
        if (wat != null) {
            infof("                          --- FOUND %s device ---", wat);
            return watTransfer(wat);
        }
        else
            return false;
    }

    private boolean awardBonus(final BonusDevice bonus)
    {
        // The bonus amount is the same value getAmount gives the other routes; an error result is
        // logged as a warning and reported as false, so execute moves on to DFT.
        CvtEgm.AwardBonusParams awparams = new CvtEgm.AwardBonusParams(getAmount());
        assignParamsValues(awparams);
        CvtEgm.AwardBonusResult asresults = getEgm().awardBonus(bonus.getDeviceIdentifier(),
                                                                awparams);

        if (asresults.isError()) {
            warnf("                          Failed to award a bonus (%s).",
                  asresults.getMessage());
            return false;
        }
        else
            return true;
    }

    private boolean dftTransfer(final DftDevice dft)
    {
        // The direction is fixed to TO_EGM. An error result is reported as false, so the WAT route
        // is tried next.
        CvtEgm.RequestDftTransferParams awparams = new CvtEgm.RequestDftTransferParams(getAmount(), DftDirection.TO_EGM);
        assignParamsValues(awparams);

        CvtEgm.DftTransferResult asresults = getEgm().requestDftTransfer(dft.getDeviceIdentifier(),
                                                                         awparams);
        if (asresults.isError()) {
            warnf("                          Failed DFT transfer (%s).",
                  asresults.getMessage());
            return false;
        }
        else
            return true;
    }

    /**
     * Returns the first device in the EGM's device order that is both enabled and owned by
     * ownerId, or null when none qualifies.
     */
    private <T extends AbstractDevice> T findDevice(final Class<T> clazz,
                                                    final HostId ownerId)
    {
        for (T device : getEgm().getAllDevices(clazz)) {
            if (device.isEnabled()) {
                if (device.isOwner(ownerId)) {
                    return device;
                }
            }
        }
        return null;
    }

    private <T extends AbstractDevice> T findDevice(final Class<T> clazz,
                                                    final HostId ownerId,
                                                    final Predicate<T> tester)
    {
        for (T device : getEgm().getAllDevices(clazz)) {
            if (device.isEnabled()) {
                // Thanks to the && short-circuit, the predicate is only run on devices that are
                // enabled and owned, so it never sees a device of another host.
                if (device.isOwner(ownerId) && tester.test(device)) {
                    return device;
                }
            }
        }
        return null;
    }

    private boolean insertNote(final NoteAcceptorDevice nae, final NoteAcceptorDeviceNoteData nad)
    {
        // Registers event code G2S_NAE114 for this device with the DUT action executor before the
        // insert is requested.
        dutExecutor.addEventToDutAction(nae.getDeviceIdentifier(),
                                        new EventCode("G2S_NAE114"));
        DutAction.InsertNoteMethod inserNote = DutAction.InsertNoteMethod.getInstance(nae.getDeviceId(),
                                                                                      nad.getMoney().getCurrencyId(),
                                                                                      nad.getMoney().getDenomId());
        // Success is read from the insert method object's own flag after dutExecutor.insertNote
        // returns, not from a return value.
        dutExecutor.insertNote(inserNote);
        return inserNote.isSuccess();
    }

    private String map(final GroovyTemplate groovyVariableName)
    {
        // A template starting with "$" is run as Groovy through the inherited
        // execute(GroovyTemplate) overload, and its string result is used; any other template
        // gives its literal value.
        if (groovyVariableName.startsWith("$"))
            return execute(groovyVariableName);

        return groovyVariableName.getValue();
    }

    private boolean watTransfer(final WATDevice wat)
    {
        // The flow matches dftTransfer, but uses initiateWatRequest with WATDirection.TO_EGM.
        CvtEgm.InitiateWatTransferParams awparams = new CvtEgm.InitiateWatTransferParams(getAmount(), WATDirection.TO_EGM);
        assignParamsValues(awparams);
        CvtEgm.WatTransferResult asresults = getEgm().initiateWatRequest(wat.getDeviceIdentifier(),
                                                                         awparams);
        if (asresults.isError()) {
            warnf("                          Failed WAT transfer (%s).",
                  asresults.getMessage());
            return false;
        }
        else
            return true;
    }
}
