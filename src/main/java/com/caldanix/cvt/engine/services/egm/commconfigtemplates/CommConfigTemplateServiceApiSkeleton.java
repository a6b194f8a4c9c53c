/*
 * Gives implementations of the Comm Config Template service API a base in which any operation not
 * overridden fails with an UberRuntimeException when called. The service builds one subclass as
 * its inner API object and passes itself as the logger. Each override there forwards to the
 * service's package method of the same purpose, such as loadTemplate or save.
 */
package com.caldanix.cvt.engine.services.egm.commconfigtemplates;

import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.cvt.engine.types.CommConfigTemplateCatalog.CommConfigTemplateCatalogEntry;

import java.io.File;
import java.util.Collection;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.types.GUID;

/**
 * Base implementation of our service API; every method throws and must be overridden.
 *
 */
public abstract class CommConfigTemplateServiceApiSkeleton extends
        LoggerProvider implements CommConfigTemplateServiceApi {

    /**
     * The logger goes to LoggerProvider; the service passes itself here, since its type is the
     * ModernLogger its API object logs through.
     */
    protected CommConfigTemplateServiceApiSkeleton( final ModernLogger logger ) {
        super( logger );
    }

    /**
     * Throwing rather than returning false or null keeps a missing override from looking like "not
     * deleted" or "not found", which the service methods return as real answers.
     */
    @Override
    public boolean delete( final CommConfigTemplateCatalogEntry entry ) {
        throw new UberRuntimeException( "This method should never be called" );
    }

    @Override
    public boolean exists( final CommConfigTemplate commConfigTemplate ) {
        throw new UberRuntimeException( "This method should never be called" );
    }

    @Override
    public CommConfigTemplateCatalogEntry getCatalogEntry( final GUID id ) {
        throw new UberRuntimeException( "This method should never be called" );
    }

    @Override
    public Collection<CommConfigTemplateCatalogEntry> getEntries() {
        throw new UberRuntimeException( "This method should never be called" );
    }

    @Override
    public CommConfigTemplateCatalogEntry getEntry( final String id ) {
        throw new UberRuntimeException( "This method should never be called" );
    }

    @Override
    public CommConfigTemplateCatalogEntry getParentCatalogEntry( final String name )
    {
        throw new UberRuntimeException( "This method should never be called" );
    }

    @Override
    public boolean isReadOnly( final CommConfigTemplate commConfigTemplate ) {
        throw new UberRuntimeException( "This method should never be called" );
    }

    @Override
    public CommConfigTemplate loadTemplate( final String id ) {
        throw new UberRuntimeException( "This method should never be called" );
    }

    @Override
    public File newCommConfigTemplate() {
        throw new UberRuntimeException( "This method should never be called" );
    }

    @Override
    public CommConfigTemplate newInstance( final String name ) {
        throw new UberRuntimeException( "This method should never be called" );
    }

    @Override
    public boolean save( final CommConfigTemplate commConfigTemplate ) {
        throw new UberRuntimeException( "This method should never be called" );
    }

    /**
     * In the service, saveAs returns false when the write fails; here a call that is not
     * overridden throws instead, so the two outcomes stay distinct.
     */
    @Override
    public boolean saveAs( final CommConfigTemplate commConfigTemplate, final File file ) {
        throw new UberRuntimeException( "This method should never be called" );
    }

}
