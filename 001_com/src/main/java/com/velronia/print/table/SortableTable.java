package com.velronia.print.table;

import com.velronia.ui.renderers.MarkedRowTableCellRenderer;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import unnamed.StringDecoder;

/**
 * Table with striped rendering, column sorting and clipboard helpers.
 */
public class SortableTable extends JTable {

   /**
    * Set created together with the table model.
    */
   protected HashSet seenRows;

   /**
    * Empty string.
    */
   final public String empty = "";

   /**
    * Sorting flag, false by default.
    */
   protected boolean sortable;

   /**
    * If set to true, then a new row will be added at the end of each time
    * editing stopped
    */
   protected boolean addRowOnEdit;

   /**
    * Background color of selected row. This value is passed to the cell
    * renderer if the renderering option is enabled.
    */
   protected Color selectionColor;

   /**
    * Default cell background color.
    */
   protected Color background;

   /**
    * Table column names. Used to create the table model
    */
   protected Vector columnNames;

   /**
    * The color used for striped rows. It is passed to the renderer.
    */
   protected Color stripeColor;

   /**
    * If the value is set to true, then stripped rendering will be active.
    * Else the default renderer is used
    */
   protected boolean useRenderer;

   /**
    * A vector of rows (which itself is vector). This is passed to the model.
    */
   protected Vector rows;

   /**
    * A function to be called when the mouse is double clicked on a cell
    */
   protected CellVisitor clickListener;

   /**
    * Blank string.
    */
   final public String blank = "";


   protected DefaultTableModel tableModel;

   protected MarkedRowTableCellRenderer renderer;

   /**
    * Commits the cell being edited when the table loses the focus.
    */
   public void installFocusHandler() {
      this.addFocusListener(
         new FocusListener() {
            @Override
            public void focusGained(FocusEvent evt) {
            }

            @Override
            public void focusLost(FocusEvent evt) {
               if (SortableTable.this.getCellEditor() != null)
                  SortableTable.this.getCellEditor().stopCellEditing();
            }
         }
      );
   }

   @Override
   public void editingStopped(ChangeEvent e) {
      super.editingStopped(e);

      // Check if the requires adding a new row
      if (addRowOnEdit)
         if (this.getSelectedRow() == this.getRowCount() - 1) {
            // Selected row the last one
            int i = this.getSelectedRow();
            addEmptyRow();
            setRowSelectionInterval(i + 1, i + 1);
         }
   }

   /**
    * Enables or disables the highlight of a row in the renderer, if
    * a renderer is present.
    */
   public void applyRenderer(int row, boolean toHighlight) {
      if (renderer != null)
         renderer.setRowMarked(row, toHighlight);
   }

   public void clearRows() {
      rows.clear();
      this.invalidate();
   }

   /**
    * This method is called when a cell is double clicked.
    * If a click listener is registed, then its
    * <code>visitCell()</code> method is called.
    */
   protected void onCellDoubleClick(int row, int column) {

      if (clickListener != null)
         clickListener.visitCell(
            this, row, column
         );
   }

   /**
    * Marks the header of sorted column by appending a suffix to the
    * column header text.
    */
   protected void markSortedColumn(int column) {
      int srtCol = column;
      for (int i = 0; i < this.getColumnCount(); i++) {
         String colTxt = tableModel.getColumnName(i);
         if (i == srtCol)
            this.getColumnModel().getColumn(i).setHeaderValue(colTxt + StringDecoder.decode(""));
         else
            this.getColumnModel().getColumn(i).setHeaderValue(colTxt);
      }
   }


   /**
    * Add an empty row to the end of the table.
    */
   public void addEmptyRow() {
      String[] blankVector = new String[this.getColumnCount()];
      tableModel.addRow(blankVector);
   }

   /**
    * Places the given text on the system clipboard.
    */
   protected void copyToClipboard(String content) {
      Toolkit toolkit;
      Clipboard clipboard;
      clipboard = (toolkit = this.getToolkit()).getSystemClipboard();

      // Place the information on the clipboard
      StringSelection data = new StringSelection(content);
      clipboard.setContents(data, null);
   }

   /**
    * Installs a listener that reports double clicks on cells.
    */
   public void installMouseHandler() {
      this.addMouseListener(
              new java.awt.event.MouseAdapter() {
                 @Override
                 public void mousePressed(java.awt.event.MouseEvent evt) {
                    if (evt.getClickCount() == 2) {
                       // Double click
                       java.awt.Point p = evt.getPoint();

                       int row = SortableTable.this.rowAtPoint(p);
                       int col = SortableTable.this.columnAtPoint(p);

                       onCellDoubleClick(row, col);
                    }
                 }
              }
      );
   }


   /**
    * Asks the <code>CellEditor</code> whether a cell is editable. To make the table editable, override this method in the extened class.
    */
   @Override
   public boolean isCellEditable(int nRow, int nCol) {
      return false;
   }

   /**
    * Returns a comparator for the given column.
    */
   protected Comparator getColumnComparator(final int column) {
      return new Comparator() {
         @Override
         public int compare(Object o1, Object o2) {
            if (o1 instanceof java.util.Vector) {
               Object e1 = ((java.util.Vector) o1).get(column);
               Object e2 = ((java.util.Vector) o2).get(column);
               return compareValues(e1, e2, column);
            } else if (o1 instanceof String && o2 instanceof String) {
               return ((String) o1).compareTo((String) o2);
            }
            else
               return 0;
         }
      };
   }


   /**
    * Copies the whole table to the clipboard.
    */
   public void copyAllToClipboard() {
      StringBuffer sb = new StringBuffer(32000);

      // Create the header
      int numOfCols = getColumnCount();
      int i = 0;
      int ii = 0;
      while (i < numOfCols && columnNames.size() > ii) {
         sb.append(columnNames.get(ii));
         if (ii < numOfCols - 1)
            sb.append(StringDecoder.decode(""));
         ii++;
         i++;
      }
      sb.append(FileUtils2.LINE_SEPARATOR);

      // add the contents
      for (int n = 0; n < getRowCount(); n++) {
         for (int m = 0; m < getColumnCount(); m++) {
            Object obj = getValueAt(n, m);
            if (obj == null)
               sb.append(blank);
            else {
               Object value = obj;
               sb.append(value.toString());
            }
            if (m < numOfCols - 1)
               sb.append(StringDecoder.decode(""));
         }
         sb.append(FileUtils2.LINE_SEPARATOR);
      }

      copyToClipboard(sb.toString());
   }

   /**
    * Compares two values as strings. Null values are sorted last. Values
    * that are not strings are logged and treated as equal.
    */
   protected int compareValues(Object v1, Object v2, int colNo) {
      try {
         if (v1 == null && v2 == null)
            return 0;
         else if (v1 == null)
            return 1;
         else if (v2 == null)
            return -1;
         else
            return ((String) v1).compareTo((String) v2);
      } catch (ClassCastException ex) {
         Logger2.log(40000, this, StringDecoder.decode(""));
      }
      return 0;
   }

   /**
    * Copies the slected column to the clipboard. The uses a
    * <code>StringBuffer</code> to accumulate the data before copying.
    */
   public void copySelectedColumn() {

      java.lang.String content = "";

      int col, numOfRows;
      Object obj;
      // determine selection
      if ((col = this.getSelectedColumn()) < 0)
         return;

      // copy the selection to the clipboard
      StringBuffer sb = new StringBuffer(32000);
      numOfRows = this.getRowCount();
      for (int r = 0; r < numOfRows; r++) {
         if ((obj = this.getValueAt(r, col)) != null)
            sb.append(obj).append(FileUtils2.LINE_SEPARATOR);
      }

      content = sb.toString();

      copyToClipboard(content);
   }

   /**
    * Check if a row is empty. 
    * @param row Row # (Row # starts with zero. This # is the row that is displayed and you get
    * on screen. Automatic reordering caused by sorting also influences this number
    * )
    * @return <code>true</code> if the displayed rwo is empty. else false
    */
   public boolean isRowEmpty(int row) {
      for (int i = 0; i < getColumnCount(); i++) {
         try {
            String cellValue = (String) getValueAt(row, i);
            if (cellValue != null && cellValue.length() > 0)
               return false;
         } catch (ClassCastException ex) {
            return false;
         }
      }
      return true;
   }

   public String[][] toArray() {
      String[][] a = new String[getRowCount()][getColumnCount()];
      for (int i = 0; i < rows.size(); i++) {
         Vector rowVec = (Vector) rows.get(i);
         for (int j = 0; j < rowVec.size(); j++) {
            a[i][j] = rowVec.get(j).toString();
         }
      }
      return a;

   }

   /**
    * Renders the table as HTML, optionally with a header row.
    */
   public String toHtml(boolean printHeader) {

      StringBuffer h = new StringBuffer(4095);

      h.append(StringDecoder.decode("")).append(FileUtils2.LINE_SEPARATOR);
      int r = this.getRowCount();
      int c = this.getColumnCount();

      if (printHeader) {
         h.append(StringDecoder.decode(""));
         for (int i = 0; i < c; i++)
            h.append(StringDecoder.decode("")).append(this.getColumnName(i)).append(StringDecoder.decode("")).append(FileUtils2.LINE_SEPARATOR);
         h.append(StringDecoder.decode(""));
      }

      for (int i = 0; i < r; i++) {

         if (i % 2 == 0)
            h.append(FileUtils2.LINE_SEPARATOR).append(StringDecoder.decode(""));
         else
            h.append(FileUtils2.LINE_SEPARATOR).append(StringDecoder.decode(""));

         for (int j = 0; j < c; j++) {

            if (this.getValueAt(i,j) instanceof java.awt.Color)
            {
               Color color1 = (Color) this.getValueAt(i,j);
               h.append(StringDecoder.decode("") + FileUtils2.toHex(color1) + StringDecoder.decode(""));
            }
            else h.append(StringDecoder.decode("")).append(this.getValueAt(i, j)).append(StringDecoder.decode(""));

         }
         h.append(FileUtils2.LINE_SEPARATOR).append(StringDecoder.decode(""));
      }
      h.append(StringDecoder.decode(""));

      return h.toString();
   }



   /**
    * Enables the addition of an empty row after an edit operation
    * has successfully been performed.
    * This is used when the table is being uded as a datainputer.
    */
   public void setAddRowOnEdit(boolean onEditAdd) {
      this.addRowOnEdit = onEditAdd;
   }


   protected void initModel(ArrayList headz) {
      // Initialize the vector of rows - that will be passed to the model constructor
      this.rows = new Vector();
      this.columnNames = new Vector();

      this.seenRows = new HashSet(11);

      // Create table model
      tableModel = new DefaultTableModel(rows, columnNames);

      // Install model
      this.setModel(tableModel);

      if (headz == null) {
         return;
      }

      for (int i = 0, j = 0; i < headz.size(); i++) {
         tableModel.addColumn((String) headz.get(j++));
      }
   }

   /**
    * Copies the selected row to the clipboard. If no row is selected, it will return silently. Even if the selected row is empty, this method will
    * clear the clipboard.
    */
   public void copySelectedRow() {
      int row;

      // determine selection
      if ((row = this.getSelectedRow()) < 0)
         return;

      // copy the selection to the clipboard
      StringBuffer sb = new StringBuffer(32000);
      for (int i = 0; i < this.getColumnCount(); i++) {
         Object obj = this.getValueAt(row, i);
         if (obj != null)
            sb.append(obj).append(StringDecoder.decode(""));
      }
      copyToClipboard(sb.toString());
   }

   /**
    * Creates table table and renderer
    *
    * @param headz Columns headers. The # of items here is used to create
    * columns in the table an therefore this number of items must be specified
    * when creating rows. The best way to indicate that a column is empty to
    * put an empty string
    */
   protected SortableTable(ArrayList headz) {
      this.stripeColor = new Color(221, 221, 255);
      this.background = Color.white;
      this.selectionColor = new Color(170, 170, 225);
      this.addRowOnEdit = false;
      this.renderer = null;
      this.useRenderer = true;
      this.sortable = false;
      this.clickListener = null; // user can supply this

      initModel(headz);
   }

   /**
    * Adds a mouse listener to the header that sorts by a column on double click.
    */
   protected void installHeaderListener() {
      MouseAdapter headerListener = new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {

            TableColumnModel columnModel = getColumnModel();
            int viewIndex = columnModel.getColumnIndexAtX(e.getX());

            // Convert the index into internal form
            int column = SortableTable.this.convertColumnIndexToModel(viewIndex);

            // Only a double click sorts the data
            if (e.getClickCount() == 2) {
               if (column != -1) {

                  int shiftReleased =
                     (e.getModifiers() & InputEvent.SHIFT_MASK) == 0 ? 1 : 0;
                  sortByColumn(column);
               }
            }

         }
      };

      getTableHeader().
      addMouseListener(headerListener);
   }

   /**
    * Creates a table.
    */
   protected SortableTable() {
      this(null);
   }

   /**
    * Sets the preferred column widths, either in pixels or as percentages
    * of the table width.
    */
   protected void setColumnWidths(int columnWidths[], boolean percentage) {
      for (int i = 0, j = 0; i < this.getColumnModel().getColumnCount() && j < columnWidths.length; i++, j++) {
         TableColumn thisColumn = this.getColumnModel().getColumn(j);
         if (percentage)
            thisColumn.setPreferredWidth(this.getWidth() * columnWidths[j] / 100);
         else
            thisColumn.setPreferredWidth(columnWidths[j]);
      }
   }

   /**
    * Copies the selected cell to the clipboard.
    */
   public void copySelectedCell() {
      int srtCol = this.getSelectedColumn();
      int srtRow = this.getSelectedRow();
      if (srtRow < 0 || srtCol < 0)
         return;

      Object obj = this.getValueAt(srtRow, srtCol);
      if (obj != null) {
          copyToClipboard(obj.toString());
      }

   }

   public void setRenderer(MarkedRowTableCellRenderer renderer) {
      this.renderer = renderer;
   }

   /**
    * Sorts the table by the given column.
    */
   protected void sortByColumn(int column) {
      // Get all the data
      Vector vec = rows;
      Object[] objArr = vec.toArray();
      Arrays.sort(objArr, getColumnComparator(column));
      rows.clear();
      rows.addAll(Arrays.asList(objArr));

      markSortedColumn(column);
      this.updateUI();
   }

   /**
    * Overrides the method of the parent.
    */
   @Override
   public TableCellRenderer getCellRenderer(int row, int col) {
      if (useRenderer) {
         if (renderer == null) {
            renderer = new MarkedRowTableCellRenderer(stripeColor, Color.white, selectionColor);
         }
         return renderer;
      }
      return super.getCellRenderer(row, col);

   }

}
