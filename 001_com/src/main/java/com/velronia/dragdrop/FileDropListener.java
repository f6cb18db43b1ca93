package com.velronia.dragdrop;

import java.io.File;

/** Interface implemented by classes that wish to receive notice of file drop events. */
public interface FileDropListener {

     /**
      * Invoked when a file is dropped. 
      * Parameter totalFiles (int) indicates the total number of files being dropped. This can prove useful in case you want to 
      * perform some pre-initialization activity before the first file has been dropped. Parameter "pointer" (int) can then be used in
      * the implementing class to determine when the last file has been dropped, etc.
      **/
     public void fileDropped( Object source, File file, int totalFiles, int pointer);
}
