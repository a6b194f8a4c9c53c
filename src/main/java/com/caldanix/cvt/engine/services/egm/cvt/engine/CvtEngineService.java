/*
 * Provides the CVT engine service, declared to depend on the CVT engine listener stub service, and
 * exposes its API as a logging dynamic proxy over the skeleton's CvtEngineServiceApiImpl.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDependency;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;
import uber.prime.utils.ClassUtil;

@PlatformServiceDependency( dependentServices = CvtEngineListenerStubServiceConfig.class )
public final class CvtEngineService extends CvtEngineServiceSkeleton<CvtEngineServiceConfig, CvtEngineServiceApi>
{
    @ClassUtil.NewInstanceConstructor
    public CvtEngineService( final CvtEngineServiceConfig config )
    {
        super( config );
    }

    @Override
    protected CvtEngineServiceApi buildApi()
    {
        final com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceSkeleton.CvtEngineServiceApiImpl<CvtEngineServiceConfig, CvtEngineServiceApi> realApi = new CvtEngineServiceSkeleton.CvtEngineServiceApiImpl<>( this );
        final ModernLogger logger = LoggerFacade.getInstance( "CVT-ENGINE-API", "cvt-engine-api" );

        // Each call except toString is logged at debug level before and after, with the method
        // description and the result; the call itself goes to the real implementation.
        ClassUtil.UberProxyInvoker invoker = ( proxy, method, args ) -> {
            String description = ClassUtil.toString( method, args );
            if ( !method.getName().equals( "toString" ) )
            {
                logger.debugf( "<--- %s", description );
            }
            try
            {
                Object result = ClassUtil.invokeMethod( method, realApi, args );
                if ( !method.getName().equals( "toString" ) )
                {
                    logger.debugf( "---> %s [%s]", description, result );
                }
                return result;
            }
            catch ( Throwable t )
            {
                // The throwable is logged first. RuntimeException and Error are then rethrown
                // unchanged and anything else is wrapped in a RuntimeException, so callers of the
                // proxy see only unchecked exceptions.
                logger.errorf( t, "We got an unexpected exception in the proxy" );
                if ( t instanceof RuntimeException )
                {
                    throw (RuntimeException)t;
                }
                if ( t instanceof Error )
                {
                    throw (Error)t;
                }
                throw new RuntimeException( t );
            }
        };

        // Callers receive this proxy, never realApi directly.
        return ClassUtil.createProxy( CvtEngineServiceApi.class, invoker );
    }

    @Override
    protected void guiIsReady()
    {
        // Only defers to the skeleton.
        super.guiIsReady();
    }
}
