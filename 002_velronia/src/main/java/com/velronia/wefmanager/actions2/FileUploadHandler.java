package com.velronia.wefmanager.actions2;

import com.velronia.ajaxfe.web.AuditLogger;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.events.EventDispatcher;
import com.velronia.events.StorageMode;
import com.velronia.util.Base64Files;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileCipher2;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.HtmlContent;
import com.velronia.util.MimeTypeMap;
import com.velronia.util.TempFileManager;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.actions.PathCheckAction;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.FolderGrant;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.config.AppConfig;
import com.velronia.wefmanager.event.ListenerRegistry;
import com.velronia.wefmanager.model.ListItem;
import com.velronia.wefmanager.support.AlertMailer;
import com.velronia.wefmanager.support.EmailSender;
import com.velronia.wefmanager.support.LicenseKeyStore;
import com.velronia.wefmanager.support.SessionManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

/**
 * This action handles a file download request. 
 */
public class FileUploadHandler extends PathCheckAction {
    private static final String DEFAULT_PREFIX = "";
    public static final String  EMPTY_VALUE    = "";

    /**
    * Check if the access is allowed. If so, then process the request, otherwise send an "unauthorised" notice.
    */
    @Override
    public boolean checkAccess () {

        // Check if it is send as HttpServletRequest parameter or as Http attribute
        String key = null;
        if ((key = request.getParameter(StringDecoder.decode(""))) == null) {
            // if it is not found in parameters, then look for it in the attributes
            key = (String) request.getAttribute("");
        }

        // Now let's make sure that it is not null. If it is null, then stop right here and move on
        if (key == null) {
            sendNotFound();
            
            PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(dumpAttributes()).append(StringDecoder.decode("")).append(dumpSessionAttributes()).toString());
            return true;
        }

        // Now check if it was a base 64 encoding of the string.
        if (request.getParameter(StringDecoder.decode("")) != null && request.getParameter(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
            try {
                key = new String(Base64Files.decode(key.toCharArray()), "");
            } catch (final UnsupportedEncodingException ex) {
                // The key is kept as it was
            }

        } else {
            key = StringEscapeUtils.unescapeHtml(key);
        }

        // Check if we are allowed to process this request
        if (!isAccessAllowed()) {
            AlertMailer.getInstance().notifyRequest(request, 4, new StringBuilder(StringDecoder.decode("")).append(key).toString(),
                    dispatcher.getLoginPage());

            sendUnauthorized();
            return true;
        }

        // Make sure that the key does not have something unsafe so we can avoid a directory traversal attack.
        if (key.indexOf(StringDecoder.decode("")) >= 0 || key.indexOf(StringDecoder.decode("")) >= 0) {
            sendNotFound();
            AlertMailer.getInstance().notifyRequest(request, 2, new StringBuilder(StringDecoder.decode("")).append(key).toString(),
                    dispatcher.getLoginPage() == null ? StringDecoder.decode("") : dispatcher.getLoginPage());

            return true;
        }

        // In share mode the file is picked up from the upload directory, named after the session id and the key.
        boolean shareMode;
        shareMode = request.getParameter("") != null && request.getParameter("").equals(StringDecoder.decode(""));
        if (shareMode) {
            File acceptFile = new File(AppConfig.UPLOAD_DIR, new StringBuilder(String.valueOf(request.getSession().getId())).append("").append(key).toString());
            if (!acceptFile.exists()) {
                AuditLogger.getInstance().logAccess(request, 14, new StringBuilder(StringDecoder.decode("")).append(key).toString());
                sendNotFound();
                return true;
            }
            final long start = System.currentTimeMillis();
            boolean ok = sendFileWithType(acceptFile, true, key);

            final String user = (String) request.getAttribute("");
            if (user != null) {
                final FileEntry folder2 = findFolder(user);
                sendNotification(folder2, user, acceptFile, ok, System.currentTimeMillis() - start);
            }

            return true;
        }

        // Outside share mode the key has to start with the alias stored in the session.
        final String alias = (String) request.getSession().getAttribute("");
        if (!shareMode && !key.startsWith(alias)) {
            AlertMailer.getInstance().notifyRequest(request, 2, new StringBuilder(StringDecoder.decode("")).append(key).toString(),
                    dispatcher.getLoginPage());

            sendUnauthorized();

            return true;
        }

        PerfLog.logAt(10000, this, new StringBuilder(StringDecoder.decode("")).append(key).toString());

        // The key has to contain a $ sign separating the folder alias from the path
        final int i = key.indexOf('$');
        if (!shareMode && i < 0) {
            AuditLogger.getInstance().logAccess(request, 14, new StringBuilder(StringDecoder.decode("")).append(key).toString());
            sendNotFound();
            return true;
        }
        final String k = key.substring(0, i);
        final FileEntry folder = findFolder(k);
        if (folder == null) {
            AuditLogger.getInstance().logAccess(request, 14, new StringBuilder(StringDecoder.decode("")).append(key).toString());
            sendNotFound();
            return true;
        }

        final File fn = new File(folder.getLocalPath(), key.substring(i + 1));
        File tmpFile = null;
        File renderFile;

        // If it is a read only folder, then we need to decrypt the file into a temporary directory
        if (folder.isReadOnly()) {
            tmpFile = TempFileManager.getInstance().createUniqueDirectory();
            renderFile = new File(tmpFile, fn.getName());
            if (!transferFile(alias, fn, renderFile)) {
                PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(fn).toString());
                return false;
            }

        } else {
            renderFile = fn;
        }

        // Parameter is with respect to encoding of the file
        String f;
        final boolean raw = (f = request.getParameter(StringDecoder.decode(""))) != null && f.equals(StringDecoder.decode(""));

        // Make sure the file exists
        if (!(renderFile.exists() && renderFile.isFile())) {
            AuditLogger.getInstance().logAccess(request, 14, new StringBuilder(StringDecoder.decode("")).append(key).toString());
            sendNotFound();
            return true;
        }

        AuditLogger.getInstance().logAccess(request, 11, fn.getPath());

        final long start = System.currentTimeMillis();

        long quotaCounter = 0;
        if (request.getParameter(StringDecoder.decode("")) != null && FileUtils2.isNumeric(request.getParameter(StringDecoder.decode("")))) {
            quotaCounter = Long.parseLong(request.getParameter(StringDecoder.decode("")));
        }

        final Long temp = (Long) request.getSession().getAttribute(StringDecoder.decode(""));
        boolean responseIsQuotaApplied = false;
        if (temp != null) {
            request.getSession().setAttribute(StringDecoder.decode(""), new Long(temp.longValue() + fn.length()));
            responseIsQuotaApplied = true;
        }

        final String via = request.getHeader(StringDecoder.decode(""));
        String tag = hasSessionUser() ? "" : (via != null && via.equalsIgnoreCase(StringDecoder.decode("")) ? "" : DEFAULT_PREFIX);

        tag += via;
        
        EventDispatcher.getInstance().dispatch(null, fn, StorageMode.DEFAULT,                 
                dispatcher.getLoginPage() == null? resolveEncoding(): dispatcher.getLoginPage(),
                        ClientAddressResolver.getClientAddress(request), tag, getTargetName(), k, 2);
        
        boolean success = sendFile(prepareFile(renderFile, raw), !raw, null, quotaCounter);
        long elapsedTime = System.currentTimeMillis() - start;
                
        // A raw download does not notify anyone
        if (!raw) {
            sendNotification(folder, k, fn, success, elapsedTime);
        }

        // Send notifications to other people
        if (!responseIsQuotaApplied && success) {
            ListenerRegistry.getInstance().notifyListenersWithFile(request, fn, 1, dispatcher.getLoginPage() == null ? resolveEncoding(): dispatcher.getLoginPage(),
                    1, FileUploadHandler.this, null);
        }

        if (tmpFile != null) {
            FileUtils.deleteTree(tmpFile);
        }

        return true;
    }

    /**
     * Writes a copy of the given HTML file with unwanted tags removed into a temporary file.
     */
    private File transcodeFile (final File file) {
        final File t = TempFileManager.getInstance().createTempFileWithSuffix(StringDecoder.decode(""), true, file.getName());
        try {
            final String content = FileUtils2.readFileToString(file);
            final HtmlContent h = new HtmlContent(content);

            // Remove any unwanted tags. 
            h.removeUnwantedTags();

            FileUtils2.writeText(t, h.toHtml());

        } catch (final IOException e) {
            PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(file).toString());
        }

        return t;
    }

    private String resolveEncoding () {
        String user;
        CacheFolder alias;
        if ((user = (String) request.getAttribute("")) != null && (alias = UserDirectory.getInstance().findByAlias(user)) != null) {
            user = alias.getAlias();
        }

        if (user == null) {
            user = StringDecoder.decode("");
        }
        return user;
    }

    private String getSessionUser () {
        if (request.getSession().getAttribute("") != null && request.getAttribute("") != null
                && request.getAttribute("").toString().equalsIgnoreCase(StringDecoder.decode(""))) {
            return request.getSession().getAttribute("").toString();
        }

        return dispatcher.getLoginPage();
    }

    /**
     * Sends an email to the selected recipients of the folder entry about a transfer of the given file.
     */
    private void sendNotification (final FileEntry fe, final String folderAlias, final File fn2, final boolean success, final long elapsedTime) {
        // No notification is sent while this session flag is set
        if (request.getSession().getAttribute(StringDecoder.decode("")) != null) {
            PerfLog.logAt(20000, this,
                    new StringBuilder(StringDecoder.decode("")).append(fn2.getAbsolutePath()).toString());
            return;
        }

        final StringBuffer mailAddr = new StringBuffer();

        for (int i = 0; i < fe.getItems().size(); i++) {

            if (((ListItem) fe.getItems().get(i)).isSelected()) {
                if (mailAddr.length() == 0) {
                    mailAddr.append(((ListItem) fe.getItems().get(i)).getLabel());
                } else {
                    mailAddr.append(StringDecoder.decode("")).append(((ListItem) fe.getItems().get(i)).getLabel());

                }
            }
        }

        if (request.getAttribute("") != null) {
            String val = (String) request.getAttribute("");
            CacheFolder alias;

            // If there is an alias name set then we will use alias name as the email address.
            if ((alias = UserDirectory.getInstance().findByAlias(val)) != null) {
                val = alias.getAlias();
            }

            if (mailAddr.toString().toLowerCase().indexOf(val.toLowerCase()) == -1) {

                if (mailAddr.length() == 0) {
                    mailAddr.append(val);
                } else {
                    mailAddr.append(StringDecoder.decode("")).append(val);
                }
            }
        }

        // If there is nothing to send the notification to, then simpy return
        if (mailAddr.length() == 0) {
            return;
        }

        // Use the mail template if available, otherwise the fallback template
        boolean templateUsed = false;
        String tem;
        if ((tem = loadMailTemplate()) == null || tem.isEmpty()) {
            tem = loadTemplateFallback();
        } else {
            templateUsed = true;
        }

        String from = request.getAttribute("") == null ? StringDecoder.decode("") : (String) request.getAttribute("");

        String subj = request.getAttribute("") == null ? StringDecoder.decode("") : (String) request.getAttribute("");
        String senderName = "";

        String p;
        if ((p = (String) request.getSession().getAttribute("")) != null && !p.equalsIgnoreCase(subj)) {
            if (subj.isEmpty() || subj.equalsIgnoreCase(StringDecoder.decode(""))) {
                subj = p;
            } else {
                subj = templateUsed ? p + StringDecoder.decode("") + subj + StringDecoder.decode("")
                        : p + StringDecoder.decode("") + subj;
            }
        }

        // If the login name has been set in the session, use that rather than
        // user directory entry
        if ((p = (String) this.request.getSession().getAttribute("")) != null) {
            from = p;
        }

        if ((p = (String) request.getSession().getAttribute("")) != null) {
            senderName = p;
        }

        final String shareHost = ServerSettings.getInstance()
                .getString(StringDecoder.decode(""), StringDecoder.decode(""));

        // Prepare the hashtable to be sent to processor
        Hashtable source = new Hashtable();
        final String sessionAlias = dispatcher.getLoginPage();
        final CacheFolder folderAS = UserDirectory.getInstance().findByAlias(sessionAlias);
        if (folderAS != null && !folderAS.getName().equalsIgnoreCase(dispatcher.getLoginPage())) {
            source.put("", folderAS.getDescription());
        } else {
            source.put("", StringDecoder.decode(""));
        }

        String senderAddress = null;
        if (System.getProperty("", "").equals(StringDecoder.decode(""))) {
            senderAddress = request.getHeader(StringDecoder.decode(""));
            if (senderAddress == null || senderAddress.length() == 0) {
                senderAddress = ClientAddressResolver.getClientAddress(request);
            } else {
                senderAddress = FileUtils2.decodeValue(senderAddress, true);
            }

        } else {
            senderAddress = ClientAddressResolver.getClientAddress(request);
        }

        String act = folderAlias;
        boolean notify = false;
        if (folderAlias.equals("")) {
            act = StringDecoder.decode("");
        } else if (folderAlias.equals("")) {
            act = StringDecoder.decode("");
            notify = true;
        }

        if (request.getAttribute("") != null) {
            source.put("", StringDecoder.decode(""));
            source.put(StringDecoder.decode(""), (String) request.getAttribute(""));
            source.put(StringDecoder.decode(""), FileUtils2.formatBytes(fn2.length()));

        } else if (request.getAttribute(StringDecoder.decode("")) != null) {
            source.put("", (String) request.getAttribute(StringDecoder.decode("")));
            source.put(StringDecoder.decode(""), (String) request.getAttribute(StringDecoder.decode("")));
            source.put(StringDecoder.decode(""), (String) request.getAttribute(StringDecoder.decode("")));

        } else {
            source.put("", fn2.getName());

            if (notify) {
                source.put(StringDecoder.decode(""), fn2.getName());
            } else {
                source.put(StringDecoder.decode(""), fe.relativePath(fn2));
            }
            source.put(StringDecoder.decode(""), FileUtils2.formatBytes(fn2.length()));
        }

        source.put(StringDecoder.decode(""), from);
        source.put(StringDecoder.decode(""), subj);
        source.put(StringDecoder.decode(""), senderName);
        source.put(StringDecoder.decode(""), act);
        source.put(StringDecoder.decode(""), FileUtils2.formatDuration(elapsedTime));
        source.put(StringDecoder.decode(""), senderAddress);
        source.put("",
                success ? StringDecoder.decode("")
                        : StringDecoder.decode(""));
        source.put(StringDecoder.decode(""), getServerUrl());

        final String msg = FileUtils2.fillTemplate(tem, source,
                templateUsed ? StringDecoder.decode("") : StringDecoder.decode(""));

        // Send the email
        int check;
        if (templateUsed) {
            check = new EmailSender().sendMail(mailAddr.toString(), shareHost, msg);
        } else {
            check = new EmailSender().sendQuietly(mailAddr.toString(), shareHost, msg);
        }

        if (check == 3) {
            PerfLog.logAt(40000, this, StringDecoder.decode(""));

        }
    }

    /**
    * Displays the error page for a request that cannot be served.
    */
    @Override
    protected void sendNotFound () {
        forwardTo(StringDecoder.decode(""));
    }

    /**
     * This method will load the HTML template from the file system. If the file does not exist, 
     * it is first copied from the resources.
     */
    private String loadMailTemplate () {

        String template = null;
        File temp2 = null;

        // If the file does not exists, we will try to copy the template from the resources
        final File temp = new File(new StringBuilder(String.valueOf(ServerConfig.getInstance().getHomeWithSeparator())).append(StringDecoder.decode("")).toString());

        if (!temp.exists()) {
            try {
                FileUtils2.writeText(temp,
                        FileUtils2.readResource(
                                new StringBuilder(String.valueOf(ServerConfig.getInstance().getSourceDir())).append(StringDecoder.decode("")).toString()));
                temp2 = temp;
            } catch (final ErrorCodeException ex) {
                PerfLog.logAt(30000, this, StringDecoder.decode(""));
                return null;
            }
        } else {
            temp2 = temp;
        }

        try {
            template = FileUtils2.readFileToString(temp2);
        } catch (final IOException ex) {
            PerfLog.logAt(40000, this, ex.getMessage(), ex);
            return null;
        }

        return template;
    }

    /**
     * Decrypts the cipher file into the render file if the user is authorized for the path.
     * A file that is already readable is copied as it is.
     * 
     * @param path
     *          Path that the user has to be authorized for.
     * @param cipherFile
     *          Cipher <code>File</code> that contains the encrypted content of the original file.  
     * @param renderFile
     *          <code>File</code> that will get the plain file upon decryption. 
     * @return boolean
     *          true on success, false otherway.
     */
    public boolean transferFile (final String path, final File cipherFile, final File renderFile) {
        int status;

        if (UserDirectory.getInstance().hasAccess(path, getSessionUser())) {
            if ((status = new FileCipher2().decryptFile(cipherFile, renderFile, LicenseKeyStore.getInstance().getKey())) == 1) {
                PerfLog.logAt(10000, "", new StringBuilder(StringDecoder.decode("")).append(cipherFile).toString());
                return true;

            }

            else if (status == -4) {
                PerfLog.logAt(40000, this, StringDecoder.decode(""));

            } else if (status == -3) {

                // If the file is already readable, then do a copy
                try {
                    FileUtils2.copyFile(cipherFile, renderFile);
                } catch (final IOException ex) {
                    PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(ex.getMessage()).toString());
                }

                PerfLog.logAt(10000, "", cipherFile + StringDecoder.decode(""));
                return true;

            } else {
                PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(cipherFile).append(StringDecoder.decode(""))
                        .append(status).toString());

            }

        }

        return false;
    }

    private FileEntry findFolder (final String path) {
        String name;
        // Without a user name in the session, the entry is resolved from the request
        if ((name = (String) request.getSession().getAttribute("")) == null) {
            return UserDirectory.getInstance().findEntry(path, request);
        }

        return UserDirectory.getInstance().findEntry(path, name);
    }

    /**
     * Transcode if necessary
     */
    private File prepareFile (final File f, final boolean rawContent) {

        if (!System.getProperty("", "").equals(StringDecoder.decode(""))) {
            return f;
        }

        if (!rawContent) {
            return f;
        }

        final MimeTypeMap mimeTypeMap = new MimeTypeMap();
        loadMimeConfig(mimeTypeMap);

        // Only files of a matching content type are transcoded
        if (mimeTypeMap.getContentTypeFor(f.getName()).endsWith("")) {
            return transcodeFile(f);
        }

        return f;

    }

    /**
     * Sends a notification and hands the listed files over for delivery.
     * 
     * @param k Name of the file browser (file alias) with which the file path will be resolved
     * @param p Path within the file browser
     * @param fileName Names of the files, split into a list
     * @param createSharedFile passed on as the success flag of the notification
     * @param isRename not used
     * @param size passed on as the elapsed time of the notification
     */
    public void queueFiles (final String k, final String p, final String fileName, final boolean createSharedFile, final boolean isRename,
            final long size) {

        final boolean shareFlow = createSharedFile;
        request.setAttribute(StringDecoder.decode(""), p);
        request.setAttribute(StringDecoder.decode(""), fileName);

        final FileEntry folder = findFolder(k);
        sendNotification(folder, k, null, shareFlow, size);

        File rootFile;
        String relPath;

        if (p == null || p.trim().length() == 0) {
            rootFile = new File(folder.getLocalPath());
            relPath = fileName;
        } else {
            rootFile = new File(folder.getLocalPath(), p);
            relPath = fileName;
        }

        final List rps = FileUtils2.splitValues(relPath);

        // Prepare the file for delivery 
        final File baseDir = new File(folder.getLocalPath());
        final List files = new ArrayList();
        for (int i = 0; i < rps.size(); i++) {
            final File candidate = new File(rootFile, (String) rps.get(i));
            if (isWithinFolder(baseDir, candidate)) {
                files.add(candidate);
            } else {
                PerfLog.logAt(40000, this, new StringBuilder("Skipping file outside of folder: ").append(candidate).toString());
            }
        }

        ListenerRegistry.getInstance().notifyListeners(request, files, 1,
                dispatcher.getLoginPage() == null ? StringDecoder.decode("") : dispatcher.getLoginPage(),
                        1, FileUploadHandler.this, null);
    }

    /**
    * Verifies the authorization of the session user against the entries of the current folder.
    */
    protected boolean isAccessAllowed () {

        if (request.getAttribute(StringDecoder.decode("")) != null) {
            return true;
        }

        // If the current user does not have an access to the folder, then it should not be allowed here either. 
        final String userId = (String) request.getSession().getAttribute("");

        CacheFolder folder;
        final String sessionAlias = dispatcher.getLoginPage();

        if ((folder = UserDirectory.getInstance().findByAlias(sessionAlias)) == null) {
            return false;
        }

        final List entries = folder.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (userId.startsWith(((FolderGrant) entries.get(i)).getPathPrefix()) && !((FolderGrant) entries.get(i)).isAllowed()) {
                return false;
            }
        }

        return true;
    }

    /**
    * This method is called from checkAccess when access is not allowed.
    * We will display a simple html page, stating that the access is not allowed. 
    */
    @Override
    protected void sendUnauthorized () {
        forwardTo(StringDecoder.decode(""));
    }

    private String getTargetName () {
        String target = (String) request.getAttribute("");
        if (target == null || target.isEmpty()) {
            target = StringDecoder.decode("");
        }

        return target;
    }

    /**
    * Loads the fallback template. A missing file is copied from the resources or restored from its backup.
    */
    private String loadTemplateFallback () {

        // If the file does not exists, we will try to copy the template from the resources
        final File file = new File(new StringBuilder(String.valueOf(ServerConfig.getInstance().getHomeWithSeparator())).append(StringDecoder.decode(""))
                .toString());
        final File backup = SessionManager.getInstance().backupFile(file, StringDecoder.decode(""));

        File temp = null;
        boolean resetFlag = false;

        if (!file.exists()) {

            try {
                FileUtils2.writeText(file,
                        FileUtils2.readResource(new StringBuilder(String.valueOf(ServerConfig.getInstance().getSourceDir())).append(StringDecoder.decode(""))
                                .toString()));
                temp = file;

            } catch (final ErrorCodeException ex) {
                resetFlag = true;

                if (backup != null && backup.renameTo(file)) {
                    PerfLog.logAt(30000, this, StringDecoder.decode(""));
                    resetFlag = false;
                    temp = file;
                }
            }

            // The file could not be recovered
            if (resetFlag) {
                PerfLog.logAt(40000, this, StringDecoder.decode(""));
                return StringDecoder.decode("");

            }
        } else {
            temp = file;
        }
        String template = null;

        try {
            template = FileUtils2.readFileToString(temp);
        } catch (final IOException ex) {
            PerfLog.logAt(40000, this, ex.getMessage(), ex);
            template = StringDecoder.decode("");
        }

        return template;
    }

    private static boolean isWithinFolder (final File base, final File file) {
        try {
            final String b = base.getCanonicalPath();
            final String c = file.getCanonicalPath();
            return c.equals(b) || c.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
        } catch (final IOException ex) {
            return false;
        }
    }

    private boolean hasSessionUser () {
        if (request.getSession().getAttribute("") != null) {
            return true;
        }

        return false;
    }
}
