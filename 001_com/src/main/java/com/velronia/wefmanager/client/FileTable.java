/*
 * Extends the sortable table into a four-column file view (name, size, modified, type) that
 * accepts file-list drops and passes each dropped file to a FileDropListener. Row readers parse
 * the size column and test the type column against FileEntry.FOLDER. Other methods treat the cell
 * in column 0 as a ServerEntry, reading its address and using its port as a bit set that can be
 * read, tested, set or cleared.
 */
package com.velronia.wefmanager.client;

import com.velronia.dragdrop.FileDropListener;
import com.velronia.print.table.SortableTable;
import com.velronia.util.BitUtils;
import com.velronia.core.log.Logger2;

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

import unnamed.StringDecoder;

public class FileTable extends SortableTable implements DropTargetListener, DragGestureListener {
	protected DragSource dragSource;
	public static final int NAME_COLUMN = 0;
	public static final String SIZE_HEADER = "Size (bytes)";
	/**
	 * Created with the table as both component and listener, so drop events reach the methods here
	 * from construction on.
	 */
	protected DropTarget dropTarget = new DropTarget(this, this);;
	private static final long VERSION_ID = 1L;

	public int getFlagsAt(int i) {
		Object obj;
		if((obj = getValueAt(i, 0)) instanceof ServerEntry) {
			ServerEntry p = (ServerEntry)obj;
			return p.getPort();
		}
		
		return 0;
	}
	/**
	 * When "(" appears after the first character, the text between it and the last character is
	 * parsed, e.g. "1.2 MB (1,234,567)" gives 1234567 in a locale with comma grouping. Null, empty
	 * or a decoded marker give 0; text that does not start with a number is logged and gives -1.
	 */
	public long getSizeAt(int row) {
		int x;
		String sizeStr = (String)getValueAt(row, SIZE_COLUMN);
		if (sizeStr == null || sizeStr.equalsIgnoreCase(StringDecoder.decode("")) || sizeStr.equals(""))
			return 0;
		
		try {
			if ((x = sizeStr.indexOf('(')) > 0)
				sizeStr = sizeStr.substring(x+1, sizeStr.length() - 1);
			return NumberFormat.getInstance().parse(sizeStr).longValue();
		} catch (ParseException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + sizeStr);
			return -1;
		}
	}
	public static final int MODIFIED_COLUMN = 2;
	public static final String TYPE_HEADER = "Type";
	public static final int TYPE_COLUMN = 3;
	public static final String MODIFIED_HEADER = "Last modified on";
	
	public void dragEnter(DropTargetDragEvent dtde) {
		dtde.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );

	}
	/**
	 * Exact, case-sensitive match of the type cell against FileEntry.FOLDER.
	 */
	public boolean isFolderAt(int row) {
		Object obj;
		if ((obj  = getValueAt(row, TYPE_COLUMN)) != null && obj.toString().equals(FileEntry.FOLDER))
			return true;

		return false;
	}
	public static final String NAME_HEADER = "File/Folder";

	protected FileDropListener dropHandler;
	
	public static final int SIZE_COLUMN = 1;

	

	public FileTable(FileDropListener dropHandler) {
		super(new ArrayList(5));
		
		dragSource = DragSource.getDefaultDragSource();
		
		int rowHeight = getRowHeight();
		setRowHeight(rowHeight + 10);
		
		// Columns must be added in the order of the *_COLUMN indexes 0 to 3, which getSizeAt and
		// isFolderAt read by position.
		tableModel.addColumn(NAME_HEADER);
		tableModel.addColumn(SIZE_HEADER);
		tableModel.addColumn(MODIFIED_HEADER);
		tableModel.addColumn(TYPE_HEADER);
		setColumnWidths(new int[] {160, 120, 120, 50, 0}, false);
		setRenderer(new EntryCellRenderer());
		installHeaderListener();
		this.dropHandler=dropHandler;
		dragSource.createDefaultDragGestureRecognizer( this,
				DnDConstants.ACTION_COPY_OR_MOVE, this);
		
	}

	/**
	 * Files go to the handler in list order with the total and a 1-based position, so three files
	 * give (3,1), (3,2), (3,3); completion is signalled after the last handler returns.
	 */
	public void drop(DropTargetDropEvent dtde) {
		DataFlavor fileFlavor = DataFlavor.javaFileListFlavor;
		Transferable t = dtde.getTransferable();
		try {
			if ( t.isDataFlavorSupported(fileFlavor) ) {
				dtde.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE ); 
				List tl = (List)t.getTransferData(fileFlavor);
				Iterator iterator = tl.iterator();
				int count = 1;
				while (iterator.hasNext()) {
					File file = (File)iterator.next();
					this.dropHandler.fileDropped(this, file, tl.size(), count++);
				}
				dtde.getDropTargetContext().dropComplete(true); 
			} else {
				dtde.rejectDrop();
			}
		} catch (IOException io) { io.printStackTrace(); dtde.rejectDrop(); }
		catch (UnsupportedFlavorException ufe) { ufe.printStackTrace();dtde.rejectDrop(); }
	}
	public void dragExit(DropTargetEvent dte) {

	}
	public void setRowFlag(int row, boolean bit) {
		ServerEntry p = null;
		// Column 0 must hold a ServerEntry or null; null rows are skipped.
		if ((p = (ServerEntry)getValueAt(row, 0)) != null)
			p.setEnabled(bit);
	}
	public boolean hasFlaggedItem(String address) {
		Object obj;
		for(int i=0, s=getRowCount(); i < s; i++) {
			if((obj = getValueAt(i, 0)) instanceof ServerEntry) {
				ServerEntry p = (ServerEntry)obj;
				// Matches on address ignoring case and on the 2 bit of the port: port 3 (binary
				// 11) matches, port 4 (binary 100) does not. address must be non-null.
				if (address.equalsIgnoreCase(p.getAddress()) && (p.getPort() & 2) == 2)
					return true;
				
			}
		}
		return false;
		
	}
	public void dragGestureRecognized(DragGestureEvent dge) {
		
	}

	


	



	public void dropActionChanged( DropTargetDragEvent dtde) {

	}
	public void setRowBit(int row, int bits, boolean set) {
		int currentBits;
		ServerEntry p = null;
		Object obj;

	      // Rows whose column 0 is not a ServerEntry are left unchanged.
	      if((obj = getValueAt(row, 0)) instanceof ServerEntry) {
	    	p = (ServerEntry)obj;
	    	currentBits = p.getPort();
	    	if (set) 
	    		currentBits = BitUtils.setBits(currentBits, bits);
	    	else
	    		currentBits = BitUtils.clearBits(currentBits, bits);
	    	p.setPort(currentBits);
	      }
	}
	public void dragOver( DropTargetDragEvent dtde ) {

	}





	public String getNameAt(int i) {
		ServerEntry p = null;
		if ((p=(ServerEntry)getValueAt(i, 0)) == null)
			return "";
		return p.getAddress();
		
	}

}
