/*
 * Sends a test session template through a file and back, and checks which values the XML reader
 * fills in when the XML leaves them out. The first test builds a template with one functional
 * group, one COR entry and two test cases of opposite enabled state. It saves the template, reads
 * it back, and compares the fields and the re-serialised XML. The second test reads hand-written
 * XML that has no selection criteria and a test-case element with no enabled attribute.
 */
package com.caldanix.cvt.engine.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.core.types.FunctionalGroupClassCode;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TestCaseId;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.prime.types.XmlContent;

/** A test session template stored as XML through the uber XmlMarshaller / XmlUnmarshaller. */
class TestSessionTemplateTest {

	/**
	 * Functional group code shared by both tests; the read-back template is queried by it.
	 */
	private static final FunctionalGroupClassCode EH = new FunctionalGroupClassCode("EH");
	private static final TestCaseId TC4 = TestCaseId.newInstance("EH-COR-00004");
	private static final TestCaseId TC5 = TestCaseId.newInstance("EH-COR-00005");

	@TempDir
	Path tempDir;

	@Test
	void savedAndReadBackEqual() throws Exception {
		final TestSessionTemplate template = TestSessionTemplate.newInstance("Quick EH");
		template.getTestSelectionCriteria().setScopeType(ScopeType.SUFFICIENT);
		// add(code, gsa class) returns the functional group, and its add("COR") returns the entry
		// that the test cases are then added to.
		final TestSessionTemplate.TestSessionTemplateFunctionalGroupEntry cor = template.add(EH, "eventHandler").add("COR");
		cor.add(TC4, true);
		cor.add(TC5, false);

		// The JUnit temporary directory is fresh for each test, so the file never exists before
		// saveAs.
		final File file = tempDir.resolve("quick.xml").toFile();
		template.saveAs(file);
		final TestSessionTemplate read = TestSessionTemplate.getInstance(file);

		assertEquals(template.getId(), read.getId());
		assertEquals("Quick EH", read.getName());
		// The template read from a file is expected to report that same file as its file name.
		assertEquals(file, read.getFileName());
		assertEquals(ScopeType.SUFFICIENT, read.getTestSelectionCriteria().getScopeType());
		final TestSessionTemplate.TestSessionTemplateFunctionalGroup group = read.getFunctionalGroup(EH);
		assertEquals("eventHandler", group.getGsaClass());
		assertTrue(group.getEntry("COR").getEntry(TC4).isEnabled());
		assertFalse(group.getEntry("COR").getEntry(TC5).isEnabled());
		assertEquals(template.toXml().getContent(), read.toXml().getContent());
	}

	/** Optional parts left out of the XML: default criteria, and a test case is enabled by default. */
	@Test
	void readsDefaultsForWhatTheXmlLeavesOut() throws Exception {
		// The XML has no selection-criteria element, and its test-case element has no enabled
		// attribute. Its id is expected to equal DEFAULT_TEST_SESSION_TEMPLATE, as the first
		// assertion checks.
		final TestSessionTemplate read = TestSessionTemplate.getInstance(new XmlContent(
				"<test-session-template xmlns='http://www.caldanix.com/cvt/schemas/tcd/v1.0.0'"
						+ " id='{29237f44-6010-4232-80c2-d0076c74e157}' name='Default' last-modified='2024-01-02T03:04:05Z'>"
						+ "<functional-group functional-group-code='EH' gsa-class='eventHandler'>"
						+ "<entry code='COR'><test-case id='EH-COR-00004'/></entry>"
						+ "</functional-group></test-session-template>"));

		assertEquals(TestSessionTemplate.DEFAULT_TEST_SESSION_TEMPLATE, read.getId());
		assertNotNull(read.getTestSelectionCriteria());
		// With no criteria in the XML, the reader still supplies criteria, and their scope type is
		// QUICK.
		assertEquals(ScopeType.QUICK, read.getTestSelectionCriteria().getScopeType());
		assertTrue(read.getFunctionalGroup(EH).getEntry("COR").getEntry(TC4).isEnabled());
	}
}
