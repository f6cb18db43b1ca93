/*
 * Callback receiving each dropped file with its one-based sequence and the drop's total file
 * count.
 */
package com.velronia.w.dragdrop;

import java.io.File;

public interface FileDropHandler
{
	abstract public void filesDropped(Object source, File file, int totalFiles, int fileSeq);
}
