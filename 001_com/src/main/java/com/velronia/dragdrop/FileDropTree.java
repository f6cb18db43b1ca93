/*
 * Shows a tree that accepts files dragged onto it and passes each one to a FileDropListener given
 * at construction. The constructor registers the tree as its own drop target, so the AWT
 * drag-and-drop system calls the DropTargetListener methods here. dragEnter accepts copy or move.
 * drop reads the file list and calls the listener once per file, in list order.
 */
package com.velronia.dragdrop;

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
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/** Tree supporting file and directory (or folder) Drag 'n Drop */
public class FileDropTree extends JTree implements DropTargetListener, DragGestureListener {

     /**
      * Shared platform drag source. The constructor uses it to register this tree for drag
      * gestures.
      */
     DragSource dragSource;
     DropTarget dropTarget;
     /**
      * Receives every dropped file. The constructor stores it as given.
      */
     FileDropListener listener;

     public FileDropTree( TreeModel model, FileDropListener fl) {
	super( model);
	dragSource = DragSource.getDefaultDragSource();
	dropTarget = new DropTarget(this, this);
	
	listener = fl;
	
	dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
     }

     public void dragGestureRecognized(DragGestureEvent dge) {
     }
	
     public void dragEnter(DropTargetDragEvent dtde) {
	 dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
     }
	
     public void dragOver(DropTargetDragEvent dtde) {
     }
	
     public void dropActionChanged(DropTargetDragEvent dtde) {
     }

     public void dragExit(DropTargetEvent dte) {
     }
	
     /**
      * Only drops that offer the platform file-list flavor are accepted. Any other drop, or a
      * failure while reading the data, is rejected.
      */
     public void drop(DropTargetDropEvent dtde) {
	// Receiving the file 
	try {
	     Transferable tr = dtde.getTransferable();
	     if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
		// The drop is accepted before its transfer data is read.
		dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		List fileList = (List)tr.getTransferData(DataFlavor.javaFileListFlavor);
		// The counter starts at 1, so the last file has pointer equal to totalFiles. With three
		// files, the calls get pointers 1, 2 and 3, each with totalFiles 3.
		int pointer = 1;
		for (Iterator iterator = fileList.iterator(); iterator.hasNext();) {
		     File file = (File) iterator.next();
		     listener.fileDropped( this, file, fileList.size(), pointer++);
		}

		// Tells the drag source that the transfer finished successfully.
		dtde.getDropTargetContext().dropComplete(true);
	     } else {
		dtde.rejectDrop();
	     }

	} catch( IOException io) {
	     io.printStackTrace();
	     dtde.rejectDrop();
	} catch( UnsupportedFlavorException ufe) {
	     ufe.printStackTrace();
	     dtde.rejectDrop();
	}
     }
	
}
