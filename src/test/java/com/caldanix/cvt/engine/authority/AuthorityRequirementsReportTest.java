/*
 * Checks that the authority requirements report turns an .atcr file into a PDF. A small subclass
 * points getAuthoritySource at either a sample resource or a missing path. After execute runs, the
 * test either reads the PDF text back page by page with PdfTextExtractor or checks that no file
 * was created.
 */
package com.caldanix.cvt.engine.authority;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The authority requirements PDF, filled from an .atcr file through the report views. */
class AuthorityRequirementsReportTest {

	@TempDir
	Path tempDir;

	/**
	 * Overrides only the source path, so every other step of the report runs as in production.
	 */
	private static final class Report extends AuthorityRequirementsReport {
		private final String source;

		Report(final String source) {
			this.source = source;
		}

		@Override
		protected String getAuthoritySource() {
			return source;
		}
	}

	@Test
	void writesPdfWithAuthorityRequirementsAndSourceDocuments() throws Exception {
		final String sample = Paths.get(getClass().getResource("/atcr/sample-requirements.atcr").toURI()).toString();
		final Path pdf = tempDir.resolve("AuthRequirements.pdf");

		new Report(sample).execute(pdf.toString());

		// The size floor only shows that more than a trivially small file was written; the content
		// checks come below.
		assertTrue(Files.size(pdf) > 1000, "PDF written");
		final PdfReader reader = new PdfReader(pdf.toString());
		final StringBuilder text = new StringBuilder();
		try {
			final PdfTextExtractor extractor = new PdfTextExtractor(reader);
			// PdfReader numbers pages from 1 through getNumberOfPages, inclusive.
			for (int page = 1; page <= reader.getNumberOfPages(); page++) {
				text.append(extractor.getTextFromPage(page)).append('\n');
			}
		} finally {
			// The reader is closed in finally so the file is released even if extraction throws.
			reader.close();
		}
		// Master title, group row, nested requirement row, source document list.
		for (final String expected : new String[] { "Sample Authority Co", "Door Monitoring", "REQ-1.2",
				"Door close events are reported.", "CB-COR-00002", "DOC-7" }) {
			assertTrue(text.indexOf(expected) >= 0, expected + " in:\n" + text);
		}
		// resolve() gave both requirements their source document's title, which also heads the source list.
		assertEquals(3, text.toString().split("Sample Technical", -1).length - 1, text.toString());
	}

	@Test
	void missingRequirementsFileWritesNoPdf() {
		final Path pdf = tempDir.resolve("AuthRequirements.pdf");

		new Report(tempDir.resolve("missing.atcr").toString()).execute(pdf.toString());

		// With a missing source file, not even an empty PDF is left behind.
		assertFalse(Files.exists(pdf));
	}
}
