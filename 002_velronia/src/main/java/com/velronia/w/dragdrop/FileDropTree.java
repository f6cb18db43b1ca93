/*
 * A JTree that is its own drop target: it accepts copy-or-move drags on entry, and on drop reads
 * the transferred file list and passes each file to a FileDropHandler with the list size and a
 * sequence number starting at 1. Payloads that are not file lists are rejected. The tree also
 * registers as a gesture listener on the default drag source.
 */
package com.velronia.w.dragdrop;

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

public class FileDropTree extends JTree implements DropTargetListener, DragGestureListener
{
	DropTarget dropTarget;
	DragSource dragSource;
	/**
	 * Receives every dropped file; it must be non-null when a file-list drop arrives, because drop
	 * calls it without a check.
	 */
	FileDropHandler handler;

	public FileDropTree(TreeModel model, FileDropHandler handler)
	{
		super(model);
		this.dropTarget = new DropTarget(this, this);
		this.dragSource = DragSource.getDefaultDragSource();
		this.handler = handler;
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	public void dragExit(DropTargetEvent dte)
	{
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
	}

	public void dragGestureRecognized(DragGestureEvent dge)
	{
	}

	/**
	* called when a drop is performed, this gets the dropped files and passes each of them to the handler
	**/
	public void drop(DropTargetDropEvent dtde)
	{
		int totalFiles, fileSeq = 1;
		Iterator files;
		File file;
		// This loop body runs at most once, since every branch ends in break.
		for (Transferable tr = dtde.getTransferable(); true;)
		{
			try
			{
				if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				{
					// The drop is accepted before the transfer data is read.
					dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
					final List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
					files = fileList.iterator();
					totalFiles = fileList.size();
					fileSeq = 1;
					while (files.hasNext() == true)
					{
						file = (File) files.next();
						// For example, dropping three files calls the handler with (file, 3, 1),
						// (file, 3, 2) and (file, 3, 3).
						handler.filesDropped(this, file, totalFiles, fileSeq++);
					}
					// Success is reported only after every handler call has returned; an exception
					// from the handler skips this call.
					dtde.getDropTargetContext().dropComplete(true);
					break;
				} else
				{
					// Non-file payloads, such as plain text, end the drop here.
					dtde.rejectDrop();
					break;
				}
			} catch (IOException io)
			{
				io.printStackTrace();
				dtde.rejectDrop();
				break;
			} catch (UnsupportedFlavorException ufe)
			{
				ufe.printStackTrace();
				dtde.rejectDrop();
				break;
			}
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	public void dragEnter(DropTargetDragEvent dtde)
	{
		// Accepting on entry signals that a drop is allowed anywhere over the tree, whatever the
		// payload.
		dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}
}
