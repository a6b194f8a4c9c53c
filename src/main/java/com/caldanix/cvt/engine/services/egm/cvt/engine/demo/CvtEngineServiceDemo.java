/*
 * Runs the demo variant of the CVT engine service, logging its owner host id when it is built and
 * exposing its API through a dynamic proxy. buildApi wraps a CvtEngineServiceApiImpl so that each
 * API call is logged under the CVT-ENGINE-API logger before and after it is forwarded. init and
 * shutdown only call the skeleton.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.demo;

import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDependency;

import java.lang.reflect.Method;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;
import uber.prime.utils.ClassUtil;

@PlatformServiceDependency( dependentServices = { CvtEngineListenerStubServiceConfig.class } )
public final class CvtEngineServiceDemo extends CvtEngineServiceSkeleton<CvtEngineServiceDemoConfig, CvtEngineServiceApi>
{
    @ClassUtil.NewInstanceConstructor
    public CvtEngineServiceDemo( final CvtEngineServiceDemoConfig config )
    {
        super( config );
        infof( "CVT Engine Service [Demo]" );
        infof( "* Owner Host ID: %s", config.getHostId( HostType.OWNER ) );
    }

    @Override
    public void init()
    {
        super.init();
    }

    @Override
    public void shutdown()
    {
        super.shutdown();
    }

    @Override
    protected CvtEngineServiceApi buildApi()
    {
        final CvtEngineServiceApiImpl<CvtEngineServiceDemoConfig, CvtEngineServiceApi> realApi = new CvtEngineServiceApiImpl<>( this );

        final ModernLogger logger = LoggerFacade.getInstance( "CVT-ENGINE-API", "cvt-engine-api" );

        // Calls named toString are forwarded without being logged, on entry or on return.
        final ClassUtil.UberProxyInvoker invoker = ( final Object proxy, final Method method, final Object[] args ) -> {

            final String str = ClassUtil.toString( method, args );
            if ( !method.getName().equals( "toString" ) )
            {
                logger.debugf( "<--- %s", str );
            }

            try
            {
                final Object result = ClassUtil.invokeMethod( method, realApi, args );
                if ( !method.getName().equals( "toString" ) )
                {
                    logger.debugf( "---> %s [%s]", str, result );
                }
                return result;
            }
            catch ( final Throwable th )
            {
                logger.errorf( th, "We got an unexpected exception in the proxy" );
                if ( th instanceof RuntimeException )
                {
                    throw (RuntimeException)th;
                }
                if ( th instanceof Error )
                {
                    throw (Error)th;
                }
                throw new RuntimeException( th );
            }
        };

        // Callers get the proxy rather than realApi, so every API call passes through the invoker
        // above.
        return ClassUtil.createProxy( CvtEngineServiceApi.class, invoker );
    }
}
