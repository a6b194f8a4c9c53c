/*
 * Carries the start-up settings for a CvtEngine, built through the nested Builder and fixed into
 * final fields by build. The Builder constructor takes the interface version and sets the other
 * defaults: PFT and demo mode off, a newly constructed GUID as the CVT id, and a first test
 * session id that pairs that GUID with the number 1. Setters override single fields, and
 * package-private getters read them back.
 */
package com.caldanix.cvt.engine.services.host.main;

import com.caldanix.cvt.core.types.TestSessionId;

import uber.prime.types.GUID;
import uber.prime.types.InterfaceProductVersion;

/**
 * Provides configuration for a CvtEngine before it executes its first test.
 */
public class CvtEngineInitConfig {

    // ==========================================================================================================
    // Member Variables
    // ==========================================================================================================
    
    private final GUID  cvtId;
    private final boolean demoMode;
    private final TestSessionId  nextTestSesionId;
    private final boolean  pftEnabled;
    private final InterfaceProductVersion version;

    // ==========================================================================================================
    // Constructor Methods
    // ==========================================================================================================

    CvtEngineInitConfig(final Builder builder) {
        // Takes the Builder's values as they are; nextTestSessionId keeps whatever was last set,
        // even if cvtId changed after it.
        this.version           = builder.version;
        this.pftEnabled        = builder.pftEnabled;
        this.cvtId             = builder.cvtId;
        this.demoMode          = builder.demoMode;
        this.nextTestSesionId  = builder.nextTestSessionId;
    }
    
    // ==========================================================================================================
    // Package-Visibility Methods
    // ==========================================================================================================

    GUID getCvtId() {
        return this.cvtId;
    }
    
    TestSessionId getNextTestSessionId() {
        return this.nextTestSesionId;
    }
    
    InterfaceProductVersion getVersion() {
        return this.version;
    }
    
    boolean isDemoMode() {
        return this.demoMode;
    }
  
    boolean isPftEnabled() {
        return this.pftEnabled;
    }

    // ==========================================================================================================
    // Internal Classes
    // ==========================================================================================================
    
    public static class Builder {
        
        GUID  cvtId;
        boolean demoMode;
        TestSessionId  nextTestSessionId;
        boolean pftEnabled;
        InterfaceProductVersion version;

        /**
         * The version has no setter, so this argument fixes it for the config.
         */
        public Builder(final InterfaceProductVersion version) { 
            this.version      = version;
            this.pftEnabled   = false;
            this.cvtId        = new GUID();
            this.demoMode     = false;
            // Built from the GUID created just above, so by default the session id refers to the
            // same CVT id.
            this.nextTestSessionId = new TestSessionId(cvtId, 1L);
        }
        
        /**
         * Each call returns a new config from the current values, so one Builder can produce
         * several configs.
         */
        public CvtEngineInitConfig build() {
            return new CvtEngineInitConfig(this);
        }
        
        public Builder cvtId(final GUID  theCvtId) { 
            // Replacing the CVT id leaves nextTestSessionId tied to the GUID made in the
            // constructor unless nextTestSessionId is also set.
            this.cvtId = theCvtId; 
            return this;
        }
        
        public Builder demoMode(final boolean theDemoMode) { 
            this.demoMode = theDemoMode;
            return this;
        }
        
        public Builder nextTestSessionId(final TestSessionId  theNextTestSessionId) {
            this.nextTestSessionId = theNextTestSessionId;
            return this;
        }
        
        public Builder pftEnabled(final boolean  thePftEnabled) {
            this.pftEnabled = thePftEnabled;
            return this;
        }
        
    }
}
