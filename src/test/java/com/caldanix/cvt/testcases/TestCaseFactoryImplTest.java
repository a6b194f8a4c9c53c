/*
 * Checks that the test case factory turns a test case definition into its implementing class, and
 * refuses an id that has no class. setUp writes a sample definition into a temp directory twice,
 * once under an id with a class and once under one without, then builds the encyclopedia over that
 * directory. read loads a definition through the encyclopedia's entry for the id.
 */
package com.caldanix.cvt.testcases;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.caldanix.cvt.core.types.TcdEncyclopedia;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.eventhandler.EH_COR_00004;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The factory turns a catalogued TCD's id into the test case class that implements it. */
class TestCaseFactoryImplTest {

	@TempDir
	Path tempDir;

	private TcdEncyclopedia encyclopedia;

	@BeforeEach
	void setUp() throws Exception {
		final String sample;
		try (InputStream in = getClass().getResourceAsStream("/test-cases/EH-COR-00004.tcd")) {
			sample = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Files.writeString(tempDir.resolve("EH-COR-00004.tcd"), sample);
		// The copy replaces the id inside the content as well, so the encyclopedia catalogues it
		// as EH-COR-99999, an id with no class.
		Files.writeString(tempDir.resolve("EH-COR-99999.tcd"), sample.replace("EH-COR-00004", "EH-COR-99999"));
		encyclopedia = TcdEncyclopedia.getInstance(tempDir.toFile());
	}

	@Test
	void buildsTheClassThatTheTcdIdNames() throws Exception {
		assertInstanceOf(EH_COR_00004.class, new TestCaseFactoryImpl().getInstance(read("EH-COR-00004")));
	}

	@Test
	void refusesAnIdWithoutAClass() throws Exception {
		final TestCaseDefinition tcd = read("EH-COR-99999");
		// The definition is read outside the lambda, so only getInstance can raise the expected
		// exception.
		assertThrows(TestCaseFactory.TestCaseFactoryException.class, () -> new TestCaseFactoryImpl().getInstance(tcd));
	}

	private TestCaseDefinition read(final String id) throws Exception {
		return TestCaseDefinition.getInstance(encyclopedia.getEntry(TestCaseId.newInstance(id)).getTcdFile());
	}
}
