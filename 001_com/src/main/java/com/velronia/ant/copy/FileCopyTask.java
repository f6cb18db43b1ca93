/*
 * Copies either one source file or every file picked by nested filesets into a destination,
 * running each file through a FileProcessor configured with a shared set of properties. Ant first
 * calls init, which creates the processor and the property set. It then calls the setters,
 * addFileset and addConfiguredParameter, and finally execute. execute validates the configuration,
 * merges in the optional properties file and hands the properties to the processor. It then sends
 * control to processSingleFile or processFilesets. Both paths end in copyFile, which uses the one
 * processor for every file and decides from its error count whether to delete the output and
 * whether to fail the build.
 */
package com.velronia.ant.copy;

import com.velronia.dom.FileProcessor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Parameter;
import org.apache.tools.ant.util.FileNameMapper;
import org.apache.tools.ant.util.FlatFileNameMapper;
import org.apache.tools.ant.util.IdentityMapper;

import unnamed.StringDecoder;

/**
 * Copy files, running each one through a processor that uses a set of properties
 * 
 */
public class FileCopyTask extends Task {

    /**
     * Single-file mode source; validate requires it to be a non-directory and forbids combining it
     * with filesets.
     */
    private File srcFile;
    /**
     * Allowed only together with srcFile; when left null, processSingleFile fills it from destDir
     * and the source file name.
     */
    private File destFile;
    private File destDir;
    private File propertiesFile;
    /**
     * When true, copyFile throws as soon as a file reports processing errors, stopping any later
     * files; when false the run goes on to the next file.
     */
    private boolean failOnError;
    private boolean flatten;
    /**
     * One instance, created in init and used for every copyFile call, so its output and properties
     * are set once in execute before any file is processed.
     */
    private FileProcessor processor;

    /**
     * Filled first by nested parameters and later by the properties file in execute, so a key
     * present in both ends up with the file's value.
     */
    private Properties properties;
    private List<FileSet> filesets = new ArrayList<FileSet>();

    /**
     * @see org.apache.tools.ant.ProjectComponent#init()
     */
    public void init() {
        super.init();
        this.processor = new FileProcessor();
        properties = new Properties();
    }

    /**
     * Enforces that exactly one of srcFile or filesets is given, that some destination is given,
     * and that destFile appears only with srcFile. For example, filesets plus destFile with no
     * srcFile fails the fourth check.
     */
    protected void validate() throws BuildException {
        if ((srcFile == null) && (filesets.size() == 0)) {
            throw new BuildException(StringDecoder.decode(""));
        }
        if ((srcFile != null) && (filesets.size() > 0)) {
            throw new BuildException(StringDecoder.decode(""));
        }
        if ((destFile == null) && (destDir == null)) {
            throw new BuildException(StringDecoder.decode(""));
        }
        if ((srcFile == null) && (destFile != null)) {
            throw new BuildException(StringDecoder.decode(""));
        }
        if ((srcFile != null) && (srcFile.isDirectory())) {
            throw new BuildException(StringDecoder.decode(""));
        }
        if ((propertiesFile != null) && (propertiesFile.isDirectory())) {
            throw new BuildException(new StringBuilder(StringDecoder.decode("")) + propertiesFile.getPath());
        }
    }

    /**
     * @param fileset
     *            A fileset whose files are copied.
     */
    public void addFileset(FileSet fileset) {
        filesets.add(fileset);
    }

    /**
     * @param failOnError
     *            The failOnError to set.
     */
    public void setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
    }

    /**
     * @param srcFile
     *            The srcFile to set.
     */
    public void setSrcFile(File srcFile) {
        this.srcFile = srcFile;
    }

    /**
     * @param destDir
     *            The destDir to set.
     */
    public void setDestDir(File destDir) {
        this.destDir = destDir;
    }

    /**
     * @param destFile
     *            The destFile to set.
     */
    public void setDestFile(File destFile) {
        this.destFile = destFile;
    }

    /**
     * @param propertiesFile
     *            The propertiesFile to set.
     */
    public void setPropertiesFile(File propertiesFile) {
        this.propertiesFile = propertiesFile;
    }

    /**
     * @param flatten
     *            Whether the fileset files are copied without their folders.
     */
    public void setFlatten(boolean flatten) {
        this.flatten = flatten;
    }

    /**
* Add a new inner element
* @param param A key-value pair parameter
*/
    public void addConfiguredParameter(Parameter param) {
        // Relies on init having created the Properties object, which Ant does before configuring
        // nested elements.
        properties.setProperty(param.getName(), param.getValue());
    }

    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
        // Runs before the properties file is read, so a bad configuration fails without touching
        // any file.
        validate();
        if (propertiesFile != null) {
            // Properties.load puts each key it reads, replacing any value set earlier by a nested
            // parameter with the same name.
            try {
                // Load all the properties now
                properties.load(new FileInputStream(propertiesFile));
            } catch (IOException e) {
                throw new BuildException(new StringBuilder(StringDecoder.decode("")).append(propertiesFile).toString(), e);
            }
        }
        // The processor writes its output to a buffer that is not read
        processor.setOutput(new PrintWriter(new ByteArrayOutputStream()));
        processor.setProperties(properties);
        // validate has already ensured that exactly one of the two modes applies here.
        if (srcFile != null) {
            processSingleFile();
        } else {
            processFilesets();
        }
    }

    protected void processSingleFile() {
        if (!srcFile.exists()) {
            throw new BuildException(new StringBuilder(StringDecoder.decode("")).append(srcFile.getAbsolutePath()).append(StringDecoder.decode("")).toString());
        }
        if (destFile == null) {
            // Example: srcFile a/b.txt with destDir out gives out/b.txt. The result is stored in
            // the field itself.
            destFile = new File(destDir, srcFile.getName());
        }
        copyFile(srcFile, destFile);
    }

    protected void processFilesets() {

        FileNameMapper toMapper = null;
        FileNameMapper m = null;
        // For an included path x/y.txt, the flat mapper yields y.txt and the identity mapper
        // yields x/y.txt, both placed under destDir. When flattening, two files with the same name
        // in different folders map to one target, and the later copy overwrites the earlier.
        if (flatten) {
            toMapper = new FlatFileNameMapper();
            m = toMapper;
        } else {
            toMapper = new IdentityMapper();
            m = toMapper;
        }
        toMapper.setTo(destDir.getAbsolutePath());

        // Each fileset is scanned against the project, so a file included by two filesets is
        // processed twice.
        for (Iterator<FileSet> itr = filesets.iterator(); itr.hasNext();) {
            FileSet fs = itr.next();
            DirectoryScanner d = fs.getDirectoryScanner(this.getProject());
            String[] includes = d.getIncludedFiles();
            File baseDir = d.getBasedir();
            m.setFrom(baseDir.getAbsolutePath());
            for (int i = 0; i < includes.length; i++) {
                // Only the first mapped name is used; both mappers here return a single name.
                String[] result = m.mapFileName(includes[i]);
                copyFile(new File(baseDir, includes[i]), new File(destDir, result[0]));
            }
        }
    }

    /**
     * Runs src through the processor into dest. When the processor reports errors,
     * dest is deleted unless the processor allows partial output.
     */
    protected void copyFile(File src, File dest) {
        log(new StringBuilder(StringDecoder.decode("")).append(src.getAbsolutePath()).toString(), Project.MSG_DEBUG);

        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
        } catch (IOException e) {
            throw new BuildException(new StringBuilder(StringDecoder.decode("")).append(src).toString());
        }
        OutputStream out = null;

        // Missing parent folders are created before the output stream is opened; any IOException
        // here becomes a BuildException that keeps its cause.
        try {

            // Create the parent folder and then the file
            dest.getParentFile().mkdirs();
            dest.createNewFile();

            out = new BufferedOutputStream(new FileOutputStream(dest));
        } catch (IOException e1) {
            throw new BuildException(new StringBuilder(StringDecoder.decode("")).append(dest).toString(), e1);
        }
        // After processing, both streams are closed and close failures are ignored, so they cannot
        // mask the processor's own error count.
        processor.process(in, out);
        try {
            in.close();
        } catch (IOException e2) {
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e2) {
        }
        // Without partial output allowed, a file with errors is removed so that no half-processed
        // result remains.
        if (processor.getErrorCount() > 0) {
            if (!processor.isPartial()) dest.delete();
        }
        // Checked after the deletion step, so a failing file has already been removed or kept
        // before the build stops.
        if (failOnError == true && processor.getErrorCount() > 0) {
            throw new BuildException(new StringBuilder(StringDecoder.decode("")).append(src).append(StringDecoder.decode("")).append(processor.getErrorCount()).append(StringDecoder.decode("")).toString());
        }
    }
}
