/*
 * Runs the start-up sequence of a test session against an EGM over G2S. doExecute calls its steps
 * in a fixed order: it opens comms and fetches descriptors, then sets operating hours and checks
 * cabinet status, asking the user to reset the EGM until it reports ENABLED. After that it queries
 * and subscribes to events, tunes the event handler time-to-live and the cabinet idle time through
 * optionConfig, runs a device reset mechanism, and polls event logs until queued events are
 * acknowledged. Each step walks devices from getAllDevices or getDevice and skips those the
 * session's owner host does not own or configure. Delivery failures in the comms and descriptor
 * steps set the final result to false and end the sequence, while most other failures are only
 * logged.
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInstructUserRequest;
import com.caldanix.cvt.engine.services.types.DeviceResetMechanismSource;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetCabinetStatus;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetSetOperatingHours;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigGetCommHostList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetCommsState;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventHandlerLogList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventHandlerProfile;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetEventHandlerLog;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetEventHandlerProfile;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetSupportedEvents;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventSub;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigChangeRequestImpl;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigGetOptionList;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2;
import com.caldanix.gsa.g2s.commands.optionconfig.util.SetOptionChangeMarshaller;
import com.caldanix.gsa.g2s.commands.optionconfig.util.SetOptionChangeUnmarshaller;
import com.caldanix.gsa.g2s.common.utils.OptionConfigUtil;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.EgmState;
import com.caldanix.gsa.g2s.core.enums.MeterSubType;
import com.caldanix.gsa.g2s.core.enums.OperatingHoursState;
import com.caldanix.gsa.g2s.core.enums.QueueBehavior;
import com.caldanix.gsa.g2s.core.enums.Weekday;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.GetDescriptorFilter;
import com.caldanix.gsa.g2s.datamodel.bindings.cabinet.CabinetOperatingHours;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscriptionSkeleton;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceLogEntry;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceProfile;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeOption;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeOptionSkeleton;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeRequest;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CabinetDevice;
import com.caldanix.gsa.g2s.devices.CommConfigDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageInbound;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.TextUtil;

/**
 * Responsible for actually running the Test Session Prolog.
 *
 */
public class EgmTestSessionPrologExecutor extends EgmTestSessionExecutorSkeleton implements DeviceResetMechanismSource
{
    /**
     * Target value that setEventHandlerTimeToLive compares, in milliseconds, with each event
     * handler profile and writes into G2S_protocolParams.G2S_timeToLive.
     * LocalOptionConfigChangeOption writes the same value.
     */
    static final UberDuration EVENT_HANDLER_PROFILE_TIME_TO_LIVE = UberDuration.C_5_SECONDS;
    /**
     * Step ID handed to the superclass constructor and stamped on each option change request this
     * prolog builds, alongside the session ID and a comment.
     */
    static final GUID TEST_SESSION_PROLOG_STEP_ID = new GUID( "{00000000-0000-0000-0000-000000000000}" );

    /**
     * Idle time period the cabinet is moved to. setIdleTimePeriod compares its millisecond value
     * with the cabinet's current option and only sends a change when the two differ.
     */
    private static final UberDuration IDLE_TIME_PERIOD = UberDuration.C_0_SECONDS;

    /**
     * Built once in the constructor from the schema version and shared by every step and inner
     * executor. It turns each inbound G2S message into a typed command object, keyed by the
     * request's message ID.
     */
    final G2sCommandFactory g2sCommandFactory;

    /**
     * @param parent the runner that owns this executor
     */
    public EgmTestSessionPrologExecutor(final EgmTestCaseUniverseRunner parent )
    {
        // The superclass receives this executor's class, its labels, the owning runner and the
        // prolog step ID. The command factory below needs getSchemaVersion, so it is created only
        // after this call.
        super( EgmTestSessionPrologExecutor.class, "tspe", "Prolog", parent, TEST_SESSION_PROLOG_STEP_ID);

        g2sCommandFactory = new G2sCommandFactory( getSchemaVersion() );
    }

    @Override
    public TestSessionId getTestSessionId()
    {
        // Reports the parent runner's session ID. The same ID is written into each option change
        // the prolog sends.
        return parent.getTestSessionId();
    }

    @Override
    protected void doExecute()
    {
        // enableCommsChannel and getDescriptorList are the two steps in this method that record a
        // failed final result on a delivery error. The isFinalResult checks right after them end
        // the prolog before any later request is sent.
        enableCommsChannel();
        if ( !isFinalResult() ) return;
        setEgmToIdleState();
        getDescriptorList();
        if ( !isFinalResult() ) return;
        // Each inner executor returns false only when the first cabinet device is missing, or, for
        // cabinet status, when its reply cannot be built. A false return ends the prolog; every
        // other outcome returns true and the sequence continues.
        if ( !( new SetOperatingHoursExecutor() ).execute() ) return;
        if ( !( new GetCabinetStatusExecutor() ).execute() ) return;
        getSupportedEvents();
        clearEventSub();
        getCommHostList();
        // Both meter subscription kinds, end-of-day and periodic, are cleared before meter info is
        // read and the event subscription is rebuilt.
        clearMeterSub( MeterSubType.ON_EOD );
        clearMeterSub( MeterSubType.ON_PERIODIC );
        getMeterInfo();
        // The time-to-live and idle-time steps both read the current options first. On a repeat
        // run where the values already match, they send no change.
        setEventHandlerTimeToLive();
        setEventSub();
        setIdleTimePeriod();
        ( new DeviceResetMechanism( this ) ).execute();
        waitForEventsDrain();
        disableEgmShutdown();
    }

    /**
     * Forwards a user-interaction request to the parent runner's listener and returns its reply.
     * GetCabinetStatusExecutor uses it to ask the user to reset the EGM.
     */
    protected DutResponse executeDut( final DutRequest request )
    {
        return parent.getListener().executeDutRequest( request );
    }

    /**
     * Sends communications.setCommsState, with its flag set to true, to every communications
     * device the owner host owns. The reply is parsed only so its command name can be logged.
     */
    private void enableCommsChannel()
    {
        infof( "    Enable Comms Channel" );
        stepUpdate( "Test Session Prolog: Enable Comm Channel." );
        infof( "        EGM: %s [%s]", getEgm(), getEgm().getClass() );
        for ( CommunicationsDevice device : getAllDevices( CommunicationsDevice.class ) )
        {
            infof( "        Communications Device: %s", device );
            // Devices owned by another host are logged and skipped, and no request is sent to
            // them.
            if ( !device.isOwner( getOwnerHostId() ) )
            {
                infof( "            CVT is not the owner." );
                continue;
            }
            infof( "            EGM Enabled : %s", device.isEgmEnabled() );
            infof( "            Host Enabled: %s", device.isHostEnabled() );
            infof( "            Comms State : %s", device.getCommsState() );
            final CommunicationsSetCommsState request = new CommunicationsSetCommsState( device, true, "Test Session Prolog" );
            infof( "        Request              : %s", request.getQualifiedCommandName() );
            TransportAPICallResult result = sendRequest( device.getOwnerId(), request );
            infof( "        Result               : %s [%s]", result, result.getClass() );

            // A delivery error on any device fails the whole session and returns at once, so
            // devices later in the collection receive no request.
            if ( result.isError() )
            {
                warnf( "Failed to deliver %s.  Test Session will now terminate.", "communications.setCommsState" );
                setFinalResult( false );
                return;
            }
            // A reply with no inbound message, or one that fails to parse, is reported and the
            // loop moves on without touching the final result.
            if ( result instanceof ResponseAPICallResult )
            {
                ResponseAPICallResult callResult = ( ResponseAPICallResult ) result;
                if ( !callResult.isError() )
                {
                    final TransportMessageInbound tmi = callResult.getResponse();
                    if ( tmi == null )
                    {
                        errorf( "TestCaseSessionPrologExecutor#execute: we expected there to be a response but there was none [callResult=%s].", callResult );
                        continue;
                    }
                    try
                    {
                        final G2sMessage message = G2SMessageFactory.getInstance( tmi.getDOM(), "internal", getSchemaVersion() );
                        final AbstractG2SCommand response = g2sCommandFactory.newInstance( message, result.getRequestMessageId() );
                        infof( "        Response: %s [%s]", response.getQualifiedCommandName(), response.getClass() );
                    }
                    catch ( Exception e )
                    {
                        errorf( e, "Unable to get the %s", "communications.commsStatus" );
                    }
                }
            }
        }
    }

    /**
     * Sends commConfig.getCommHostList to each owned commConfig device. Results are logged and
     * never checked, so a failure here does not stop the prolog.
     */
    private void getCommHostList()
    {
        infof( "    Get Comm Host List" );
        stepUpdate( "Test Session Prolog: Get Comm Host List." );
        for ( CommConfigDevice device : getAllDevices( CommConfigDevice.class ) )
        {
            infof( "        Comm Config Device: %s", device );
            if ( !device.isOwner( getOwnerHostId() ) ) continue;
            final CommConfigGetCommHostList request = new CommConfigGetCommHostList( device );
            infof( "        Request           : %s", request.getQualifiedCommandName() );
            final TransportAPICallResult result = sendRequest( device.getOwnerId(), request );
            infof( "        Result            : %s", result );
        }
    }

    private void getDescriptorList()
    {
        infof( "    Get Descriptor List" );
        stepUpdate( "Test Session Prolog: Get Descriptor List." );
        for ( CommunicationsDevice device : getAllDevices( CommunicationsDevice.class ) )
        {
            infof( "        Communications Device: %s", device );
            if ( !device.isOwner( getOwnerHostId() ) ) continue;
            // The filter asks for every device class and every device ID, with all six boolean
            // flags passed as true.
            final GetDescriptorFilter filter = new GetDescriptorFilter( DeviceClass.ALL, DeviceId.ALL_DEVICES, true, true, true, true, true, true );
            final CommunicationsGetDescriptor request = new CommunicationsGetDescriptor( device, filter );
            infof( "        Request              : %s", request.getQualifiedCommandName() );
            final TransportAPICallResult result = sendRequest( device.getOwnerId(), request );
            infof( "        Result               : %s", result );
            // Same rule as enableCommsChannel: the first delivery error fails the session and
            // skips the remaining devices.
            if ( result.isError() )
            {
                warnf( "Failed to deliver %s.  Test Session will now terminate.", "communications.getDescriptor" );
                setFinalResult( false );
                return;
            }
        }
    }

    /**
     * Returns null in four cases: the result is not a ResponseAPICallResult, it carries an error,
     * it has no inbound message, or it cannot be parsed or cast to an event handler profile. The
     * cast sits inside the try, so a reply of the wrong type is caught and logged. Callers skip
     * the device on null.
     */
    private LocalEventHandlerProfile getEventHandlerProfile( final EventHandlerDevice eventHandlerDevice )
    {
        stepUpdate( "Test Session Prolog: Get Event Handler Profile." );
        final EventHandlerGetEventHandlerProfile request = new EventHandlerGetEventHandlerProfile( eventHandlerDevice );
        final TransportAPICallResult result = sendRequest( eventHandlerDevice.getOwnerId(), request );
        infof( "        Result              : %s [%s]", result, result.getClass() );
        if ( !( result instanceof ResponseAPICallResult ) ) return null;
        final ResponseAPICallResult callResult = ( ResponseAPICallResult ) result;
        if ( callResult.isError() ) return null;
        final TransportMessageInbound tmi = callResult.getResponse();
        if ( tmi == null )
        {
            errorf( "TestCaseSessionPrologExecutor#execute: we expected there to be a response but there was none [callResult=%s].", callResult );
            return null;
        }
        try
        {
            final G2sMessage message = G2SMessageFactory.getInstance( tmi.getDOM(), "internal", getSchemaVersion() );
            final AbstractG2SCommand response = g2sCommandFactory.newInstance( message, result.getRequestMessageId() );
            infof( "        Response            : %s", response );
            return new LocalEventHandlerProfile( ( ( EventHandlerEventHandlerProfile ) response ).getProfile() );
        }
        catch ( Exception e )
        {
            errorf( e, "Unable to get the %s", "eventHandler.eventHandlerProfile" );
        }
        return null;
    }

    /**
     * Reads the subscription back after setEventSub has sent it. The result is only logged.
     */
    private void getEventSub( final EventHandlerDevice eventHandlerDevice )
    {
        stepUpdate( "Test Session Prolog: Get Event Sub." );
        infof( "    Get Event Sub" );
        final EventHandlerGetEventSub request = new EventHandlerGetEventSub( eventHandlerDevice );
        infof( "        Request             : %s", request.getQualifiedCommandName() );
        final TransportAPICallResult result = sendRequest( eventHandlerDevice.getOwnerId(), request );
        infof( "        Result              : %s", result );
    }

    /**
     * The request goes to the target device's owner ID, not to the optionConfig device's. Null
     * comes back on a non-response result, an error, a missing body, a parse failure, or a reply
     * that is not an optionList2, and callers treat null as a reason to skip.
     */
    private OptionConfigOptionList2 getOptionList(
            final AbstractDevice targetDevice,
            final OptionConfigDevice device,
            final String groupId,
            final String optionId )
    {
        stepUpdate( "Test Session Prolog: Get Option List for %s(%s, %s)", targetDevice, groupId, optionId );
        final OptionConfigGetOptionList request = new OptionConfigGetOptionList( device, targetDevice, groupId, optionId, false );
        infof( "        Request             : %s", request.getQualifiedCommandName() );
        final TransportAPICallResult result = sendRequest( targetDevice.getOwnerId(), request );
        infof( "        Result              : %s", result );
        if ( !( result instanceof ResponseAPICallResult ) ) return null;
        final ResponseAPICallResult callResult = ( ResponseAPICallResult ) result;
        if ( callResult.isError() ) return null;
        final TransportMessageInbound tmi = callResult.getResponse();
        if ( tmi == null )
        {
            errorf( "TestCaseSessionPrologExecutor#execute: we expected there to be a response but there was none [callResult=%s].", callResult );
            return null;
        }
        try
        {
            final G2sMessage message = G2SMessageFactory.getInstance( tmi.getDOM(), "internal", getSchemaVersion() );
            final AbstractG2SCommand response = g2sCommandFactory.newInstance( message, result.getRequestMessageId() );
            infof( "        Response            : %s [%s]", response.getQualifiedCommandName(), response.getClass() );
            if ( response instanceof OptionConfigOptionList2 ) return ( OptionConfigOptionList2 ) response;
        }
        catch ( Exception e )
        {
            errorf( e, "Unable to get the %s", "optionConfig.optionList2" );
        }
        return null;
    }

    /**
     * Cabinet options sit under a group and an option that are both named G2S_cabinetOptions.
     */
    private OptionConfigOptionList2 getOptionList( final CabinetDevice cabinetDevice, final OptionConfigDevice device )
    {
        return getOptionList( cabinetDevice, device, "G2S_cabinetOptions", "G2S_cabinetOptions" );
    }

    /**
     * The event handler time-to-live sits in option G2S_protocolOptions within group
     * G2S_eventHandlerOptions. setEventHandlerTimeToLive passes the same IDs to
     * OptionConfigUtil.toChangeOption.
     */
    private OptionConfigOptionList2 getOptionList( final EventHandlerDevice eventHandlerDevice, final OptionConfigDevice device )
    {
        return getOptionList( eventHandlerDevice, device, "G2S_eventHandlerOptions", "G2S_protocolOptions" );
    }

    /**
     * Session-wide query for each owned event handler, sent before subscriptions are cleared. The
     * per-device overload below sends the same command again inside setEventSub.
     */
    private void getSupportedEvents()
    {
        infof( "    Get Supported Events" );
        stepUpdate( "Test Session Prolog: Get Supported Events." );
        for ( EventHandlerDevice device : getAllDevices( EventHandlerDevice.class ) )
        {
            infof( "        Event Handler Device: %s", device );
            if ( !device.isOwner( getOwnerHostId() ) ) continue;
            final EventHandlerGetSupportedEvents request = new EventHandlerGetSupportedEvents( device );
            infof( "        Request             : %s", request.getQualifiedCommandName() );
            final TransportAPICallResult result = sendRequest( device.getOwnerId(), request );
            infof( "        Result              : %s", result );
        }
    }

    /**
     * Per-device variant with no ownership check and no step update. Its only caller, setEventSub,
     * has already filtered on ownership.
     */
    private void getSupportedEvents( final EventHandlerDevice eventHandlerDevice )
    {
        final EventHandlerGetSupportedEvents request = new EventHandlerGetSupportedEvents( eventHandlerDevice );
        infof( "        Request             : %s", request.getQualifiedCommandName() );
        final TransportAPICallResult result = sendRequest( eventHandlerDevice.getOwnerId(), request );
        infof( "        Result              : %s", result );
    }

    /**
     * Needs the owner host's optionConfig device, and the step is skipped without one. An event
     * handler qualifies only when the owner host is both its owner and its config host.
     */
    private void setEventHandlerTimeToLive()
    {
        infof( "    Set Event Handler Time To Live" );
        stepUpdate( "Test Session Prolog: Set Event Handler TTL." );
        final HostId ownerHostId = getOwnerHostId();
        final OptionConfigDevice optionConfigDevice = getDevice( OptionConfigDevice.class, ownerHostId );
        infof( "        Option Config Device: %s", optionConfigDevice );
        if ( optionConfigDevice == null ) return;
        for ( EventHandlerDevice device : getAllDevices( EventHandlerDevice.class ) )
        {
            if ( !device.isOwner( ownerHostId ) ) continue;
            if ( !device.isConfigHost( ownerHostId ) ) continue;

            infof( "        Event Handler Device: %s", device );

            // The profile is read first so that a device already at the target is left alone. For
            // example, a profile whose timeToLive equals the target milliseconds logs "already
            // set" and moves on, while any other value goes on to fetch the option list and build
            // a change.
            final LocalEventHandlerProfile eventHandlerProfile = getEventHandlerProfile( device );
            if ( eventHandlerProfile == null ) continue;

            if ( eventHandlerProfile.getTimeToLive() == EVENT_HANDLER_PROFILE_TIME_TO_LIVE.asMilliseconds() )
            {
                infof( "        timeToLive is already set." );
                continue;
            }

            infof( "        Profile         : %s", eventHandlerProfile );
            infof( "            Current Time To Live: %d", eventHandlerProfile.getTimeToLive() );
            infof( "            New Time To Live    : %d", EVENT_HANDLER_PROFILE_TIME_TO_LIVE.asMilliseconds() );
            infof( "            Test Session ID     : %s", getTestSessionId() );

            final OptionConfigOptionList2 optionList = getOptionList( device, optionConfigDevice );
            if ( optionList == null ) continue;

            final List<OptionConfigChangeOption> changeOptions = CollectionUtil.newConcurrentArrayList( "changeOptions" );
            // Only entries whose device class is EVENT_HANDLER and whose device ID matches this
            // device become change options. Each has G2S_protocolParams.G2S_timeToLive set to the
            // target, and the rest of the change comes from OptionConfigUtil.toChangeOption.
            for ( OptionConfigOptionList2.DeviceOptions deviceOption : optionList.getDeviceOptions() )
            {
                if ( deviceOption.getDeviceClass().equals( DeviceClass.EVENT_HANDLER )
                        && deviceOption.getDeviceId().equals( device.getDeviceId() ) )
                {
                    final OptionConfigChangeOption change = OptionConfigUtil.toChangeOption( deviceOption,
                            "G2S_eventHandlerOptions", "G2S_protocolOptions" );
                    changeOptions.add( OptionConfigUtil.updateChangeValue( change, "G2S_protocolParams.G2S_timeToLive",
                            EVENT_HANDLER_PROFILE_TIME_TO_LIVE.asMilliseconds() ) );
                }
            }
            // When no entry matches, there is nothing to edit, so the device is skipped with a
            // warning rather than failing the session.
            if ( changeOptions.isEmpty() )
            {
                warnf( " Could not find the %s option.", "G2S_protocolOptions" );
                continue;
            }

            // The change is tagged with the session ID, the prolog step ID and a comment, then
            // sent through the owner host's optionConfig device, and the result is only logged.
            // Unlike setIdleTimePeriod, this path does not enter option config mode around the
            // change.
            final CvtEgm.SetOptionChangeParams params = new CvtEgm.SetOptionChangeParams();
            params.addChangeOptions( changeOptions );
            params.testSessionId( getTestSessionId() );
            params.stepId( TEST_SESSION_PROLOG_STEP_ID );
            params.comment( "Test Session Prolog" );

            final CvtEgm.SetOptionChangeResult result = setOptionChange( optionConfigDevice, params );
            infof( "        Result          : %s", result );
        }
    }

    /**
     * For each owned event handler, in this order: query supported events, subscribe to all
     * events, then read the subscription back. Unowned devices are logged and skipped.
     */
    private void setEventSub()
    {
        stepUpdate( "Test Session Prolog: Set Event Sub" );
        final Collection<EventHandlerDevice> eventHandlerDevices = getAllDevices( EventHandlerDevice.class );
        for ( EventHandlerDevice eventHandlerDevice : eventHandlerDevices )
        {
            infof( "    Consider %s", eventHandlerDevice );
            infof( "        Owner Host ID: %s", getOwnerHostId() );
            infof( "        Is Owner     : %s", eventHandlerDevice.isOwner( getOwnerHostId() ) );
            if ( !eventHandlerDevice.isOwner( getOwnerHostId() ) )
            {
                infof( "        We are not the owner of the device." );
                continue;
            }

            getSupportedEvents( eventHandlerDevice );
            setEventSub( eventHandlerDevice );
            getEventSub( eventHandlerDevice );
        }
    }

    /**
     * Subscribes with a single AllEvents entry. The outcome is logged but not checked.
     */
    private void setEventSub( final EventHandlerDevice eventHandlerDevice )
    {
        infof( "    Set Event Sub" );
        final EventHandlerSetEventSub request = new EventHandlerSetEventSub(
                eventHandlerDevice, Collections.singletonList( new AllEvents() ) );
        infof( "        Request             : %s", request.getQualifiedCommandName() );
        final TransportAPICallResult result = sendRequest( eventHandlerDevice.getOwnerId(), request );
        infof( "        Result              : %s", result );
    }

    /**
     * Requires a cabinet device for which the owner host is the config host, plus an optionConfig
     * device belonging to the owner host. If any of these is missing, the step returns without a
     * warning.
     */
    private void setIdleTimePeriod()
    {
        infof( "    Set Idle Time Period" );
        stepUpdate( "Test Session Prolog: Set Idle Time Period" );
        final HostId ownerHostId = getOwnerHostId();
        final CabinetDevice cabinetDevice = getDevice( CabinetDevice.class, ownerHostId );
        infof( "        Cabinet Device      : %s", cabinetDevice );
        if ( cabinetDevice == null ) return;
        if ( !cabinetDevice.isConfigHost( ownerHostId ) ) return;

        final OptionConfigDevice device = getDevice( OptionConfigDevice.class, getOwnerHostId() );
        if ( device == null ) return;

        infof( "        Option Config Device: %s", device );
        final OptionConfigOptionList2 optionList = getOptionList( cabinetDevice, device );
        if ( optionList == null ) return;

        // The option list is unmarshalled into CabinetCabinetOptions objects and only the first is
        // used. An unmarshalling error is logged and ends the step.
        final CabinetCabinetOptions cabinetOptions;
        try
        {
            final SetOptionChangeUnmarshaller<CabinetCabinetOptions> unmarshaller;
            unmarshaller = new SetOptionChangeUnmarshaller<CabinetCabinetOptions>( CabinetCabinetOptions.class, optionList );
            final Collection<CabinetCabinetOptions> cabinetOptionsMany = unmarshaller.unmarshall();
            cabinetOptions = CollectionUtil.getFirst( cabinetOptionsMany );
            infof( "        cabinetOptions      : %s", cabinetOptions );
        }
        catch ( SetOptionChangeUnmarshaller.SetOptionChangeUnmarshallerException e )
        {
            errorf( e, "Unable to unmarshall optionList" );
            return;
        }

        // The comparison is in milliseconds, so a cabinet already at IDLE_TIME_PERIOD needs no
        // round trip through option config mode.
        if ( cabinetOptions.getIdleTimePeriod() == IDLE_TIME_PERIOD.asMilliseconds() )
        {
            infof( "   The cabinet options are already set.  Nothing to do here." );
            return;
        }

        // The option change is sent only if entering option config mode succeeded. The exit
        // request is sent either way, so the device is not left in config mode after a failed
        // change.
        infof( "    Enter Option Config Mode" );
        CvtEgm.EnterOptionConfigModeResult result = enterOptionConfigMode( device, true, "Setting the cabinet options." );
        infof( "    Result: %s", result );
        if ( !result.isError() ) setOptionChange( cabinetDevice, device, cabinetOptions );

        infof( "    Exit Option Config Mode" );
        result = enterOptionConfigMode( device, false, "Done with setting the cabinet options." );
        infof( "    Result: %s", result );
    }

    /**
     * Overwrites the idle time period on the options object just read, then builds change
     * parameters from the whole object for the cabinet device. The other cabinet options therefore
     * carry the values read a moment earlier.
     */
    private void setOptionChange( final CabinetDevice cabinetDevice,
            final OptionConfigDevice device, final CabinetCabinetOptions cabinetOptions )
    {
        cabinetOptions.setIdleTimePeriod( EgmTestSessionPrologExecutor.IDLE_TIME_PERIOD );
        infof( "        cabinetOptions      : %s", cabinetOptions );
        final CvtEgm.SetOptionChangeParams params = new CvtEgm.SetOptionChangeParams( CabinetCabinetOptions.class, cabinetDevice, cabinetOptions );
        params.testSessionId( getTestSessionId() );
        params.stepId( TEST_SESSION_PROLOG_STEP_ID );
        params.comment( "Test Session Prolog" );
        final CvtEgm.SetOptionChangeResult setOptionChangeResult = setOptionChange( device, params );
        infof( "        Result              : %s", setOptionChangeResult );
    }

    /**
     * Polls each owned event handler's log up to 60 times, sleeping five seconds after each poll
     * that finds outstanding events, so one device can take about five minutes. For example,
     * unacknowledged entries on the first three polls and none on the fourth end the wait after
     * about 15 seconds of sleeping.
     */
    private void waitForEventsDrain()
    {
        infof( "        Wait for Events to drain." );
        stepUpdate( "Test Session Prolog: Wait for Events" );
        for ( EventHandlerDevice device : getAllDevices( EventHandlerDevice.class ) )
        {
            if ( !device.isOwner( getOwnerHostId() ) ) continue;
            infof( "            Event Handler Device: %s", device );
            for ( int i = 0; i < 60; i++ )
            {
                infof( "            Attempt #%d of 60", ( i + 1 ) );
                final EventHandlerGetEventHandlerLog request = new EventHandlerGetEventHandlerLog( device, 0, 0 );
                infof( "                Request : %s", request.getQualifiedCommandName() );
                final TransportAPICallResult result = sendRequest( device.getOwnerId(), request );
                infof( "                Result  : %s", result );
                // A delivery error, a non-response result or an unparsable log stops polling this
                // device and moves on to the next one, without failing the session.
                if ( result.isError() ) break;
                if ( !( result instanceof ResponseAPICallResult ) ) break;
                final ResponseAPICallResult callResult = ( ResponseAPICallResult ) result;
                final EventHandlerEventHandlerLogList logList;
                try
                {
                    final G2sMessage message = G2SMessageFactory.getInstance( callResult.<TransportMessageInbound>getResponse().getDOM(), "internal", getSchemaVersion() );
                    logList = ( EventHandlerEventHandlerLogList ) g2sCommandFactory.newInstance( message, result.getRequestMessageId() );
                }
                catch ( Exception e )
                {
                    errorf( e, "Unable to get the %s", "eventHandler.eventHandlerLogList" );
                    break;
                }
                infof( "                Log List: %s", logList );
                // A single unacknowledged entry is enough to wait again. An empty log counts as
                // fully acknowledged and ends polling at once.
                boolean allAcknowledged = true;
                for ( EventHandlerDeviceLogEntry logEntry : logList.getLog() )
                {
                    if ( !logEntry.isEventAck() )
                    {
                        infof( "                    There are still outstanding events.  Will wait 5 seconds." );
                        stepUpdate( "Test Session Prolog: Events outstanding waiting 5 seconds. (%d of 60)", i + 1 );
                        allAcknowledged = false;
                        break;
                    }
                }
                if ( allAcknowledged )
                {
                    infof( "                    All outstanding events have been sent." );
                    break;
                }
                // Sleep happens only after a poll that found outstanding events, so even the
                // sixtieth attempt is followed by one last sleep before the loop gives up.
                UberDuration.C_5_SECONDS.sleep();
            }
        }
        infof( "        Done waiting for events to drain." );
        stepUpdate( "" );
    }

    /**
     * A local representation of the Event Handler Profile.
     *
     */
    @SetOptionChangeMarshaller.OptionChangePojo (optionGroupId = "G2S_eventHandlerOptions", optionId = "G2S_protocolOptions", paramId = "G2S_protocolParams" )
    public class LocalEventHandlerProfile
    {
        // Each annotated field maps to the parameter named by its paramId inside
        // G2S_protocolParams, under the group and option named on the class annotation, for use by
        // SetOptionChangeMarshaller.
        @SetOptionChangeMarshaller.OptionChangeField (paramId = "G2S_configurationId")
        private final long configurationId;

        @SetOptionChangeMarshaller.OptionChangeField (paramId = "G2S_minLogEntries")
        private final int minLogEntries;

        @SetOptionChangeMarshaller.OptionChangeField (paramId = "G2S_queueBehavior")
        private final QueueBehavior queueBehavior;

        @SetOptionChangeMarshaller.OptionChangeField (paramId = "G2S_requiredForPlay")
        private final boolean requiredForPlay;

        @SetOptionChangeMarshaller.OptionChangeField (paramId = "G2S_restartStatus")
        private final boolean restartStatus;

        // timeToLive is the only field that can change after construction, through the
        // package-private setter. setEventHandlerTimeToLive compares it with the target in
        // milliseconds.
        @SetOptionChangeMarshaller.OptionChangeField (paramId = "G2S_timeToLive")
        private long timeToLive;

        // Copies the six values out of the device profile. They are primitives or an enum, so
        // later changes to that profile object are not reflected here.
        LocalEventHandlerProfile( final EventHandlerDeviceProfile profile )
        {
            this.configurationId = profile.getConfigurationId();
            this.restartStatus = profile.isRestartStatus();
            this.requiredForPlay = profile.isRequiredForPlay();
            this.minLogEntries = profile.getMinLogEntries();
            this.timeToLive = profile.getTimeToLive();
            this.queueBehavior = profile.getQueueBehavior();
        }

        public long getConfigurationId()
        {
            return configurationId;
        }

        public int getMinLogEntries()
        {
            return minLogEntries;
        }

        public QueueBehavior getQueueBehavior()
        {
            return queueBehavior;
        }

        public long getTimeToLive()
        {
            return timeToLive;
        }

        public boolean isRequiredForPlay()
        {
            return requiredForPlay;
        }

        public boolean isRestartStatus()
        {
            return restartStatus;
        }

        @Override
        public String toString()
        {
            // Shows only timeToLive, the one value the prolog logs and compares.
            final StringBuilder sb = new StringBuilder();
            sb.append( "LocalEventHandlerProfile(" );
            sb.append( " timeToLive=" ).append( timeToLive );
            sb.append( " )" );
            return sb.toString();
        }

        void setTimeToLive( final long timeToLive )
        {
            this.timeToLive = timeToLive;
        }
    }

    /**
     * Option change built from one option list entry. Device class and ID come from the device
     * options, group and option IDs come from the group and item, and getChanges rebuilds the
     * item's current values.
     */
    class LocalOptionConfigChangeOption extends OptionConfigChangeOptionSkeleton
    {
        private final OptionConfigOptionList2.DeviceOptions deviceOption;
        private final OptionConfigOptionList2.DeviceOptions.OptionGroup group;
        private final OptionConfigOptionList2.DeviceOptions.OptionGroup.OptionItem item;

        LocalOptionConfigChangeOption( final OptionConfigOptionList2.DeviceOptions deviceOption,
                final OptionConfigOptionList2.DeviceOptions.OptionGroup group,
                final OptionConfigOptionList2.DeviceOptions.OptionGroup.OptionItem item )
        {
            this.deviceOption = deviceOption;
            this.group = group;
            this.item = item;
        }

        public Collection<? extends OptionConfigChangeRequest> getChanges()
        {
            // Builds one complex change for G2S_protocolParams from the first set of current
            // values. G2S_timeToLive is replaced by the target in milliseconds; every other
            // boolean, integer or string parameter is copied with its current value, and
            // parameters of any other type are left out. The returned list holds that single
            // change.
            final List<OptionConfigChangeRequest> changes = CollectionUtil.newConcurrentArrayList( "changes" );
            final OptionConfigChangeRequestImpl.ComplexChangeRequest change =
                    new OptionConfigChangeRequestImpl.ComplexChangeRequest( "G2S_protocolParams" );
            final OptionConfigOptionList2.DeviceOptions.OptionGroup.OptionItem.OptionValues values =
                    CollectionUtil.getFirst( item.getOptionCurrentValues() );
            for ( OptionConfigOptionList2.DeviceOptions.OptionGroup.OptionItem.ParameterValue<?> value : values.getValues() )
            {
                if ( value.getParamId().equals( "G2S_timeToLive" ) )
                {
                    change.add( new OptionConfigChangeRequestImpl.IntegerChangeRequest(
                            "G2S_timeToLive", EVENT_HANDLER_PROFILE_TIME_TO_LIVE.asMilliseconds() ) );
                    // Skipping the type checks keeps the old timeToLive from being added a second
                    // time after its replacement.
                    continue;
                }
                if ( value instanceof OptionConfigOptionList2.DeviceOptions.OptionGroup.OptionItem.BooleanParameterValue )
                    change.add( new OptionConfigChangeRequestImpl.BooleanChangeRequest( value.getParamId(), ( Boolean ) value.getValue() ) );
                if ( value instanceof OptionConfigOptionList2.DeviceOptions.OptionGroup.OptionItem.IntegerParameterValue )
                    change.add( new OptionConfigChangeRequestImpl.IntegerChangeRequest( value.getParamId(), ( Long ) value.getValue() ) );
                if ( value instanceof OptionConfigOptionList2.DeviceOptions.OptionGroup.OptionItem.StringParameterValue )
                    change.add( new OptionConfigChangeRequestImpl.StringChangeRequest( value.getParamId(), value.getValue().toString() ) );
            }
            changes.add( change );
            return changes;
        }

        public DeviceClass getDeviceClass()
        {
            return deviceOption.getDeviceClass();
        }

        public DeviceId getDeviceId()
        {
            return deviceOption.getDeviceId();
        }

        public String getOptionGroupId()
        {
            return group.getOptionGroupId();
        }

        public String getOptionId()
        {
            return item.getOptionId();
        }

        public String toDisplayable()
        {
            // Formats as class[id] group.option: the device class, its ID in brackets, then the
            // group and option IDs joined by a dot.
            return TextUtil.format( "%s[%s] %s.%s",
                    getDeviceClass(), getDeviceId(),
                    getOptionGroupId(), getOptionId() );
        }
    }

    /**
     * Subscribe to All Events types.
     *
     */
    private final class AllEvents extends EventHandlerDeviceEventSubscriptionSkeleton
    {
        AllEvents()
        {
            // Subscribes for every device identifier and the G2S_all event.
            super( G2sDeviceIdentifier.ALL, "G2S_all" );
        }

        /**
         * Each subscription asks for persistence, class meters, device meters, device status and
         * transactions. Only updatable meters are turned off.
         */
        public boolean isEventPersist()
        {
            return true;
        }

        public boolean isSendClassMeters()
        {
            return true;
        }

        public boolean isSendDeviceMeters()
        {
            return true;
        }

        public boolean isSendDeviceStatus()
        {
            return true;
        }

        public boolean isSendTransaction()
        {
            return true;
        }

        public boolean isSendUpdatableMeters()
        {
            return false;
        }
    }

    /**
     * Checks the EGM state reported by the first cabinet device and loops until it is ENABLED.
     * Each time it is not, the user is asked through a DUT request to reset the EGM.
     */
    private class GetCabinetStatusExecutor
    {
        GetCabinetStatusExecutor()
        {
        }

        boolean execute()
        {
            infof( "    Get Cabinet Status" );

            final CabinetDevice cabinetDevice = ( CabinetDevice ) getDevice( new DeviceIdentifierImpl( DeviceClass.CABINET, DeviceId.FIRST ) );
            if ( cabinetDevice == null ) return false;
            // Cabinet status is read only if this host owns the device or is a guest of it.
            // Otherwise the check is skipped and the prolog continues.
            if ( !cabinetDevice.isDeviceOwner() && !cabinetDevice.isDeviceGuest( getOwnerHostId() ) )
            {
                infof( "        Not the owner or guest of the cabinet device." );
                return true;
            }
            // Keep asking the user to reset the EGM until it reports an enabled state.
            while ( true )
            {
                final CabinetGetCabinetStatus request = new CabinetGetCabinetStatus( cabinetDevice );
                infof( "        Request        : %s", request );
                // Sent to the parent runner's host ID, not to the device's owner ID.
                final TransportAPICallResult transportResult = sendRequest( parent.getHostId(), request );
                infof( "        transportResult: %s", transportResult );
                // A non-response transport result ends the check with true and the prolog
                // continues. A response that yields no cabinet status ends it with false, which
                // stops doExecute.
                if ( !( transportResult instanceof ResponseAPICallResult ) ) return true;
                final ResponseAPICallResult result = ( ResponseAPICallResult ) transportResult;
                infof( "        result         : %s", result );
                final CabinetCabinetStatus response = buildResponse( result );
                if ( response == null ) return false;
                if ( response.getStatus().getEgmState() == EgmState.ENABLED ) return true;
                // The prompt carries an empty event list, a zero duration and a wait-for-request
                // action, with the current EGM state formatted into the message.
                final List<OneEventOf> events = new ArrayList<OneEventOf>();
                final DutRequest dutRequest = new DutInstructUserRequest(
                        UberDuration.C_0_SECONDS,
                        "name", MessageIdType.ZERO,
                        events,
                        new DutAction.WaitForRequest(),
                        "Please reset the EGM to a playable state.  The EGM State is currently '%s'.",
                        response.getStatus().getEgmState() );
                stepUpdate( "Instructing the user." );
                final DutResponse dutResponse = executeDut( dutRequest );
                infof( "        DUT Response: %s", dutResponse );
                stepUpdate( "" );
                // FALSE, CANCEL, INTERRUPTED and TIMEOUT fail the session and leave the loop. Any
                // other outcome falls out of the switch, and the loop asks the EGM for its status
                // again.
                switch ( dutResponse.getOutcome() )
                {
                case FALSE:
                case CANCEL:
                case INTERRUPTED:
                case TIMEOUT:
                    // Returning true means doExecute does not stop here; the failed final result
                    // is what records the outcome.
                    setFinalResult( false );
                    return true;
                }
            }
        }

        /**
         * Returns null for an error result or an unparsable response. The unchecked cast takes its type from the caller's
         * target variable.
         */
        private   < T extends AbstractG2SCommand > T buildResponse( final ResponseAPICallResult result  )
        {
            if ( result.isError() ) return null;
            try
            {
                final G2sMessage message = G2SMessageFactory.getInstance( result.<TransportMessageInbound>getResponse().getDOM(), "internal", getSchemaVersion() );
                return ( T  ) g2sCommandFactory.newInstance( message, result.getRequestMessageId() );
            }
            catch ( Exception e )
            {
                errorf( e, "Unable to get the %s", "cabinet.cabinetStatus" );
                return null;
            }
        }
    }

    /**
     * Enables operating hours for every weekday on the first cabinet device, provided the device
     * has the OHS functional group and the parent runner's host owns it.
     */
    private class SetOperatingHoursExecutor
    {
        SetOperatingHoursExecutor()
        {
        }

        boolean execute()
        {
            infof( "    Set Operating Hours" );

            final CabinetDevice cabinetDevice = ( CabinetDevice ) getDevice( new DeviceIdentifierImpl( DeviceClass.CABINET, DeviceId.FIRST ) );
            // Only a missing cabinet device returns false and stops doExecute. A missing OHS
            // group, a different owner and every send outcome all return true.
            if ( cabinetDevice == null ) return false;
            if ( cabinetDevice.getFunctionalGroup( "OHS" ) == null )
            {
                infof( "        Cabinet device does not support Operating Hours." );
                return true;
            }
            if ( !cabinetDevice.isDeviceOwner( parent.getHostId() ) )
            {
                infof( "        Not the owner of the cabinet device." );
                return true;
            }
            // The request's only entry, with state ENABLE, weekday ALL and time zero.
            final CabinetOperatingHours enableAll = new CabinetOperatingHours()
            {
                public OperatingHoursState getState()
                {
                    return OperatingHoursState.ENABLE;
                }
                public long getTime()
                {
                    return 0L;
                }
                public Weekday getWeekday()
                {
                    return Weekday.ALL;
                }
            };
            final CabinetSetOperatingHours request = new CabinetSetOperatingHours( cabinetDevice, CollectionUtil.asList( enableAll ) );
            infof( "        Request        : %s", request );
            // Sent to the cabinet's owner ID. The reply is logged but never inspected.
            final TransportAPICallResult transportResult = sendRequest( cabinetDevice.getOwnerId(), request );
            infof( "        transportResult: %s", transportResult );
            if ( !( transportResult instanceof ResponseAPICallResult ) ) return true;
            final ResponseAPICallResult result = ( ResponseAPICallResult ) transportResult;
            infof( "        result         : %s", result );
            return true;
        }

    }
}
