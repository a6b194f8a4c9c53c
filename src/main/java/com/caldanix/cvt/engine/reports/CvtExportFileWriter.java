/*
 * Builds an Excel workbook report of a CVT test run using Apache POI and writes it to a file. The
 * constructor creates the workbook with its five sheets; execute fills them in one pass, setting
 * document properties and then the Summary, Results, Exceptions, Registered Hosts and Device
 * Ownership sheets, each through its own method that writes a header row and then data rows.
 * saveAs serializes the workbook, so execute must run before it for the file to hold any data. The
 * workbook and its sheet fields are the only state, so one instance builds one report.
 */
package com.caldanix.cvt.engine.reports;

import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.G2sDeviceReport;
import com.caldanix.cvt.core.types.engineresults.G2sHostReport;
import com.caldanix.cvt.core.types.engineresults.SessionSummary;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtException;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe03ExcludedTestCases;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.cvt.engine.types.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.PrintOrientation;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uber.prime.exceptions.UberException;
import uber.prime.utils.DateUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.ValidateUtils;

/**
 * The Class CvtExportFileWriter writes a CVT export file based on the results
 * from executing a CVT test.
 * 
 */
public class CvtExportFileWriter
{
	/**
	 * Wraps any failure from saveAs in a single exception type; the package-private constructor
	 * means only code in this package creates it.
	 */
	public static final class CvtExportFileWriterException extends UberException
	{
		private static final long serialVersionUID = 1L;



		CvtExportFileWriterException(Exception e)
		{
			super(e);
		}
	}



	/**
	 * Column indexes of the Results sheet, in the same order as its header cells.
	 */
	private static final int CELL_0 = 0;

	private static final int CELL_1 = 1;

	private static final int CELL_2 = 2;

	private static final int CELL_3 = 3;

	private static final int CELL_4 = 4;

	private static final int CELL_5 = 5;

	private static final int CELL_6 = 6;

	private static final int CELL_7 = 7;

	private static final int CELL_8 = 8;

	private static final int CELL_9 = 9;

	/**
	 * POI column widths are in 1/256ths of a character, so every width set below is a character
	 * count times 256, e.g. 6400 = 25 characters and 25600 = 100.
	 */
	private static final int COLUMN_WIDTH_UNITS_PER_CHARACTER = 256;

	/**
	 * Index of the Results sheet header row; data rows start right after it.
	 */
	private static final int ROW_0 = 0;

	private static final int ROW_1 = 1;

	/** The Excel workbook. */
	private final XSSFWorkbook wb;

	/** The Excel sheet which contains the summary data. */
	private final XSSFSheet summarySheet;

	/** The Excel sheet which contains the results. */
	private final XSSFSheet resultsSheet;

	/** The Excel sheet which contains the exceptions. */
	private final XSSFSheet exceptionsSheet;

	/** The Excel sheet which contains the registered hosts. */
	private final XSSFSheet registeredHostsSheet;

	/** The Excel sheet which contains the device ownership. */
	private final XSSFSheet deviceOwnershipSheet;



	/**
	 * Saves a workbook that holds only the five empty sheets, since execute is never called here.
	 */
	public static void main(String[] args) throws CvtExportFileWriterException
	{
		CvtExportFileWriter genericXlsx = new CvtExportFileWriter();
		genericXlsx.saveAs(new File("c:/downloads/cvt-export-file.xlsx"));
	}



	/**
	 * Sheets are created in this order, which is the order their tabs appear in the saved file.
	 */
	public CvtExportFileWriter()
	{
		wb = new XSSFWorkbook();
		summarySheet = wb.createSheet("Summary");
		resultsSheet = wb.createSheet("Results");
		exceptionsSheet = wb.createSheet("Exceptions");
		registeredHostsSheet = wb.createSheet("Registered Hosts");
		deviceOwnershipSheet = wb.createSheet("Device Ownership");

		// Only the Results sheet gets print settings: landscape, scaled to fit the page and
		// centred horizontally, because its ten columns are the widest.
		XSSFPrintSetup printSetup = resultsSheet.getPrintSetup();
		printSetup.setOrientation(PrintOrientation.LANDSCAPE);
		resultsSheet.setFitToPage(true);
		resultsSheet.setHorizontallyCenter(true);
	}



	/**
	 * Fills the Summary sheet as label/value pairs, one per row, with labels in column 0 (25
	 * characters wide) and values in column 1 (100 characters wide).
	 */
	public void createTitle(SessionSummary summary)
	{
		// Style shared by the comment label and value, so a long comment wraps inside its cell and
		// both cells align to the top of the taller row.
		XSSFCellStyle cellStyle = wb.createCellStyle();
		cellStyle.setWrapText(true);
		cellStyle.setVerticalAlignment(VerticalAlignment.TOP);

		//
		// Adjust columns widths

		summarySheet.setColumnWidth(0, 6400);
		summarySheet.setColumnWidth(1, 25600);

		//
		// Summary information

		int row = 0;

		// The first row is created at index 0 before the counter advances; every later row uses
		// row++ in the same expression, giving consecutive rows 0 to 11.
		XSSFRow cvtVersion = summarySheet.createRow(row);
		row++;
		cvtVersion.createCell(0).setCellValue("CVT Version");
		cvtVersion.createCell(1).setCellValue(summary.getCvtVersion());
		XSSFRow template = summarySheet.createRow(row++);
		template.createCell(0).setCellValue("Session Template");
		template.createCell(1).setCellValue(summary.getTestSessionTemplateName());
		XSSFRow mode = summarySheet.createRow(row++);
		mode.createCell(0).setCellValue("Mode");
		mode.createCell(1).setCellValue(summary.getScopeType().getFacet());
		XSSFRow endPoint = summarySheet.createRow(row++);
		endPoint.createCell(0).setCellValue("Endpoint");
		endPoint.createCell(1).setCellValue(summary.getEndpoint().name());
		XSSFRow protocol = summarySheet.createRow(row++);
		protocol.createCell(0).setCellValue("Protocol");
		protocol.createCell(1).setCellValue(summary.getProtocolType().getFacet());
		XSSFRow transportVersion = summarySheet.createRow(row++);
		transportVersion.createCell(0).setCellValue("Transport Version");
		transportVersion.createCell(1).setCellValue(summary.getTransportProtocolVersion().toString());
		XSSFRow g2sVersion = summarySheet.createRow(row++);
		g2sVersion.createCell(0).setCellValue("G2S Version");
		g2sVersion.createCell(1).setCellValue(summary.getG2sProtocolVersion().toString());
		XSSFRow startTime = summarySheet.createRow(row++);
		startTime.createCell(0).setCellValue("Start Time");
		// Start and end times are written as formatted text, not as Excel date values, so they
		// sort as strings in the sheet.
		startTime.createCell(1).setCellValue(DateUtil.format(summary.getStartDate(), "dd-MMM-yyyy hh:mm:ssaaa"));
		XSSFRow endTime = summarySheet.createRow(row++);
		endTime.createCell(0).setCellValue("End Time");
		endTime.createCell(1).setCellValue(DateUtil.format(summary.getEndDate(), "dd-MMM-yyyy hh:mm:ssaaa"));
		XSSFRow sessionTag = summarySheet.createRow(row++);
		sessionTag.createCell(0).setCellValue("Session Tag");
		sessionTag.createCell(1).setCellValue(summary.getSessionTag());
		XSSFRow softwareVersion = summarySheet.createRow(row++);
		softwareVersion.createCell(0).setCellValue("Software Version");
		softwareVersion.createCell(1).setCellValue(summary.getSoftwareVersion());
		// The comments row is last so that its wrapped, taller cell does not push other summary
		// rows apart.
		XSSFRow comments = summarySheet.createRow(row++);
		XSSFCell cell = comments.createCell(0);
		cell.setCellValue("Comment(s)");
		cell.setCellStyle(cellStyle);
		XSSFCell value = comments.createCell(1);
		value.setCellValue(summary.getComment());
		value.setCellStyle(cellStyle);
	}



	/**
	 * Writes every sheet from the given results; both arguments must be non-null, since
	 * processExceptions calls a method on cvtExceptions without checking it.
	 */
	public void execute(CvtEngineResults results, CvtExceptions cvtExceptions)
	{
		ValidateUtils.notNull(results);

		//
		// Update the document properties

		updateDocumentProperties("CVT Excel Report");

		//
		// Process the results by writing each record to the sheet

		createTitle(results.getSummary());
		// Sheets are filled independently, so this order only affects the sequence of work, not
		// the sheet order, which the constructor fixed.
		processResults(results.toIterable());
		processExceptions(cvtExceptions);
		processRegisteredHosts(results.getHostReport());
		processDeviceOwnership(results.getDeviceReport());
	}



	/**
	 * Writes the whole workbook to the file, replacing any existing content; any I/O or POI
	 * failure is rethrown wrapped, and the stream is closed in finally whether or not the write
	 * succeeds.
	 */
	public void saveAs(File f) throws CvtExportFileWriterException
	{
		FileOutputStream os = null;
		try
		{
			os = new FileOutputStream(f);
			wb.write(os);
		}
		catch (Exception e)
		{
			throw new CvtExportFileWriterException(e);
		}
		finally
		{
			StreamUtil.close(os);
		}
	}



	/**
	 * Writes one row per device with its class label, ids and permissions, under a header row;
	 * widths are 25, 10, 10, 15 and 45 characters.
	 */
	protected void processDeviceOwnership(G2sDeviceReport deviceReport)
	{
		//
		// Adjust columns widths

		deviceOwnershipSheet.setColumnWidth(0, 6400);
		deviceOwnershipSheet.setColumnWidth(1, 2560);
		deviceOwnershipSheet.setColumnWidth(2, 2560);
		deviceOwnershipSheet.setColumnWidth(3, 3840);
		deviceOwnershipSheet.setColumnWidth(4, 11520);

		//
		// header

		int row = 0;
		XSSFRow header = deviceOwnershipSheet.createRow(row);
		row++;
		header.createCell(0).setCellValue("Device Name");
		header.createCell(1).setCellValue("Device ID");
		header.createCell(2).setCellValue("Owner ID");
		header.createCell(3).setCellValue("Configurator ID");
		header.createCell(4).setCellValue("Permissions");

		// sort by device class
		List<G2sDeviceReport.G2sDevice> devices = new ArrayList<G2sDeviceReport.G2sDevice>(deviceReport.getDevices());
		// Sorts a copy so the report's own collection is left unchanged; Collections.sort is
		// stable, so devices sharing a class label keep the report's order.
		Collections.sort(devices, (o1, o2) ->
		{
			return o1.getDeviceClass().getLabel().compareTo(o2.getDeviceClass().getLabel());
		});

		// rows 1..n

		for (G2sDeviceReport.G2sDevice device : devices)
		{
			// Data rows continue from index 1, after the header written at index 0.
			XSSFRow deviceRow = deviceOwnershipSheet.createRow(row++);
			deviceRow.createCell(0).setCellValue(device.getDeviceClass().getLabel());
			deviceRow.createCell(1).setCellValue(device.getDeviceId().toDisplayable());
			deviceRow.createCell(2).setCellValue(device.getOwnerId().toDisplayable());
			deviceRow.createCell(3).setCellValue(device.getConfigId().toDisplayable());
			deviceRow.createCell(4).setCellValue(device.getPermissions().getPermissionsString());
		}
	}



	/**
	 * Writes one row per exception, grouped by exception type in the order getSortedExceptionTypes
	 * returns, and within a type in the collection's order; widths are 50, 13 and 100 characters.
	 */
	protected void processExceptions(CvtExceptions cvtExceptions)
	{
		//
		// Adjust columns widths

		exceptionsSheet.setColumnWidth(0, 12800);
		exceptionsSheet.setColumnWidth(1, 3328);
		exceptionsSheet.setColumnWidth(2, 25600);

		//
		// Write exceptions
		// header

		int row = 0;
		XSSFRow header = exceptionsSheet.createRow(row);
		row++;
		header.createCell(0).setCellValue("Exception");
		header.createCell(1).setCellValue("Message ID");
		header.createCell(2).setCellValue("Exception Detail");

		//
		// rows 1..n

		for (CvtException.CvtExceptionType eType : CvtException.CvtExceptionType.getSortedExceptionTypes())
		{
			// A type with no exceptions adds no rows, so the sheet has only the header when there
			// are none at all.
			Collection<CvtException> cvtExceptionTypeList = cvtExceptions.getCvtExceptions(eType);
			if (!cvtExceptionTypeList.isEmpty())
			{
				for (CvtException exception : cvtExceptionTypeList)
				{
					XSSFRow type = exceptionsSheet.createRow(row++);
					type.createCell(0).setCellValue(eType.getTitle());
					type.createCell(1).setCellValue(exception.getStartMessageId().getValue());

					// Excluded-test-case exceptions also carry the reason they were filtered,
					// appended after " - ", e.g. "<display text> - <filter reason>"; all other
					// types show only their display text.
					if (exception instanceof CvtExceptionCe03ExcludedTestCases)
					{
						type.createCell(2).setCellValue(
							exception.toDisplayable() + " - "
									+ ((CvtExceptionCe03ExcludedTestCases) exception).getFilterReason());
					}
					else
					{
						type.createCell(2).setCellValue(exception.toDisplayable());
					}
				}
			}
		}
	}



	/**
	 * Writes one row per registered host, in the order the report supplies them, with no sorting;
	 * widths are 10 and 55 characters.
	 */
	protected void processRegisteredHosts(final G2sHostReport hostReport)
	{
		//
		// Adjust columns widths

		registeredHostsSheet.setColumnWidth(0, 2560);
		registeredHostsSheet.setColumnWidth(1, 14080);

		//
		// header

		int row = 0;
		final XSSFRow header = registeredHostsSheet.createRow(row);
		row++;
		header.createCell(0).setCellValue("Host ID");
		header.createCell(1).setCellValue("Host Location");

		// Copies the hosts into a list before the row loop; each host fills column 0 with its id
		// and column 1 with its location.
		final List<G2sHostReport.Host> hosts = new ArrayList<G2sHostReport.Host>(hostReport.getHosts());

		// rows 1..n

		for (final G2sHostReport.Host host : hosts)
		{
			XSSFRow deviceRow = registeredHostsSheet.createRow(row++);
			deviceRow.createCell(0).setCellValue(host.getHostId().toDisplayable());
			deviceRow.createCell(1).setCellValue(host.getHostLocation());
		}
	}



	/**
	 * Process results by adding each of them to the report.
	 * 
	 * @param results the results
	 */
	protected void processResults(Iterable<CvtResult> results)
	{
		//
		// Adjust columns widths

		resultsSheet.setColumnWidth(CELL_0, 3840);
		resultsSheet.setColumnWidth(CELL_1, 4608);
		resultsSheet.setColumnWidth(CELL_2, 3840);
		resultsSheet.setColumnWidth(CELL_3, 3840);
		resultsSheet.setColumnWidth(CELL_4, 3072);
		resultsSheet.setColumnWidth(CELL_5, 3840);
		resultsSheet.setColumnWidth(CELL_6, 3840);
		resultsSheet.setColumnWidth(CELL_7, 10240);
		resultsSheet.setColumnWidth(CELL_8, 3840);
		resultsSheet.setColumnWidth(CELL_9, 10240);

		//
		// Row 1 = **HEADER**

		XSSFRow dataRow = resultsSheet.createRow(ROW_0);

		dataRow.createCell(CELL_0).setCellValue("Class");
		dataRow.createCell(CELL_1).setCellValue("Functional Group");
		dataRow.createCell(CELL_2).setCellValue("Minor Functional Group");
		dataRow.createCell(CELL_3).setCellValue("Test Case");
		dataRow.createCell(CELL_4).setCellValue("Device ID");
		dataRow.createCell(CELL_5).setCellValue("Message ID");
		dataRow.createCell(CELL_6).setCellValue("Passed");
		dataRow.createCell(CELL_7).setCellValue("Step ID");
		dataRow.createCell(CELL_8).setCellValue("Error Code");
		dataRow.createCell(CELL_9).setCellValue("Error Text");

		//
		// Check to see if there are duplicate results, if so, filter them out

		List<CvtResult> uniqueCvtResults = new ArrayList<CvtResult>();

		// Duplicates are found with contains, so two results count as the same when
		// CvtResult.equals says so; the first occurrence is kept, and each check scans the whole
		// list built so far, so the cost grows with the square of the result count.
		for (CvtResult cvtResult : results)
		{
			if (!uniqueCvtResults.contains(cvtResult))
			{
				uniqueCvtResults.add(cvtResult);
			}
		}

		//
		// Sort by test case id, then by device under test, then by message id

		Collections.sort(uniqueCvtResults, (o1, o2) ->
		{
			// Orders by test case id, then device under test, then message id; the first
			// comparison that is not zero decides.
			int x = o1.getTestCaseId().compareTo(o2.getTestCaseId());
			if (x != 0)
			{
				return x;
			}

			x = o1.getDeviceUnderTest().compareTo(o2.getDeviceUnderTest());
			if (x != 0)
			{
				return x;
			}

			// Explicit comparisons rather than subtraction keep the sign right even for message
			// ids far apart, e.g. ids 7 and 12 give -1, so 7 comes first.
			if (o1.getMessageId() < o2.getMessageId())
			{
				return -1;
			}
			else if (o1.getMessageId() > o2.getMessageId())
			{
				return 1;
			}

			return 0;
		});

		//
		// Row 2..n

		int rowCount = 1;

		for (CvtResult r : uniqueCvtResults)
		{
			// rowCount starts at 1, so the first result goes directly under the header row.
			XSSFRow dataData = resultsSheet.createRow(rowCount);
			rowCount++;
			dataData.createCell(CELL_0).setCellValue(r.getTestCaseId().getDeviceClass().toDisplayable());
			dataData.createCell(CELL_1).setCellValue(r.getFunctionalGroupCode().getValue());
			dataData.createCell(CELL_2).setCellValue(r.getMinorFunctionalGroupCode());
			dataData.createCell(CELL_3).setCellValue(r.getTestCaseId().toDisplayable());
			// A result that applies to every device shows "All" instead of a device id.
			dataData.createCell(CELL_4).setCellValue(r.getDeviceUnderTest().isAll() ? "All" : r.getDeviceUnderTest().toDisplayable());

			XSSFCell xcMessageId = dataData.createCell(CELL_5);
			xcMessageId.setCellValue(r.getMessageId());
			// Marks the cell as numeric so Excel treats message ids as numbers for sorting and
			// filtering.
			xcMessageId.setCellType(CellType.NUMERIC);

			// Passed is true only when the result is neither failed nor terminal; e.g.
			// failed=false, terminal=true gives false.
			dataData.createCell(CELL_6).setCellValue(r.isFailed() || r.isTerminal() ? false : true);
			dataData.createCell(CELL_7).setCellValue(r.getStepId().getGuid());
			dataData.createCell(CELL_8).setCellValue(r.getErrorCode().getValue());
			dataData.createCell(CELL_9).setCellValue(r.getErrorText());
		}
	}



	/**
	 * Sets Excel's document properties.
	 * 
	 * @param reportTitle
	 */
	protected void updateDocumentProperties(String reportTitle)
	{
		// Sets the title, a fixed creator name and a description made from the product
		// abbreviation and version joined by a space, e.g. "<abbreviation> <version>"; these
		// appear in the file's document properties, not in any sheet.
		POIXMLProperties documentProperties = wb.getProperties();
		POIXMLProperties.CoreProperties coreProperties = documentProperties.getCoreProperties();

		coreProperties.setTitle(reportTitle);
		coreProperties.setCreator("Sample Vendor Inc.");
		coreProperties.setDescription(Version.getInstance().getProductAbbreviation() + " "
				+ Version.getInstance().getVersion());
	}
}
