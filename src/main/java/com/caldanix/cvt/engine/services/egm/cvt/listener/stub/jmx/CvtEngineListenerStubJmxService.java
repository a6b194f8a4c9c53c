/*
 * Lets code that holds the listener stub API send every listener event to a listener in another
 * process, reached through a JMX MXBean proxy. Callers take the inner forwarding object from
 * getApi, and each of its methods hands off to a package-private method on this service. That
 * method reduces typed arguments to strings and ints (JAXB-marshalled XML, class names, id values,
 * enum names) and calls the proxy held in remoteApi. The proxy is created in init and released in
 * shutdown, so forwarding only reaches the remote side between those two calls. For XML payloads,
 * a marshalling failure is logged and nothing is sent; the two modal dialog calls read back an XML
 * reply, which convert turns into an UpdateResult.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.stub.jmx;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestOutcome;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.UpdateResult;
import com.caldanix.cvt.engine.services.egm.cvt.engine.pusher.TranscriptMessageRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi.GatVerificationUpdate;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi.Operation;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi.SetCommConfigUpdate;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceApiMXBean;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubService;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.gsa.common.services.PlatformServiceDependency;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.core.types.TextBlock;
import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JAXBUtil;
import uber.prime.utils.jaxb.JAXBUtil.JAXBUtilsMarshallException;
import uber.prime.utils.jaxb.JAXBUtil.JAXBUtilsUnmarshallException;
import uber.prime.utils.jmx.JMXUtil;
import uber.prime.utils.jmx.JMXUtilException;

/**
 * Engine listener stub that forwards all listener calls to a remote CVT engine listener over a JMX proxy.
 */
@PlatformServiceDependency( dependentServices = CvtEngineListenerServiceConfig.class )
public final class CvtEngineListenerStubJmxService extends CvtEngineListenerStubService< CvtEngineListenerStubJmxServiceConfig, CvtEngineListenerStubServiceApi >
{
    /**
     * Hands the config to the base service; getConfig later returns it in init to supply the JMX
     * host name and port.
     */
    @ClassUtil.NewInstanceConstructor
    public CvtEngineListenerStubJmxService( final CvtEngineListenerStubJmxServiceConfig config )
    {
        super( config );
    }

    /**
     * Returns the object built at field initialisation, so every caller gets the same instance,
     * even before init has run.
     */
    @Override
    public CvtEngineListenerStubServiceApi getApi()
    {
        return api;
    }

    /**
     * The base class init runs first, before this method decides whether to open a JMX connection.
     */
    @Override
    public void init()
    {
        super.init();
        // A configured host name of exactly "IGNORE" skips proxy creation. Only a warning is
        // logged, and remoteApi keeps its null value.
        if ( getConfig().getJmXHostName().equals( "IGNORE" ) )
        {
            warnf( "The JMX connection has not been made due to the service configuration." );
            return;
        }
        try
        {
            // Builds a proxy for the listener MXBean interface at host:port. The object name
            // passed here must be the one the remote MBean server has the listener registered
            // under.
            remoteApi = JMXUtil.newProxy( CvtEngineListenerServiceApiMXBean.class, getConfig().getJmXHostName(), getConfig().getJmxPort(), "com.caldanix:Thing=CVT Engine Listener,Type=Api" );
            infof( "Created %s JMX proxy on %s:%d @ %s",
                CvtEngineServiceApi.class.getCanonicalName(),
                getConfig().getJmXHostName(),
                getConfig().getJmxPort(),
                "com.caldanix:Thing=CVT Engine Listener,Type=Api" );
        }
        catch ( JMXUtilException e )
        {
            // Creation failure is logged and init returns normally, so the service stays up with
            // remoteApi still null.
            errorf( e, "Unable to create %s proxy on %s:%d @ %s",
                CvtEngineServiceApi.class.getCanonicalName(),
                getConfig().getJmXHostName(),
                getConfig().getJmxPort(),
                "com.caldanix:Thing=CVT Engine Listener,Type=Api" );
        }
    }

    @Override
    public void shutdown()
    {
        // The null check covers both the "IGNORE" case and a failed proxy creation. The proxy is
        // released before the base shutdown runs.
        if ( remoteApi != null )
        {
            JMXUtil.releaseProxySilent( remoteApi );
        }
        super.shutdown();
    }

    @Override
    public String toString()
    {
        return "CvtEngineListenerStubJmxService()";
    }

    /**
     * Marshals screenInfo to XML and sends its canonical class name with the text, so the remote
     * side receives the concrete type along with the content. A marshalling failure is logged and
     * the screen change is not sent.
     */
    void changeScreen( final String screenName, final CvtScreenInfo screenInfo )
    {
        try
        {
            XmlContent content = JAXBUtil.marshall( screenInfo );
            remoteApi.changeToScreen( screenName, screenInfo.getClass().getCanonicalName(), content.getContent() );
        }
        catch ( JAXBUtilsMarshallException e )
        {
            errorf( e, "Unable to marshall screenInfo %s", screenInfo );
        }
    }

    void clearLongOperationStatus()
    {
        remoteApi.clearLongOperationStatus();
    }

    /**
     * Uses the request's own toXml instead of JAXBUtil, so there is no marshal exception to catch
     * here. The outcome travels as its toString text.
     */
    void dutComplete( final DutRequest request, final DutOutcome outcome )
    {
        XmlContent content = request.toXml();
        remoteApi.dutComplete( request.getClass().getCanonicalName(), content.getContent(), outcome.toString() );
    }

    void dutRequest( final DutRequest request )
    {
        // Sends the same class name plus XML pair as dutComplete, but without an outcome.
        XmlContent content = request.toXml();
        remoteApi.dutRequest( request.getClass().getCanonicalName(), content.getContent() );
    }

    /**
     * A marshalling failure is logged with the update object, and no remote call is made.
     */
    void gatVerificationUpdate( final GatVerificationUpdate info )
    {
        try
        {
            XmlContent content = JAXBUtil.marshall( info );
            remoteApi.gatVerificationUpdate( content.getContent() );
        }
        catch ( JAXBUtilsMarshallException e )
        {
            errorf( e, "Unable to marshall request %s", info );
        }
    }

    void hourGlassHide()
    {
        remoteApi.hourGlassHide();
    }

    /**
     * Title, content and max are passed through unchanged. Later hourGlassUpdate calls supply
     * current against the same max.
     */
    void hourGlassShow( final String title, final String content, final int max )
    {
        remoteApi.hourGlassShow( title, content, max );
    }

    void hourGlassUpdate( final String content, final int current, final int max )
    {
        remoteApi.hourGlassUpdate( content, current, max );
    }

    /**
     * Transcript messages go to the remote operation postTranscriptMessage as marshalled XML. On a
     * marshal error the message is dropped after logging.
     */
    void post( final TranscriptMessageRequest request )
    {
        try
        {
            XmlContent content = JAXBUtil.marshall( request );
            remoteApi.postTranscriptMessage( content.getContent() );
        }
        catch ( JAXBUtilsMarshallException e )
        {
            errorf( e, "Unable to marshall request %s", request );
        }
    }

    /**
     * Each typed id is flattened to its underlying value (getEgmId for the EGM, getValue for the
     * two host ids) before the remote call.
     */
    void reportHostConnectionProblem( final String url, final EgmId egmId, final HostId expectedHostId, final HostId reportedHostId )
    {
        remoteApi.reportHostConnectionProblem( url, egmId.getEgmId(), expectedHostId.getValue(), reportedHostId.getValue() );
    }

    /**
     * Sends the test case id value and the step GUID value as the two remote arguments.
     */
    void reportTestSessionFailure( final TestCaseId testCaseId, final GUID stepId )
    {
        remoteApi.reportTestSessionFailure( testCaseId.getValue(), stepId.getValue() );
    }

    void securityOperationUpdate( final String ticket, final int percent, final String message )
    {
        remoteApi.securityOperationUpdate( ticket, percent, message );
    }

    /**
     * Follows the same marshal-then-send pattern as gatVerificationUpdate, and drops the update if
     * marshalling fails.
     */
    void setCommConfigUpdate( final SetCommConfigUpdate info )
    {
        try
        {
            XmlContent content = JAXBUtil.marshall( info );
            remoteApi.setCommConfigUpdate( content.getContent() );
        }
        catch ( JAXBUtilsMarshallException e )
        {
            errorf( e, "Unable to marshall request %s", info );
        }
    }

    /**
     * The remote dialog call answers with an XML string, and convert turns that string into the
     * UpdateResult handed back to the caller.
     */
    UpdateResult showModalDialogBox( final String title, final String content )
    {
        return convert( remoteApi.showModalDialogBox( title, content ) );
    }

    /**
     * Same as the two-argument form, with button text added to the remote call.
     */
    UpdateResult showModalDialogBox( final String title, final String content, final String buttonText )
    {
        return convert( remoteApi.showModalDialogBox( title, content, buttonText ) );
    }

    /**
     * The GUID overload calls remote stepEnd with the GUID value. The String overload below calls
     * the separately named stepEnd2, so the two forms stay on distinct remote operations.
     */
    void stepEnd( final GUID id )
    {
        remoteApi.stepEnd( id.getValue() );
    }

    void stepEnd( final String id )
    {
        remoteApi.stepEnd2( id );
    }

    /**
     * CvtResult supplies its own XML via toXml, so no JAXB exception handling is needed.
     */
    void stepResult( final CvtResult result )
    {
        remoteApi.stepResult( result.toXml().getContent() );
    }

    /**
     * As with stepEnd, GUID ids go to remote stepStart and String ids go to stepStart2.
     */
    void stepStart( final GUID id, final String description )
    {
        remoteApi.stepStart( id.getValue(), description );
    }

    void stepStart( final String id, final String description )
    {
        remoteApi.stepStart2( id, description );
    }

    void stepUpdate( final String message )
    {
        remoteApi.stepUpdate( message );
    }

    /**
     * The outcome is sent as its enum name(). For example, a constant declared as PASSED arrives
     * as "PASSED", whatever its toString returns.
     */
    void testCaseEnd( final TestCaseId testCaseId, final TestOutcome testOutcome )
    {
        remoteApi.testCaseEnd( testCaseId.getValue(), testOutcome.name() );
    }

    /**
     * This short form forwards four strings as-is. The typed overload below also sends class,
     * group code, device and position within the run.
     */
    void testCaseStart( final String testCaseId, final String description, final String functionalGroupName, final String deviceId )
    {
        remoteApi.testCaseStart( testCaseId, description, functionalGroupName, deviceId );
    }

    /**
     * Every typed id is reduced to getValue before sending, and currentTestCase and totalTestCases
     * go through unchanged as ints.
     */
    void testCaseStart( final TestCaseId testCaseId, final String description, final String gsaClass, final FunctionalGroupCode functionalGroupCode, final String functionalGroupName, final DeviceId deviceId, final int currentTestCase,
        final int totalTestCases )
    {
        remoteApi
            .testCaseStart( testCaseId.getValue(), description, gsaClass, functionalGroupCode.getValue(), functionalGroupName, deviceId.getValue(), currentTestCase, totalTestCases );
    }

    /**
     * Session ids cross the wire in their toNaturalString form, for both start and stop.
     */
    void testSessionStart( final TestSessionId testSessionId )
    {
        remoteApi.testSessionStart( testSessionId.toNaturalString() );
    }

    void testSessionStop( final TestSessionId testSessionId )
    {
        remoteApi.testSessionStop( testSessionId.toNaturalString() );
    }

    /**
     * The screen name and the two button-enabled flags are forwarded unchanged.
     */
    void updateButtons( final String screenName, final boolean nextEnabled, final boolean prevEnabled )
    {
        remoteApi.updateButtons( screenName, nextEnabled, prevEnabled );
    }

    /**
     * Only the text block is marshalled; the item state is sent via toString and the GUID via
     * getValue. A failure is logged with the item id, and the update is skipped.
     */
    void updateItem( final String screenName, final GUID id, final CvtItemState itemState, final TextBlock textBlock )
    {
        try
        {
            XmlContent content = JAXBUtil.marshall( textBlock );
            remoteApi.updateItem( screenName, id.getValue(), itemState.toString(), content.getContent() );
        }
        catch ( JAXBUtilsMarshallException e )
        {
            errorf( e, "Unable to update item: %s", id );
        }
    }

    void updateLongOperationStatus( final String status )
    {
        remoteApi.updateLongOperationStatus( status );
    }

    /**
     * Sends the operation's enum name and the payload's getName rather than its canonical name.
     * For a nested class the two differ, for example Outer$Inner versus Outer.Inner.
     */
    void updateObject( final String screenName, final Operation operation, final CvtObject newData )
    {
        try
        {
            XmlContent content = JAXBUtil.marshall( newData );
            remoteApi.updateObject( screenName, operation.name(), newData.getClass().getName(), content.getContent() );
        }
        catch ( JAXBUtilsMarshallException e )
        {
            errorf( e, "Unable to update object: %s", newData );
        }
    }

    /**
     * The progress values and message pass through unchanged.
     */
    void updateProgressBar( final int current, final int max, final String message )
    {
        remoteApi.updateProgressBar( current, max, message );
    }

    /**
     * Unmarshals the remote XML reply into an UpdateResult. An unmarshal error is not propagated:
     * the caller instead gets a new UpdateResult built from a fixed problem message.
     */
    private UpdateResult convert( final String content )
    {
        UpdateResult result;
        try
        {
            result = JAXBUtil.unmarshall( UpdateResult.class, new XmlContent( content ) );
        }
        catch ( JAXBUtilsUnmarshallException e )
        {
            result = new UpdateResult( "We have an unmarshall problem" );
        }
        return result;
    }

    /**
     * A non-static inner class, so each override reaches the outer service and reads remoteApi at
     * call time rather than capturing it when built. Each method delegates to the outer method
     * whose name matches, except changeToScreen and post, and overloads are picked by argument
     * type.
     */
    private class CvtEngineListenerStubServiceApiImpl extends CvtEngineListenerStubServiceApiSkeleton
    {
        CvtEngineListenerStubServiceApiImpl()
        {
        }

        /**
         * Maps the API name changeToScreen onto the outer changeScreen.
         */
        @Override
        public void changeToScreen( final String screenName, final CvtScreenInfo screenInfo )
        {
            CvtEngineListenerStubJmxService.this.changeScreen( screenName, screenInfo );
        }

        @Override
        public void clearLongOperationStatus()
        {
            CvtEngineListenerStubJmxService.this.clearLongOperationStatus();
        }

        @Override
        public void dutComplete( final DutRequest request, final DutOutcome outcome )
        {
            CvtEngineListenerStubJmxService.this.dutComplete( request, outcome );
        }

        @Override
        public void dutRequest( final DutRequest request )
        {
            CvtEngineListenerStubJmxService.this.dutRequest( request );
        }

        @Override
        public void gatVerificationUpdate( final GatVerificationUpdate info )
        {
            CvtEngineListenerStubJmxService.this.gatVerificationUpdate( info );
        }

        @Override
        public void hourGlassHide()
        {
            CvtEngineListenerStubJmxService.this.hourGlassHide();
        }

        @Override
        public void hourGlassShow( String title, String content, int max )
        {
            CvtEngineListenerStubJmxService.this.hourGlassShow( title, content, max );
        }

        @Override
        public void hourGlassUpdate( String content, int current, int max )
        {
            CvtEngineListenerStubJmxService.this.hourGlassUpdate( content, current, max );
        }

        /**
         * Transcript posts go through the outer post, which calls the remote
         * postTranscriptMessage.
         */
        @Override
        public void post( final TranscriptMessageRequest request )
        {
            CvtEngineListenerStubJmxService.this.post( request );
        }

        @Override
        public void reportHostConnectionProblem( final String url, final EgmId egmId, final HostId expectedHostId, final HostId reportedHostId )
        {
            CvtEngineListenerStubJmxService.this.reportHostConnectionProblem( url, egmId, expectedHostId, reportedHostId );
        }

        @Override
        public void reportTestSessionFailure( final TestCaseId testCaseId, final GUID stepId )
        {
            CvtEngineListenerStubJmxService.this.reportTestSessionFailure( testCaseId, stepId );
        }

        @Override
        public void securityOperationUpdate( final String ticket, final int percent, final String message )
        {
            CvtEngineListenerStubJmxService.this.securityOperationUpdate( ticket, percent, message );
        }

        @Override
        public void setCommConfigUpdate( final SetCommConfigUpdate info )
        {
            CvtEngineListenerStubJmxService.this.setCommConfigUpdate( info );
        }

        @Override
        public UpdateResult showModalDialogBox( final String title, final String content )
        {
            return CvtEngineListenerStubJmxService.this.showModalDialogBox( title, content );
        }

        @Override
        public UpdateResult showModalDialogBox( final String title, final String content, final String buttonText )
        {
            return CvtEngineListenerStubJmxService.this.showModalDialogBox( title, content, buttonText );
        }

        @Override
        public void stepEnd( final GUID id )
        {
            CvtEngineListenerStubJmxService.this.stepEnd( id );
        }

        /**
         * The String overload resolves to the outer stepEnd(String), and so to remote stepEnd2.
         */
        @Override
        public void stepEnd( final String id )
        {
            CvtEngineListenerStubJmxService.this.stepEnd( id );
        }

        @Override
        public void stepResult( final CvtResult result )
        {
            CvtEngineListenerStubJmxService.this.stepResult( result );
        }

        @Override
        public void stepStart( final GUID id, final String description )
        {
            CvtEngineListenerStubJmxService.this.stepStart( id, description );
        }

        /**
         * The String overload resolves to the outer stepStart(String, String), and so to remote
         * stepStart2.
         */
        @Override
        public void stepStart( final String id, final String description )
        {
            CvtEngineListenerStubJmxService.this.stepStart( id, description );
        }

        @Override
        public void stepUpdate( final String message )
        {
            CvtEngineListenerStubJmxService.this.stepUpdate( message );
        }

        @Override
        public void testCaseEnd( final TestCaseId testCaseId, final TestOutcome testOutcome )
        {
            CvtEngineListenerStubJmxService.this.testCaseEnd( testCaseId, testOutcome );
        }

        @Override
        public void testCaseStart( final String testCaseId, final String description, final String functionalGroupName, final String deviceId )
        {
            CvtEngineListenerStubJmxService.this.testCaseStart( testCaseId, description, functionalGroupName, deviceId );
        }

        /**
         * Forwards all eight arguments unchanged. The outer overload does the conversion to plain
         * values.
         */
        @Override
        public void testCaseStart( final TestCaseId testCaseId, final String description, final String gsaClass, final FunctionalGroupCode functionalGroupCode, final String functionalGroupName, final DeviceId deviceId, final int currentTestCase,
            final int totalTestCases )
        {
            CvtEngineListenerStubJmxService.this
                .testCaseStart( testCaseId, description, gsaClass, functionalGroupCode, functionalGroupName, deviceId, currentTestCase, totalTestCases );
        }

        @Override
        public void testSessionStart( final TestSessionId testSessionId )
        {
            CvtEngineListenerStubJmxService.this.testSessionStart( testSessionId );
        }

        @Override
        public void testSessionStop( final TestSessionId testSessionId )
        {
            CvtEngineListenerStubJmxService.this.testSessionStop( testSessionId );
        }

        @Override
        public String toString()
        {
            return "CvtEngineListenerStubServiceApiImpl()";
        }

        @Override
        public void updateButtons( final String screenName, final boolean nextEnabled, final boolean prevEnabled )
        {
            CvtEngineListenerStubJmxService.this.updateButtons( screenName, nextEnabled, prevEnabled );
        }

        @Override
        public void updateItem( final String screenName, final GUID id, final CvtItemState itemState, final TextBlock textBlock )
        {
            CvtEngineListenerStubJmxService.this.updateItem( screenName, id, itemState, textBlock );
        }

        @Override
        public void updateLongOperationStatus( final String status )
        {
            CvtEngineListenerStubJmxService.this.updateLongOperationStatus( status );
        }

        /**
         * Delegates to the outer updateObject, which marshals newData and logs, rather than
         * throws, on a marshal error.
         */
        @Override
        public void updateObject( String screenName, Operation operation, CvtObject newData )
        {
            CvtEngineListenerStubJmxService.this.updateObject( screenName, operation, newData );
        }

        @Override
        public void updateProgressBar( final int current, final int max, final String message )
        {
            CvtEngineListenerStubJmxService.this.updateProgressBar( current, max, message );
        }
    }

    /**
     * Assigned only in init. It stays null before init, when the host name is "IGNORE", or when
     * proxy creation failed.
     */
    private CvtEngineListenerServiceApiMXBean remoteApi;

    /**
     * Created together with the service, so getApi returns a non-null object at any point in the
     * lifecycle.
     */
    private final CvtEngineListenerStubServiceApiImpl api = new CvtEngineListenerStubServiceApiImpl();

}
