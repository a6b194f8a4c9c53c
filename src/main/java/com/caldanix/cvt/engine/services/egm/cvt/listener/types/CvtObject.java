/*
 * Declares no members, so implementing it adds no methods to a type.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

public interface CvtObject {
}
