/*
 * Takes a multipart upload of archives. Each non-empty uploaded file is saved into a work folder
 * under the server base directory, extracted, checked for expected entries, and its template is
 * loaded. The results are gathered as LogEntry records into a text report. process starts
 * processFiles for one task value; processFiles runs the per-file loop and calls scanAndCollect,
 * which calls addStatusEntries and sendNotice. All files in one request share the work folder, the
 * log list, one PageTemplate and one error counter. The extracted files are copied to a uniquely
 * named directory, and the template is registered, only while that counter is still zero.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.metadata.ImageInfo;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.ContentItem;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.errors.AppException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.FileUtils2;
import com.velronia.util.HitCounter;
import com.velronia.util.ZipArchiver;
import com.velronia.core.log.Logger2;
import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.FileItem;
import unnamed.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBatchAction extends FileUploadAction {

    @Override
    public boolean process() {
        String task = null;

        // without a task parameter, forward to the upload page
        if ((task = request.getParameter(StringDecoder.decode(""))) == null) {
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
            forward(StringDecoder.decode(""));
            return true;
        }

        // Only this task value triggers processing; any other value falls through to return false
        // without forwarding or showing a message.
        if (task.equals(StringDecoder.decode(""))) {

            // upload the files and load them
            processFiles();
            return false;
        }

        return false;
    }

    /**
     * Adds exactly eight entries to the report. Seven come from looking up paths built from
     * targetDir in the list of extracted files: a match records success, anything else records
     * failure. The eighth covers the image info.
     */
    private void addStatusEntries(String targetDir, List<LogEntry> entries, ImageInfo info, List<String> unZippedFiles) {
        if (unZippedFiles.contains(new StringBuilder().append(targetDir).append("").toString())) {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", true));
        } else {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", false));
        }
        if (unZippedFiles.contains(new StringBuilder().append(targetDir).append("").toString())) {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", true));
        } else {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", false));
        }
        if (unZippedFiles.contains(new StringBuilder().append(targetDir).append("").toString())) {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", true));
        } else {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", false));
        }
        if (unZippedFiles.contains(new StringBuilder().append(targetDir).append("").toString())) {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", true));
        } else {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", false));
        }
        if (unZippedFiles.contains(new StringBuilder().append(targetDir).append("").toString())) {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", true));
        } else {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", false));
        }
        // Unlike the other checks, this path gets an extra decoded segment appended before the
        // lookup.
        if (unZippedFiles.contains(
                new StringBuilder().append(targetDir).append("").append(StringDecoder.decode("")).toString())) {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", true));
        } else {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", false));
        }
        if (unZippedFiles.contains(new StringBuilder().append(targetDir).append("").toString())) {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", true));
        } else {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", false));
        }

        // An image of exactly height 160 and width 120 gets a plain success entry. Any other size,
        // e.g. 200×150, gets an entry that names the actual height and width but is still marked
        // succeeded, so it adds nothing to errCount. Only a missing image records a failure.
        if (info != null) {
            if (info.getHeight() == 160 && info.getWidth() == 120) {
                entries.add(new LogEntry(this, StringDecoder.decode(""), "", true));
            } else {
                entries.add(new LogEntry(this,
                        new StringBuilder().append(StringDecoder.decode("")).append(info.getHeight())
                                .append(StringDecoder.decode("")).append(info.getWidth())
                                .append(StringDecoder.decode("")).toString(),
                        "", true));
            }
        } else {
            entries.add(new LogEntry(this, StringDecoder.decode(""), "", false));
        }
    }

    /**
     * Sends a notice for a loaded template.
     * @param user_email_address first entry of the list handed to the mailer
     * @param template the loaded template; nothing is sent if it is not loaded
     */
    protected void sendNotice(String user_email_address, PageTemplate template) {
        if (!template.isLoaded()) {
            return;
        }
        // The subject and the message body each call getUniqueId separately.
        String subject = new StringBuilder().append(StringDecoder.decode("")).append(FileUtils2.getUniqueId())
                .toString();
        String msg = new StringBuilder().append(StringDecoder.decode("")).append(FileUtils2.getUniqueId())
                .append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(template.getTemplateName())
                .append("\r\n").append(StringDecoder.decode("")).append(template.getMainCategory()).append("\r\n")
                .append(StringDecoder.decode("")).append(template.getSubCategory()).append("\r\n").toString();

        EmailValidator mb = loadMailConfig();
        // The list named attachments holds the passed address first and then a path under the
        // template's directory; it is handed to send as its last argument.
        List<String> attachments = new ArrayList<String>(10);
        attachments.add(user_email_address);
        attachments.add(new StringBuilder().append(template.getDirectory().getName()).append(FileUtils2.SEPARATOR)
                .append("").toString());

        // A failed send is only logged and not rethrown, so the caller continues and its return
        // value does not reflect the send.
        try {
            mb.setFrom(StringDecoder.decode(""));
            mb.setTo(StringDecoder.decode(""));
            mb.send("", "", "", subject, msg, false,
                    attachments);
        } catch (AppException e) {
            Logger2.error(40000, this, e.getMessage(), e);
        }
    }

    /**
     * Processes the uploaded files: each one is extracted and its template loaded, the results are
     * collected into a report and, if no errors occurred, the template is stored under a unique name
     * and registered.
     */
    @SuppressWarnings("unchecked")
    protected void processFiles() {
        // This one log collects entries for every uploaded file in the request; it is never
        // cleared between files.
        List<LogEntry> log = new ArrayList<LogEntry>(20);
        String report = ""; // gets appended upon the final result
        String baseDir = new StringBuilder().append(ServerSettings.getInstance().getBaseDir())
                .append(StringDecoder.decode("")).toString();

        // mkdir creates only the last folder level, so the base directory itself must already
        // exist.
        File file = new File(baseDir);
        if (!file.exists()) {
            file.mkdir(); // create the folder if it does not exist
        }

        DiskFileUpload scanner = new DiskFileUpload();
        // Allows requests up to just under 2 GiB. Items larger than 500000 bytes are buffered as
        // temporary files in the work folder instead of in memory.
        scanner.setSizeMax(2147483646L);
        scanner.setSizeThreshold(500000); // 500k
        scanner.setRepositoryPath(baseDir);

        PageTemplate template = new PageTemplate();
        // The directory name joins a unique id with the next value of a hit counter, so that
        // separate uploads get separate destinations.
        String unique_name = new StringBuilder().append(FileUtils2.getUniqueId()).append("")
                .append(HitCounter.getInstance().increment(StringDecoder.decode(""))).toString(); // unique directory name
        // errCount is shared by all files and never reset. One failure stops the copy for that
        // file and every later one, and also stops the final registration.
        int errCount = 0;
        try {
            List<FileItem> uploadedFiles = scanner.parseRequest(request);
            String targetDir; // path the uploaded file is saved to

            for (int i = 0; i < uploadedFiles.size(); i++) {
                FileItem scannedFile = uploadedFiles.get(i);

                if (scannedFile == null) {
                    continue;
                }

                try {
                    // Form fields and zero-byte items are skipped before anything is written or
                    // logged.
                    if (scannedFile.isFormField() || scannedFile.getSize() <= 0) { // directory or empty file. Skip it.
                        continue;
                    }
                    // Only the last name element of the client-supplied file name is kept, so the
                    // saved file always lands directly inside the work folder.
                    File f = new File(scannedFile.getName());
                    targetDir = new StringBuilder().append(baseDir).append(f.getName()).toString();

                    scannedFile.write(new File(targetDir));
                    log.add(new LogEntry(this, new StringBuilder().append(targetDir).append(StringDecoder.decode("")).toString(),
                            "", true));

                    // extract the upload and load its template; false on failure
                    if (!scanAndCollect(targetDir, baseDir, log, template)) {
                        Logger2.error(40000, this, StringDecoder.decode(""));
                        log.add(new LogEntry(this, new StringBuilder().append(StringDecoder.decode("")).append(targetDir).toString(),
                                StringDecoder.decode(""), false));
                        errCount++;
                    }

                    StringBuffer status = new StringBuffer();
                    status.append(new StringBuilder().append(StringDecoder.decode(""))
                            .append(scannedFile.getName()).append(StringDecoder.decode(""))
                            .toString());
                    // The scan goes over the whole shared log for every file. A failed entry added
                    // while handling the first file is therefore counted again for each later
                    // file; e.g. one failure seen across three files adds 3.
                    for (int i2 = 0; i2 < log.size(); i2++) {
                        if (!log.get(i2).succeeded) { // if previous operation failed
                            errCount++;
                        }
                        status.append(log.get(i2).describe()).append("\r\n");
                    }

                    // The work folder is copied to its permanent location only while no error has
                    // been counted.
                    if (errCount == 0) {
                        // no errors so far: copy the extracted files to a uniquely named location
                        String destination = new StringBuilder().append("").append(FileUtils2.SEPARATOR)
                                .append(unique_name).toString();
                        FileUtils2.copyDirectory(new File(baseDir), new File(destination), null, true);
                    }

                    // remove the temporary files
                    if (!FileUtils2.cleanDirectory(new File(baseDir))) {
                        Logger2.error(40000, this, StringDecoder.decode(""));
                    }

                    // Closes this file's section of the report with the total number of log
                    // entries and the running error count.
                    status.append(new StringBuilder().append(StringDecoder.decode("")).append(log.size())
                            .append(StringDecoder.decode("")).append(errCount)
                            .append(StringDecoder.decode("")).toString());
                    report += status.toString();
                } catch (Exception e) {
                    Logger2.error(40000, this,
                            new StringBuilder().append(StringDecoder.decode("")).append(e.getMessage()).toString());
                    log.add(new LogEntry(this, StringDecoder.decode(""), e.getMessage(), false));
                }
            } // end of for loop (uploaded files)
        } catch (FileUploadException err) {
            showMessage(StringDecoder.decode(""),
                    new StringBuilder().append(StringDecoder.decode("")).append(err.getMessage()).toString());
            return;
        }

        // With no usable uploads errCount stays zero, so this block still runs and registers the
        // template object as it is.
        if (errCount == 0) {
            // point the template at its permanent location and register it
            template.setDirectory(new File(new StringBuilder().append("").append(FileUtils2.SEPARATOR)
                    .append(unique_name).toString()));
            TemplateRegistry.getInstance().addTemplate(template);

            report += new StringBuilder().append(StringDecoder.decode("")).append(ServerSettings.getInstance().getBaseUrl())
                    .append(StringDecoder.decode("")).append(unique_name).append(StringDecoder.decode(""))
                    .toString();
        }
        showMessage(StringDecoder.decode(""), report);
    }

    /**
     * Extracts the uploaded archive, adds status entries, loads the template and sends a notice when it loaded.
     * @param targetDir the uploaded file; it is deleted afterwards
     * @param locationForExtracting the location where the files are extracted
     * @param status receives the status entries of the operation
     * @param template the template to load from the extracted files
     * @return false if the extraction or the notice failed with an AppException
     */
    protected boolean scanAndCollect(String targetDir, String locationForExtracting, List<LogEntry> status, PageTemplate template) {

        ImageInfo info = null;
        try {
            // extractFiles fills this list with the paths of the extracted entries, which are then
            // matched by name both here and in addStatusEntries.
            List<String> unZippedFiles = new ArrayList<String>(10);
            ZipArchiver.extractFiles(targetDir, locationForExtracting, (String) null, unZippedFiles);

            for (int i = 0; i < unZippedFiles.size(); i++) {
                // Entries ending with a decoded extension, compared in lower case, are read as
                // images. Only the one whose file name equals the expected name is kept as info;
                // if none matches, info stays null and a failure entry follows.
                if (unZippedFiles.get(i).toLowerCase().endsWith(StringDecoder.decode(""))) {
                    File f2 = new File(unZippedFiles.get(i));
                    String newName = new StringBuilder().append(locationForExtracting).append(f2.getName()).toString();
                    ImageInfo inf = new ImageInfo(f2.getAbsolutePath());
                    inf.setFormat(newName);

                    if (f2.getName().equals("")) {
                        info = inf;
                    }
                }
            } // end of for loop

            addStatusEntries(locationForExtracting, status, info, unZippedFiles);

            // The template is loaded from the whole extraction folder, which also holds files from
            // earlier archives in the same request until processFiles empties it.
            template.loadTemplate(new File(locationForExtracting), false);
            if (template.isLoaded()) {
                List<ContentItem> templates = template.getTemplateTags();
                StringBuffer sb = new StringBuffer();
                sb.append(new StringBuilder().append(StringDecoder.decode("")).append(templates.size())
                        .append(StringDecoder.decode("")).toString());
                // Adds each template tag's type, title, link and source to one report entry, after
                // a header that gives the tag count.
                for (int i = 0; i < templates.size(); i++) {
                    sb.append(StringDecoder.decode(""));
                    sb.append(templates.get(i).getType()).append(StringDecoder.decode(""))
                            .append(templates.get(i).getTitle());
                    sb.append(StringDecoder.decode("")).append(templates.get(i).getLink())
                            .append(StringDecoder.decode("")).append(templates.get(i).getSource())
                            .append(StringDecoder.decode(""));
                }
                sb.append(StringDecoder.decode(""));
                status.add(new LogEntry(this, sb.toString(), template.getErrorMessage(), true));

                // The notice is only attempted for a loaded template; a template that fails to
                // load produces a failure entry instead.
                sendNotice(targetDir, template);
            } else {
                status.add(new LogEntry(this, StringDecoder.decode(""), template.getErrorMessage(), false));
            }

            // delete the uploaded file afterward
            File file = new File(targetDir);
            // The upload is deleted only when extraction and loading finish without an
            // AppException; the result of delete is not checked.
            file.delete();
        } catch (AppException e1) {
            // An AppException from extraction or loading is logged and reported to processFiles as
            // false.
            Logger2.error(40000, this, e1.getMessage(), e1);
            return false;
        }
        return true;
    }
}
