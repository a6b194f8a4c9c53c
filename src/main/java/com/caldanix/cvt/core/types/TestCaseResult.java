/*
 * Exposes, read-only, the fields of one recorded test case result that a transcript request draws
 * on: where it ran, which test and group, and the identifiers used to find its transcript.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.cvt.core.types.engineresults.TranscriptMap;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;

/**
 * What a transcript request needs to know about one recorded test case result.
 */
public interface TestCaseResult {

	DeviceClass getDeviceClass();

	DeviceId getDeviceUnderTest();

	FunctionalGroupCode getFunctionalGroupCode();

	TranscriptMap.TranscriptMapEntryId getIdRef();

	long getMessageId();

	long getSerialNumber();

	TestCaseId getTestCaseId();
}
