package eu.ixdavia.pnctrl.gui.handlers;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.gui.mapping.OrganizationIPMapping;
import eu.ixdavia.pnctrl.gui.res.Icons;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.IPParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class responsible for creating the PDF documents with report and
 * summary of the work.
 */
public final class PDFExport {
		
    /**
     * Shared by every successful export; its message is empty.
     */
    private static final ExportResult OK_RESULT = new ExportResult(ExportResult.Status.OK, ""); //$NON-NLS-1$
	
	/**
	 * Landscape A4 in points (842 x 595), matching PageSize.A4.rotate() in create. Header and
	 * footer positions are computed from these, so both must change together.
	 */
	private static final int PAGE_SIZE_W = 842;
	
	private static final int PAGE_SIZE_H = 595;
	
	/**
	 * Margins in points. Header and footer bands are added to the top and bottom margins, giving
	 * 84 at the top and 68 at the bottom.
	 */
	private static final int PAGE_MARGIN_L = 54;
	
	private static final int PAGE_MARGIN_R = 54;
	
	private static final int PAGE_MARGIN_T = 36;
	
	private static final int PAGE_MARGIN_B = 44;
	
	private static final int PAGE_HEAD_HEIGHT = 48;
	
	private static final int PAGE_FOOT_HEIGHT = 24;
	
	private static final int HEAD_IMAGE_MARGIN_TOP = 4;
	
	private static final int HEAD_IMAGE_MARGIN_BOT = 4;
	
	private static final int HEAD_IMAGE_MARGIN_SID = 4;
	
	private static final int HEAD_IMAGE_WIDTH = 150;
	
	private static final int HEADFOOT_SEPARATOR_MARGIN = 2;
	
	private static final int HEAD_TEXT_MARGIN = 6;
	
	/**
	 * A heading whose current vertical position (points from the page bottom) is below this starts
	 * a new page, so it is not left alone at the bottom.
	 */
	private static final int NEW_CHAPTER_NOT_LOWER_THAN = 150;
	
	/**
	 * Longer organization names are cut to 61 characters plus "...", 64 in all.
	 */
	private static final int OUI_MAX_TEXT_LEN = 64;
	
	private static final String NONE = Messages.PDFExport_0;
	
	/**
	 * Structure filled by device list statistical details.
	 */
	private static class Counts
	{
		List<Device> correct = new ArrayList<Device>();
		
		List<Device> noname = new ArrayList<Device>();
		
		List<Device> noip = new ArrayList<Device>();
		
		List<Device> nameconflict = new ArrayList<Device>();
		
		List<Device> ipconflict = new ArrayList<Device>();
		
		List<Device> ipdevices = new ArrayList<Device>();
		
		/**
		 * Set by create before rendering; an empty list when no missing names are given, never
		 * null.
		 */
		Collection<String> missing = null;
		
		/**
		 * Counts only devices that do not match the ARP filter.
		 */
		int totalPROFINET = 0;
	}
	
	/**
	 *  Result of document generation operation.
	 */
	public static class ExportResult {
		
		public enum Status {
			OK, ///< document generated ok
			ERROR ///< error encountered during document generation
		}
		
		/**
		 *  Status of document generation.
		 */
		public final Status status;
	
		/// Message shown to the user describing the quality of operation.
		private final String message;
		
		/**
		 * Private, so only PDFExport creates results.
		 */
		private ExportResult(Status status, String message)
		{
			this.status = status;
			this.message = message;
		}
		
		/**
		 * Get the raw message or error description.
		 * 
		 * @return String describing the quality or message field.
		 */
		public String getMessage() {
			return this.message;
		}
	}	
	
	
	/**
	 * Keys used in property file read during the PDF generation.
	 */
	public enum DocumentKey
	{
		LOCATION, ///< IO facility where the project work
		SYSTEM_NAME, ///< Name of the system to distinguish it from other systems
		ADDITIONAL_INFO, ///< Optional information about the project
		DATE, ///< default document date. Additional date can be appended elsewhere
		APP_VERSION, ///< The version of an application that generated the report.
		USER_LOGO, ///< Path to PNG file with user logo for the report.		
		/* DocumentInfo, see PdfWriter setDocumentInfo */
		TITLE, ///< Title of the document
		AUTHOR, ///< Who created the document
		SUBJECT, ///< What does it cover
		APPNAME, ///< Extra application information (usually application name)
		ARP_RANGE  ///< Scan range used in the ARP scan.
	}
	
	/**
	 * Defaults are put here by presetProperties; callers override them with set or clear them with
	 * delete.
	 */
	private final Map<DocumentKey, String> properties = new HashMap<DocumentKey, String>();	
	
	private Font regularFont;
	
	private Font boldFont;
	
	private Font smallFont;
	
	private int sectionNumber = 0; ///< used to number each section in PDF
	
	private int subsectionNumber = 0;
	
	private static final SimpleDateFormat FORMAT = 
			new SimpleDateFormat("yyyy-MM-dd HH:mm"); //$NON-NLS-1$
	
	/**
	 * The PDF exporter class.
	 */
	public PDFExport()
	{
		presetProperties();
	}
	
	/**
	 * Register property for further use.
	 * 
	 * @param key property name
	 * @param value property value
	 */
	public void set(DocumentKey key, String value)
	{
		this.properties.put(key, value);
	}
	
	/**
	 * Remove previously registered property.
	 * 
	 * @param key property name
	 */
	public void delete(DocumentKey key)
	{
		this.properties.remove(key);
	}
	
	/**
	 * Get the value of property.
	 * 
	 * @param key property name
	 * @return any previously registered value associated with given key
	 * or null if no such exists.
	 */
	public String get(DocumentKey key)
	{
		return this.properties.get(key);
	}
	
	/**
	 * Create a PDF document with a report. The dump do not include details about
	 * ports and modules. Generate only a device summary.
	 * 
	 * @param file where the document should be stored. Earlier file is not locked
	 *   and is destroyed.
	 * @param devices list of devices considered.
	 * @param missing list of not scanned devices to include in report 
	 * 
	 * @return ExportResult with operation status
	 */
	public ExportResult create(File file, Collection<Device> devices, Collection<String> missing)
	{	
		// The report is rendered twice. The first pass goes to a stream that discards its bytes
		// and only learns the page count the footer needs for "page/total". The second pass writes
		// the file with that total.
		try {
			prepareFonts();
			
			Counts counts = count(devices);			
			counts.missing = (missing == null ? 
					Collections.<String>emptyList() : missing);
			
			// 1. create a stream to get page count
			OutputStream os = new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					// dummy
				}				
			};
			// With expectedPages 0 the footers in this pass read "n/0"; that output is thrown
			// away. Both passes render the same content, so they give the same page count.
			int pageCount = create(os, counts, 0);
			if(pageCount < 1)
			{				
				return new ExportResult(ExportResult.Status.ERROR, 
						"Created document is empty"); //$NON-NLS-1$
			}			
			
			// 2. Write real file
			os = new FileOutputStream(file);
			create(os, counts, pageCount);
			
		} catch (IOException e) {
			return new ExportResult(ExportResult.Status.ERROR, 
					 Messages.PDFExport_2 + e.toString());
		} catch (DocumentException e) {
			return new ExportResult(ExportResult.Status.ERROR, 
					 Messages.PDFExport_3 + e.toString());
		}
						
		return OK_RESULT;
	}
	
	/**
	 * Renders the whole report and returns the page the writer is on after the last content.
	 * Section counters are reset so both passes number headings alike.
	 */
	private int create(OutputStream os, Counts counts, int expectedPages)
			throws DocumentException, IOException
	{
		int pageCount = 0;
		// Create counters for heading numbering
		this.sectionNumber = 0;
		this.subsectionNumber = 0;
		
		// Create new document
		Document document = new Document(PageSize.A4.rotate(), 
				PAGE_MARGIN_L, PAGE_MARGIN_R, PAGE_MARGIN_T + PAGE_HEAD_HEIGHT,
				PAGE_MARGIN_B + PAGE_FOOT_HEIGHT);
		PdfWriter writer = PdfWriter.getInstance(document, os);
		// HeaderFooter prints expectedPages as the total in every footer.
		writer.setPageEvent(new HeaderFooter(expectedPages));
		
		document.open();	
		try {		
			
			createMetadata(document);
			
			document.add(new Phrase("\n")); //$NON-NLS-1$
			
			String loc     = this.get(DocumentKey.LOCATION);
			String sysname = this.get(DocumentKey.SYSTEM_NAME);
			String addinf  = this.get(DocumentKey.ADDITIONAL_INFO);
			String date    = this.get(DocumentKey.DATE);
			String arpRange= this.get(DocumentKey.ARP_RANGE);
			
			// Print location at the beginning
			section(writer, document, Messages.PDFExport_4);
			Table tab = newTable(
					new float[] {30.0f, 70.0f});
			
			tab.addCell(newCell(Messages.PDFExport_7, this.regularFont)); 
			tab.addCell(newCell((loc == null ? "" : loc), this.regularFont)); //$NON-NLS-1$
			
			// Name/alias of the system
			tab.addCell(newCell(Messages.PDFExport_9, this.regularFont));
			tab.addCell(newCell((sysname == null ? "" : sysname), this.regularFont)); //$NON-NLS-1$
			
			// Extra user info, such as project reference, etc.
			if(addinf != null)
			{
				tab.addCell(newCell(Messages.PDFExport_11, this.regularFont));
				tab.addCell(newCell(trunc(addinf, 255), this.regularFont));
				
			}
			
			// Date of creation of the report
			tab.addCell(newCell(Messages.PDFExport_12, this.regularFont)); 
			tab.addCell(newCell((date == null ? "" : date), this.regularFont)); //$NON-NLS-1$
			
			document.add(tab);
			
			document.add(new Phrase("\n")); //$NON-NLS-1$
			
			section(writer, document, Messages.PDFExport_15);
			tab = newTable(
					new float[] {40.0f, 60.0f});
			
			tab.addCell(newCell(Messages.PDFExport_16, this.regularFont)); 
			tab.addCell(newCell(Integer.toString(counts.totalPROFINET), this.regularFont));
			
			// The IP device count row is shown only when the ARP filter matched some device.
			if(!counts.ipdevices.isEmpty())
			{
				tab.addCell(newCell(Messages.PDFExport_10, this.regularFont));
				tab.addCell(newCell(Integer.toString(counts.ipdevices.size()), this.regularFont));
			}
			
			tab.addCell(newCell(Messages.PDFExport_17, this.regularFont)); 
			tab.addCell(newCell(Integer.toString(counts.noname.size()), this.regularFont));
			
			tab.addCell(newCell(Messages.PDFExport_18, this.regularFont)); 
			tab.addCell(newCell(Integer.toString(counts.noip.size()), this.regularFont));
			
			tab.addCell(newCell(Messages.PDFExport_19, this.regularFont)); 
			tab.addCell(newCell(Integer.toString(counts.ipconflict.size()), this.regularFont));
			
			tab.addCell(newCell(Messages.PDFExport_20, this.regularFont)); 
			tab.addCell(newCell(Integer.toString(counts.nameconflict.size()), this.regularFont));
					
			// counts.missing is never null here, because create replaces null with an empty list.
			if(!counts.missing.isEmpty())
			{
				tab.addCell(newCell(Messages.PDFExport_1, this.regularFont));
				tab.addCell(newCell(Integer.toString(counts.missing.size()), this.regularFont));
			}
			
			document.add(tab);
			document.add(new Phrase("\n")); //$NON-NLS-1$
					
			// Incorrect devices part
			section(writer, document, Messages.PDFExport_22); 
			
			// Each subsection appears only for a non-empty list, so subsection numbers stay
			// consecutive among those printed.
			if(!counts.correct.isEmpty())
			{
				subsection(writer, document, Messages.PDFExport_23);
				document.add(deviceTable(counts.correct, true));
				document.add(new Phrase("\n")); //$NON-NLS-1$
			}
			
			if(!counts.noname.isEmpty())
			{
				subsection(writer, document, Messages.PDFExport_24);
				document.add(deviceTable(counts.noname, true));
				document.add(new Phrase("\n")); //$NON-NLS-1$
			}
			
			if(!counts.noip.isEmpty())
			{
				subsection(writer, document, Messages.PDFExport_25);
				document.add(deviceTable(counts.noip, true));
				document.add(new Phrase("\n")); //$NON-NLS-1$
			}
			
			if(!counts.ipconflict.isEmpty())
			{
				subsection(writer, document, Messages.PDFExport_26);
				// The IP conflict table puts the address columns first and the station name last.
				document.add(deviceTable(counts.ipconflict, false));
				document.add(new Phrase("\n")); //$NON-NLS-1$
			}
			
			if(!counts.nameconflict.isEmpty())
			{
				subsection(writer, document, Messages.PDFExport_27);
				document.add(deviceTable(counts.nameconflict, true));
				document.add(new Phrase("\n")); //$NON-NLS-1$
			}
			
			// Devices with IP
			if(!counts.ipdevices.isEmpty())
			{
				// The heading carries the ARP scan range when one was set.
				subsection(writer, document, (null == arpRange ? 
							Messages.PDFExport_34 : // No range specified
						Messages.PDFExport_35 + arpRange )); // Range
				document.add(ipDeviceTable(counts.ipdevices));
				document.add(new Phrase("\n")); //$NON-NLS-1$
			}
			
			// Not scanned part
			if(!counts.missing.isEmpty())
			{
				subsection(writer, document, Messages.PDFExport_13);
				document.add(missingDeviceTable(counts.missing));
				document.add(new Phrase("\n")); //$NON-NLS-1$
			}
		
			// Read before close, while the writer still reports the last page.
			pageCount = writer.getCurrentPageNumber();
			
		} finally {
			document.close();
		}
		
		return pageCount;
	}
	
	/**
	 * Null becomes NONE. Longer text is cut to maxLen - 3 characters plus "...", so the result is
	 * exactly maxLen long. For example, 300 characters with maxLen 255 gives 252 + "...". maxLen
	 * must be at least 3.
	 */
	private String trunc(String input, int maxLen)
	{
		if(input == null)
			return NONE;
		
		if(input.length() > maxLen)
		{
			final String ELIPSIS = "..."; //$NON-NLS-1$
			return input.substring(0, maxLen - ELIPSIS.length()) + ELIPSIS;
		}
		
		return input;
	}
	
	/**
	 * Set the values of the properties that should be known in advance.
	 */
	private void presetProperties()
	{
		this.properties.put(DocumentKey.APP_VERSION,
				Application.PCT_VERSION.toUserPresentableString());
		this.properties.put(DocumentKey.TITLE, 
				Messages.PDFExport_29);
		this.properties.put(DocumentKey.AUTHOR, 
				System.getProperty("user.name")); //$NON-NLS-1$
		this.properties.put(DocumentKey.SUBJECT, 
				Messages.PDFExport_31);
		this.properties.put(DocumentKey.APPNAME, 
				 "PROFINET SET"); //$NON-NLS-1$
		this.properties.put(DocumentKey.DATE, FORMAT.format(new Date()));
	}
	
	
	/**
	 * Create a PDF cell. 
	 * 
	 * @param text text of an cell. No internal markup.
	 * @param font font used.
	 * 
	 * @return cell with given content but with no border or markup.
	 * @throws BadElementException 
	 */
	private Cell newCell(String text, Font font) throws BadElementException
	{
		// Borderless cells for the key/value layout tables.
		Cell cell = new Cell(new Phrase(text, font));
		cell.setBorder(Rectangle.NO_BORDER);
		return cell;
	}
	
	/**
	 * Create a PDF cell for device tables. 
	 * 
	 * @param text text of an cell. No internal markup.
	 * @param font font used.
	 * 
	 * @return cell with given content centered horizontally.
	 * @throws BadElementException 
	 */
	private Cell devCell(String text, Font font) throws BadElementException
	{
		// Device table cells keep their default border and are centered.
		Cell cell = new Cell(new Phrase(text, font));
		cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		return cell;
	}
		
	/**
	 * Create new table for simple text layout. The table includes
	 * already the proportions of all columns. It is assumed 100%
	 * width.
	 * 
	 * @param proportions - array holding proportions for each column. 
	 *  All columns should be included.  
	 * 
	 * @return the created table.
	 * @throws BadElementException
	 */
	private Table newTable(float[] proportions) throws BadElementException
	{
		// The widths are relative proportions of the full table width.
		Table table = new Table(proportions.length);
		table.setAlignment(Table.ALIGN_LEFT);
		table.setBorder(Table.NO_BORDER);			
		table.setWidths(proportions);
		return table;
	}
	
	private Table devTable(float[] proportions) throws BadElementException
	{
		Table table = new Table(proportions.length);		
		table.setBorder(Rectangle.NO_BORDER);
		table.setPadding(3.0f);
		// Device tables span 100 percent of the text width between the margins.
		table.setWidth(100.0f);
		table.setWidths(proportions);		
		return table;
	}
	
	/**
	 * Prepare fonts to use with document. 
	 * 
	 * @throws IOException Problem with font file, or if font file does not 
	 *  exist.
	 * @throws DocumentException 
	 */
	private void prepareFonts() throws IOException, DocumentException 
	{
		// Text is encoded with the Windows Central European code page; characters outside it
		// cannot be shown with these fonts.
		final String ENCODING = "Cp1250"; //$NON-NLS-1$

		BaseFont regular = BaseFont.createFont("Helvetica", //$NON-NLS-1$
				ENCODING, BaseFont.EMBEDDED);
		BaseFont bold = BaseFont.createFont("Helvetica-Bold",  //$NON-NLS-1$
				ENCODING, BaseFont.EMBEDDED);
		
		// Fonts are rebuilt on every create call.
		this.regularFont = new Font(regular, 10.0f);
		this.boldFont    = new Font(bold, 10.0f);
		this.smallFont   = new Font(regular, 9.0f);
	}
	
	/**
	 * Create meta data based on a registered properties
	 * @param document The document to update (meta data are added to internal
	 * document back storage only). 
	 */
	private void createMetadata(Document document)
	{
		String value = get(DocumentKey.AUTHOR);
		if(value != null)
			document.addAuthor(value);
		
		document.addCreationDate(); // always
		 
		value = get(DocumentKey.APPNAME);
		if(value != null)
		{
			String version = get(DocumentKey.APP_VERSION);
			if(version != null)
				value += " v." + version; //$NON-NLS-1$
			
			document.addCreator(value);
			
		}
		
		value = get(DocumentKey.TITLE);
		// The TITLE property only decides whether a title is set; the text itself comes from
		// Messages.
		if(value != null)
			document.addTitle(Messages.PDFExport_32);
		
		value = get(DocumentKey.SUBJECT);
		if(value != null)
			document.addSubject(Messages.PDFExport_33);		
	}
	
	/**
	 * Create a new document section with a heading "<n>. <heading>". 
	 * Check whether there is enough space left on page, if not create new page.
	 * Subsections are reset and can be numbered from 1.1 on (section.subsection)
	 * 
	 * @param writer pdf writer, used to check free space.
	 * @param document Document onto which the heading is added.
	 * @param heading text of the heading 
	 * 
	 * @throws DocumentException
	 */
	private void section(PdfWriter writer, Document document, String heading) 
			throws DocumentException
	{
		// Subsections restart, so the first subsection after section 3 is 3.1.
		this.subsectionNumber = 0;
		this.sectionNumber++;
		
		// If there is space for header and any content, write it, otherwise 
		// pad with new page
		if(writer.getVerticalPosition(false) < NEW_CHAPTER_NOT_LOWER_THAN)
			document.newPage();
				
		document.add(new Phrase(
				String.format("%d. %s\n", this.sectionNumber, heading), this.boldFont)); //$NON-NLS-1$
	}

	/**
	 * Create a new document subsection with a heading x.y. heading. Check 
	 * whether there is enough space left on page, if not create new page.
	 * Subsections numbers are increased by 1.
	 * 
	 * @param writer pdf writer used to check free space.
	 * @param document Document onto which the heading is added.
	 * @param heading text of the heading 
	 */
	private void subsection(PdfWriter writer, Document document, String heading) 
		throws DocumentException
	{
		this.subsectionNumber++;
	
		// If there is space for header and any content, write it, otherwise 
		// pad with new page
		if(writer.getVerticalPosition(false) < NEW_CHAPTER_NOT_LOWER_THAN)
			document.newPage();
		
		// Indented four spaces and numbered section.subsection, for example "    2.1 heading".
		document.add(new Phrase(String.format("    %d.%d %s\n", this.sectionNumber, //$NON-NLS-1$
				this.subsectionNumber, heading), this.boldFont));
				
	}

	/**
	 * Count statistics for given device list.
	 * @param devices the list of scanned devices.
	 * @return the simple count and collected data.
	 */
	private Counts count(Collection<Device> devices)
	{
		// A device may land in several lists. Devices that match ARP skip the name checks and are
		// not counted in totalPROFINET. A device counts as correct only when no filter matched.
		// Each filter receives the whole collection because conflicts depend on the other devices.
		Counts counts = new Counts();	
		counts.totalPROFINET = 0;
		
		for(Device dev : devices)
		{
			boolean correct = true;
			
			if(DeviceFiltering.IPCONFLICT_F.doesQualify(dev, devices))
			{
				counts.ipconflict.add(dev);
				correct = false;
			}
			if(DeviceFiltering.NOIP_F.doesQualify(dev, devices))
			{
				counts.noip.add(dev);
				correct = false;
			}
			
			if(DeviceFiltering.ARP_F.doesQualify(dev, devices))
			{
				counts.ipdevices.add(dev);
				correct = false;				
			}
			else
			{
				counts.totalPROFINET++;
				
				if(DeviceFiltering.NAMECONFLICT_F.doesQualify(dev, devices))
				{
					counts.nameconflict.add(dev);
					correct = false;
				}
				
				if(DeviceFiltering.NONAME_F.doesQualify(dev, devices))
				{
					counts.noname.add(dev);
					correct = false;
				}
			}
			
			if(correct)
				counts.correct.add(dev);
		}
		
		return counts;
	}
	
	private String addressString(Address address)
	{
		if(address == null)
			return NONE;
		
		return address.toString();
	}
	
	private String ipString(IPParameters ipp)
	{
		if(ipp == null)
			return NONE;
		
		return addressString(ipp.getAddress());
	}
	
	private String maskString(IPParameters ipp)
	{
		if(ipp == null)
			return NONE;
		
		return addressString(ipp.getSubnetMask());
	}
	
	private String ouiString(Address macAddress)
	{
		// Only MAC addresses have an organization lookup; anything else shows NONE.
		if(macAddress == null || !(Address.AddressType.MAC.equals(macAddress.getType())))
			return NONE;
		
		OrganizationIPMapping orgMap = OrganizationIPMapping.GET_INSTANCE();
		String organization = orgMap.get(macAddress);
		// Truncation keeps 61 characters plus "...", for example a 70-character name becomes 64.
		if(OUI_MAX_TEXT_LEN < organization.length())
		{
			final String ELIPSIS = "..."; //$NON-NLS-1$
			organization = organization.substring(0, OUI_MAX_TEXT_LEN - ELIPSIS.length()) + "..."; //$NON-NLS-1$
		}
		return organization;
	}
	
	private Table deviceTable(Collection<Device> devices, 
			boolean nameFirst) throws BadElementException {
		
		
		int counter = 1;
		Table tab;
		
		if(nameFirst)
		{
			// Six columns whose proportions sum to 100. The header and data cells below must add
			// up to exactly six per row in both layouts.
			tab = devTable(new float[] {6.0f, 40.0f, 15.0f, 13.0f, 13.0f, 13.0f});			
		
			tab.addCell(devCell(Messages.PDFExport_38, this.boldFont));
			tab.addCell(devCell(Messages.PDFExport_39, this.boldFont));
		}
		else
		{
			tab = devTable(new float[] {6.0f,   15.0f, 13.0f, 13.0f, 13.0f, 40.0f});
			
			tab.addCell(devCell(Messages.PDFExport_45, this.boldFont));
		}
		
		// Keeps each row's cells from being split across a page break.
		tab.setCellsFitPage(true);
		tab.addCell(devCell(Messages.PDFExport_40, this.boldFont));		
		tab.addCell(devCell(Messages.PDFExport_41, this.boldFont));
		tab.addCell(devCell(Messages.PDFExport_42, this.boldFont));
		tab.addCell(devCell(Messages.PDFExport_43, this.boldFont));
		// When the name is not first, its header goes last, keeping six header cells.
		if(!nameFirst)
			tab.addCell(devCell(Messages.PDFExport_44, this.boldFont));
		
		for(Device dev : devices)
		{
			// Row numbers start at 1 within each table.
			tab.addCell(devCell(Integer.toString(counter++), this.regularFont));
			if(nameFirst)
				tab.addCell(devCell(trunc(dev.getStationName(), 210), this.regularFont));
			
			tab.addCell(devCell(addressString(dev.getAddress()), this.regularFont));
			tab.addCell(devCell(trunc(dev.getVendorName(), 240), this.regularFont));
			tab.addCell(devCell(ipString(dev.getIPParams()), this.regularFont));
			tab.addCell(devCell(maskString(dev.getIPParams()), this.regularFont));
			
			if(!nameFirst)
				tab.addCell(devCell(trunc(dev.getStationName(), 210), this.regularFont));
			
		}		
		
		return tab;
	}
	
	private Table ipDeviceTable(Collection<Device> devices)
			throws BadElementException {

		int counter = 1;
		// Four columns: row number, IP, address, and organization from the MAC address.
		Table tab = devTable(new float[] {6.0f, 25.0f, 25.0f, 44.0f});
		
		tab.addCell(devCell(Messages.PDFExport_49, this.boldFont));
		tab.addCell(devCell(Messages.PDFExport_42, this.boldFont));
		tab.addCell(devCell(Messages.PDFExport_40, this.boldFont));
		tab.addCell(devCell(Messages.PDFExport_8, this.boldFont));
		
		for(Device dev : devices)
		{
			tab.addCell(devCell(Integer.toString(counter++), this.regularFont));
			tab.addCell(devCell(ipString(dev.getIPParams()), this.regularFont));
			tab.addCell(devCell(addressString(dev.getAddress()), this.regularFont));
			tab.addCell(devCell(ouiString(dev.getAddress()), this.regularFont));
		}
		
		return tab;
	}
	
	private Table missingDeviceTable(Collection<String> missing) throws BadElementException
	{
		int counter = 1;
		
		// Two columns: row number and the name of a device that was not scanned.
		Table tab = devTable(new float[] {6.0f, 84.0f});
		tab.addCell(devCell(Messages.PDFExport_49, this.boldFont));
		tab.addCell(devCell(Messages.PDFExport_39, this.boldFont));
				
		for(String name : missing)
		{
			tab.addCell(devCell(Integer.toString(counter++), this.regularFont));
			tab.addCell(devCell(trunc(name, 210), this.regularFont));
		}
		
		return tab;
	}
	
	/**
	 * Page event that draws the logos, separator lines, title, version, date and page numbering at
	 * the end of every page.
	 */
	private class HeaderFooter extends PdfPageEventHelper {

		private Image appLogo;
		
		private Image userLogo;
		
		private final int pagesTotal;
		
		
		public HeaderFooter(int totalPages) throws BadElementException, IOException
		{
			// With the current constants: image height 48 - 8 = 40, left x 54 + 4 = 58, right edge
			// 842 - 58 = 784, bottom y 595 - 36 - 4 - 40 = 515.
			final int IMAGE_HEIGHT = PAGE_HEAD_HEIGHT - (HEAD_IMAGE_MARGIN_TOP + HEAD_IMAGE_MARGIN_BOT);			
			final int IMAGE_AX     = PAGE_MARGIN_L + HEAD_IMAGE_MARGIN_SID;
			final int IMAGE_BX	   = PAGE_SIZE_W - (PAGE_MARGIN_R + HEAD_IMAGE_MARGIN_SID);			
			final int IMAGE_Y	   = PAGE_SIZE_H - PAGE_MARGIN_T - HEAD_IMAGE_MARGIN_TOP - IMAGE_HEIGHT;
			
			this.pagesTotal = totalPages;
			
			
			// The application logo is loaded from the classpath next to Icons.
			this.appLogo = Image.getInstance(Icons.class.getResource("profinetSetLogo50.png")); //$NON-NLS-1$
			this.appLogo.scaleToFit(HEAD_IMAGE_WIDTH, IMAGE_HEIGHT);
			this.appLogo.setAbsolutePosition(IMAGE_AX, IMAGE_Y);
			
			String loc = get(DocumentKey.USER_LOGO);
			if(loc != null)
			{
				// A user logo that cannot be read throws from this constructor; create then
				// returns an ERROR result.
				this.userLogo = Image.getInstance(loc);				
				this.userLogo.scaleToFit(HEAD_IMAGE_WIDTH, IMAGE_HEIGHT);
				// Right-aligned: its left edge sits at 784 minus the scaled width.
				this.userLogo.setAbsolutePosition(IMAGE_BX - (int)userLogo.getScaledWidth(), IMAGE_Y);
			}
		}
		
		public void onEndPage(PdfWriter writer, Document document) {
			
			// Each page gets its own copy of the logo image
	        if(appLogo != null)
	        {
	            // A copy is added on each page so that every page gets its own logo.
	            Image ourLogo = Image.getInstance(appLogo);
	                    	        
	            try {
	            	document.add(ourLogo);
	            } catch (DocumentException e) {
	            	// A failed logo is only logged; the rest of the page is still drawn.
	            	Application.getLogger(getClass().getPackage().getName()).severe(e.toString());
				}
	        }
			
	        if(this.userLogo != null)
	        {
	            Image theirLogo = Image.getInstance(this.userLogo);
	    	        
	            try {
	            	document.add(theirLogo);
	            } catch (DocumentException e) {
	            	Application.getLogger(getClass().getPackage().getName()).severe(e.toString());
				}
	        }
	        
	        // Add header and footer separators
	        final float LFT_X = PAGE_MARGIN_L;
	        // Upper line at 595 - (36 + 48 - 2) = 513, lower line at 44 + 24 - 4 = 64.
	        final float UPP_Y = PAGE_SIZE_H - (PAGE_MARGIN_T + PAGE_HEAD_HEIGHT - HEADFOOT_SEPARATOR_MARGIN);
	        final float RGT_X = PAGE_SIZE_W - PAGE_MARGIN_R;
	        final float LOW_Y = PAGE_MARGIN_B + PAGE_FOOT_HEIGHT - 2 * HEADFOOT_SEPARATOR_MARGIN;
	        
	        LineSeparator ln = new LineSeparator();
	        ln.drawLine(writer.getDirectContent(), LFT_X, RGT_X, UPP_Y);
	        ln.drawLine(writer.getDirectContent(), LFT_X, RGT_X, LOW_Y);
	        
	        // Document title centered in the header
	        final float HEAD_TEXT_Y = PAGE_SIZE_H - (PAGE_MARGIN_T + PAGE_HEAD_HEIGHT - HEAD_TEXT_MARGIN);
	        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
	                new Phrase(get(DocumentKey.TITLE), smallFont),
	                PAGE_SIZE_W / 2, HEAD_TEXT_Y,
	                0);
	        
	        // Application name and version at the left of the footer
	        final float FOOT_TEXT_Y = PAGE_MARGIN_B + HEAD_TEXT_MARGIN;
	        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
	                new Phrase(Messages.PDFExport_46 + Application.PCT_VERSION.toUserPresentableString(), 
	                		smallFont),
	                LFT_X + HEAD_TEXT_MARGIN, FOOT_TEXT_Y,
	                0);
	        
	        final String date = get(DocumentKey.DATE);
	        // The date is left out of the footer when the DATE property was deleted.
	        if(date != null)
	        {
		        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
		                new Phrase(Messages.PDFExport_47 + date,
		                		smallFont),
		                PAGE_SIZE_W / 2, FOOT_TEXT_Y,
		                0);
	        }
	        
	        // Automatic page numbering:
	        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
	                new Phrase(String.format("%s %d/%d", Messages.PDFExport_48, //$NON-NLS-1$
	                		writer.getPageNumber(),
	                		this.pagesTotal),  
	                		smallFont),
	                        RGT_X - HEAD_TEXT_MARGIN, FOOT_TEXT_Y,
	                0);
	    }
	}
	
}
