/*
 * Models one page template folder holding Header.jsp, Footer.jsp, CenterBody.jsp, Template.meta
 * and a resources folder, and turns its $SYN_VAR tags into markup. loadTemplate reads the four
 * required properties from Template.meta, checks the variable tags and required header markers,
 * copies extendedStyles.css in, and only then sets loaded. When stored is false, the file getters
 * first call extract, which splits the fetched template source into those files in a local folder,
 * guarded by prepared so it runs at most once. getTemplateTags lists the distinct tags of a loaded
 * template, and render rewrites one file by swapping each tag for markup built from the matching
 * caller item. The directory field is shared state that extract, restoreBackup and loadTemplate
 * each replace, and backupMode switches the getters to the .bak files.
 */
package com.velronia.sradef.cache;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.http.UrlFetcher;
import com.velronia.regex.RegexUtils;
import com.velronia.regex.RegexMatch;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.sradef.export.servlet.XmlSyncProcessor;
import unnamed.StringDecoder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Represents a page template kept in a directory with Header.jsp, Footer.jsp, CenterBody.jsp and Template.meta.
 *  The HTML variables ($SYN_VAR tags) in these files can be listed and replaced with content items. */
public class PageTemplate implements Comparable<PageTemplate> {

    // Matches a $SYN_VAR( ... ) tag up to the next '$'
    private static final String VAR_PATTERN      = "\\$SYN_VAR\\([^\\)][^\\$]*";

    /**
     * Property key read by loadTemplate; this key and the other three keys must all be present and
     * non-empty in Template.meta or loading fails.
     */
    public static final  String MAIN_CATEGORY_KEY = "MainCategory";

    private String description;
    /**
     * Template folder; its name is reused by extract to build both the source path and the local
     * copy path, by the path getters, and by compareTo for ordering, so it must be set before any
     * of them runs.
     */
    private File directory;

    public static final String DESCRIPTION_KEY = "Description";

    /**
     * Once enableBackup sets this, the header, footer and body getters return the .bak files
     * instead of the .jsp files; nothing in this class resets it.
     */
    private boolean backupMode;
    /**
     * Set at the end of extract whether or not fetching succeeded, so a failed extraction is not
     * retried on a later getter call.
     */
    private boolean prepared;
    private String mainCategory;

    /**
     * Filled only on failure paths of restoreBackup and loadTemplate; a later success does not
     * clear it.
     */
    private String errorMessage;
    public static final String SUB_CATEGORY_KEY = "SubCategory";
    /**
     * True from the constructor; when false, the file getters extract the template first and the
     * path getters add the base directory prefix.
     */
    private boolean stored;
    /**
     * Gates getTemplateTags; set by a fully successful loadTemplate, by restoreBackup, or by
     * setStored(false).
     */
    private boolean loaded = false;
    private String subCategory;
    private String templateName;

    /** Copies the template into a local directory so that it can be edited. This is a one time operation. */
    private void extract() {
        // Makes extraction a one-time step per instance, since every file getter of a not-stored
        // template calls this method.
        if (this.prepared) {
            return;
        }
        // The new local path keeps only the old folder's name, so directory must already be set;
        // the field is replaced before any IO, so later getters point at the local copy even if
        // the fetch below fails.
        directory = new File(System.getProperty(StringDecoder.decode(""), "") + FileUtils2.SEPARATOR + StringDecoder.decode("") + FileUtils2.SEPARATOR + directory.getName());
        try {
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // Split the template source into its sections
            String template = FileUtils2.readUrl(XmlSyncProcessor.getBaseDirectory() + ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + directory.getName());
            // Receives the resource references found while splitting the source text read on the
            // previous line; the four buffers receive header, footer, body and the remaining text.
            List<String> resources    = new ArrayList<String>(20);
            StringBuffer headerBuffer = new StringBuffer();
            StringBuffer footerBuffer = new StringBuffer();
            StringBuffer bodyBuffer   = new StringBuffer();
            StringBuffer otherBuffer  = new StringBuffer();
            // One call fills all four buffers and the resource list, which the writes and
            // downloads below then use.
            new XmlSyncProcessor().readSections(template, headerBuffer, footerBuffer, bodyBuffer, otherBuffer, resources);


            // Write the sections to the template directory
            FileUtils2.writeFile(new File(directory.getPath() + FileUtils2.SEPARATOR + "Header.jsp"), headerBuffer.toString());
            FileUtils2.writeFile(new File(directory.getPath() + FileUtils2.SEPARATOR + "Footer.jsp"), footerBuffer.toString());
            FileUtils2.writeFile(new File(directory.getPath() + FileUtils2.SEPARATOR + "CenterBody.jsp"), bodyBuffer.toString());
            // The leftover text becomes Template.meta, so a not-stored template gets its metadata
            // from the same source as its markup.
            FileUtils2.writeFile(new File(directory.getPath() + FileUtils2.SEPARATOR + "Template.meta"), otherBuffer.toString());
            File resourcesDir = new File(directory.getPath() + FileUtils2.SEPARATOR + "resources/");
            if (!resourcesDir.exists()) {
                resourcesDir.mkdirs();
            }

            // Fetch the files of the resources folder too
            for (int i = 0; i < resources.size(); i++) {
                // The saved file name is the text after the last '=' of the full URL; for example
                // base + "get?file=logo.png" is saved as resources/logo.png, and a reference
                // without '=' keeps the whole URL string as the name.
                String from = XmlSyncProcessor.getBaseDirectory() + (String)resources.get(i);
                String to = from.substring(from.lastIndexOf('=') + 1);
                to = directory.getPath() + FileUtils2.SEPARATOR + "resources/" + to;
                UrlFetcher.downloadTo(to, from);
            }
        } catch (ErrorCodeException e) {
            // Only ErrorCodeException is handled here; it is logged and execution continues to
            // mark the template prepared.
            PerfLog.logAt(40000, this, e.getMessage(), e);
        }
        prepared = true;
    }


    /**
     * Returns Footer.bak instead of Footer.jsp in backup mode; a not-stored template is extracted
     * first so the file exists locally.
     */
    public File getFooterFile() {
        if (!stored) {
            extract();
        }
        if (this.backupMode) {
            return new File(directory.getPath() + FileUtils2.SEPARATOR + "Footer.bak");
        } else {
            return new File(directory.getPath() + FileUtils2.SEPARATOR + "Footer.jsp");
        }
    }

    /**
     * A stored template gets a path under the config directory only, while a not-stored one is
     * prefixed with the base directory used by extract.
     */
    public String getRelativePath() {
        if (stored) {
            return ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + this.getDirectory().getName();
        } else {
            return XmlSyncProcessor.getBaseDirectory() + ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + this.getDirectory().getName();
        }
    }

    /**
     * Has no backup variant: the meta file is always Template.meta in the current directory.
     */
    public File getMetaFile() {
        if (!stored) {
            extract();
        }
        return new File(directory.getPath() + FileUtils2.SEPARATOR + "Template.meta");
    }

    public void setSubCategory(String sc) {
        this.subCategory = sc;
    }

    public boolean isBackupMode() {
        return this.backupMode;
    }


    /**
     * Copies the install directory's extendedStyles.css into resources only when the template has
     * none, so a template's own copy is never overwritten; a missing source is logged and skipped.
     */
    private void copyExtendedStyles() {
        File extendedStyles = new File(directory.getPath() + FileUtils2.SEPARATOR + "resources/" + "extendedStyles.css");

        // Already exists
        if (extendedStyles.exists()) {
            return;
        }

        // Source copy in the install directory
        File overwriter = new File(ServerConfig.getInstance().getInstallDir() + StringDecoder.decode("") + FileUtils2.SEPARATOR + "extendedStyles.css");
        if (!overwriter.exists()) {
            PerfLog.logAt(40000, this, StringDecoder.decode(""));
            return;
        }

        try {
            FileUtils2.copyFile(overwriter, extendedStyles);
            PerfLog.logAt(20000, this, StringDecoder.decode("") + this.directory.getPath());
        } catch (IOException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
        }
    }



    public String getTemplateName() {
        return this.templateName;
    }

    public String getMainCategory() {
        return this.mainCategory;
    }

    public File getDirectory() {
        return this.directory;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }


    /**
     * Returns the caller's instance rather than the parsed tag, so render uses the caller's
     * caption, link and other values; equality is ContentItem.equals, and a null or empty list
     * yields null, which makes render drop the tag.
     */
    private ContentItem findMatchingTag(final ContentItem tag,final List<ContentItem> tagList) {
        if (tagList == null || tagList.size() == 0) {
            return null;
        }
        for (int i = 0; i < tagList.size(); i++) {
            if ( tagList.get(i).equals(tag)) {
                return tagList.get(i);
            }
        }
        return null;
    }


    /**
     * Both files are checked even when the first fails so errMsg collects every problem; success
     * means nothing was appended to the buffer.
     */
    private boolean validateHeaderFooter(final String directory, final StringBuffer errMsg) {
        File header = new File(directory + FileUtils2.SEPARATOR + "Header.jsp");
        File footer = new File(directory + FileUtils2.SEPARATOR + "Footer.jsp");
        this.validateVariables(header, errMsg);
        this.validateVariables(footer, errMsg);
        if (errMsg.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Each of the four marker strings only has to occur somewhere in the header text; all four are
     * tested so the message names every missing marker, and a read failure also counts as failure.
     */
    private boolean validateRequiredMarkers(final File headerFile, final StringBuffer errMsg) {
        boolean result = true;
        String head1 = StringDecoder.decode("");
        String head2 = StringDecoder.decode("");
        String tagLibr = StringDecoder.decode("");
        String taglibDecl = StringDecoder.decode("");

        try {
            String contents = FileUtils2.readFileText(headerFile);
            if (contents.indexOf(head1) < 0) {
                errMsg.append(StringDecoder.decode("") + head1 + StringDecoder.decode(""));
                result = false;
            }
            if (contents.indexOf(head2) < 0) {
                errMsg.append(StringDecoder.decode("") + head2 + StringDecoder.decode(""));
                result = false;
            }
            if (contents.indexOf(tagLibr) < 0) {
                errMsg.append(StringDecoder.decode("") + tagLibr + StringDecoder.decode(""));
                result = false;
            }
            if (contents.indexOf(taglibDecl) < 0) {
                errMsg.append(StringDecoder.decode("") + taglibDecl + StringDecoder.decode(""));
                result = false;
            }
        } catch (IOException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
            errMsg.append(e.getMessage());
            result = false;
        }
        return result;
    }

    /** Parses a $SYN_VAR( ... ) tag into a content item. Returns null if the tag is too short or cannot be parsed. */
    private ContentItem parseTag(String str) {
        // Strips the nine-character "$SYN_VAR(" prefix and the last character; for example
        // "$SYN_VAR(abc)" (13 characters) yields "abc", while anything of 11 characters or fewer
        // is rejected before parsing.
        if (str == null || str.length() <= 11) {
            return null;
        }
        str = str.substring("$SYN_VAR(".length(), str.length() - 1);
        ContentItem ci = new ContentItem();
        if (ci.parseLine(str)) {
            return ci;
        } else {
            // A tag whose inner text ContentItem cannot parse is logged with the folder name and
            // dropped.
            PerfLog.logAt(40000, this, StringDecoder.decode("") + this.directory.getName() + StringDecoder.decode("") + str);
        }
        return null;
    }

    /**
     * Chooses the markup for an anchor from its source type, compared case-insensitively against
     * decoded type names, and appends it to sb with the link and text.
     */
    private void appendTag(final StringBuffer sb, final String configDir, final String str, final String link, final String type, String category) {
        // Null or blank category falls back to "Other", so the branch below that needs the exact,
        // case-sensitive "Restaurant" category is skipped.
        if (category == null || category.trim().length() == 0) {
            category = "Other";
        }

        if (type.equalsIgnoreCase(StringDecoder.decode(""))) {
            sb.append(StringDecoder.decode("") + link + StringDecoder.decode("") + str + StringDecoder.decode(""));
        } else if (    type.equalsIgnoreCase(StringDecoder.decode("")) ||
                       type.equalsIgnoreCase(StringDecoder.decode(""))) {
            sb.append(StringDecoder.decode("") + link + StringDecoder.decode("") + str + StringDecoder.decode(""));
        } else if (type.equalsIgnoreCase(StringDecoder.decode("")) ||
                   type.equalsIgnoreCase(StringDecoder.decode("")) ||
                   type.equalsIgnoreCase(StringDecoder.decode(""))) {
            sb.append(StringDecoder.decode("") + link + StringDecoder.decode("") + str + StringDecoder.decode(""));
        } else if (type.equalsIgnoreCase(StringDecoder.decode(""))) {
            sb.append(StringDecoder.decode("") + link + StringDecoder.decode("") + str + StringDecoder.decode(""));
        } else if (type.equalsIgnoreCase(StringDecoder.decode("")) || type.equalsIgnoreCase(StringDecoder.decode(""))) {
            sb.append(StringDecoder.decode("") + link + StringDecoder.decode("") + str + StringDecoder.decode(""));
        } else if (type.equalsIgnoreCase(StringDecoder.decode("")) || type.equalsIgnoreCase(StringDecoder.decode(""))) {
            sb.append(StringDecoder.decode("") + link + StringDecoder.decode("") + str + StringDecoder.decode(""));
        } else if ((type.equalsIgnoreCase(StringDecoder.decode("")) || type.equalsIgnoreCase(StringDecoder.decode("")))
                   && category.equals("Restaurant")) {
            sb.append(StringDecoder.decode("") + link + StringDecoder.decode("") + str + StringDecoder.decode(""));
        } else {
            // Any type matched by no earlier branch lands here; whether the server setting is
            // unset decides if configDir is included in the markup.
            if (ServerSettings.getInstance().isUnset(StringDecoder.decode(""))) {
                sb.append(StringDecoder.decode("") + type + StringDecoder.decode("") + link + StringDecoder.decode("") + str + StringDecoder.decode(""));
            } else {
                sb.append(StringDecoder.decode("")  + configDir + StringDecoder.decode("")  + type + "" + link + StringDecoder.decode("") + str + StringDecoder.decode(""));
            }
        }
    }


    /**
     * One-way switch: later header, footer and body lookups use the .bak files.
     */
    public void enableBackup() {
        this.backupMode = true;
    }

    /**
     * Same rule as getRelativePath: the base directory prefix is added only for a not-stored
     * template.
     */
    public String getStoragePath() {
        if (this.stored) {
            return ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + this.getDirectory().getName();
        } else {
            return XmlSyncProcessor.getBaseDirectory() + ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + this.getDirectory().getName();
        }
    }


    /** This method is useful to restore the backed up template */
    public boolean restoreBackup(final String backupDir) {
        // All three .bak files must exist, otherwise errorMessage is set and nothing changes; each
        // .bak is then copied over the matching .jsp in the same folder.
        File bakDir = new File(backupDir);
        File headerBak = new File(backupDir + FileUtils2.SEPARATOR  + "Header.bak");
        File footerBak = new File(backupDir + FileUtils2.SEPARATOR  + "Footer.bak");
        File bodyBak   = new File(backupDir + FileUtils2.SEPARATOR  + "CenterBody.bak");
        if (!headerBak.exists() || !footerBak.exists() || !bodyBak.exists()) {
            this.errorMessage = "Necessary backup files does not exist. Cannot load the backup template. Contact support if the problem persists.";
            return false;
        }
        // The template is pointed at the backup folder before copying, and a copy failure is only
        // logged, so the method still returns true and marks the template loaded.
        this.directory = bakDir;
        try {
            FileUtils2.copyFile(headerBak, new File(backupDir + FileUtils2.SEPARATOR + "Header.jsp"));
            FileUtils2.copyFile(footerBak, new File(backupDir + FileUtils2.SEPARATOR + "Footer.jsp"));
            FileUtils2.copyFile(bodyBak,   new File(backupDir + FileUtils2.SEPARATOR + "CenterBody.jsp"));
        } catch (IOException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
        }
        this.loaded = true;
        return true;
    }

    public String getSubCategory() {
        return this.subCategory;
    }

    public String getDescription() {
        return this.description;
    }


    /** Class constructor */
    public PageTemplate() {
        // stored starts true, so the getters do not extract unless setStored(false) is called.
        this.backupMode = false;
        this.stored  = true;
        this.prepared = false;
    }

    /**
     * Returns Header.bak in backup mode, else Header.jsp, after extracting a not-stored template.
     */
    public File getHeaderFile() {
        if (!stored) {
            extract();
        }
        if (this.backupMode) {
            return new File(directory.getPath() + FileUtils2.SEPARATOR + "Header.bak");
        } else {
            return new File(directory.getPath() + FileUtils2.SEPARATOR + "Header.jsp");
        }
    }


    public void setTemplateName(final String templateName) {
        this.templateName = templateName;
    }


    /**
     * For each match of the decoded pattern, the character at getEnd()+1, the position render
     * resumes copying from, must be '$'; the first match failing this is appended with a message
     * and the scan stops.
     */
    private boolean validateVariables(final File file, final StringBuffer errOutput){
        try {
            final String contents        = FileUtils2.readFileText(file);
            final String varIdentifier   = StringDecoder.decode("");
            final List<RegexMatch> list2 = new ArrayList<RegexMatch>();
            RegexUtils.findAll(contents, varIdentifier, list2);
            for (int i = 0; i < list2.size(); i++) {
                RegexMatch rm2 = list2.get(i);
                final int pos = rm2.getEnd() + 1;
                if (contents.length() >= pos && contents.charAt(pos) != '$') {
                    errOutput.append(rm2.getText() + StringDecoder.decode(""));
                    return false;
                }
            }
        } catch (final IOException e) {
            errOutput.append(e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Returns CenterBody.bak in backup mode, else CenterBody.jsp, after extracting a not-stored
     * template.
     */
    public File getCenterBodyFile() {
        if (!stored) {
            extract();
        }
        if (this.backupMode) {
            return new File(directory.getPath() + FileUtils2.SEPARATOR + "CenterBody.bak");
        } else {
            return new File(directory.getPath() + FileUtils2.SEPARATOR + "CenterBody.jsp");
        }
    }


    /** Orders templates by the number after the first '_' in the directory name, higher numbers first. Directories
     * without '_' come last. If the numbers cannot be parsed, the last modification time of the directories is used. */
    @Override
    public int compareTo(final PageTemplate o) {
        // For example "tpl_12" sorts before "tpl_7" because 12 > 7, and equal numbers return 1;
        // "a_1_2" gives "1_2", which fails to parse, so modification time decides.
        final String name = this.directory.getName();
        final String name2 = o.directory.getName();
        final int num1 = name.indexOf('_');
        final int num2 = name2.indexOf('_');
        // Names without '_' tie with each other and sort after any name that has one.
        if (num1 == -1 && num2 == -1) {
            return 0;
        } else if (num1 == -1){
            return 1;
        } else if (num2 == -1) {
            return -1;
        }
        try {
            if (Integer.parseInt(name.substring(num1 + 1)) > Integer.parseInt(name2.substring(num2 + 1))) {
                return -1;
            }
            return 1;
        } catch (Exception e) {
            // Not a number: use the last modified stamp of the directory
            if (this.directory == null || o.directory == null) {
                return 0;
            } else {
                // The more recently modified folder sorts first.
                if (this.directory.lastModified() > o.directory.lastModified()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    }

    public boolean isStored() {
        return this.stored;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setMainCategory(final String mainCategory) {
        this.mainCategory = mainCategory;
    }

    /**
     * Marking a template not stored also marks it loaded, since its files come from extract on
     * demand rather than from loadTemplate.
     */
    public void setStored(final boolean stored) {
        this.stored = stored;
        if (!this.stored) {
            this.loaded = true;
        }
    }

    /** 
     * Use this method to set the directory object for this template.
     * */
    public void setDirectory(final File directory) {
        // Must be set before extract, compareTo or any getter that builds a path from the folder.
        this.directory = directory;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /** Loads the template kept in the given directory and verifies its files. The second argument selects whether
     * the directory should be deleted if the loading fails.
     * @param directory - The directory where Template.meta must exist.
     * @param delete - If true and template is not loaded due to errors, deletes the directory parameter.
     * @return true if the template is loaded and ready to use. Else, false.
     * */
    public boolean loadTemplate(final File directory, final boolean delete) {
        Properties props;
        // Checks run in order: meta file present, required properties, variable tags in header and
        // footer, existence of all three .jsp files, header markers; loaded is set only if every
        // step passes.
        File metaFile = new File(directory.getPath() + FileUtils2.SEPARATOR + "Template.meta");
        boolean result = true;
        // Missing meta file logs, optionally deletes the folder and returns false without setting
        // errorMessage.
        if (!metaFile.exists()) {
            PerfLog.logAt(30000, this, StringDecoder.decode("") + directory.getName() + StringDecoder.decode(""));
            if (delete) {
                FileUtils2.deleteFile(directory);
            }
            return false;
        }

        props = new Properties();
        try {
            // Properties.load reads the file as key=value lines through a FileReader, which uses
            // the platform default charset.
            FileReader reader = new FileReader(metaFile);
            props.load(reader);
            reader.close();
            this.templateName = props.getProperty(TEMPLATE_NAME_KEY);
            this.mainCategory = props.getProperty(MAIN_CATEGORY_KEY);
            this.subCategory  = props.getProperty(SUB_CATEGORY_KEY);
            this.description  = props.getProperty(DESCRIPTION_KEY);
            // The folder is assigned before validation, so a failed load still leaves this object
            // pointing at it.
            this.directory    = directory;
            if (    templateName == null || mainCategory == null || subCategory == null || description == null ||
                    templateName.length() == 0 || mainCategory.length() == 0 || subCategory.length() == 0 || description.length() == 0) {
                PerfLog.logAt(30000, this, StringDecoder.decode("") + directory.getName() + StringDecoder.decode(""));
                this.errorMessage = "Template.meta data file MUST contain TemplateName, MainCategory, SubCategory, Description fields and they should not be empty.";
                if (delete) {
                    FileUtils2.deleteFile(directory);
                }
                return false;
            }

            // Validate header and footer
            StringBuffer errOut = new StringBuffer();
            // A variable-tag failure sets errorMessage and returns false without deleting the
            // folder, unlike the other failure paths.
            if (!this.validateHeaderFooter(directory.getPath(), errOut)) {
                PerfLog.logAt(40000, this, StringDecoder.decode("") + directory.getPath() + StringDecoder.decode("") + errOut.toString());
                this.errorMessage = StringDecoder.decode("") + errOut.toString();
                return false;
            }

            // Header, Footer and CenterBody must all exist; the first missing one fails the load.
            File headerFile = new File(directory.getPath() + FileUtils2.SEPARATOR + "Header.jsp");
            if (    headerFile.exists() == false ||
                    new File(directory.getPath() + FileUtils2.SEPARATOR + "Footer.jsp").exists() == false ||
                    new File(directory.getPath() + FileUtils2.SEPARATOR + "CenterBody.jsp").exists() == false) {
                PerfLog.logAt(30000, this, StringDecoder.decode("") + directory.getName() + StringDecoder.decode(""));
                this.errorMessage = StringDecoder.decode("") + directory.getName() + StringDecoder.decode("");
                if (delete) {
                    FileUtils2.deleteFile(directory);
                }
                return false;
            }
            StringBuffer errMsg2 = new StringBuffer();
            if (!validateRequiredMarkers(headerFile, errMsg2)) {
                PerfLog.logAt(30000, this, StringDecoder.decode("") + directory.getPath() + StringDecoder.decode("") + headerFile.getName() + StringDecoder.decode("") + errMsg2.toString());
                this.errorMessage = StringDecoder.decode("") + headerFile.getName() + StringDecoder.decode("") + errMsg2.toString();
                if (delete) {
                    FileUtils2.deleteFile(directory);
                }
                return false;
            }

            // The stylesheet is copied only after every check passed, so rejected folders receive
            // no files.
            this.copyExtendedStyles();

            this.loaded = true;

        } catch (IOException e) {
            // Any IOException leaves loaded false and makes the method return false.
            PerfLog.logAt(40000, this, StringDecoder.decode("") + directory.getName() + StringDecoder.decode("") + e.getMessage(), e);
            result = false;
        }
        return result;
    }

    /**
     * Returns the resources folder, extracting a not-stored template first so it is filled.
     */
    public File getResourcesDir() {
        if (!stored) {
            extract();
        }
        return new File(directory.getPath() + FileUtils2.SEPARATOR + "resources/");
    }

    /** Retrieves a list of tags in the Header.jsp, CenterBody.jsp and Footer.jsp for the given template */
    public List<ContentItem> getTemplateTags() {
        // null means the template is not loaded, which callers can tell apart from an empty list
        // meaning no tags.
        if (!loaded) {
            return null;
        }

        String str;

        try {
            // Read the contents of the file
            str = FileUtils2.readFileText(this.getHeaderFile()) + StringDecoder.decode("") + FileUtils2.readFileText(this.getCenterBodyFile()) + StringDecoder.decode("") + FileUtils2.readFileText(this.getFooterFile());


            // Find the tags within these contents
            List<RegexMatch> list = new ArrayList<RegexMatch>(10);
            // One scan runs over the concatenated header, body and footer text, with decoded
            // separators between them.
            RegexUtils.findAll(str, VAR_PATTERN, list);

            // Convert these tags into ContentItem objects
            List<ContentItem> result = new ArrayList<ContentItem>(10);

            for (int i = 0; i < list.size(); i++) {
                ContentItem ci = this.parseTag(((RegexMatch)list.get(i)).getText());
                // contains uses ContentItem.equals, so a tag repeated in several files is listed
                // once, in the order first seen; unparsable tags are skipped.
                if (ci != null && !result.contains(ci)) {
                    result.add(ci);
                }
            }
            return result;

        } catch (IOException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
            // A read failure is logged and reported as null, like the not-loaded case.
            return null;
        }
    }
    
    
    
    /** Returns HTML that includes all the SYN_VAR identifiers inside the given file are replaced with the values 
     * found in the itemList and the result is returned as a string. */
    public String render(final File file, final List<ContentItem> itemList, final String category) {
        // Text between tags is copied unchanged and each tag is replaced by markup built from the
        // matching item of itemList.
        String str;
        StringBuffer result = new StringBuffer(4096);
        try {
            str = FileUtils2.readFileText(file);
        } catch (IOException e) {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + file.getAbsolutePath() + StringDecoder.decode("") + e.getMessage(), e);
            // An unreadable file renders as an empty string after logging.
            return "";
        }
        // Retrieve the SYN_VAR( ... ) tags from the file
        List<RegexMatch> list = new ArrayList<RegexMatch>(10);
        RegexUtils.findAll(str, VAR_PATTERN, list);
        int start = 0;

        String configDir = ServerConfig.getInstance().getConfigDir();
        for (int i = 0; i < list.size(); i++) {
            RegexMatch rm = (RegexMatch)list.get(i);
            // Copies the plain text between the end of the previous tag and the start of this one.
            result.append(str.substring(start, rm.getStart()));
            ContentItem ci = this.parseTag(((RegexMatch)list.get(i)).getText());
            if(ci != null) {

                // Use the equal item from the given list
                ci = this.findMatchingTag(ci, itemList);
            }

            // A tag that did not parse or has no equal item in itemList writes nothing, so it
            // vanishes from the output.
            if ( ci != null) {
                String value;
                // Value precedence: non-blank alternate text, then caption, then the title, which
                // is also used as the type below.
                if (ci.getAlternateText() != null && ci.getAlternateText().trim().length() != 0) {
                    value = ci.getAlternateText();
                } else {
                    value = ci.getCaption();
                }

                String type = ci.getTitle();
                if (value == null || value.trim().length() == 0) {
                    value = type;
                }

                // Anchors need both a non-empty value and a non-empty title; a null link becomes
                // empty, otherwise it is wrapped in decoded text.
                if (ci.getType().equals("Anchor") && value.length() > 0 && type.length() > 0) {
                    String link = ci.getLink();
                    if (link == null) {
                        link = "";
                    } else {
                        link = StringDecoder.decode("") + link + StringDecoder.decode("");
                    }
                    // Values with a particular decoded prefix get fixed markup; all others go
                    // through appendTag with the item's source as its type.
                    if (value.toLowerCase().startsWith(StringDecoder.decode(""))) {
                        result.append(StringDecoder.decode("") + value + "" + link + StringDecoder.decode("") + value + StringDecoder.decode(""));
                    } else {
                        this.appendTag(result, configDir, value, link, ci.getSource(), category);
                    }
                } else if (ci.getType().equals("Image") && value.length() > 0) {
                    // Image items put the value into decoded markup on both sides.
                    result.append(StringDecoder.decode("") + value + StringDecoder.decode(""));
                } else if (ci.getType().equals("Text") && value.length() > 0) {
                    // Text items append the value as is; any other item type appends nothing.
                    result.append(value);
                }
            }
            // Copying resumes after this match, so the tag text itself never reaches the output.
            start = rm.getEnd() + 1;
        }
        // Appends the text after the last tag; a file with no tags comes back unchanged.
        result.append(str.substring(start));
        return result.toString();
    }
    /**
     * Property key for the template name, read in loadTemplate alongside the category and
     * description keys.
     */
    public static final String TEMPLATE_NAME_KEY = "TemplateName";
}
