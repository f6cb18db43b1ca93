package com.velronia.sradef.actions;

import com.velronia.errors.AppException;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.ValidationHook;
import com.velronia.sradef.auth.AbstractPage;
import unnamed.StringDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Shows the contents of a file and saves edits made to it.
 */
public class FileSaveHandler extends AbstractPage {

    private String resolveFilePath(String fName, String fPath) {
        File file;
        File file2;
        if (fPath.equals(StringDecoder.decode("")) || fPath.equals(StringDecoder.decode(""))) {
            file2 = file = new File(fName);
        } else if (fPath.equals(StringDecoder.decode(""))) {
            String configBase = ServerSettings.getInstance().resolveHomePath(true) + StringDecoder.decode("");
            if (ServerSettings.getInstance().getApiEnabled() && !SiteManager.getInstance().isSiteActive(request)) {
                configBase += SiteManager.getInstance().getSitePath(request);
            }
            file2 = file = new File(configBase + fName);
            if (!isInsideFolder(configBase, file)) {
                return null;
            }
        } else {
            return null;
        }
        if (file.exists()) {
            return file2.getAbsolutePath();
        }
        return null;
    }

    private static boolean isInsideFolder(String base, File file) {
        try {
            String basePath = new File(base).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rejects text that matches the forbidden pattern, then replaces the placeholders
     * stored in the session with their original values.
     * 
     * @param text the content to process
     * @return the text with the placeholders replaced by their values
     */
    private String substituteSessionValues(String text) throws AppException {
        List<RegexMatch> markers = new ArrayList<>();
        if (RegexUtils.findAll(text, StringDecoder.decode(""), markers) > 0) {
            throw new AppException(StringDecoder.decode("") + text);
        }

        @SuppressWarnings("unchecked")
        Hashtable<String, String> parameters = (Hashtable<String, String>) request.getSession()
                .getAttribute(StringDecoder.decode(""));
        if (parameters == null) {
            throw new AppException(StringDecoder.decode(""));
        }

        // Replace each token with its stored value
        Enumeration<String> keys = parameters.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String value = parameters.get(key);
            text = FileUtils2.replaceAll(text, key, value);
        }
        return text;
    }

    /**
     * Replaces every match of the marker pattern with a numbered placeholder and stores the
     * original texts in the session, keyed by their placeholders.
     *
     * @param content the content to process
     * @return the content with the matches replaced by placeholders
     */
    private String extractPlaceholders(String content) {
        String matcher = StringDecoder.decode("");
        List<RegexMatch> list = new ArrayList<RegexMatch>();
        int size = RegexUtils.findAll(content, matcher, list);

        Hashtable<String, String> ht = new Hashtable<String, String>();
        for (int i = size - 1; i >= 0; --i) {

            String text = formatMarker(i);

            ht.put(text, list.get(i).getText());
            int matchStart = list.get(i).getStart();
            int matchEnd = list.get(i).getEnd();
            content = FileUtils2.replaceRange(content, matchStart, matchEnd, text);

        }
        request.getSession().setAttribute(StringDecoder.decode(""), ht);
        return content;
    }

    @Override
    public boolean process() {
        String fName = request.getParameter(StringDecoder.decode(""));

        if (!ValidationHook.getInstance().isAllowed(fName)) {
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
            Logger2.log(40000, this, StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request)
                    + StringDecoder.decode("") + SiteManager.getInstance().getSitePath(request)
                    + StringDecoder.decode("") + fName);
            return true;
        }

        String fPath = request.getParameter("");
        if (fName == null || fPath == null || fName.trim().length() == 0 || fPath.trim().length() == 0) {
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
            return true;
        }

        // Having a content likely means this is a file save action
        String content = request.getParameter(StringDecoder.decode(""));

        String filePath;
        if ((filePath = resolveFilePath(fName, fPath)) == null) {
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
            return true;
        }

        if (content != null) {
            // In some cases, content may contain some references to the session which
            // we will have to replace with the actual values that are stored in the session memory
            try {
                content = substituteSessionValues(content);
            } catch (AppException e) {
                Logger2.log(40000, this,
                        e.getMessage() + StringDecoder.decode("") + filePath + StringDecoder.decode("")
                        + ClientAddressResolver.getClientAddress(request) + StringDecoder.decode("")
                        + SiteManager.getInstance().getSitePath(request));
                showError(StringDecoder.decode(""), StringDecoder.decode(""));
                return true;
            }
        }

        if (content == null || checkConflicts(fName, content)) {
            if (content == null) {
                // There is no text to save. So it means this request is for
                // reading the file from the disk and displaying it on the screen.
                // There is nothing to write

                // Load the file content from disk
                String data = readFileContents(filePath);
                if (data == null) {
                    showError(StringDecoder.decode(""), StringDecoder.decode(""));
                    return true;
                }

                // store the parameters from the file into session
                String newData = extractPlaceholders(data);

                // Sanitize the content
                String sanitized = FileUtils2.sanitize(newData);

                // Show it
                request.setAttribute(StringDecoder.decode(""), sanitized);
                forwardTo(StringDecoder.decode(""));
                return true;

            } else {

                // The content has been sent. Save it.
                FileUtils2.writeText(new File(filePath), content);
                showError(StringDecoder.decode(""), StringDecoder.decode(""));
                return true;
            }
        } else {
            request.setAttribute(StringDecoder.decode(""), content);
            forwardTo(StringDecoder.decode(""));
            return true;
        }

    }

    /**
     * Checks the content against the entries of the file kept beside the configuration file.
     * Entries whose pattern is not found in the content are reported in a request attribute.
     *
     * @param fName name of the file to save
     * @param content content to check
     * @return false if any entry was not found in the content, true otherwise
     */
    private boolean checkConflicts(String fName, String content) {
        File bupFile = new File(ServerSettings.getInstance().getConfigFilePath() + fName + StringDecoder.decode(""));
        if (!bupFile.exists()) {
            return true;
        }
        try {
            String s = FileUtils2.readFile(bupFile);

            LineNumberReader lnr = new LineNumberReader(new StringReader(s));
            StringBuffer sb = new StringBuffer(1042);
            String line;
            while ((line = lnr.readLine()) != null) {
                Tokenizer t = new Tokenizer(line, StringDecoder.decode(""));
                if (t.countTokens() < 2) {
                    continue;
                }
                if (RegexUtils.containsMatch(content, t.getToken(0))) {
                    continue;
                }
                sb.append(StringDecoder.decode("") + FileUtils2.sanitize(t.getToken(1)) + StringDecoder.decode(""));

            }
            if (sb.length() > 0) {
                request.setAttribute("",
                        StringDecoder.decode("") + sb.toString() + StringDecoder.decode(""));
                return false;
            }
        } catch (IOException ioe) {
            Logger2.log(40000, this, ioe.getMessage(), ioe);
        }
        return true;
    }

    /**
     * Builds the placeholder text for the given index.
     *
     * @param i index of the placeholder
     * @return formatted text
     */
    private String formatMarker(int i) {
        return StringDecoder.decode("") + FileUtils2.padLeft(i + "", 5, '0') + StringDecoder.decode("");
    }

    /**
     * Reads contents of the given file to text.
     *
     * @param filePath path of the file to read
     * @return file contents, or null if the file cannot be read
     */
    private String readFileContents(String filePath) {
        try {
            return FileUtils2.readFileText(filePath);
        } catch (FileNotFoundException fne) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

}
