package com.velronia.grid;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.w.dragdrop.renderer.StripeRenderer;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table backed by a DefaultTableModel whose rows can be sorted by double-clicking a column header.
 */
public class SortableTable extends JTable {
	
	protected Color background;
	protected StripeRenderer renderer;

	protected boolean dirty;

	/**
	 * Caption of the table
	 */
	public final String caption;

	/**
	 * Constant representing an empty string
	 */
	public final String blank = "";

	protected HashSet seen;

	/**
	 * Color passed to the default renderer
	 */
	protected Color borderColor;
	
	/**
	 * Column names as a vector
	 */
	protected Vector columnNames;
	
	/**
	 * Listener notified of double clicks on the table cells.
	 */
	protected TableCellCallback clickHandler;
	
	/**
	 * Color passed to the default renderer
	 */
	protected Color headerColor;
	
	
	/**
	 * Internal method meant to be called from the constructor
	 */
	protected void initColumns( ArrayList columns) {
		rows = new Vector();

		this.columnNames = new Vector();

		seen = new HashSet( 11);

		tableModel = new DefaultTableModel( rows, columnNames );

		setModel( tableModel);

		// Add column names
		if (columns == null) {
			return;
		};

		for (int i=0; i<columns.size(); i++) {
			tableModel.addColumn( (String)columns.get( i));
		};
		
	};

    public boolean isCellEditable( int rowIndex, int vColIndex) {
		return false;
	};
	
	/**
	 * Null values sort after non-null ones. If the objects cannot be cast to a string,
	 * 0 is returned. Subclasses can override it.
	 *
	 * @param x Object 1
	 * @param y Object 2
	 * @return Result of comparison. Use this as the result of the Comparator.compare( x, y)
	 */
	protected int compareValues( Object x, Object y, int columnIndex){
		try {
			if (x==null && y==null) {
				return 0;
			};
			if (x==null) {
				return 1;
			} else if (y==null) {
				return -1;
			};

			return ((String)x).compareTo( (String)y);
		}
		catch (ClassCastException e) {
			Logger2.write( 40000, this, unnamed.Strings.decode(""));
		};

		return 0;
	};

	/**
	 * Installs a MouseListener on the header so that double-clicking on a column
	 * sorts the table by that column
	 */
	protected void installHeaderSortListener() {
		// Sorting columns on column header double click
		MouseListener mouseListener =
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					TableColumnModel columnModel = getColumnModel();
					int columnIndex = columnModel.getColumnIndexAtX( e.getX());
					int viewColumn = columnIndex;
					int column = convertColumnIndexToModel( viewColumn);

					if (e.getClickCount() == 2 &&
						column != -1) {

						boolean ascending = (e.getModifiers() & InputEvent.SHIFT_MASK) == 0;
						sortByColumn( column);
					};
				};
			};

		JTableHeader th = getTableHeader();

		th.addMouseListener( mouseListener);

	};


	/**
	 * Sets the preferred column widths. If asPercent is set, each width is a
	 * percentage of the table width, otherwise it is used as is.
	 */
	protected void setColumnWidths( int widths[], boolean asPercent)  {

		for (int i=0; i<getColumnModel().getColumnCount(); i++) {
			if (i>=widths.length) {
				return;
			};
			TableColumn column = getColumnModel().getColumn( i);

			if (asPercent) {
				int r = getWidth() * widths[i] / 100;

				column.setPreferredWidth( r);
			}
			else {
				column.setPreferredWidth( widths[i]);
			};
		};

	};


	/**
	 * Copy the selected column from the table to the clipboard so that the value
	 * can be pasted into a text or any other application
	 *
	 */
	public void copyColumn() {
		int column = getSelectedColumn();
		if (column < 0) {
			return;
		};

		StringBuffer content = new StringBuffer(32000);

		for (int i=0; i<getRowCount(); i++) {
			Object o = getValueAt(i, column);
			if (o != null) {
				content.append( o).append( FileUtils2.NEWLINE);
			};
		};

		copyToClipboard( content.toString());
	};

	/**
	 * Copy the selected cell from the table to the clipboard so that the value
	 * can be pasted into a text or any other application
	 *
	 */
	public void copyCell() {
		int row = getSelectedRow();
		int column = getSelectedColumn();

		if (row < 0 || column < 0) {
			return;
		};
		
		Object o = getValueAt(row, column);
		if (o != null) {
			copyToClipboard( o.toString());
		};
	};

	/**
	 * Resets the column headers from the model column names
	 *
	 */
	protected void refreshHeaders( int rowClickedOn) {
		for (int i=0; i<getColumnCount(); i++) {

			String headerValue = tableModel.getColumnName( i);
			
			if (i==rowClickedOn) {
				getColumnModel().getColumn( i).setHeaderValue( headerValue + blank);
			}
			else {
				getColumnModel().getColumn( i).setHeaderValue( headerValue);
			};
		};
	};
	
	/**
	 * Comparator supplied to the sort method. Objects to sort are typically Vectors
	 */
	protected Comparator columnComparator( final int columnIndex) {

		return
			new Comparator() {
				public int compare(Object x, Object y) {
					if (x instanceof Vector) {
						Object xx = ((Vector)x).get( columnIndex);
						Object yy = ((Vector)y).get( columnIndex);
						return compareValues( xx, yy, columnIndex);
					};

					if ( (x instanceof String) &&  (y instanceof String)) {
						return ( (String) x).compareTo( (String) y);
					}
					else {
						return 0;
					}
				};
			};
	};

	/**
	 * Empty the table
	 *
	 */
	public void clearRows() {
		rows.clear();
		
		invalidate();
	};
	
	/**
	 * Returns the displayed table data, array of strings
	 */
	public String[][] getData() {
		String s[][] = new String[ getRowCount()][getColumnCount()];
		for (int i=0; i<rows.size(); i++){
			Vector v = (Vector)rows.get( i);

			for (int j=0; j<v.size(); j++) {
				s[ i][j] = v.get( j).toString();
			};
		};
		
		return s;
	};
	
	public boolean isRowEmpty( int row) {
		for (int i=0; i<getColumnCount(); i++) {
			try {
				String s = (String)getValueAt( row,i);

				if (s == null) continue;

				if (s.length() > 0) {
					return false;
				};
			} catch (ClassCastException cce) {
				return false;
			};
		}; // for

		return true;
	};
	
	/**
	 * Constructor. Subclasses should call it
	 *
	 */
	protected SortableTable( ArrayList columns) {
		caption = blank;
		
		headerColor = new Color( 221, 221, 255);
		background = Color.white;
	
		borderColor = new Color( 170, 170, 225);

		autoAddRow = false;

		renderer = null;
		
		useCustomRenderer = true;

		dirty = false;
		
		clickHandler = null;

		
		// Add the columns
		initColumns( columns);
	};


	/**
	 * Constructor. Subclasses should call it
	 *
	 */
	protected SortableTable() {
		this( null);
	};

	
	/**
	 * Appends an empty row to the table model
	 */
	public void addEmptyRow() {
		String s[] = new String[ getColumnCount()];
		tableModel.addRow( s);
	};



	// Adds a listener that reports double-clicked cells to the click handler
	public void installRowClickListener() {

		addMouseListener( new MouseAdapter() {

			public void mousePressed( MouseEvent me) {
				if (me.getClickCount() != 2) {
					return;
				};

				Point pt = me.getPoint();
				int selectedRow = rowAtPoint( pt);
				int selectedColumn = columnAtPoint( pt);

				fireCellClick( selectedRow, selectedColumn);
			};
		});

	};




	/**
	 * Copy the selected row from the table to the clipboard so that the value
	 * can be pasted into a text or any other application
	 *
	 */
	public void copyRow() {
		int selectedRow = getSelectedRow();
		if (selectedRow < 0) {
			return;
		};

		StringBuffer content = new StringBuffer(32000);

		for (int i=0; i<getColumnCount(); i++) {
			Object o = getValueAt( selectedRow, i);
			if (o != null) {
				content.append( o).append( unnamed.Strings.decode(""));
			};
		};

		copyToClipboard( content.toString());
	};

	public void installFocusCommitListener() {
		addFocusListener( new FocusListener() {
			public void focusGained(FocusEvent focusEvent) {}

			public void focusLost(FocusEvent focusEvent) {
				// Commit all edits if anythings has been typed into
				if (getCellEditor() != null) {
					getCellEditor().stopCellEditing();
				};
			};
		});
	};

	/**
	 * Copy the contents of the table, headers first, into the clipboard.
	 *
	 */
	public void copyTable() {
		StringBuffer content = new StringBuffer(32000);

		// Print the headers first
		int columnCount = getColumnCount();
		for (int i=0; i<columnCount; i++) {
			if (columnNames.size() <= i) {
				break;
			};
			content.append(columnNames.get( i));
			if (i < columnCount-1) {
				content.append( unnamed.Strings.decode(""));
			};
		};
		content.append( FileUtils2.NEWLINE);

		for (int i=0; i<getRowCount(); i++) {
			for (int j=0; j<getColumnCount(); j++) {
				Object o = getValueAt( i, j);
				if (o != null) {
					content.append( o.toString());
				}
				else {
					content.append( blank);
				};
				if (j < columnCount-1) {
					content.append( unnamed.Strings.decode(""));
				};
			};
			content.append( FileUtils2.NEWLINE);
		};

		copyToClipboard( content.toString());
	};

	public String toFormattedText( boolean includeHeaders) {
		
		StringBuffer out = new StringBuffer( 4095);

		out.append( unnamed.Strings.decode("")).append( FileUtils2.NEWLINE);
		
		int rows = getRowCount();
		int columns = getColumnCount();
		
		if (includeHeaders) {
			out.append( unnamed.Strings.decode(""));
			for (int i=0; i<columns; i++) {
				out.append( unnamed.Strings.decode("")).append( getColumnName( i)).append( unnamed.Strings.decode("")).append( FileUtils2.NEWLINE);
			};
			out.append( unnamed.Strings.decode(""));
		};
		
		for (int i=0; i<rows; i++) {
			if (i%2 == 0) {
				out.append( FileUtils2.NEWLINE).append( unnamed.Strings.decode(""));
			} else {
				out.append( FileUtils2.NEWLINE).append( unnamed.Strings.decode(""));
			};
			
			for (int j=0; j<columns; j++) {
				
				Object o = getValueAt( i, j);
				if (o instanceof Color) {
					Color c = (Color)o;
					out.append( new StringBuilder( unnamed.Strings.decode("")).append( FileUtils2.colorToString( c)).append( unnamed.Strings.decode("")).toString());				
				} else {
					out.append( unnamed.Strings.decode("")).append( getValueAt( i, j)).append( unnamed.Strings.decode(""));
				};
			};
			
			out.append( FileUtils2.NEWLINE).append( unnamed.Strings.decode(""));			
		};
		
		out.append( unnamed.Strings.decode(""));
		
		return out.toString();
	};
	
	/**
	 * Sort the contents of the table by the specified column
	 * 
	 * @param columnIndex Index of the column (field value) to sort on
	 */
	protected void sortByColumn( int columnIndex) {

        //
        // Perform the actual sorting and refresh the table
        //

		Object[] arr = rows.toArray();

		// Sort the underlying data
		Arrays.sort( arr, columnComparator( columnIndex));

		rows.clear();
		rows.addAll( Arrays.asList( arr));

		// Refresh the table headers
		refreshHeaders( columnIndex);

        // Refresh the table to reflect the new table model
		updateUI();


	};

	/**
	 * If auto add row is enabled, a new row is added whenever editing
	 * stops on the last row.
	 *
	 */

	protected boolean autoAddRow;
	protected boolean useCustomRenderer;
	
	public void setAutoAddRow( boolean enableIt) {
		autoAddRow = enableIt;
	};

	/**
	 * When editing stops on the last row and auto add row is enabled,
	 * add an empty row and select it
	 *
	 */
	public void editingStopped(ChangeEvent changeEvent) {

		super.editingStopped( changeEvent);
		if (!autoAddRow) {
			return;
		};
		
		int selectedRow = getSelectedRow();
		// If the currently selected row is the last row, then create a new row
		if (selectedRow == getRowCount() -1) {
			addEmptyRow();

			setRowSelectionInterval( selectedRow +1, selectedRow +1);
		};
		
	};


	/**
	 * Place the contents into the clipboard
	 */
	protected void copyToClipboard( String content) {
		getToolkit()
			.getSystemClipboard()
			.setContents(new StringSelection( content), null);
	};

	
	protected void setRenderer( StripeRenderer r) {
		renderer = r;
	};
	
	/**
	 * Force usage of the internal renderer
	 */
	public TableCellRenderer getCellRenderer( int row, int column) {
		if (!useCustomRenderer) {
			return super.getCellRenderer( row, column);
		};
		
		if (renderer == null) {
			renderer = new StripeRenderer( headerColor, Color.white, borderColor);
		};
		
		return renderer;
	};
	
	/** 
	 * Passes a column option to the renderer, if one is set
	 */
	public void applyRendererOption( int columns, boolean show) {
		if (renderer != null) {
			renderer.setRowHighlighted( columns,show);
		};
	};

	
	
	/**
	 * A double-clicked cell is reported to the registered listener
	 * 
	 * @param rowIndex
	 * @param columnIndex
	 */
	protected void fireCellClick( int rowIndex, int columnIndex) {
		if (clickHandler != null) {
			clickHandler.onCell( this, rowIndex, columnIndex);
		};
	};


    protected Vector rows;

    /**
     * The data model for this table.
     *
     */
    protected DefaultTableModel tableModel;
};
