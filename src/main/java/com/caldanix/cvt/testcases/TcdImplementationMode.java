package com.caldanix.cvt.testcases;

/**
 * Application execution mode used to differentiate whether we are in debug mode or whether we are in standard mode.
 */
public enum TcdImplementationMode {
    /** Application is in debug mode. */
    DEBUG,

    /** Application is in standard user mode. */
    STANDARD;
}
