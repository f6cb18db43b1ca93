package com.velronia.wefmanager.actions2;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.model.FileView;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.recycle.RecycleBinEntry;
import com.velronia.wefmanager.recycle.RecycleBinManager;
import com.velronia.wefmanager.recycle.SortMode;
import com.velronia.wefmanager.core.ScanLogger;

import unnamed.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Handles the actions of the folder configuration page and its recycle bin listing. **/
public class ProjectAction extends BasePage {

   /** User has selected a folder with this call **/
   private void selectFolder() {
      String location = request.getParameter(StringDecoder.decode(""));
      if (location == null || location.trim().length() == 0) {
         request.setAttribute(StringDecoder.decode(""),
            StringDecoder.decode(""));
         showStatus();
         return;
      }
      UserDirectory.getInstance().remove(location);
      UserDirectory.getInstance().save();
      showStatus();
   }

   private void showStatus() {
      request.setAttribute(StringDecoder.decode(""), 
         UserDirectory.getInstance().getEntries());
      request.setAttribute(StringDecoder.decode(""), 
         StringDecoder.decode(""));
      request.setAttribute(StringDecoder.decode(""), 
         StringDecoder.decode(""));
      if (LicenseState.getInstance().isRestricted() == true) {
         request.setAttribute(StringDecoder.decode(""), 
            StringDecoder.decode(""));
      }
      if (ServerSettings.getInstance().isUnset("") == true) {
         request.setAttribute(StringDecoder.decode(""), 
            StringDecoder.decode(""));
      }
      if (LicenseState.getInstance().getLicenseLevel() >= 3) {
         request.setAttribute(StringDecoder.decode(""), 
             StringDecoder.decode(""));
      }
      if (System.getProperty("", StringDecoder.decode("")).equals
         (StringDecoder.decode(""))) {
         request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
      } else {
         request.setAttribute(StringDecoder.decode(""), "");
      }
      forwardOrRedirect(StringDecoder.decode(""));
   }

   private void showDetails() {
      String fileId = request.getParameter(StringDecoder.decode(""));
      FileEntry fileEntry = UserDirectory.getInstance().getEntry(fileId);
      if (fileEntry == null) {
         showStatus();
         return;
      }
      request.setAttribute(StringDecoder.decode(""), fileId);
      request.setAttribute(StringDecoder.decode(""), fileEntry.getLocalPath());
      request.setAttribute(StringDecoder.decode(""),(fileEntry.getSignature() == null ? "" : fileEntry.getSignature()));
      request.setAttribute(StringDecoder.decode(""), (fileEntry.isReadOnly() == true ? StringDecoder.decode("") : ""));
      request.setAttribute(StringDecoder.decode(""), (fileEntry.isPending() == true ? StringDecoder.decode("") : ""));
      forwardOrRedirect(StringDecoder.decode(""));
   }

   @Override
   public boolean checkAccess() {
      super.checkAccess();   
      String action = request.getParameter(StringDecoder.decode(""));
       

      setMessage(StringDecoder.decode(""));
      setTableData(new String[][] {{"", StringDecoder.decode("")}, 
            {StringDecoder.decode(""), 
                StringDecoder.decode("")}});
            
      if (action != null && action.equals(StringDecoder.decode(""))) {
         saveProject();
      } else if (action != null && action.equals(
            StringDecoder.decode(""))) {
         selectFolder();
      } else if (action != null && action.equals(
            StringDecoder.decode(""))) {
         deleteFiles();
      } else if (action != null && action.equals(
            StringDecoder.decode(""))) {
         showDetails();
      } else if (action != null && action.equals(
            StringDecoder.decode(""))) {
         updateEntry();
      } else if (action != null && action.equals(
            StringDecoder.decode(""))) {
         listItems();
      } else if (action != null && action.equals(
            StringDecoder.decode(""))) {
         removeItem();
      } else if (action != null && action.equals(
            StringDecoder.decode(""))) {
         disableEntry();
      } else {
         showStatus();
      }
      return true;
   }

   private void saveProject() {
      String displayName = request.getParameter("");
      String sourceFolder = request.getParameter(StringDecoder.decode(""));
      boolean copyIntoRepo = request.getParameter("") == null ? false : request.getParameter("").equals("");
      boolean retainUploadedDocs = request.getParameter(StringDecoder.decode("")) == null ? false : request.getParameter(StringDecoder.decode("")).equals("");
      
      if (displayName == null || displayName.trim().length() == 0) {
         request.setAttribute(StringDecoder.decode(""), 
            StringDecoder.decode(""));
         showStatus();
         return;
      }

      if (sourceFolder == null || sourceFolder.trim().length() == 0) {
         request.setAttribute(
            StringDecoder.decode(""), 
            StringDecoder.decode(""));
         showStatus();
         return;
      }
      displayName = displayName.trim();
      sourceFolder = sourceFolder.trim();
      FileEntry fileEntry = UserDirectory.getInstance().getEntry(displayName);
      
      String infoMessage = "";
      File folder = new File(sourceFolder);
      if (folder.exists() == false) {
         PerfLog.logAt(20000, this, 
            StringDecoder.decode("") 
                  + displayName + 
            StringDecoder.decode("") + sourceFolder);
         if (folder.mkdirs() == false) {
            PerfLog.logAt(40000, this, 
               StringDecoder.decode("") + sourceFolder);
            request.setAttribute(StringDecoder.decode(""), 
                  StringDecoder.decode("") + sourceFolder + StringDecoder.decode(""));
            showStatus();
            return;
         }
         infoMessage = StringDecoder.decode("") + sourceFolder + 
            StringDecoder.decode("");
      } 
      
      if (fileEntry == null) {
         // Create new entry
         UserDirectory.getInstance().addEntry(displayName, sourceFolder, 
            request.getParameter("") != null, request.getParameter("") != null, copyIntoRepo, retainUploadedDocs);
         
      } else {
         // Update the existing entry
         fileEntry.setLocalPath(sourceFolder);
         fileEntry.setEnabled(request.getParameter("") != null);
         fileEntry.setRecursive(request.getParameter("") != null);
         fileEntry.setReadOnly(copyIntoRepo);
         fileEntry.setPending(retainUploadedDocs);
      }
      if (UserDirectory.getInstance().save() == true) {
         request.setAttribute(StringDecoder.decode(""), StringDecoder.decode("") + infoMessage);
      }
      showStatus();
   } 
   
   
   private void removeItem() {
      String storageId = request.getParameter(StringDecoder.decode(""));
      RecycleBinEntry entry = RecycleBinManager.getInstance().findEntry(storageId);
      RecycleBinManager.getInstance().removeEntry(entry);
      listItems();
   } 

   private void disableEntry() {
      String id = request.getParameter(StringDecoder.decode(""));
      FileEntry entry = null;
      entry = UserDirectory.getInstance().getEntry(id);
      if (entry != null) {
         entry.refresh(false);
         request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
      } else {
         request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
      }
      showStatus();
      return;
   } 

   private void listItems() {
      String sortKey = StringDecoder.decode("");
      String currId = request.getParameter(StringDecoder.decode(""));
      if (currId == null) {
         currId = (String) request.getSession().getAttribute(sortKey);
      }
      if (currId == null) {
         request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
         showStatus();
         return;
      }
      if (LicenseState.getInstance().getLicenseLevel() < 3) {
         forwardOrRedirect(StringDecoder.decode(""));
         return;
      }
      setMessage(StringDecoder.decode("") + currId + StringDecoder.decode("")); 
      setTableData(new String[][] {{"", StringDecoder.decode("")}, 
                  {StringDecoder.decode(""),
                    response.encodeURL(StringDecoder.decode(""))},
               {StringDecoder.decode(""), 
                  StringDecoder.decode("")
               }
         });
      String sortModeValue = request.getParameter(StringDecoder.decode(""));

      
      SortMode sortMode = RecycleBinManager.getInstance().parseSortMode(sortModeValue);
      List unfilteredList = RecycleBinManager.getInstance().listEntriesByOwner(sortMode, currId);
      Iterator fieldsItr = null;
      fieldsItr = unfilteredList.iterator();
      List fileList = new ArrayList();
      while (fieldsItr.hasNext()) {
         RecycleBinEntry entry = (RecycleBinEntry) fieldsItr.next();
         fileList.add(new FileView(entry));
      }
      request.setAttribute(StringDecoder.decode(""), fileList);
      request.getSession().setAttribute(sortKey, currId);// Cache id for next call
      forwardOrRedirect(StringDecoder.decode(""));
   }

   private void updateEntry() {
      FileEntry fileEntry;
      String currId = request.getParameter(StringDecoder.decode(""));
      String targetFolder = request.getParameter(StringDecoder.decode(""));
      final String LICENSE_KEY_PATH = request.getParameter(StringDecoder.decode(""));
      boolean readOnly = request.getParameter(StringDecoder.decode("")) != null;
      boolean retainCloudDocs = request.getParameter(StringDecoder.decode("")) != null;
      
      fileEntry = UserDirectory.getInstance().getEntry(currId);
      if (fileEntry == null) {
         showStatus();
         return;
      }
      
      fileEntry.setLocalPath(targetFolder);
      
      fileEntry.setReadOnly(readOnly);
      fileEntry.setPending(retainCloudDocs);
      
      if (LICENSE_KEY_PATH != null && LICENSE_KEY_PATH.length() > 0 && FileUtils2.parseSize(
         LICENSE_KEY_PATH) > 0L) {
         if (fileEntry.isPending() == true) {
            fileEntry.setSignature(LICENSE_KEY_PATH);
         } else {
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
         }
      } else {
         fileEntry.setSignature(null);
      }
      
      fileEntry.refresh(true);
      UserDirectory.getInstance().save();
      showStatus();
      return;
   } 
   private void deleteFiles() {
      String id = request.getParameter(StringDecoder.decode(""));
      FileEntry entry = null;
      if (id == null) {
         request.setAttribute(StringDecoder.decode(""), 
            StringDecoder.decode(""));
         
      } else {
         entry = UserDirectory.getInstance().getEntry(id);
         if (entry != null && entry.isReadOnly() == true) {
            new ScanLogger(true).scanAsync(new File(entry.getLocalPath()), true);
            request.setAttribute(StringDecoder.decode(""), 
               StringDecoder.decode("") + ServerSettings.getInstance().getValue("") + StringDecoder.decode(""));
         }
      }
      
      showStatus();
   }
}
