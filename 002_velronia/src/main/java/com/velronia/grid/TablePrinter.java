package com.velronia.grid;

import com.velronia.perflog.PerfLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JTable;

import unnamed.StringDecoder;

public class TablePrinter implements Printable 
{
	private double[] columnWidths;

	// contains height in pixels of each row
	private int[] rowHeights;
	private double lastLineY;
	private int startRow;
	private int columnPage = 1;
	
	private int startColumn;
	
	public static final int PAGE_EXISTS = 0;
	public static final int NO_SUCH_PAGE = 1;
	private int printState;
	private int rowIndex;
	private int cellIndex;
	private int lastDrawnColumn;
	private static final int ONE = 1;
	private String title;
	private String subtitle;
	private String footer;
	private JTable table;
	private Font titleFont;
	private Font subtitleFont;
	private Font footerFont;
	private Font cellFont;
	private static final int PADDING = 5;
	private int segment = 1;
	private int nextColumn = 0;
	private boolean alternateRowShading;
	private double currentY = 0.0;	
	private boolean hasSubtitle;
	private int orientation;
	TableActions listener;	
	
	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	{
		rowHeights = new int[table.getRowCount()];
		
		// Find row height based on font size and lines in each cell
		computeRowHeights(g);
		
		Graphics2D leftGraphics = (Graphics2D) g;
		g = leftGraphics;
		
		leftGraphics.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		int totalRows = table.getRowCount();
		int totalColumns = table.getColumnCount();

		double printableArea = pageFormat.getImageableHeight();
		double pageWidth = pageFormat.getImageableWidth();

		// Skip every other call; the page is drawn on the following one
		if(printState == PAGE_EXISTS)
		{
			printState = NO_SUCH_PAGE;
			return PAGE_EXISTS;
		}

		// Notify the listener before the page is drawn
		if(listener != null) listener.selectRow(segment * columnPage);
		
		drawPageContent(g, printableArea - lineHeight(g, cellFont), pageWidth, totalRows, totalColumns);

		if(printState == NO_SUCH_PAGE) 
		{
			// There is no other data to draw. It means that we are done.
			if(listener != null) listener.stopEditing();
			return NO_SUCH_PAGE;
		}
		return PAGE_EXISTS;
	}

	private double getAscent2(Graphics g, Font f)
	{
		return g.getFontMetrics(f).getAscent();		
	}
	
	private void drawTitleBlock(Graphics g, Font f1, Font f2, String txt1, String txt2, double printableArea)
	{
		double h1 = g.getFontMetrics(f1).getHeight();		
		double h2 = g.getFontMetrics(f2).getHeight();		

		g.setFont(f1);		
		g.drawString(txt1, 0,(int)(printableArea - currentY));
		currentY = (int)(currentY - h1);
		
		g.setFont(f2);		
		LineNumberReader lnr = new LineNumberReader(new StringReader(txt2));
		int line = 0;

		while(true)
		{
			try 
			{
				if((txt1 = lnr.readLine()) == null)	{
					break;
				}
			} catch (IOException cause) 
			{
				PerfLog.logAt(40000, this, cause.getMessage());
				continue;
			}			
			g.drawString(txt1, 0,(int)(printableArea - currentY + (line * h2)));
			line++;
		}
		currentY = (int)(currentY - (h2 * line));
	}
	
	private int headerHeight(Graphics g)
	{
		double h1 = g.getFontMetrics(titleFont).getHeight();		
		if(hasSubtitle){
			double h2 = g.getFontMetrics(subtitleFont).getHeight();
			double h3 = g.getFontMetrics(footerFont).getHeight();
			return (int)(h1 + h1 + h2 + h3);
		}		
		return (int)(h1+h1);
	}
	
	/**
	 * @param col - how many columns we want to try to print on the paper
	 */
	private void drawColumnHeaders(Graphics g, int col, double width, double printableArea)
	{
		double columnOffset = 0.0;
		g.setFont(cellFont);
		
		// On later segments of the first column page, the column header
		// begins below the page title and optional sub-title
		if(columnPage == ONE && segment > ONE){
			currentY = printableArea - headerHeight(g);
		}

		// Column header
		for(int i=nextColumn;i<col;i++)
		{
			width = width - columnWidths[i] - ONE;
			if(width > 0.0)
			{
				lastDrawnColumn = i;
				g.setColor(Color.BLACK);
				g.fillRect((int)columnOffset, (int)(printableArea - currentY + fontHeight(g, cellFont) - getAscent2(g, cellFont)), (int)columnWidths[i], (int)fontHeight(g, cellFont));
				g.setColor(Color.white);
				g.drawString(toDisplayString(table.getColumnModel().getColumn(i).getHeaderValue()), (int)columnOffset, (int)((printableArea - currentY) + fontHeight(g, cellFont)));
				columnOffset += columnWidths[i] + ONE;
				g.setColor(Color.black);

				// On the first page, remember where the rows start below the headers
				if(segment == ONE && columnPage == ONE && i == col - ONE){
					lastLineY = currentY - fontHeight(g, cellFont);
				}				
			} else
			{
				// We are at right edge and have found the first column for the next
				// segment.
				if(segment == ONE && columnPage == ONE){
					lastLineY = currentY - fontHeight(g, cellFont);
				}				
				break;
			}
		}

		// Continue after the last drawn column, or start over when all columns were drawn
		if(lastDrawnColumn == col - ONE){
			nextColumn = 0;
		}
		else {
			nextColumn = lastDrawnColumn + 1;
		}
		currentY = currentY - fontHeight(g, cellFont) - lineHeight(g, cellFont);
	}

	private double fontHeight(Graphics g, Font f)
	{
		return g.getFontMetrics(f).getHeight();		
	}
	
	private double lineHeight(Graphics g, Font f)
	{
		return fontHeight(g, f);
	}
	
	private void drawPage(Graphics g, int rowCount, int columnCount, double width, double printableArea) 
	{
		double columnOffset = 0.0;
		double pageWidth = width;
		double fontHeight = fontHeight(g, cellFont);

		// Draw the column headers first; the rows follow below them
		drawColumnHeaders(g, columnCount, pageWidth, printableArea);

		double rowOffset = printableArea - currentY;
		double pageHeight = currentY;
				
		// On the first column page the rows start at the line saved
		// while drawing the column headers
		if(columnPage == ONE) 
		{
			pageHeight = lastLineY;
			rowOffset = printableArea - lastLineY; 
		}
		g.setFont(cellFont);
		
		// Go over rows and store the row offset
		for(int r=startRow; r<rowCount; r++)
		{
			pageHeight = pageHeight - rowHeights[r];
			pageWidth = width;

			// Stop when the row no longer fits on the page vertically
			if(pageHeight > 0.0 && pageHeight > fontHeight && pageHeight > pageHeight -  lineHeight(g, cellFont))
			{
				rowIndex = r;
				
				// The first row of the first column page starts one line lower
				if(columnPage == ONE && r == 0){
					rowOffset = rowOffset + fontHeight(g, cellFont);
				}
			} else break;

			// Go over columns for one row
			columnOffset = 0.0;
			for(int col=startColumn;col<columnCount; col++)
			{						
				String value = toDisplayString(table.getValueAt(r, col));
				pageWidth = pageWidth - columnWidths[col] - ONE;				
				if(pageWidth > 0.0){
					drawCell(g, value, (int)columnWidths[col], 0, (int)rowOffset, (int)columnOffset, r);
					columnOffset += columnWidths[col] + ONE;		 				 
					cellIndex = col;
				} else break;
			}
			// Advance by the row height. May be more than a line if the text is long
			rowOffset += rowHeights[r];
		}
		drawPageNumber(g, printableArea, columnPage, segment, width);
		printState = PAGE_EXISTS;
		
		if(cellIndex == columnCount - ONE && rowIndex == rowCount - ONE)
		{
			// There is no other data to draw. It means that we are done.
			printState = NO_SUCH_PAGE;
		} else if(cellIndex == columnCount - ONE)
		{
			startRow = rowIndex + ONE;
			startColumn = 0;
			columnPage++;
			segment = ONE;
		} else 
		{
			// Continue with the remaining columns of the same rows
			segment++;
			startColumn = cellIndex + ONE;
		}
		currentY = printableArea;  
	}
	
	private void computeRowHeights(Graphics g)
	{
		// Column width may have been computed earlier
		if(columnWidths == null){
			columnWidths = computeColumnWidths(20, cellFont, g);
		}
		
		double totalHeight = 0;
		Map<TextAttribute, Font> m = new Hashtable<TextAttribute, Font>();
		m.put(TextAttribute.FONT, cellFont);
		for(int row=0;row < rowHeights.length;row++)
		{
			for(int col=0;col < columnWidths.length;col++)
			{
				String value = toDisplayString(table.getValueAt(row, col));
				AttributedCharacterIterator aci = new AttributedString(value, m).getIterator();
				int start = aci.getBeginIndex();
				int end = aci.getEndIndex();
				LineBreakMeasurer lbm = new LineBreakMeasurer(aci, new FontRenderContext(null,false,false));

				// Text wraps at the column width
				float breakWidth = (float)new Dimension((int)columnWidths[col], 0).width;			
				lbm.setPosition(start); 
				
				// Add up the height of every wrapped line of the cell
				while (lbm.getPosition() < end)
				{
					TextLayout textLayout = lbm.nextLayout(breakWidth);
					totalHeight += textLayout.getAscent();					
					totalHeight += (textLayout.getDescent() + textLayout.getLeading());
				}
				if(rowHeights[row] < totalHeight){
					rowHeights[row] = (int)Math.ceil(totalHeight);
				}
				totalHeight = 0;
			}
		}
	}
	

	private void drawCell(Graphics g, String text, int wrappingWidth, int height, int top, int left, int row)
	{
		if(text == null || text.length() == 0) 
		{
			text = StringDecoder.decode("");
		}
		Map<TextAttribute, Font> m = new Hashtable<TextAttribute, Font>();
		m.put(TextAttribute.FONT, cellFont);
		AttributedCharacterIterator aci = new AttributedString(text, m).getIterator();
		int start = aci.getBeginIndex();
		int end = aci.getEndIndex();
		LineBreakMeasurer lbm = new LineBreakMeasurer(aci, ((Graphics2D) g).getFontRenderContext());

		// The text wraps at "wrappingWidth"
		float wrappingHeight = new Dimension(wrappingWidth, height).width;			
		float currentPenY = top;
		lbm.setPosition(start);
				
		Color shade = Color.WHITE;
		if(alternateRowShading && (row == 0 || row%2 == 0)){
			shade = Color.LIGHT_GRAY;
		}
		// filling inside of cell with shade
		g.setColor(shade);
		g.fillRect(left, top, wrappingWidth, rowHeights[row]);
		g.setColor(Color.BLACK);
		Graphics2D g2d = (Graphics2D) g;

		TextLayout textLayout;
		
		while (lbm.getPosition() < end)
		{
			textLayout = lbm.nextLayout(wrappingHeight);
			currentPenY += textLayout.getAscent();
			float dx = (float) left ;
			textLayout.draw(g2d, dx, currentPenY);
			currentPenY += (textLayout.getDescent() + textLayout.getLeading());
		}
	}

	private double[] computeColumnWidths(int maxRowCount, Font cellFont, Graphics g)
	{
		int columnCount = table.getColumnCount();
		int rowCount = table.getRowCount();
		double[] columnWidths = new double[columnCount];
		if(rowCount < maxRowCount){
			maxRowCount = rowCount;
		}

		// Use graphics object to figure out width of the rendered string
		FontMetrics fontMetrics = g.getFontMetrics(cellFont);
		String value = "";
		
		// First use the header to get the maximum width
		for(int i=0; i < columnCount; i++)
		{
			try {
				value = table.getColumnModel().getColumn(i).getHeaderValue().toString();
				if(columnWidths[i] < fontMetrics.stringWidth(value)){
					columnWidths[i] = fontMetrics.stringWidth(value);
				}
				
			} catch (NullPointerException cause) {
				// The header value may be null
			}
		}
		
		// Then inspect the first maxRowCount rows of data
		for(int i=0; i < maxRowCount; i++)
		{
			for(int j=0; j < columnCount; j++)
			{
				value = toDisplayString(table.getValueAt(i, j));
				if(columnWidths[j] < fontMetrics.stringWidth(value)){
					columnWidths[j] = fontMetrics.stringWidth(value);
				}
			}
		}

		// Add padding to each column
		for(int i=0;i < columnWidths.length;i++)
		{
			columnWidths[i] = columnWidths[i] + PADDING ;
			PerfLog.logAt(10000, this, StringDecoder.decode("") + i + StringDecoder.decode("") + columnWidths[i]);
		}
		
		return columnWidths;
	}
	
	private String toDisplayString(Object o)
	{
		if(o == null)
		{
			return StringDecoder.decode("");
		}
		return StringDecoder.decode("") + o.toString() + StringDecoder.decode("");
	}
	
	/**
	 * Pop up the printer settings dialog. 
	 * Print the table with the chosen settings.
	 */
	private void doPrint(){
		//
		// Get a PrinterJob - the object which interacts with the
		// platform print system to print documents on this computer
		PrinterJob job = PrinterJob.getPrinterJob();
	
		if(listener != null) listener.copyRow();
		try {
			// Pop up the dialog to let the user select from print settings...
			boolean ok = job.printDialog();
			if(! ok){
				return;
			}
			if(listener != null) listener.getData();
	
			PageFormat pf = job.defaultPage();
			Paper paper = pf.getPaper();
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getImageableX());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getImageableY());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getImageableWidth());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getImageableHeight());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getWidth());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getHeight());

			paper.setImageableArea(72/2.0, 72/2.0, paper.getWidth() - 72.0, paper.getHeight() - 72.0);  // half-inch margins
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getImageableX());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getImageableY());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getImageableWidth());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getImageableHeight());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getWidth());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + paper.getHeight());

			pf.setPaper(paper);
			pf.setOrientation(orientation);

			job.setPrintable(this, pf);

			job.print();
		} catch (PrinterException e)
		{
			// printing failed or was cancelled - so simply exit method
			return;
		}
	}
	
	private void drawPageNumber(Graphics g, double printableArea, int row, int col, double width)
	{
		lineHeight(g, cellFont);
		g.drawString(StringDecoder.decode("") + row + "" + col, (int)Math.round((width / 2.0)), (int)(printableArea + PADDING));
	}
	
	private void drawPageContent(Graphics g, double printableArea, double pageWidth, int totalRows, int totalColumns)
	{
		// front segment...
		if(segment == ONE && columnPage == ONE){
			drawCentredText(g, titleFont, printableArea, pageWidth, title);
			
			if(hasSubtitle){
				drawTitleBlock(g, subtitleFont, footerFont, subtitle, footer, printableArea);
			}
		}
		drawPage(g, totalRows, totalColumns, pageWidth, printableArea);
	}
	
	private void drawCentredText(Graphics g, Font f, double printableArea, double pageWidth, String txt)
	{
		FontMetrics	fontMetrics = g.getFontMetrics(f);			
		double width = fontMetrics.stringWidth(txt);
		double height = fontMetrics.getHeight();
		width = (pageWidth/2.0) - (width/2.0);
		g.setFont(f);
		g.drawString(txt, (int)width, (int)height);
		currentY = (int) (printableArea - (height + height));
	}
	
	public TablePrinter(TableActions listener)
	{
		this.listener = listener;
	}	
	
	public void configure(JTable t, Font titleFont, Font subtitleFont, Font footerFont, Font cellFont, String title, String subtitle, String footer, boolean alternateRowShading, boolean hasSubtitle, int orientation)
	{
		table = t;
		this.titleFont = titleFont;
		this.subtitleFont = subtitleFont;
		this.footerFont = footerFont;
		this.cellFont = cellFont;
		this.title = title;
		this.subtitle = subtitle;
		this.footer = footer;		
		this.alternateRowShading = alternateRowShading;
		this.hasSubtitle = hasSubtitle;
		this.orientation = orientation;
		doPrint();
	}

}
