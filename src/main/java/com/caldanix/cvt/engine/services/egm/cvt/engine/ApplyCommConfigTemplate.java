/*
 * Runs the apply-comm-config-template sequence on its own short-running thread. It looks up a
 * template by ID through the parent state machine, loads it and semantic-checks it, then resets
 * the target virtual EGM and compiles the template against that EGM and the host map. It then
 * sends setCommsState, setKeepAlive and setCommChange to the EGM and marks the EGM's channel lost.
 * Every progress, warning, failure and completion report goes through setCommConfigUpdate to the
 * parent, which records whether the update was terminal and rejects any update after a terminal
 * one. Actor wraps doExecute so that a closing done() or failure() is sent only when no terminal
 * update has gone out.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.datamodel.egm.CvtGsaVirtualEgm;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.CommConfigTemplateCompiler;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinder;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.cvt.engine.types.CommConfigTemplateCatalog;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetCommsState;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSetKeepAlive;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;

import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.threads.ShortRunningThread;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.APICallResult;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.ValidateUtils;

public class ApplyCommConfigTemplate extends LoggerProvider
{
    /**
     * Denominator for progress fractions: update(3, ...) reports 3/8 = 0.375, and the last step
     * used, 7, reports 0.875.
     */
    private static final int TOTAL_STEPS = 8;
    private final EgmId egmId;
    private final HostId hostId;
    private final GUID id;
    /**
     * Source of the catalog entry, the template, the EGM and the owner host map, and the receiver
     * of every SetCommConfigUpdate this object produces.
     */
    private final CvtStateMachine parent;
    /**
     * Logged in doExecute and handed to the compiler in step2_runCompiler; nothing else here reads
     * it.
     */
    private final HostFinder.Strategy strategy;
    /**
     * Overwritten with isTerminal() of each update passed through setCommConfigUpdate; once true,
     * any further update fails the ValidateUtils check there. Actor reads it to decide whether a
     * closing update is still needed.
     */
    private boolean terminalSent;

    /**
     * Package-private; the caller supplies the parent, the host and EGM IDs used together to find
     * the EGM, the template GUID and the host-finding strategy.
     */
    ApplyCommConfigTemplate( final CvtStateMachine parent, final HostId hostId, final EgmId egmId, final GUID id, final HostFinder.Strategy strategy )
    {
        super( ApplyCommConfigTemplate.class, "apply-comm-config-template" );
        this.parent = parent;
        this.hostId = hostId;
        this.egmId = egmId;
        this.id = id;
        this.strategy = strategy;
    }

    /*****************************************************************************************************************************************************************
     *
     *  This is the entry point.  We will create a short running thread to use to do the work.  The #doExecute() function does the work.
     *
     ****************************************************************************************************************************************************************/
    public void execute()
    {
        // The Actor takes this object as its ModernLogger and calls back into doExecute on the new
        // thread, so execute returns at once and all results arrive through the parent's update
        // callback.
        Actor actor = new Actor( this );
        Thread thread = ThreadManagerUtil.newInstance( actor, "set-comm-change-thread" );
        thread.start();
    }

    /**
     * Steps run strictly in order, each depending on the one before. Anything thrown before the
     * try block (catalog lookup, template load, semantic check, the EGM cast, initializeEgm) is
     * not caught in this method and reaches Actor's catch instead.
     */
    protected void doExecute()
    {
        // Level 1 reports progress 1/8 = 0.125 before any lookup is made.
        update( 1, "Apply Comm Config Template." );

        infof( "Apply Comm Config Template" );
        infof( "    EGM ID              : %s", egmId );
        infof( "    ID                  : %s", id );
        infof( "    Strategy            : %s [Currently Ignored]", strategy );

        /*************************************************
         *
         *  Do we know of a Comm Config Template with this ID?
         *
         ************************************************/
        CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry catalogEntry = getCatalogEntry();
        // Every early return below sends only failure() here. Actor then sends done() when no
        // terminal update has gone out yet.
        if ( catalogEntry == null )
        {
            failure( "Failed to find Comm Config Template with ID %s", id );
            return;
        }
        infof( "    Catalog Entry       : %s", catalogEntry );

        /*************************************************
         *
         *  Load a Comm Config Template with that ID.
         *
         ************************************************/
        CommConfigTemplate commConfigTemplate = getCommConfigTemplate( catalogEntry.getId() );
        // The template is loaded by the catalog entry's own getId(), not by the GUID. A catalog
        // entry whose template cannot be loaded therefore fails here rather than at the catalog
        // check.
        if ( commConfigTemplate == null )
        {
            failure( "Failed to load Comm Config Template %s", id );
            return;
        }
        infof( "    Comm Config Template: %s", commConfigTemplate );

        /*************************************************
         *
         *  Perform a semantic check on the template.  If there are difficulties we will bail.
         *
         ************************************************/
        infof( "    Perform semantic check" );
        APICallResult result = commConfigTemplate.semanticCheck();
        infof( "        Result: %s", result );
        // Any result that is not an error lets the run continue; an error's message becomes the
        // failure text unchanged.
        if ( result.isError() )
        {
            failure( result.getMessage() );
            return;
        }

        /******************************************************************
         *
         *  Locate the EGM.
         *
         *****************************************************************/
        CvtGsaVirtualEgm selectedEgm = (CvtGsaVirtualEgm)getEgm();
        // getEgm returns a CvtEgm that is cast to CvtGsaVirtualEgm. An EGM of another type throws
        // ClassCastException, which Actor catches and reports, while a null from the parent ends
        // the run here.
        if ( selectedEgm == null )
        {
            failure( "Could not find the EGM data model for EGM %s", egmId );
            return;
        }

        /******************************************************************
         *
         *  Reset the EGM data model before applying the template.
         *
         *****************************************************************/
        infof( "    Initialize the EGM" );
        // The data model is reset before compiling, so the compiler in step 2 and every command
        // after it work on the just-initialized EGM.
        selectedEgm.initializeEgm();

        // Throwables from compiling through marking the channel lost are caught below, logged and
        // reported with failure(), and execution then falls through to the done() at the end of
        // the method.
        try
        {
            /******************************************************************
             *
             *  Before we can send out the setCommChange command we need to compile
             *  the Comm Config Template into the proper data structure.
             *
             *****************************************************************/
            CommConfigTemplateCompiler compiler = step2_runCompiler( commConfigTemplate, selectedEgm );
            // The compile outcome is read from the compiler object after its execute() has
            // returned, and its error message becomes the failure text.
            if ( compiler.isError() )
            {
                failure( compiler.getErrorMessage() );
                return;
            }

            infof( "    Set Comm Change Data: %s", compiler.getSetCommChange().getSetCommChange() );

            /******************************************************************
             *
             *  On the owner host, locate the device that is the Communications class
             *  so that we can send the setCommsState command.
             *
             *****************************************************************/
            G2sDeviceDescriptor commsDevice = compiler.getDevice( DeviceClass.COMMUNICATIONS, getHostMap().getEntry( HostType.OWNER ).getHostId() );
            if ( commsDevice == null )
            {
                failure( "We failed to find a Communications device that is owned by the CVT.  Nothing to do here." );
                return;
            }

            /******************************************************************
             *
             *  Enable communications with the EGM.
             *
             *****************************************************************/
            step3_sendSetCommsState( selectedEgm, commsDevice );

            /******************************************************************
             *
             *  On the owner host, locate the device that is the Comm Config class
             *  so that we can send the setCommChange command.
             *
             *****************************************************************/
            G2sDeviceDescriptor commConfigDevice = compiler.getDevice( DeviceClass.COMM_CONFIG, getHostMap().getEntry( HostType.OWNER ).getHostId() );
            // By this point setCommsState has already been sent, so a missing Comm Config device
            // ends the run with communications enabled but no setCommChange sent.
            if ( commConfigDevice == null )
            {
                failure( "We failed to find a Comm Config device that is owned by the CVT.  Nothing to do here." );
                return;
            }

            /******************************************************************
             *
             *  Create the setCommChange data from the compile Comm Config Template
             *
             *****************************************************************/
            CvtEgm.SetCommChangeParams params = step4_createSetCommChange( compiler );


            /******************************************************************
             *
             *  Turn communications keep-alive on.
             *
             *****************************************************************/
            step5_setKeepAlive( selectedEgm, commsDevice );


            /******************************************************************
             *
             *  Call the setCommChange command on the EGM.
             *
             *****************************************************************/
            boolean commChangeSent = step6_setCommChange( selectedEgm, commConfigDevice, params );

            /*****************************************************************************************************
             *
             *  Mark the communications channel lost.
             *
             *****************************************************************************************************/
            step7_markCommsChannelLost( selectedEgm );

            // Success is reported only when setCommChange did not return an error. A failed
            // setCommChange has already sent a warning at level 6, and in both cases the channel
            // was marked lost before this check.
            if ( commChangeSent )
            {
                success();
            }
        }
        catch ( Throwable t )
        {
            // After this failure, control continues to done() below instead of returning.
            errorf( t, "The Comm Config compiler has failed." );
            failure( "There was a runtime error while processing the setCommChange data.  Please tell Acme." );
        }

        // Reached after success, after a caught Throwable, or after a failed setCommChange; the
        // early returns above skip it. If the preceding update was terminal, this call trips the
        // check in setCommConfigUpdate.
        done( "We are done." );
    }

    /**
     * Builds an update with the leading true flag. Actor also calls this when doExecute returns
     * without a terminal update having been recorded.
     */
    protected void done( final String msg, final Object ... args )
    {
        CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info = new CvtEgmEngineListenerServiceApi.SetCommConfigUpdate( true, msg, args );
        setCommConfigUpdate( info );
    }

    /**
     * Same shape as done() but with the leading flag false. This is the only report used on each
     * early return in doExecute.
     */
    protected void failure( final String msg, final Object ... args )
    {
        CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info = new CvtEgmEngineListenerServiceApi.SetCommConfigUpdate( false, msg, args );
        setCommConfigUpdate( info );
    }

    protected CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry getCatalogEntry()
    {
        return parent.getCommConfigCatalogEntry( id );
    }

    protected CommConfigTemplate getCommConfigTemplate( final String id )
    {
        return parent.getCommConfigTemplate( id );
    }

    /**
     * Progress warning whose fraction is computed like update(): warn(6, ...) carries 6/8 = 0.75
     * alongside the false flag and the message.
     */
    protected void warn( final int level, final String msg, final Object ... args )
    {
        CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info = new CvtEgmEngineListenerServiceApi.SetCommConfigUpdate( false, level / (double)TOTAL_STEPS, msg, args );
        setCommConfigUpdate( info );
    }

    /**
     * Read by Actor after doExecute returns or throws.
     */
    boolean isTerminalSent()
    {
        return terminalSent;
    }

    /**
     * Looks up the EGM by both the host ID and the EGM ID given at construction; doExecute treats
     * a null as a failure.
     */
    private CvtEgm getEgm()
    {
        return parent.getEgm( hostId, egmId );
    }

    private CvtHostMap getHostMap()
    {
        return parent.getHostMap();
    }

    /**
     * Single funnel for every update. The check throws once a terminal update has been recorded,
     * so at most one terminal update reaches the parent. The flag is then overwritten with this
     * update's isTerminal() before forwarding.
     */
    private void setCommConfigUpdate( final CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info )
    {
        ValidateUtils.isFalse( terminalSent, "You can't set terminalSent twice.  Please tell Sam." );
        terminalSent = info.isTerminal();
        parent.setCommConfigUpdate( info );
    }

    /*****************************************************************************************************************************************************************
     *
     *  Handle the compile of the Comm Config Template.
     *
     ****************************************************************************************************************************************************************/
    private CommConfigTemplateCompiler step2_runCompiler( final CommConfigTemplate commConfigTemplate, final CvtGsaVirtualEgm selectedEgm )
    {
        // Builds the compiler from the template, the reset EGM, the parent's host map and the
        // strategy, and runs it on the calling thread; doExecute checks isError() on the returned
        // compiler.
        update( 2, "Run the compiler." );
        CommConfigTemplateCompiler compiler = new CommConfigTemplateCompiler( commConfigTemplate, selectedEgm, getHostMap(), strategy );
        compiler.execute();
        return compiler;
    }

    /*****************************************************************************************************************************************************************
     *
     *  Enable communications with the EGM.
     *
     ****************************************************************************************************************************************************************/
    private void step3_sendSetCommsState( final CvtGsaVirtualEgm selectedEgm, final G2sDeviceDescriptor commsDevice )
    {
        update( 3, "Enable communications with the EGM." );
        // The command is addressed by wrapping the Communications device's identifier in a
        // MockG2sCommandDevice; the true argument is the enable flag shown in the log line below.
        CommunicationsSetCommsState request = new CommunicationsSetCommsState( new MockG2sCommandDevice( commsDevice.getDeviceIdentifier() ), true, "" );
        infof( "    Send %s [enable]", "communications.setCommsState" );
        // Both numeric arguments are 30000L. The result is only logged, so a failed enable does
        // not stop the sequence.
        TransportAPICallResult result = selectedEgm.sendRequest( 30000L, 30000L, request );
        infof( "        Result: %s", result );
    }

    /*****************************************************************************************************************************************************************
     *
     *  Create the setCommChange.
     *
     ****************************************************************************************************************************************************************/
    private CvtEgm.SetCommChangeParams step4_createSetCommChange( final CommConfigTemplateCompiler compiler )
    {
        update( 4, "Create %s command.", "commConfig.setCommChange" );
        infof( "    Send %s to EGM", "commConfig.setCommChange" );
        // Only the host list of the compiled setCommChange is carried into the params; the comment
        // string is then attached to the same params object.
        CvtEgm.SetCommChangeParams params = new CvtEgm.SetCommChangeParams( compiler.getSetCommChange().getSetCommChange().getHosts() );
        params.comment( "Set Comm Change via GUI" );
        return params;
    }

    /*****************************************************************************************************************************************************************
     *
     *  Send the setKeepAlive command directly to the EGM with a 10 second interval.
     *
     ****************************************************************************************************************************************************************/
    private void step5_setKeepAlive( final CvtGsaVirtualEgm selectedEgm, final G2sDeviceDescriptor commsDevice )
    {
        update( 5, "Set the %s interval.", "communications.setKeepAlive" );
        // Uses the same device wrapping as step 3, with a fixed 10-second keep-alive interval.
        CommunicationsSetKeepAlive request = new CommunicationsSetKeepAlive( new MockG2sCommandDevice( commsDevice.getDeviceIdentifier() ), UberDuration.C_10_SECONDS );
        infof( "    Send %s [enable]", request.getQualifiedCommandName() );
        // As in step 3, the result is logged and not checked.
        TransportAPICallResult result = selectedEgm.sendRequest( 30000L, 30000L, request );
        infof( "        Result: %s", result );
    }

    /*****************************************************************************************************************************************************************
     *
     *  Send the setCommChange command to the EGM.  If the command failed we will display a warning message that there was a problem.
     *
     ****************************************************************************************************************************************************************/
    private boolean step6_setCommChange( final CvtGsaVirtualEgm selectedEgm, final G2sDeviceDescriptor commConfigDevice, final CvtEgm.SetCommChangeParams params )
    {
        update( 6, "Send %s command.", "commConfig.setCommChange" );
        // Unlike steps 3 and 5, this goes through the EGM's own setCommChange method with the Comm
        // Config device identifier, and its result is checked.
        CvtEgm.SetCommChangeResult result = selectedEgm.setCommChange( commConfigDevice.getDeviceIdentifier(), params );
        infof( "        Result: %s", result );
        if ( result.isError() )
        {
            // A failure here is only a warning at level 6. doExecute still marks the channel lost
            // and then reaches done() without calling success().
            warn( 6, "We failed on the sending of the %s command.<br/>   %s.", "commConfig.setCommChange", result.getMessage() );
            return false;
        }
        return true;
    }

    /*****************************************************************************************************************************************************************
     *
     *  Mark the communications channel lost.
     *
     ****************************************************************************************************************************************************************/
    private void step7_markCommsChannelLost( final CvtGsaVirtualEgm selectedEgm )
    {
        update( 7, "Mark the communications channel lost." );
        // Runs whether or not setCommChange succeeded.
        selectedEgm.markChannelLost();
    }

    private void success()
    {
        // Sent with the leading false flag, just before doExecute's own done() call.
        CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info = new CvtEgmEngineListenerServiceApi.SetCommConfigUpdate( false, "Everything worked!" );
        setCommConfigUpdate( info );
    }

    private void update( final int level, final String msg, final Object ... args )
    {
        // The fraction is level divided by TOTAL_STEPS as a double, so level 5 gives 0.625; with
        // integer division it would be 0.
        CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info = new CvtEgmEngineListenerServiceApi.SetCommConfigUpdate( level / (double)TOTAL_STEPS, msg, args );
        setCommConfigUpdate( info );
    }

    /**
     * Thread body that turns doExecute's outcome into a closing update. A run that already
     * recorded a terminal update gets nothing extra.
     */
    private class Actor extends ShortRunningThread
    {
        Actor( final ModernLogger logger )
        {
            super( logger );
        }

        @Override protected void execute() throws Exception
        {
            try
            {
                ApplyCommConfigTemplate.this.doExecute();
                // After a normal return, done() is sent only when nothing terminal went out yet,
                // which covers the early-return paths in doExecute.
                if ( !ApplyCommConfigTemplate.this.isTerminalSent() )
                {
                    ApplyCommConfigTemplate.this.done( "We are done." );
                }
            }
            catch ( Throwable t )
            {
                // Any Throwable lands here, including the exception thrown when an update follows
                // a terminal one; failure() is again skipped when a terminal update was already
                // recorded.
                errorf( t, "We had a serious problem in trying to process the setCommChange." );
                if ( !ApplyCommConfigTemplate.this.isTerminalSent() )
                {
                    ApplyCommConfigTemplate.this.failure( "We had a serious problem.  Please tell Sam." );
                }
            }
        }
    }
}
