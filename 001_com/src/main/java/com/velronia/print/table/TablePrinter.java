package com.velronia.print.table;

import com.velronia.core.log.Logger2;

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

import javax.swing.JTable;

/**
 * This class can be used for printing a {@link JTable} element. its capable of
 * multiple pages both vertically and horizontally. This class also wrappes 
 * long cell text.
 */
public class TablePrinter implements Printable {
	
	private Font bodyFont;
	private Font titleFont;
	private Font subtitleFont;
	private Font footerFont;

	private double yPos;
	private int firstColumn = 0;
	public final static int PORTRAIT = 0;
	public final static int LANDSCAPE = 1;
	
	private String title;
	private String subtitle;
	private String footer;
	private boolean striped;
	private boolean showSubtitle;
	private int currentRow = 0, startRow = 0;
	private int orientation; 	
	
	private final static int PADDING = 5;
	private int lastColumn = 0;
	private int lastPrintedColumn = 0;
	private JTable table ; // The table t print
	private int[]          rowHeights; // The height of each row in native units
	private final static int FIRST_COLUMN_PAGE = 1;
	private int headerStartColumn = 0;
	
	private int printState = 0; // Which state is the printer in
	private int columnPage = 1;
	private int pageRow = 1;
	
	private double[]    columnWidths = null;
	private double lastRowY = 0;

	PrintListener listener;

	//--------------------------------------------------------------------------------------------------------//
	
	private int computeHeaderHeight( Graphics g) {
		double titleLineHeight = g.getFontMetrics(titleFont).getHeight();
		double subtitleHeight, footerHeight;
		if ( showSubtitle  ) {
			subtitleHeight = g.getFontMetrics( subtitleFont ).getHeight();
			footerHeight   = g.getFontMetrics( footerFont ).getHeight();
			return (int) (titleLineHeight + titleLineHeight + subtitleHeight + footerHeight);
		} else
			return (int) (titleLineHeight + titleLineHeight );
	} // computeHeaderHeight
	
	
	/***
	 * 
	 * @param g
	 * @param wrapText_
	 * @param width_
	 * @param height_
	 * @param y_
	 * @param x_
	 * @param row_
	 */
	private void drawWrappedCell(Graphics g, String wrapText_, int width_, int height_, int y_, int x_, int row_) {
		float pen_y = y_; // This is the line at each new position
		float pen_x = x_;
		
		Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		map.put( TextAttribute.FONT, bodyFont );
			
		if ( wrapText_ == null || wrapText_.length() == 0 ) 
			wrapText_ = unnamed.StringResources.getString("");

		AttributedString as = new AttributedString( wrapText_, map);
		AttributedCharacterIterator wrapText  = as.getIterator();
		
		int paragraphStart = wrapText.getBeginIndex() ;
		int paragraphEnd = wrapText.getEndIndex();
		FontRenderContext frc = ((Graphics2D)g).getFontRenderContext();
		LineBreakMeasurer lineMeasurer = new LineBreakMeasurer( wrapText , frc );
		float wrappingWidth = new Dimension( width_, height_ ).width;
		TextLayout layout = null;

		lineMeasurer.setPosition(paragraphStart);
		
		g.setColor(Color.WHITE);
		if ( striped && ( row_ == 0 || row_ %2 == 0 ) ) 
			g.setColor(Color.LIGHT_GRAY);
		g.fillRect(x_, y_, width_, rowHeights[row_] );

		g.setColor(Color.BLACK);
		while (lineMeasurer.getPosition() < paragraphEnd ) {
			layout = lineMeasurer.nextLayout( wrappingWidth );
			pen_y += layout.getAscent(); // This moves the pen to sits right on top of the line
			layout.draw(((Graphics2D)g), pen_x, pen_y);
			pen_y += layout.getDescent() + layout.getLeading();
		} // while

	} // drawWrappedCell

	
	/***
	 * 
	 * @param graphics_
	 * @param bodyFont_
	 * @return
	 */
	private double fontAscent( Graphics graphics_, Font bodyFont_) {
		return graphics_.getFontMetrics(bodyFont_).getAscent();
	}
	
	
	
	

	/***
	 * 
	 * @param graphics_
	 * @param bodyFont_
	 * @return
	 */
	private double measureLineHeight( Graphics graphics_, Font bodyFont_) {
		double lineHeight = 0;
		lineHeight = fontHeight( graphics_, bodyFont_);
		return lineHeight;
	}


	/***
	 * 
	 * @param graphics_
	 * @param bodyFont_
	 * @return
	 */
	private double fontHeight( Graphics graphics_, Font bodyFont_) {
		return graphics_.getFontMetrics(bodyFont_).getHeight();
	}


	/***
	 * 
	 * @param obj
	 * @return
	 */
	private String toCellText( Object obj) {
		if ( obj == null ) return (unnamed.StringResources.getString("") );
		return unnamed.StringResources.getString("") + obj.toString() + unnamed.StringResources.getString("") ;
	} // toCellText
	
	
	
	
	/***
	 * Called by the printing framework to render a page.
	 * 
	 * @return If the return value == NO_SUCH_PAGE, the framework assumes that the Page is beyond the end
	 *         of the document
	 */
	@Override
	public int print( Graphics graphics, PageFormat pageFormat, int paperPage ) {
		
		rowHeights = new int[ table.getRowCount() ] ;
		computeRowHeights(graphics);
				
		Graphics2D graphics2d = (Graphics2D) graphics; 
		graphics2d.translate( pageFormat.getImageableX(), pageFormat.getImageableY() );

		// This code printing paper from left to right until all columns have been printed. Then goes down
		
		int numberOfRows = table.getRowCount();
		int numberOfColumns = table.getColumnCount();
		double printableHeight = pageFormat.getImageableHeight();
		double paperWidth = pageFormat.getImageableWidth();

		if ( printState == 0 ) { 
			printState = 1;
			return Printable.PAGE_EXISTS;
		}
		
		// report the progress
		if ( listener != null ) {
			   listener.onProgress( pageRow * columnPage);
		}

		// --------------- Painting -------------------//
		
		drawPageContent(graphics2d, printableHeight - measureLineHeight(graphics2d, bodyFont), paperWidth, numberOfRows, numberOfColumns );
		
		if ( printState == 2 ) {
			if ( listener != null ) listener.onPrintFinished();
			return Printable.NO_SUCH_PAGE;
		}
		else  return Printable.PAGE_EXISTS;
		
	} // print

	
	
	/***
	 * 
	 * @param graphics2d
	 * @param topY
	 * @param width
	 * @param numberOfRows
	 * @param numberOfColumns
	 */
	private void drawPageContent( Graphics graphics2d, double topY, double width, int numberOfRows, int numberOfColumns ) {
		// -- Title block --//
		if ( pageRow == 1 && columnPage == 1 ) { // First page of multiplue
			drawCenteredLine( graphics2d, titleFont, topY, width, title );
			
			// -- Header Block --//
			if ( showSubtitle )  
				drawTitleBlock( graphics2d, subtitleFont, footerFont , subtitle, footer, topY );
		} 
		
		// -- Table Block -- //
		
		printRows( graphics2d, numberOfRows, numberOfColumns, width, topY ) ;
		
	}

	/***
	 * 
	 * @param g
	 * @param numberOfRows
	 * @param numberOfColumns
	 * @param width
	 * @param pageHeight
	 */
	private void printRows( Graphics g, int numberOfRows, int numberOfColumns, double width, double pageHeight ) {

		double remainingWidth = width;
		double leftMargin = 0.0;
		double lineHeight = fontHeight(g, bodyFont);
		
		drawHeaderRow(g, numberOfColumns, width, pageHeight );
		
	// compute remaining height
		double remainingHeight = pageHeight - yPos;
		double usableHeight = yPos;
		
		if ( columnPage == FIRST_COLUMN_PAGE ) {
			remainingHeight = pageHeight - lastRowY;
			usableHeight = lastRowY;
		}
		
		//---------------------------------//
		g.setFont(bodyFont);
		for ( int row = startRow; row < numberOfRows; row++) {
			
			usableHeight -= rowHeights[row]; // subtract this from available height
			remainingWidth = width; // every row starts with the full width

			// See if a row of table will would fit in this page. If not, move to the next page
			if ( usableHeight > 0 && // any space left in this page 
				 usableHeight > lineHeight &&
				 usableHeight > ( usableHeight - measureLineHeight(g, bodyFont) )) {
				;// empty block -- do nothing
			} // else
			else {
				printState = 0; 
				break;
			}

			currentRow = row;

			if ( columnPage == FIRST_COLUMN_PAGE && row == 0) { // First column and first page
				remainingHeight += fontHeight(g, bodyFont);
			} // if
			
			leftMargin = 0.0;
		// field the cells in a single row
			for ( int column = firstColumn; column < numberOfColumns; column++ ) {
				String cellText = toCellText(table.getValueAt(row, column ) );

				remainingWidth -= columnWidths[column] + 1; // This is the width of the current column
				if ( remainingWidth > 0)  {
					// This condition ensures that there is width enough to print the row
					drawWrappedCell(g, cellText, (int) columnWidths[ column ], 0, (int) remainingHeight, (int) leftMargin, row );
					// wrap the text in this field
					leftMargin += (columnWidths[ column ] + 1);
					lastPrintedColumn  = column;
				} else {
					break;
				} // else -- see if width is enough to print the column 

			} // for -- column
			remainingHeight += rowHeights[row];
		} // for row 
		
		drawPageLabel(g, pageHeight, columnPage, pageRow, width);
		printState = 0; // default state...reset it
		// ------------ Setup for next page --------------- //
		if ( lastPrintedColumn == numberOfColumns-1 && currentRow == numberOfRows-1) {
			printState = 2; // last page
		} // If there is more
		else if ( lastPrintedColumn == numberOfColumns-1 ) { // There are more rows to print
			startRow = currentRow + 1; // range of next row
			firstColumn = 0; // always reset it to zero
			columnPage = columnPage + 1;  // points to the next column page
			pageRow = 1;
		}
		else {
			pageRow = pageRow + 1;
			firstColumn =  lastPrintedColumn+1;
		}		
		yPos = pageHeight;
	} // printRows

		
	/***
	 * This method computes the height of each row in the table and store it in the {@link #rowHeights} array.
	 * 
	 * @param graphics Used for purposes of measuring text size. 
	 */
	private void computeRowHeights(Graphics graphics) {
		double height = 0.0;
		String cellText = null;
		
		if ( columnWidths == null ) 
			columnWidths = computeColumnWidths( 20, bodyFont, graphics );
		
		Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		map.put( TextAttribute.FONT, bodyFont );
		
		for (int row = 0; row < rowHeights.length; row++) {
			for (int col = 0; col < columnWidths.length; col++) {
				cellText = toCellText( table.getValueAt(row, col) ) ;
				AttributedString as = new AttributedString( cellText, map);
				AttributedCharacterIterator allCharInfo  = as.getIterator();

				int paragraphStart = allCharInfo.getBeginIndex() ;
				int paragraphEnd = allCharInfo.getEndIndex();
				FontRenderContext frc = new FontRenderContext( null, false, false);
				LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(allCharInfo , frc);
				float wrappingWidth = new Dimension( (int) columnWidths[col], 0).width;
				TextLayout layout = null;

				lineMeasurer.setPosition(paragraphStart);

				while (lineMeasurer.getPosition() < paragraphEnd) {
					layout = lineMeasurer.nextLayout( wrappingWidth );
					height += layout.getAscent();
					height += layout.getDescent() + layout.getLeading();
				} // while
				if (  rowHeights[row] < height)
					rowHeights[row] = (int) Math.ceil(height);
				
				height = 0.0;
				
			} // for - columns
			
		} // for - row
	}

		

	private void drawHeaderRow(Graphics g, int numberOfColumns,
			double width, double pageHeight) {
		
		double remainingWidth = width;
		double leftMargin = 0.0;
		
		g.setFont(bodyFont);

		if ( columnPage == FIRST_COLUMN_PAGE ) {
			if ( pageRow > 1 )  
				yPos = pageHeight - computeHeaderHeight(g);
		} // if columnPage == FIRST
		
	// Draw the titles one column at a time
		for ( int column = headerStartColumn; column < numberOfColumns ; column++ ) {
			String cellText = toCellText( table.getColumnModel().getColumn(column).getHeaderValue() );
				
			remainingWidth -= ( columnWidths[column] + 1 );
			
			if ( remainingWidth > 0 ) {
				lastColumn = column;
				
				g.setColor(Color.BLACK);
				g.fillRect((int) leftMargin, 
						   (int) (pageHeight - yPos + fontHeight( g, bodyFont ) - fontAscent( g, bodyFont )), 
						   (int) (columnWidths[column] ), 
						   (int) (fontHeight( g, bodyFont )) );
				
				g.setColor(Color.WHITE);
				g.drawString( cellText, (int) leftMargin, (int) (pageHeight - yPos + fontHeight( g, bodyFont )) );
				leftMargin += (columnWidths[column] + 1 );
				
				g.setColor(Color.BLACK);
				if  (pageRow == 1 && columnPage == FIRST_COLUMN_PAGE ) {
					if ( column == (numberOfColumns-1) ) 
						lastRowY = yPos - fontHeight( g, bodyFont);
				} 
			} else { // small width
				if (  pageRow == 1 && columnPage == FIRST_COLUMN_PAGE)  
					lastRowY = yPos - fontHeight( g, bodyFont); 
				break;
			} // else
		} // for column --- 

		if ( lastColumn == numberOfColumns-1 )
			headerStartColumn = 0;
		else
			headerStartColumn = lastColumn + 1;

		// Update the yPos here
		yPos = yPos - ( fontHeight( g, bodyFont) + measureLineHeight( g, bodyFont) ); 
	} // drawHeaderRow


	/***
	 * 
	 * @param numberOfRows
	 * @param bodyFont
	 * @param g
	 * @return an array of column width needed for this table.
	 */
	private double[] computeColumnWidths( int numberOfRows, Font bodyFont, Graphics g ) { 
		int actualRows      = 0;
		int columnCount     = table.getColumnCount();
		int rowCount        = table.getRowCount();
		double[] _columnWidths = new double[columnCount] ;
		String cellText     = "";
		
		actualRows     = (( rowCount < numberOfRows) ? rowCount : numberOfRows ); // How many rows to use for measurement

		FontMetrics fm       = g.getFontMetrics( bodyFont ); 
		
		// See what the headers sizes are first
		for (int col = 0; col < columnCount; col++) {
			
			try {
				cellText   = table.getColumnModel().getColumn(col).getHeaderValue().toString();
				if (  _columnWidths[col] < fm.stringWidth( cellText ) ) 
					_columnWidths[col] = fm.stringWidth( cellText );
			} catch ( NullPointerException e) {

			} // catch

		} // for - header
		
		
		// See what the sizes of the rest are
		for ( int row = 0; row < actualRows; row++) {
			
			for ( int col = 0; col < columnCount; col++) {
				cellText = toCellText( table.getValueAt(row, col));

				if (  _columnWidths[col] < fm.stringWidth( cellText ) ) 
					_columnWidths[col] = fm.stringWidth( cellText ) ;
				
			} // for columns
		} // for rows 

		// Give some room for padding
		for (int col = 0; col < _columnWidths.length ; col++) {
			_columnWidths[col] = _columnWidths[col] + PADDING;
			Logger2.log( 10000, this, unnamed.StringResources.getString("") + col + unnamed.StringResources.getString("") + _columnWidths[col]);
		}		
		
		return _columnWidths;
	} // computeColumnWidths


	
	/***
	 * 
	 * @param g
	 * @param pageHeight
	 * @param columnPage
	 * @param pageRow
	 * @param width
	 */
	private void drawPageLabel( Graphics g, double pageHeight, int columnPage, int pageRow, double width) {
		double realLineHeight = measureLineHeight( g, bodyFont );
		g.drawString( unnamed.StringResources.getString("") + columnPage + "" + pageRow, ((int) Math.round(width/2)), (int) (pageHeight + PADDING));
	} // drawPageLabel

	
	
	/***
	 * 
	 * @param g
	 * @param titleFont_
	 * @param topY_
	 * @param width_
	 * @param string_
	 */
	private void drawCenteredLine(Graphics g, Font titleFont_, double topY_, double width_, String string_) {
	   	FontMetrics fm = g.getFontMetrics(titleFont_);
	      	   
	   double titleWidth = fm.stringWidth(  string_ );
	   double titleLineHeight = fm.getHeight();
	   double titleLeft = width_/2 - titleWidth/2;
	   
	   g.setFont( titleFont_ );
	   g.drawString(string_, (int) titleLeft, (int) titleLineHeight);
	   
	   yPos  = (int) (topY_ - (titleLineHeight + titleLineHeight) );
	} // drawCenteredLine

	
	
	/***
	 * 
	 * @param g
	 * @param subtitleFont_
	 * @param footerFont_
	 * @param headerText2 the subtitle line
	 * @param headerText3 the footer text, may span several lines
	 * @param topY_
	 */
	private void drawTitleBlock( Graphics g, Font subtitleFont_, Font footerFont_, String headerText2, String headerText3, double topY_) {
		
		double subtitleHeight = g.getFontMetrics( subtitleFont_ ).getHeight();
		double footerHeight = g.getFontMetrics( footerFont_ ).getHeight();

	   g.setFont( subtitleFont_ );
	   g.drawString(headerText2, 0, (int) (topY_ - yPos ) );
	   yPos  = (int) (yPos - subtitleHeight) ;
	   
	   
	   g.setFont(footerFont_);
	   
	   int i = 0;
	   LineNumberReader lnr = new LineNumberReader( new StringReader( headerText3 ) );
	   boolean hadError=false;
	   IOException ioe = null;
	   
	   do {
		   headerText3 = null;
		   try {
			   headerText3 = lnr.readLine();
			   hadError = false;
		   }
		   catch ( IOException e) {
			   ioe = e;
			   hadError = true;
		   }
		   if ( hadError ) 
			   Logger2.log( 40000, this, ioe.getMessage() );
		   else if ( headerText3 != null) {
			   g.drawString( headerText3, 0, (int) (topY_ - yPos + (i*footerHeight) ));
			   i++;
		   }
		} while ( hadError || headerText3 != null );

	   
	   yPos  = (int) (yPos - (i*footerHeight)  ) ;
	   
	} // drawTitleBlock

//--------------------------------------------------------------------------------------------------------//
	

	
	/***
	 * 
	 * @param title_
	 * @param subtitle_
	 * @param footer_
	 * @param striped_
	 * @param showSubtitle_
	 * @param orientation_
	 */
	public void configure( JTable table_,   // the JTable to print
			               Font titleFont_, // the font for the title
					       Font subtitleFont_, // the font for the subtitles. first font
					       Font footerFont_, // the font for the footnote
					       Font bodyFont_, 
					       String title_, 
					       String subtitle_, 
					       String footer_, 
					       boolean striped_, 
					       boolean showSubtitle_, int orientation_) {
		
		table = table_;
		this.titleFont = titleFont_;
		this.subtitleFont = subtitleFont_;
		this.footerFont = footerFont_;
		this.bodyFont = bodyFont_;
		
		this.title = title_;            // The main name
		this.subtitle = subtitle_;      // any other info about the results
		this.footer = footer_;          // Information about the footnotes
		
		this.striped = striped_;
		this.showSubtitle = showSubtitle_;
		this.orientation = orientation_;
		runPrintJob();
	} // configure
	
	
	
	/***
	 * 
	 * @param listener_ notified about the printing progress, may be null
	 */
	public TablePrinter(PrintListener listener_) {
		this.listener = listener_;
	} // TablePrinter
	
	
	/**
	 * Shows the print dialog and prints the table with the chosen printer.
	 */
	private void runPrintJob() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		PageFormat pageFormat;

		if ( this.listener != null ) listener.beforePrintDialog();

		try {
			if (  printerJob.printDialog() ) {
				if ( this.listener != null ) listener.onPrintAccepted();
				pageFormat = printerJob.defaultPage();
				Paper paper = pageFormat.getPaper();

				Logger2.log(10000, this, unnamed.StringResources.getString("") + paper.getImageableX());
				Logger2.log(10000, this, unnamed.StringResources.getString("") + paper.getImageableY());
				Logger2.log(10000, this, unnamed.StringResources.getString("") + paper.getImageableWidth());
				Logger2.log(10000, this, unnamed.StringResources.getString("") + paper.getImageableHeight());
				Logger2.log(10000, this, unnamed.StringResources.getString("") + paper.getWidth());
				Logger2.log(10000, this, unnamed.StringResources.getString("")+ paper.getHeight());

				int myDiff = 36;
				paper.setImageableArea(myDiff, myDiff, paper.getWidth()-2*myDiff, paper.getHeight()-2*myDiff);

				Logger2.log(10000, this, unnamed.StringResources.getString("") + paper.getImageableX());
				Logger2.log(10000, this, unnamed.StringResources.getString("")+ paper.getImageableY());
				Logger2.log(10000, this, unnamed.StringResources.getString("")+ paper.getImageableWidth());
				Logger2.log(10000, this, unnamed.StringResources.getString("") + paper.getImageableHeight());
				Logger2.log(10000, this, unnamed.StringResources.getString("") + paper.getWidth());
				Logger2.log(10000, this, unnamed.StringResources.getString("") + paper.getHeight());

				pageFormat.setPaper(paper);
				pageFormat.setOrientation(orientation);
				printerJob.setPrintable( this, pageFormat);
				printerJob.print() ;

			}
		} catch ( PrinterException pe ) {
			// printing failures are ignored
		} // catch


	} // runPrintJob

}
