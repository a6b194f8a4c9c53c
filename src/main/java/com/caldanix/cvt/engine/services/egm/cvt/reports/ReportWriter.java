/*
 * Writes a fixed sample Word document of five paragraphs to the file given at construction;
 * subclasses supply only that file. execute builds the whole document in memory, styles and fills
 * each paragraph, then writes it to the file in a single pass. A write failure is logged with the
 * target path and a failure while closing the document is logged separately; neither is passed on
 * to the caller.
 */
package com.caldanix.cvt.engine.services.egm.cvt.reports;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.xwpf.usermodel.Borders;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.VerticalAlign;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

import uber.prime.logger.LoggerFacade;
import uber.prime.utils.DateUtil;

public abstract class ReportWriter {

    /**
     * FONT_SIZE is in points for the third run, TEXT_POSITION raises the second run in
     * half-points, and INDENTATION_RIGHT is in twentieths of a point.
     */
    private final static int FONT_SIZE     = 20;
    private final static int INDENTATION_RIGHT = 200;
    private final static int TEXT_POSITION = 100;

    private final File fileName;

    protected ReportWriter(final File fileName) {
        this.fileName = fileName;
    }

    public void execute() {
        // try-with-resources closes the document, and the outer catch handles an IOException
        // thrown while closing it.
        try (final XWPFDocument document = new XWPFDocument()) {
            // create first paragraph
            final XWPFParagraph paragraph = document.createParagraph();
            paragraph.setAlignment(ParagraphAlignment.CENTER);

            // Borders
            paragraph.setBorderBottom(Borders.SINGLE);
            paragraph.setBorderTop(Borders.SINGLE);
            paragraph.setBorderRight(Borders.SINGLE);
            paragraph.setBorderLeft(Borders.SINGLE);
            // A between border separates consecutive paragraphs that share the same border
            // settings.
            paragraph.setBorderBetween(Borders.SINGLE);

            XWPFRun run = paragraph.createRun();
            run.setBold(true);
            run.setItalic(true);
            run.setText("Hello world! This is paragraph one!");
            // The line break makes the second run start on a new line inside the same paragraph.
            run.addBreak();

            final XWPFRun run2 = paragraph.createRun();
            run2.setText("Run two!");
            run2.setTextPosition(TEXT_POSITION);

            final XWPFRun run3 = paragraph.createRun();
            run3.setStrikeThrough(true);
            run3.setFontSize(FONT_SIZE);
            run3.setSubscript(VerticalAlign.SUBSCRIPT);
            run3.setText(" More text in paragraph one...");

            final XWPFParagraph paragraph2 = document.createParagraph();
            paragraph2.setAlignment(ParagraphAlignment.DISTRIBUTE);
            paragraph2.setIndentationRight(INDENTATION_RIGHT);
            final XWPFRun xRun2 = paragraph2.createRun();
            xRun2.setText("And this is paragraph two.");

            final XWPFParagraph paragraph3 = document.createParagraph();
            final XWPFRun xRun3 = paragraph3.createRun();
            // The date is formatted when execute runs, so each call stamps the current time.
            xRun3.setText("The date is: " + DateUtil.formatXML());

            final XWPFParagraph paragraph4 = document.createParagraph();
            final XWPFRun xRun4 = paragraph4.createRun();
            xRun4.setText("Now is the time for all good men to come to the aid of their country.  " +
                          "Now is the time for all good men to come to the aid of their country.  " +
                          "Now is the time for all good men to come to the aid of their country.  " +
                          "Now is the time for all good men to come to the aid of their country.");

            // Add last paragraph with text
            final XWPFParagraph paragraph5 = document.createParagraph();
            final XWPFRun run5 = paragraph5.createRun();
            run5.setText("CVT EGM Summary Report [SAMPLE]");

            // Write the file
            try (final FileOutputStream outStream = new FileOutputStream(fileName)) {
                document.write(outStream);
            } catch (final IOException e) {
                LoggerFacade.errorf(e, "Unable to write file to %s", fileName);
            }
        } catch (final IOException e1) {
            LoggerFacade.errorf(e1, "Could not close document.");
        }
    }
}
