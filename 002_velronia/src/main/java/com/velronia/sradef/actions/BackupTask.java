/*
 * Takes an uploaded archive, checks and extracts it, and reports the results. checkAccess routes
 * on a request parameter to runBackup, which parses the multipart request into a working folder
 * under the install directory, writes each non-empty file item there and passes it to
 * archiveFiles. archiveFiles uses entriesStayInside to refuse entries that would resolve outside
 * that folder, extracts the rest, appends rows through addFlags, loads the folder as a
 * PageTemplate and mails a report through sendReport. Every item shares one flags list and one
 * template, and failures counted into errorCount block both the copy and the template
 * registration.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.cache.ContentItem;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.metadata.FileInfo;
import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.FileItem;
import com.velronia.util.CounterStore;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.ZipArchive;
import com.velronia.perflog.PerfLog;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class is used to run a backup job. 
 *  
 */
public class BackupTask extends UploadAction {	

	protected void runBackup(){

		// The list is never cleared between items, so the summary loop below rescans rows from
		// every item processed so far.
		List<CheckResult> flags = new ArrayList<CheckResult>(20);
		
		String msg = "", backupFile;
		DiskFileUpload archiver;
		PageTemplate template;
		int errorCount = 0;
		
		ServerConfig config = ServerConfig.getInstance();		
		
		//Create the backup folder if it does not exist
		String backupDir = config.getInstallDir() + unnamed.StringDecoder.decode("");
		File f = new File(backupDir);
		if(f.exists() == false)
			f.mkdir();
			
		archiver = new DiskFileUpload();
		// Caps the whole request at 2147483646 bytes, one below Integer.MAX_VALUE.
		archiver.setSizeMax(2147483646L);
		// File items up to 500000 bytes stay in memory, and larger ones spill to temporary files
		// in backupDir, which is also the extraction target.
		archiver.setSizeThreshold(500000);
		archiver.setRepositoryPath(backupDir);
		template = new PageTemplate();
		// The destination folder name is the unique id followed directly by the counter value, so
		// id "A" and counter 7 give "A7". The same name is used for the copy and for the
		// registered template directory.
		backupFile = FileUtils2.getUniqueId() + "" + CounterStore.getDefaultInstance().increment(unnamed.StringDecoder.decode(""));
		errorCount = 0;
		
		try {//Read the items sent with the request
			// A malformed or oversized request throws here and is handled at the outer catch,
			// which forwards an error and returns before anything is registered.
			List<FileItem> lis = archiver.parseRequest(request);
			for (int i = 0, len = lis.size(); i < len; i++) {
				FileItem entry = lis.get(i);
				if(entry != null){
					try {
						if(entry.isFormField() == false && entry.getSize() > 0){ //Only non-empty file items are processed
							// Taking getName of the client-supplied name drops any directory part,
							// so the upload is written directly under backupDir.
							File source = new File(entry.getName());
							String target = backupDir + source.getName();
							entry.write(new File(target));
							flags.add(new CheckResult(this, target + unnamed.StringDecoder.decode(""), "", true));
									
							// archiveFiles returns false only when the entry check or the archive
							// handling itself fails. A template that fails to load is recorded as
							// a failed row instead.
							if(archiveFiles(target, backupDir, flags, template) == false){
								PerfLog.logAt(40000, this, unnamed.StringDecoder.decode(""));
								errorCount++;
								flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") +  target, unnamed.StringDecoder.decode(""), false));
							} 				
							

							StringBuffer sb = new StringBuffer();
							sb.append(unnamed.StringDecoder.decode("") + entry.getName() + unnamed.StringDecoder.decode(""));
							// Every row with success false adds one to errorCount, and every row,
							// passed or failed, is rendered into this item's message.
							for (int j = 0; j < flags.size(); j++) {
								if (flags.get(j).success == false) {
									errorCount++;
								}
								sb.append(flags.get(j).render() + "\r\n");
							}
													
							// The copy depends on errorCount accumulated over all items so far,
							// not just the current one.
							if(errorCount == 0){
								//If error count is still zero, copy the backup folder
								FileUtils2.copyFolder(new File(backupDir), new File("" + FileUtils2.FILE_SEPARATOR + backupFile), null, true);
							}
							// The working folder is removed whether or not it was copied, and a
							// failed delete is only logged.
							if(FileUtils.deleteTree(new File(backupDir)) == false){//Clean up the backup folder
								PerfLog.logAt(40000, this, unnamed.StringDecoder.decode(""));
							}
							
							sb.append(unnamed.StringDecoder.decode("") + flags.size() + unnamed.StringDecoder.decode("") + errorCount + unnamed.StringDecoder.decode(""));
							msg += sb.toString();						
						}
					} catch (Exception e) {
						// An exception in one item is logged and stored as a failed row, and the
						// loop moves on. errorCount is not raised here, so that row only counts if
						// a later item's summary loop sees it.
						PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + e.getMessage());
						flags.add(new CheckResult(this, unnamed.StringDecoder.decode(""), e.getMessage(), false));
					}
				}
			}			
		} catch (FileUploadException e2) {
			forwardWithMessage(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode("") + e2.getMessage());
			return;
		}

		
		//Register the template when no errors were found
		if(errorCount == 0){
			// The template points at the copied folder, because the working folder it was loaded
			// from has already been deleted.
			template.setDirectory(new File("" + FileUtils2.FILE_SEPARATOR + backupFile));
			TemplateRegistry.getInstance().addTemplate(template); //Add this template to the registry			
		}
		
		if(errorCount == 0)
			msg += unnamed.StringDecoder.decode("") + config.getConfigDir() + unnamed.StringDecoder.decode("") + backupFile + unnamed.StringDecoder.decode("") ;
		
		// Forwarding always happens and carries the accumulated per-item messages, whether or not
		// errors occurred.
		forwardWithMessage(unnamed.StringDecoder.decode(""), msg);
	}

	@Override
	public boolean checkAccess() {
		// With no parameter, the method sets two attributes, forwards and returns true. One
		// matching value runs the backup and returns false, and any other value returns false
		// without forwarding.
		String act = request.getParameter(unnamed.StringDecoder.decode(""));
		
		if(act == null){
			request.setAttribute(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""));
			request.setAttribute(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""));
			forwardOrRedirect(unnamed.StringDecoder.decode(""));
			return true;
		}
		
		if(act.equals(unnamed.StringDecoder.decode(""))){
			runBackup();
			return false;
		}
		return false;
	}
	
	/**
	 * Mails a report for a loaded template
	 * @param template
	 */
	protected void sendReport(String user, PageTemplate template){
		// Nothing is mailed unless loadTemplate succeeded.
		if(template.isLoaded()== false)
			return;
		String subject = unnamed.StringDecoder.decode("") + FileUtils2.getUniqueId();
		String msg = unnamed.StringDecoder.decode("") + FileUtils2.getUniqueId() + unnamed.StringDecoder.decode("") +
		unnamed.StringDecoder.decode("") + template.getTemplateName() + "\r\n" +
		unnamed.StringDecoder.decode("") + template.getMainCategory() + "\r\n" +
		unnamed.StringDecoder.decode("") + template.getSubCategory() + "\r\n";
		EmailValidator validator = loadMailConfig();
		List<String> lis;
		
		(lis =  new ArrayList<String>(10)).add(user);
		lis.add(template.getDirectory().getName() + FileUtils2.FILE_SEPARATOR + "");
		
		// Mail errors are logged and swallowed, so a failed report never changes the check
		// results.
		try {
			validator.setFrom(unnamed.StringDecoder.decode(""));
			validator.setTo(unnamed.StringDecoder.decode(""));
			validator.send("", "", "", subject, msg, false, lis);
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
	}
	
	protected boolean archiveFiles(String source, String dest, List<CheckResult> flags, PageTemplate template){
		List<String> lis;		
		FileInfo info = null;
		try {			
			lis = new ArrayList<String>(10);
			try {
				// The check runs before extraction, so an entry such as "../x" stops the call
				// before any file is written.
				if(entriesStayInside(source, dest) == false){
					PerfLog.logAt(40000, this, "Archive entry outside of " + dest + " in " + source);
					return false;
				}
			} catch (IOException e) {
				PerfLog.logAt(40000, this, e.getMessage());
				return false;
			}
			// The extractor fills lis with the paths it wrote, and the checks below work only from
			// that list.
			ZipArchive.extractZipEntries(source, dest, (String) null, lis);
			
			for (int i = 0, len = lis.size(); i < len; i++) {
				if (lis.get(i).toLowerCase().endsWith(unnamed.StringDecoder.decode(""))) {
					File f = new File(lis.get(i));
					// Entries with the matching suffix get a FileInfo captioned with dest plus the
					// file name. info stays null unless the name test passes, and addFlags then
					// records a failed image row.
					FileInfo fiLeInfo = new FileInfo(f.getAbsolutePath());
					fiLeInfo.setCaption(dest + f.getName());
					if(f.getName().equals(""))
						info = fiLeInfo;		
				}
			}			
			
			addFlags(dest, flags, info, lis);

			template.loadTemplate(new File(dest), false);
			// On a successful load, one passing row lists each template tag's type, title, link
			// and source. The template error message is its detail, and render shows a detail only
			// for failed rows.
			if(template.isLoaded()){
				List<ContentItem> lis2 = template.getTemplateTags();
				StringBuffer sb = new StringBuffer();
				sb.append(unnamed.StringDecoder.decode("") + lis2.size() + unnamed.StringDecoder.decode(""));
				for(int i = 0, len = lis2.size(); i < len; i++){
					sb.append(unnamed.StringDecoder.decode(""));
					sb.append(lis2.get(i).getType() + unnamed.StringDecoder.decode(""));
					sb.append(lis2.get(i).getTitle());
					sb.append(unnamed.StringDecoder.decode(""));
					sb.append(lis2.get(i).getLink());
					sb.append(unnamed.StringDecoder.decode(""));					
					sb.append(lis2.get(i).getSource());
					sb.append(unnamed.StringDecoder.decode(""));					
				}
				sb.append(unnamed.StringDecoder.decode(""));
				flags.add(new CheckResult(this, sb.toString(), template.getErrorMessage(), true));
								
				sendReport(source, template);//Send the report with the file attached
			}else{
				flags.add(new CheckResult(this, unnamed.StringDecoder.decode(""), template.getErrorMessage(), false));
			}
			
			//Now delete the source file
			File f = new File(source);
			// The uploaded archive is deleted whether the template loaded or not, and the delete
			// result is not checked.
			f.delete();
			return true;
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			return false;
		}
	}
		
	private static boolean entriesStayInside(String source, String dest) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the comparison. For base /srv/b,
		// the entry "../x" becomes /srv/x, which fails the test.
		File base = new File(dest).getCanonicalFile();
		// A file that is not a valid zip throws IOException here, which makes archiveFiles return
		// false.
		ZipFile zip = new ZipFile(source);
		try {
			Enumeration<? extends ZipEntry> en = zip.entries();
			while(en.hasMoreElements()){
				File out = new File(base, en.nextElement().getName()).getCanonicalFile();
				// Path.startsWith compares whole name elements, so /srv/bc is not treated as
				// inside /srv/b.
				if(out.toPath().startsWith(base.toPath()) == false)
					return false;
			}
		} finally {
			// Closing in finally releases the zip handle even on the early return.
			zip.close();
		}
		return true;
	}

	/**
	 * Adds a result for each expected entry of the extracted list and for the size of the given image
	 */
	private void addFlags(String dest, List<CheckResult> flags, FileInfo info, List<String> lis){
		// Each of the seven membership tests appends exactly one row, passing or failing, so a
		// call always adds eight rows including the image row.
		if(lis.contains(dest + "")){
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode(""), "", true));
		}else{
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode(""), "", false));
		}
		if(lis.contains(dest + "")){
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") , "", true));
		}else{
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") , "", false));
		}		
		if(lis.contains(dest + "")){
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") , "", true));
		}else{
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") , "", false));
		}

		if(lis.contains(dest + "")){
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") , "", true));
		}else{
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") , "", false));
		}
		if(lis.contains(dest + "")){
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") , "", true));
		}else{
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") , "", false));
		}
		if(lis.contains(dest + "" + unnamed.StringDecoder.decode(""))){
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") , "", true));
		}else{
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") , "", false));
		}
		if(lis.contains(dest + "")){
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode(""), "", true));
		}else{
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode(""), "", false));
		}
		
		if(info != null){
			// Only a 160 by 120 image gets the fixed text. Any other size still produces a passing
			// row that shows the actual width and height.
			if(info.getWidth() == 160 && info.getHeight() == 120){
				flags.add(new CheckResult(this, unnamed.StringDecoder.decode(""), "", true));
			}else{
				flags.add(new CheckResult(this, unnamed.StringDecoder.decode("") + info.getWidth() + unnamed.StringDecoder.decode("") + info.getHeight() + unnamed.StringDecoder.decode(""), "", true));
			}
		}else{
			flags.add(new CheckResult(this, unnamed.StringDecoder.decode(""), "", false));
		}
	}

}
