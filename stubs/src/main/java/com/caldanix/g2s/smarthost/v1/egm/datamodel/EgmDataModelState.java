// Plain stand-in for the maker's SmartHost G2S host engine: the states of an EGM's data model thread.
package com.caldanix.g2s.smarthost.v1.egm.datamodel;

public enum EgmDataModelState {
    STARTUP,
    IDLE
}
