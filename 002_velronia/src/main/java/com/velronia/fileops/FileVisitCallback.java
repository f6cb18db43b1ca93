/*
 * Callback that receives each visited Path together with its VisitKind.
 */
package com.velronia.fileops;

import java.nio.file.Path;

public interface FileVisitCallback {
	
	void visit( Path path, VisitKind visitKind);

}
