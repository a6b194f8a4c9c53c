/*
 * Declares gameplay Groovy EGM test case GP-AGD-00001 as static identifiers, namely eight step
 * GUIDs and a TestCaseId, plus a constructor that hands its definition to
 * GamePlayGroovyEgmTestCaseSkeleton unchanged.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

public class GP_AGD_00001 extends GamePlayGroovyEgmTestCaseSkeleton {

	/**
	 * These GUIDs are built once, when the class initializes. If the GUID constructor throws on
	 * any string, initialization fails with ExceptionInInitializerError and the class becomes
	 * unusable.
	 */
	public static final GUID STEP_01 = new GUID("{01f49655-da94-4e4b-9e07-5bdfb7c97ef5}");
	public static final GUID STEP_02 = new GUID("{0232ba68-5ab4-4ca2-98b4-00f2666f7500}");
	public static final GUID STEP_03 = new GUID("{03c42fd4-55c5-49b9-9de9-c45ef34e224d}");
	public static final GUID STEP_04 = new GUID("{044ede78-779d-4532-bdb3-42b9cf5d68d5}");
	public static final GUID STEP_05 = new GUID("{05d0806c-fe60-406b-bc8a-7ab7eb6e5683}");
	public static final GUID STEP_06 = new GUID("{0617f3b9-c806-43e3-8d38-102d6dea5d80}");
	public static final GUID STEP_07 = new GUID("{07f57267-bd95-42c3-9583-8a58d1e1d1a5}");
	public static final GUID STEP_08 = new GUID("{088d415b-8acf-4db6-ba72-ced3225193d8}");
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("GP-AGD-00001");

	@ClassUtil.NewInstanceConstructor
	public GP_AGD_00001(TestCaseDefinition tcd) {
		super(tcd);
	}
}
