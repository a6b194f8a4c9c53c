/*
 * Builds the list of test case summaries once, at construction, by asking the class loader for
 * every test case id and parsing the .tcd resource for each one.
 */
package com.caldanix.cvt.engine.services.authority;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionException;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.utils.CollectionUtil;

class AuthorityTcdEncyclopedia extends LoggerProvider {
	private final AuthorityClassLoader classLoader;
	private final Collection<TestCaseDefinitionSummary> summaries;

	AuthorityTcdEncyclopedia(final AuthorityClassLoader classLoader) {
		super(AuthorityTcdEncyclopedia.class, "authority-encyclopedia");
		this.classLoader = classLoader;
		summaries = CollectionUtil.newArrayList("summaries");
		load();
	}

	Collection<TestCaseDefinitionSummary> getSummaries() {
		// Returns the live list filled during construction; it is never refreshed.
		return summaries;
	}

	private void load() {
		Collection<TestCaseId> testCaseIds = classLoader.getTestCaseIds();

		// A test case that fails to read or parse is logged and skipped, so there can be fewer
		// summaries than ids.
		testCaseIds.forEach((final TestCaseId testCaseId ) -> {
			try (InputStream input = classLoader.getResourceAsStream(testCaseId.toFileName())) {
				TestCaseDefinition tcd = TestCaseDefinition.getInstance(input);
				summaries.add(new TestCaseDefinitionSummary(tcd));
			} catch (IOException | TestCaseDefinitionException e) {
				LoggerFacade.warnf("Error loading test case %s.", testCaseId);
			}
		});
	}
}
