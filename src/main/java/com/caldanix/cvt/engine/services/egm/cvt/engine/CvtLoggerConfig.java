/*
 * Mirrors the loggers of the running Log4j2 configuration as a list of logger definitions that can
 * be read from XML, shown in a table and edited. Either constructor fills the list and then calls
 * update(). That call adds a definition for any Log4j2 logger not yet listed and pushes each
 * listed level onto its live logger. Editing goes through update(CvtLoggerDefinition), which
 * matches on logger name and applies the level at once. Sorting uses the title ordering defined by
 * CvtLoggerDefinition.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;
import uber.prime.radblue.common.gui.annotations.AnnotationPresentation;
import uber.prime.types.UberCollection;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.Log4jUtil;
import uber.prime.utils.SystemUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.log4j.Log4j2Configuration;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(
        name = CvtLoggerConfig.ELEMENT_NAME
)
public class CvtLoggerConfig implements UberCollection
{
    public static final String ELEMENT_NAME = "logger-config";

    /**
     * Taken as an optional attribute with an empty default. When built from Log4j2 it holds the
     * configuration file URL text, or "" if there is none.
     */
    @JaxbElementAttributeAnnotation(
            name = "log4j-config-file",
            required = false,
            defaultValue= ""
    )
    private final String log4jConfigFile;

    /**
     * Each "logger-definition" child element becomes one CvtLoggerDefinition in this list.
     */
    @JaxbListAnnotation(compositeTypes = @JaxbElementObjectAnnotation(
            type = CvtLoggerDefinition.class,
            name = CvtLoggerDefinition.ELEMENT_NAME2))
    private final List<CvtLoggerDefinition> loggerDefinitions;
    
    /**
     * Constructs a new CvtLoggerConfig from the loggers of the current Log4j2 configuration.
     */
    public CvtLoggerConfig()
    {
        if( Log4jUtil.getLog4j2ConfigurationFileUrl().isPresent() )
            this.log4jConfigFile = Log4jUtil.getLog4j2ConfigurationFileUrl().get().toString();
        else this.log4jConfigFile = "";
        
        this.loggerDefinitions = new ArrayList<>();
        
        update();
        
        //  Sort the loggers by title, titles without a dot first
        Collections.sort( this.loggerDefinitions );
    }

    @ClassUtil.NewInstanceConstructor
    public CvtLoggerConfig( final Element root )
    {
        // Both fields start out blank. unmarshall then reads root into this object, which has to
        // happen before update() so that the definitions from XML are matched by name rather than
        // added twice.
        this.log4jConfigFile    = null;
        this.loggerDefinitions  = CollectionUtil.newConcurrentArrayList( "loggerDefinitions" );

        final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();

        unmarshaller.unmarshall( this, root );
        
        //  Update the loggers based on their existence in the Log4j2 configuration...
        update();
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it change this configuration.
     */
    @ClassUtil.InvokedByReflection
    public Collection<CvtLoggerDefinition> getLoggerDefinitions()
    {
        return this.loggerDefinitions;
    }

    @ClassUtil.InvokedByReflection
    public int getSize()
    {
        return this.loggerDefinitions.size();
    }

    @ClassUtil.InvokedByReflection
    public boolean isEmpty()
    {
        return this.loggerDefinitions.isEmpty();
    }

    /**
     * Only the stored level of each definition is reset. The live loggers keep their levels until
     * updateModernLogger runs, for example through update().
     */
    public void resetToDefaultLevels()
    {
        for( final CvtLoggerDefinition loggerDefinition : this.loggerDefinitions )
            loggerDefinition.resetToDefault();
    }

    @Override
    public String toString()
    {
        return "CvtLoggerConfig( loggerDefinitions=" + this.loggerDefinitions.size() + " )";
    }
    
    /**
     * Applies an edited definition to the first entry with the same logger name. It returns true
     * only when that entry's level changed. For example, a stored WARN meeting an incoming DEBUG
     * becomes DEBUG and returns true. The result is false when no name matches or the levels are
     * equal.
     */
    public boolean update( final CvtLoggerDefinition newLoggerDef )
    {
        for( final CvtLoggerDefinition loggerDef : this.loggerDefinitions )
            if( loggerDef.getLoggerName().equals( newLoggerDef.getLoggerName() ) )
                return loggerDef.update( newLoggerDef );

        return false;
    }
    
    /**
     * Returns without changes, after printing a message, when Log4j2 is not in use or its
     * configuration is null. Otherwise each Log4j2 logger either gets a new definition or has its
     * listed level pushed onto its live logger again.
     */
    void update()
    {
        if( Log4jUtil.isLog4j2() )
        {
            if( Log4jUtil.getLog4j2Configuration() == null )
            {
                SystemUtil.eprintf( "We cannot get to the Log4j2 Configuration file" );
                return ;
            }
            
            Log4jUtil.getLog4j2Configuration().getLoggers().getLoggers().forEach( ( logger ) ->
            {
                CvtLoggerDefinition cvtLoggerDef = getLoggerDefinition( logger );

                if( cvtLoggerDef == null )
                    this.loggerDefinitions.add( new CvtLoggerDefinition( logger ) );
                else
                    cvtLoggerDef.update( logger );
            });
        } 
        else SystemUtil.eprintln( "We should never get down here" );
    }

    /**
     * Linear search by logger name that returns the first match, or null when no definition has
     * that name.
     */
    private CvtLoggerDefinition getLoggerDefinition( final Log4j2Configuration.AbstractLoggerDef logger )
    {
        for( final CvtLoggerDefinition cvtLoggerDef : this.loggerDefinitions )
            if( cvtLoggerDef.getLoggerName().equals( logger.getName() ) )
                return cvtLoggerDef;

        return null;
    }

    @JaxbElement(
            name = "logger-definition"
    )
    public static class CvtLoggerDefinition implements Comparable<CvtLoggerDefinition>
    {
        static final String ELEMENT_NAME2 = "logger-definition";

        /**
         * The default level is what resetToDefault restores. From XML it is WARN when the
         * attribute is absent.
         */
        @JaxbElementAttributeAnnotation(
                name = "default-level",
                required = false,
                defaultValue= "WARN"
        )
        private final CvtLogLevel defaultLevel;

        @JaxbElementAttributeAnnotation(
                name = "level",
                required = false,
                defaultValue= "WARN"
        )
        private CvtLogLevel level;

        @JaxbElementAttributeAnnotation(
                name = "logger-name",
                required = true )
        private final String loggerName;

        @JaxbElementAttributeAnnotation(
                name = "read-only",
                required = false,
                defaultValue = "false"
        )
        private final boolean readOnly;

        @JaxbElementAttributeAnnotation(
                name = "title",
                required = true
        )
        private       String title;

        /**
         * Title and logger name both come from the Log4j2 name, and the level and default level
         * start out equal. A level built this way is not pushed to the live logger; that push
         * happens later in update().
         */
        CvtLoggerDefinition( final Log4j2Configuration.AbstractLoggerDef loggerDef )
        {
            this.title = loggerDef.getName();
            this.loggerName = loggerDef.getName();
            // A Log4j2 level with no matching constant, such as "TRACE" or "ALL", maps to DEBUG.
            this.level = toCvtLogLevel( loggerDef.getLevel() );
            this.defaultLevel = toCvtLogLevel( loggerDef.getLevel() );
            this.readOnly = false;
        }

        /**
         * Upper-cases the name before the enum lookup, so "info" gives INFO. A name with no
         * matching constant gives DEBUG. A null name throws NullPointerException, which is not
         * caught here.
         */
        private static CvtLogLevel toCvtLogLevel( final String levelName )
        {
            try
            {
                return CvtLogLevel.valueOf( levelName.toUpperCase() );
            }
            catch( final IllegalArgumentException e )
            {
                // DEBUG is the most detailed level available.
                return CvtLogLevel.DEBUG;
            }
        }

        /**
         * The level read from XML is pushed to the live logger during construction. An empty title
         * then falls back to the logger name.
         */
        @ClassUtil.NewInstanceConstructor
        CvtLoggerDefinition( final Element root )
        {
            this.title          = null;
            this.loggerName     = null;
            this.level          = null;
            this.defaultLevel   = null;
            this.readOnly       = false;

            final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();

            unmarshaller.unmarshall( this, root );
            
            updateModernLogger();

            if( this.title.isEmpty() )
                this.title = this.loggerName;
        }

        /**
         * Titles without a dot sort before dotted ones, and within each group titles compare as
         * strings. For example, "root" against "com.a" gives -1, and "com.a" against "com.b"
         * compares the strings.
         */
        @Override
        public int compareTo( final CvtLoggerDefinition obj )
        {
            if( this.title.contains(".") )
            {
                if( obj.title.contains( "." ) )
                    return this.title.compareTo( obj.title );

                return 1;
            }
            else
            {
                if( obj.title.contains( "." ) )
                    return -1;

                return this.title.compareTo( obj.title );
            }
        }

        /**
         * Equality depends only on the title, the same field that hashCode uses, so the two stay
         * consistent.
         */
        @Override
        public boolean equals( final Object obj )
        {
            if( obj == null )
                return false;

            if( obj == this )
                return true;

            if( ! ( obj instanceof CvtLoggerDefinition ) )
                return false;

            return this.title.equals( ( (CvtLoggerDefinition) obj ).title );
        }

        @ClassUtil.InvokedByReflection
        public CvtLogLevel getDefaultLevel()
        {
            return this.defaultLevel;
        }

        /**
         * Shown as the second column of the logger table, with choices taken from the CvtLogLevel
         * constants.
         */
        @AnnotationPresentation(
                name        = "Log Level",
                columnIndex = 1,
			    boundEnumList         = CvtLogLevel.class
        )
        @ClassUtil.InvokedByReflection
        public CvtLogLevel getLevel()
        {
            return this.level;
        }

        @ClassUtil.InvokedByReflection
        public String getLoggerName()
        {
            return this.loggerName;
        }

        @AnnotationPresentation(
                name = "Title",
                columnIndex = 0 )
        @ClassUtil.InvokedByReflection
        public String getTitle()
        {
            return this.title;
        }

        /**
         * The result is derived from the title alone.
         */
        @Override
        public int hashCode()
        {
            int retval = 17;

            retval = 17 * this.title.hashCode();

            return retval;
        }

        @ClassUtil.InvokedByReflection
        public boolean isReadOnly()
        {
            return this.readOnly;
        }

        public void setLevel( final CvtLogLevel level )
        {
            this.level = level;
        }

        @Override
        public String toString()
        {
            return "CvtLoggerDefinition( title=" + this.title + ", loggerName=" + this.loggerName + ", level=" + this.level + " )";
        }

        void resetToDefault()
        {
            this.level = this.defaultLevel;
        }
        
        /**
         * The Log4j2 definition passed in is not read. Only the level already stored here is
         * pushed to the live logger.
         */
        void update( final Log4j2Configuration.AbstractLoggerDef loggerDef )
        {
            //  The level from the Log4j2 configuration is not taken over; the current level is reapplied
            updateModernLogger();
        }

        boolean update( final CvtLoggerDefinition loggerDef )
        {
            if( ! this.level.equals( loggerDef.level ) )
            {
                this.level = loggerDef.getLevel();
                updateModernLogger();
                return true;
            }
            
            else
                return false;
        }

        /**
         * Looks up the live logger by this definition's logger name and sets its level from the
         * enum constant's name, for example "WARN".
         */
        void updateModernLogger()
        {
            final ModernLogger logger = LoggerFacade.getInstance( getLoggerName() );
            logger.setEffectiveLevel( getLevel().name() );
        }
    }
    
    /**
     * The constants are declared alphabetically, so values() does not follow severity. Severity
     * order comes from the int passed to each constant, which runs from OFF at 0 up to FATAL at 5.
     */
    public static enum CvtLogLevel
    {
        DEBUG( 1 ),
        ERROR( 4 ),
        FATAL( 5 ),
        INFO( 2 ),
        OFF( 0 ),
        WARN( 3 );

        /**
         * Sorts a fresh list by the int field, giving OFF, DEBUG, INFO, WARN, ERROR, FATAL.
         * Subtracting is enough because the values lie between 0 and 5.
         */
        public static Collection<CvtLogLevel> valuesSorted()
        {
            final List<CvtLogLevel> result = new ArrayList<>();

            Collections.addAll( result, values() );
            Collections.sort( result, ( obj1, obj2 ) -> obj1.getOrdinal() - obj2.getOrdinal() );

            return result;
        }

        /**
         * This field is separate from Enum.ordinal(), which follows declaration order instead.
         */
        private final int ordinal;

        CvtLogLevel( final int ordinal )
        {
            this.ordinal = ordinal;
        }

        int getOrdinal()
        {
            return this.ordinal;
        }
    }
}
