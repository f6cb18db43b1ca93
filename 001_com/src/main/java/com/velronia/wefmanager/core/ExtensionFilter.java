/*
 * Keeps one lazily created set of file extensions, backed by a file in the server configuration
 * directory, and decides whether a file passes by its extension. Loading is left to the
 * FileBackedSet base, and seven fixed entries are added on top. accepts tests a file's lowercased
 * suffix against the set, and a system property can invert the answer.
 */
package com.velronia.wefmanager.core;

import com.velronia.util.FileBackedSet;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;

public class ExtensionFilter extends FileBackedSet
{
   private static ExtensionFilter instance = null;

   @Override
   public File getBackingFile() {
return new File (ServerSettings.getInstance().getConfigFilePath(), unnamed.L.m(""));
   }

   private ExtensionFilter ()
   {
      super(true, false, false);
   }

   @Override
   protected void onLoaded() {
      // These seven entries are added alongside whatever the backing file supplies.
      entries.add(unnamed.L.m(""));
      entries.add(unnamed.L.m(""));
      entries.add(unnamed.L.m(""));
      entries.add(unnamed.L.m(""));
      entries.add(unnamed.L.m(""));
      entries.add(unnamed.L.m(""));
      entries.add(unnamed.L.m(""));
   }

   public static ExtensionFilter getInstance ()
   {
      // Created on the first call; every later call returns the same object.
      if (instance == null) {
         instance = new ExtensionFilter ();
      }
      return instance;
   }

   public boolean accepts (File file)
   {
      if (file == null) {
return false;
      }

      String str = file.getName();
      int idx = str.lastIndexOf ('.');
      // A name without a dot is rejected in both modes, including the inverted one.
      if (idx == -1) {
return false;
      }
      // The suffix keeps its dot, so "Report.PDF" becomes ".pdf"; set entries only match when
      // stored in that form.
      str = str.substring (idx).toLowerCase ();
      boolean isPresent = contains (str);
      // In the inverted mode the listed extensions are the ones rejected
      if (System.getProperty("", "").equalsIgnoreCase(unnamed.L.m(""))) {
if( isPresent ) {
   return false;
} else {
   return true;
}
      }
      return isPresent;
   }
}
