/*
 * Builds a four-column sortable table of files and folders whose first column holds FileItem
 * objects, and reads each row's name, size, folder status and bit flags back from fixed cell
 * positions. The table is its own drop target: files dropped as a Java file list go one by one to
 * the FileDropListener passed to the constructor.
 */
package com.velronia.wefmanager.client;

import com.velronia.grid.SortableTable;
import com.velronia.util.BitFlags;
import com.velronia.dragdrop.FileDropListener;
import com.velronia.perflog.PerfLog;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.I18n;

	/**
	 * Table listing files and folders, accepting files dropped onto it.
	 *
	 */
	public class FileListTable extends SortableTable implements DropTargetListener, DragGestureListener {

	    /**
	     * Serial version UID.
	     */
	    private static final long serialVersionUID = 1L;
	    /**
	     * Columns are added in this order, and indexes 0 to 3 are the positions read by
	     * getFileName, getSizeBytes and isFolderRow.
	     */
	    public static final String COLUMN_NAME="File/Folder";
	    public static final String COLUMN_SIZE="Size (bytes)";
	    public static final String COLUMN_MODIFIED="Last modified on";
	    public static final String COLUMN_TYPE="Type";
		public static final int NAME_COLUMN_INDEX=0;
		
		/**
		 * These are distinct bits, so one int holds both per row: a selected, shared row has 0x01
		 * | 0x02 = 0x03.
		 */
		public static final int FLAG_SELECTED=0x01;
	
		public static final int FLAG_SHARED=0x02;
		
		protected FileDropListener dropHandler;
		protected DragSource dragSource;
		
		// Allowed operations
	   	public static final int DND_ACTIONS = DnDConstants.ACTION_COPY_OR_MOVE;
		/**
		 * As a field initializer this runs after the superclass constructor and before the
		 * constructor body, registering the table as a drop target with itself as listener.
		 */
		protected DropTarget dropTarget = new DropTarget(this, this);		

		public FileListTable(FileDropListener handler) { 
		    super(new ArrayList(5));
		    dragSource = DragSource.getDefaultDragSource();
		    setRowHeight(getRowHeight()+10);
		    tableModel.addColumn(COLUMN_NAME);
		    tableModel.addColumn(COLUMN_SIZE);
		    tableModel.addColumn(COLUMN_MODIFIED);
		    tableModel.addColumn(COLUMN_TYPE);
		    
		    int []widths = new int[5];
		    widths[0] = 160;
		    widths[1] = 120;
		    widths[2] = 120;
		    widths[3] = 50;
		    setColumnWidths(widths, false);
		    
		    setRenderer(new ItemTableCellRenderer());
		    
		    // Sorting
			installHeaderSortListener();
			
			// The handler must be non-null, since drop calls it without a check.
			dropHandler = handler;
			
			// DnD
			dragSource.createDefaultDragGestureRecognizer( this, DND_ACTIONS, this);
		} 
		
		/**
		 * This is a read/write property. Set the <code>isSelected</code> property for the given row. The
		 * row is assumed to contains instances of FileItem.
		 * 
		 * @param rowIndex int 
		 * @param tf boolean
		 */
		public void setRowSelected(int rowIndex, boolean tf) { 

			FileItem fs = null;

		    // The cast assumes column 0 holds a FileItem; an empty cell makes the call a no-op.
		    if( (fs = (FileItem)getValueAt(rowIndex, 0) )!=null)
		        fs.setSelected(tf);
		}
		
		public boolean isFolderRow(int rowIndex) {
		    Object obj=null; 
			// Column 3 is the type column, and FOLDER_LABEL is what FileItem2.getType returns for
			// folders, so any other text or an empty cell counts as a file.
			if( (obj = getValueAt(rowIndex, 3))!=null && obj.toString().equals(FileItem2.FOLDER_LABEL) ) 
				return true;
			else
				return false;
		}
		
		public boolean containsSharedName(String name) {
			Object obj=null;; 
			FileItem fs = null;
			int numRows = getRowCount();
			
			// Cells that are not FileItem are skipped, and paths are compared ignoring case. The
			// first match that also has FLAG_SHARED set returns true. name must be non-null once a
			// FileItem row is reached.
			for(int i=0;i<numRows; i++){
				if( (obj=getValueAt(i, 0)) instanceof FileItem){
					fs = (FileItem)obj;
					if( name.equalsIgnoreCase(fs.getPath()) )
						if((fs.getFlags() & FLAG_SHARED)==FLAG_SHARED)
							return true;
				}
			}
			return false;
		}

		public void dragEnter(DropTargetDragEvent dtde) {
		    dtde.acceptDrag(DND_ACTIONS);
		}

		public void dragExit(DropTargetEvent dte) {}

		public void dragOver(DropTargetDragEvent dtde) {}

		public void dropActionChanged(DropTargetDragEvent dtde) {}

		public void drop(DropTargetDropEvent dtde) {
		    
		    try {
			    Transferable tr = dtde.getTransferable();
			    List fileList = null;
			    
			    // Only a Java file list is accepted, and acceptDrop must come before
			    // getTransferData; any other flavor is rejected.
			    if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
			        dtde.acceptDrop(DND_ACTIONS);
			        fileList = (List)tr.getTransferData(DataFlavor.javaFileListFlavor);
			        
			        // Each dropped file is passed with its 1-based position in the list
			        int fileNumber = 1;
			        // For three dropped files, the handler sees a total of 3 with numbers 1, 2 and
			        // 3, in the list's iteration order.
			        for(Iterator i=fileList.iterator(); i.hasNext();){
			            File file = (File)i.next();
			            dropHandler.fileDropped( this, file, fileList.size(), fileNumber++ );
			        }
			        dtde.getDropTargetContext().dropComplete(true);
			        return;
			    } else {
			        dtde.rejectDrop();
			        return;
			    }
		    } catch (IOException io){ io.printStackTrace(); dtde.rejectDrop();
		    } catch (UnsupportedFlavorException ufe){ ufe.printStackTrace(); dtde.rejectDrop(); }
		}

		public String getFileName(int rowIndex) {
		    FileItem fs = null;
			if( (fs = (FileItem) getValueAt(rowIndex, 0))==null)
				return "";
			else
				return fs.getPath();
		}
		
		public long getSizeBytes(int rowIndex) { 
		    
		    String text = null;
		    
			// Null or empty size text counts as 0 bytes rather than a parse error.
			if( (text = (String)getValueAt(rowIndex, 1))==null  ||
			        text.equalsIgnoreCase(I18n.get(""))  || 
			        text.equals(""))
				return 0;
			
			try{
				// If the text holds a value in parentheses, only that value is parsed
				int index=0;
				// The index must be above 0, so text that starts with '(' is parsed whole. The
				// substring drops the last character, so "1.2 KB (1,234)" becomes "1,234".
				if ( (index = text.indexOf('(')) > 0){
				    text = text.substring(index+1, text.length()-1);
				}
				
				// Parsing uses the default locale and reads only the leading number, so "1,234"
				// gives 1234 in an English locale. Unparseable text is logged and yields -1.
				return NumberFormat.getInstance().parse(text).longValue();				
			}catch (ParseException pe){ 
				PerfLog.logAt(40000, this, I18n.get("")+text); 
				return -1;
			}
		 }
		
		public void dragGestureRecognized(DragGestureEvent dge) {
		}
		
		public int getRowFlags(int row){		    

		    Object obj=null;
			int flags=0;
			if( (obj = getValueAt(row, NAME_COLUMN_INDEX))!=null && obj instanceof FileItem  )
			    flags = ((FileItem)obj).getFlags();
			return flags;
		}
		
		public void setColumnFlag(int rowIndex, int flagToSet, boolean setFlag) {
		    
		    Object obj=null;
			int flags=0;
			if( (obj = getValueAt(rowIndex,NAME_COLUMN_INDEX ))!=null && obj instanceof FileItem ){
			    FileItem fileItem = (FileItem)obj;
				flags = fileItem.getFlags();
				// Only the bits in flagToSet change: they are set or cleared depending on setFlag,
				// and the result is stored back on the item. Rows without a FileItem are left
				// alone.
				fileItem.setFlags( setFlag ? BitFlags.setFlags(flags, flagToSet) : 
					BitFlags.clearFlags(flags, flagToSet));
			}
		}		    
	}
