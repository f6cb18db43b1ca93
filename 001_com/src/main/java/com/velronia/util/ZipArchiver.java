package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.files.FileInfoTool;
import com.velronia.core.log.Logger2;
import com.velronia.zip.ZipStreams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;

/**
 * This class is used to create or update or extract zip files, gzip files...
 */
public class ZipArchiver {
    private List<File> createdFiles = new ArrayList<File>();

    private int compressionMethod;

    private String basePath;

    private boolean useRelativePaths = true;

    private ZipOutputStream zipOutput;

    private boolean deleteSources = false;

    private String tempFilePath;

    protected static final int BUFFER_SIZE = 2 * 1024;

    private static final String EMPTY_STRING = "";

    private String targetPath;

    /**
     * Compresses the byte array using the deflate algorithm.
     *
     * @param data the original data (uncompressed)
     * @return the compressed data
     * @throws IOException
     */
    public static byte[] deflate(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);

        deflater.finish();

        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();

        byte[] output = outputStream.toByteArray();
        deflater.end();

        Logger2.log(10000, "", unnamed.L.m("") + data.length / 1024 + unnamed.L.m(""));
        Logger2.log(10000, "", unnamed.L.m("") + output.length / 1024 + unnamed.L.m(""));
        return output;
    }

    /**
     * Decompresses a byte array that was compressed using the zip algorithm.
     *
     * @param data Compressed data
     * @return decompressed data
     * @throws IOException
     * @throws DataFormatException
     */
    public static byte[] inflate(byte[] data) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);

        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();

        byte[] output = outputStream.toByteArray();
        inflater.end();

        Logger2.log(10000, "", unnamed.L.m("") + data.length);
        Logger2.log(10000, "", unnamed.L.m("") + output.length);
        return output;
    }

    /**
     * Finish and close the temp zip file. Also delete source files if
     * appropriate and rename the temp name to the desired name.
     */
    public void finish() throws AppException {
        try {
            zipOutput.finish();
            zipOutput.close();

            File f = new File(targetPath);

            if (f.exists() && !f.delete()) {
                throw new AppException(unnamed.L.m("") + targetPath);
            }

            if (!new File(tempFilePath).renameTo(f)) {
                throw new AppException(unnamed.L.m("") + targetPath + unnamed.L.m(""));
            }

            // Delete the source files?
            for (int i = 0; i < createdFiles.size(); i++) {
                File obj = (File) createdFiles.get(i);
                if (!obj.delete()) {
                    Logger2.log(30000, this, unnamed.L.m("") + obj.getAbsolutePath() + unnamed.L.m(""));
                }
            }
        } catch (IOException e) {
            throw new AppException(e.getMessage(), e);
        }
    }

    /**
     * <p>
     * This method extracts the given zip file into the specified base directory
     * keeping the structure intact.
     * </p>
     *
     * @param directory The base directory to be used for extraction.
     * @param zipFilePath Full path to the zip file.
     * @throws AppException if an application related error occurs.
     */
    public static int extract(String zipFilePath, String directory) throws AppException {
        return extractNamed(zipFilePath, directory, null);
    }

    /**
     * Command line entry point: zips the given source directory into the given
     * target file.
     */
    public static void main(String[] args) {
        try {
            int i = 0;

            String source = null;
            String target = null;

            while (i < args.length) {
                if (args[i].equals(unnamed.L.m(""))) {
                    source = args[++i];
                } else if (args[i].equals(unnamed.L.m(""))) {
                    target = args[++i];
                }
                i++;
            }

            if (source == null || target == null) {
                System.out.println(unnamed.L.m(""));
                return;
            }

            extractAll(source, target);
            if (new File(target).exists()) {
                System.out.println(target + unnamed.L.m(""));
            } else {
                System.out.println(unnamed.L.m(""));
            }
        } catch (Exception e) {
            System.out.println(unnamed.L.m("") + e.getMessage());
        }
    }

    private static void validateEntryPath(String name) throws AppException {
        if (name == null) {
            return;
        }

        String os = System.getProperty(unnamed.L.m(""), unnamed.L.m(""));
        if (os.equals(unnamed.L.m(""))) {
            if (name.indexOf(unnamed.L.m("")) >= 0 || name.indexOf(unnamed.L.m("")) >= 0 || name.startsWith("")
                    || name.startsWith(unnamed.L.m(""))) {
                throw new AppException(unnamed.L.m("") + name);
            }
        }

    }

    /**
     * Adds all the files under the specified directory, recursively, that are
     * accepted by the filter.
     *
     * @param directory
     * @param filter
     * @return Number of files added to the zip file.
     * @throws ConfigException
     * @throws IOException
     */
    public int addDirectory(String directory, FilenameFilter filter) throws ConfigException, IOException {
        return addFilesRecursive(directory, filter, null);
    }

    /**
     * Zips the given directory into the given zip file.
     *
     * @param directory The directory to be zipped.
     * @param zipFileName Full path to the zip file.
     * @throws AppException if an application related error occurs.
     */
    public static int extractFiltered(String directory, String zipFileName, FilenameFilter filter) throws AppException, IOException, ConfigException {
        return zipDirectory(directory, zipFileName, filter, null);
    }

    /**
     * @param srcFile the source file that must be added to the zip file.
     * @param tgtFile the zip file to be created.
     * @throws AppException
     * @throws IOException
     */
    public static void zipFile(File srcFile, File tgtFile) throws AppException, IOException {
        // Create the zip file
        ZipArchiver zipper = new ZipArchiver(tgtFile.getAbsolutePath(), true/* useCompression */);
        zipper.useRelativePaths = false;
        zipper.addFile(srcFile.getAbsolutePath());
        zipper.finish();
    }

    /**
     * <p>
     * This method can be added/new entries to an existing zip file.
     * </p>
     *
     * @param zFile The zip file name where the additions will be made.
     * @param fileList The files that will be added.
     * @param namesInZip Entry names for the added files. If null, the file
     *            names are used.
     * @throws AppException
     */
    public static void updateZip(File zFile, File[] fileList, String[] namesInZip) throws IOException, AppException {
        if (namesInZip != null && namesInZip.length != fileList.length) {
            throw new AppException(unnamed.L.m(""));
        }

        File newZipFile = File.createTempFile(zFile.getName(), null);
        newZipFile.delete();

        // Make a copy of the zip file
        if (!FileInfoTool.createOperations().copyContents(zFile, newZipFile)) {
            throw new AppException(unnamed.L.m("") + zFile.getAbsolutePath() + unnamed.L.m("")
                    + newZipFile.getAbsolutePath());
        }

        byte[] buf = new byte[2048];

        // Get the ZIP entries - This is the base zip
        ZipInputStream istream;
        ZipOutputStream out;
        ZipEntry zipEntry;
        String os = System.getProperty(unnamed.L.m(""));

        // This line is for setting a different encoding format. So that the
        // zip file structure does not become corrupt.
        if (!os.equals(unnamed.L.m("")) && !os.equals(unnamed.L.m("")) && !os.equals(unnamed.L.m(""))
                && !os.equals(unnamed.L.m(""))) {
            istream = new ZipInputStream(new FileInputStream(newZipFile), Charset.forName(EMPTY_STRING));
            out = new ZipOutputStream(new FileOutputStream(zFile), Charset.forName(EMPTY_STRING));
        } else {
            istream = new ZipInputStream(new FileInputStream(newZipFile));
            out = new ZipOutputStream(new FileOutputStream(zFile));
        }

        // Copy the files from the base zip to the new location
        while ((zipEntry = istream.getNextEntry()) != null) {
            String sName = zipEntry.getName(); // This would be a relative name
                                               // If the same file exists in the
                                               // bundle then ignore that
                                               // reference
            boolean bAdd = true;
            for (int j = 0; j < fileList.length; j++) {
                File newEntry = fileList[j];
                if (newEntry.getName().equals(sName)) {
                    // Ignore the base entry
                    bAdd = false;
                    break; // step out of the for loop.
                }
            }

            if (bAdd) {
                out.putNextEntry(new ZipEntry(sName));
                int len;
                while ((len = istream.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
        istream.close();

        // Now add the input files to the zip
        for (int i = 0; i < fileList.length; i++) {
            InputStream is = new FileInputStream(fileList[i]);
            String entryName;

            if (namesInZip != null) {
                entryName = namesInZip[i];
            } else {
                entryName = fileList[i].getName();
            }

            out.putNextEntry(new ZipEntry(entryName));

            int len;
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.closeEntry();
            is.close();
        }
        out.close();

        // Delete the temporary copy of the zip file
        newZipFile.delete();
    }

    /**
     * Copies the content of every entry in the given zip stream whose file name
     * matches the given name (ignoring case) to the output stream, which is
     * closed afterwards.
     *
     * @return number of entries that were copied
     */
    public static int copyMatchingEntry(InputStream inputStream, OutputStream outputStream, String fileName)
            throws AppException {
        int successCount = 0;

        if (fileName == null || fileName.trim().length() == 0) {
            throw new AppException(unnamed.L.m(""));
        }

        try {
            ZipInputStream zis = new ZipInputStream(inputStream);
            ZipEntry entry = null;

            // Look for the specific file.
            while ((entry = zis.getNextEntry()) != null) {
                String sEntryName = entry.getName();

                if (sEntryName == null) {
                    return 0;
                }

                File f = new File(sEntryName);

                if (!f.getName().equalsIgnoreCase(fileName)) {
                    continue;
                }

                // Let's just extract this file
                if (sEntryName.endsWith("")) {
                    // Do not do anything
                } else {
                    // Extract the file content into the buffer
                    BufferedOutputStream cityOS = new BufferedOutputStream(outputStream, BUFFER_SIZE);

                    byte byBuffer[] = new byte[BUFFER_SIZE];
                    int iBytesRead;

                    while ((iBytesRead = zis.read(byBuffer, 0, BUFFER_SIZE)) != -1) {
                        cityOS.write(byBuffer, 0, iBytesRead);
                    }
                    successCount++;
                    cityOS.flush();
                    cityOS.close();
                }
            }
            zis.close();
        } catch (IOException e) {
            throw new AppException(e.getMessage(), e);
        }

        return successCount;
    }

    /**
     * Adds all the files under the specified directory whose names match the
     * given wildcard.
     *
     * @param directory
     * @param wildcard
     * @return Number of files added to the zip file.
     * @throws ConfigException
     * @throws IOException
     */
    public int addDirectoryMatching(String directory, String wildcard) throws ConfigException, IOException {
        // Turn the wildcard into a regular expression
        wildcard = FileUtils2.replace(wildcard, unnamed.L.m(""), unnamed.L.m(""));
        wildcard = FileUtils2.replace(wildcard, unnamed.L.m(""), unnamed.L.m(""));
        wildcard = FileUtils2.replace(wildcard, unnamed.L.m(""), unnamed.L.m(""));
        final String regex = wildcard;

        FilenameFilter myFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.matches(regex);
            }

        };
        return addDirectory(directory, myFilter);
    }

    /**
     * <p>
     * This method extracts the given zip file into the specified base directory
     * keeping the structure intact.
     * </p>
     *
     * @param directory The base directory to be used for extraction.
     * @param fileName The name of the file to be extracted, or null for all.
     * @return Total number of files that were matched and successfully
     *         extracted.
     * @throws AppException if an application related error occurs.
     */
    public static int extractNamed(String zipFileName, String directory, String fileName) throws AppException {
        return extractFiles(zipFileName, directory, fileName, null);
    }

    /**
     * Uncompresses the given gzip file into the output file.
     *
     * @param compressedFile
     * @param outputFile
     * @throws IOException
     */
    public static void gunzipFile(File compressedFile, File outputFile) throws IOException {
        gunzip(new FileInputStream(compressedFile), new FileOutputStream(outputFile));
    }

    /**
     * <p>
     * This method extracts the given zip file into the specified base directory
     * keeping the structure intact.
     * </p>
     *
     * @param directory The base directory to be used for extraction.
     * @param fileName The name of the file to be extracted, or null for all.
     * @param yield A list of all file names that were successfully extracted.
     *            Can be null.
     * @return Total number of files that were matched and successfully
     *         extracted.
     * @throws AppException if an application related error occurs.
     */
    public static int extractFiles(String zipFileName, String directory, String fileName, List<String> yield)
            throws AppException {
        ZipInputStream zis = null;

        // Just adding a file separator to the directory structure
        if (directory != null && directory.length() > 0 && !directory.endsWith("")
                && !directory.endsWith(unnamed.L.m(""))) {
            directory += FileUtils2.FILE_SEP;
        }

        int fileCount = 0;
        try {
            zis = new ZipInputStream(new FileInputStream(zipFileName));
            ZipEntry entry = null;

            while ((entry = zis.getNextEntry()) != null) {
                String sEntryName = entry.getName();

                if (sEntryName == null) {
                    return 0;
                }

                validateEntryPath(sEntryName);
                ensureInsideDirectory(directory, sEntryName);
                if (fileName != null) {
                    File f = new File(sEntryName);
                    if (!f.getName().equalsIgnoreCase(fileName)) {
                        continue;
                    }
                }

                // Let's just extract this file
                createDirectories(sEntryName, directory);

                if (sEntryName.endsWith("")) {
                    // Do not do anything
                } else {
                    // Uncompress and extract this file
                    sEntryName = directory + sEntryName;

                    // Extract the file content into the buffer
                    FileOutputStream fos = new FileOutputStream(sEntryName);
                    BufferedOutputStream cityOS = new BufferedOutputStream(fos, BUFFER_SIZE);

                    byte byBuffer[] = new byte[BUFFER_SIZE];
                    int iBytesRead;

                    while ((iBytesRead = zis.read(byBuffer, 0, BUFFER_SIZE)) != -1) {
                        cityOS.write(byBuffer, 0, iBytesRead);
                    }
                    cityOS.flush();
                    cityOS.close();
                    if (yield != null) {
                        yield.add(sEntryName);
                    }
                    fileCount++;
                }
            }
        } catch (IOException e) {
            throw new AppException(e.getMessage(), e);
        } finally {
            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (IOException er) {
                // Ignore this error
            }
        }

        return fileCount;
    }

    /**
     * Makes sure that the given entry name, joined to the extraction
     * directory, resolves to a location inside that directory.
     */
    private static void ensureInsideDirectory(String directory, String entryName) throws IOException, AppException {
        File base = new File(directory == null || directory.length() == 0 ? "." : directory).getCanonicalFile();
        File target = new File(directory + entryName).getCanonicalFile();
        String basePathName = base.getPath();
        String targetPathName = target.getPath();
        if (!targetPathName.equals(basePathName)
                && !targetPathName.startsWith(basePathName.endsWith(File.separator) ? basePathName : basePathName + File.separator)) {
            throw new AppException("Entry is outside of the target directory: " + entryName);
        }
    }

    /**
     * Sets the base path that is stripped from file names when relative paths
     * are used.
     */
    public void setBasePath(String path) {
        if (path.length() > 0 && !path.endsWith("") && !path.endsWith(unnamed.L.m(""))) {
            path += FileUtils2.FILE_SEP;
        }
        basePath = path;
    }

    /**
     * Reads zip file content and returns list of all zip entry names.
     *
     * @param byContentBuf the content of the zip file
     * @return A list of zip file entry names.
     */
    public static List<String> listZipEntries(byte[] byContentBuf) throws AppException {
        java.io.ByteArrayInputStream is = new java.io.ByteArrayInputStream(byContentBuf);
        ZipArchiveInputStream zais = new ZipArchiveInputStream(is);

        List<String> l = new ArrayList<String>();
        try {
            ZipArchiveEntry entry = null;
            while ((entry = (ZipArchiveEntry) zais.getNextZipEntry()) != null) {
                l.add(entry.getName());
            }
        } catch (IOException e) {
            Logger2.log(40000, EMPTY_STRING, unnamed.L.m("") + e.getMessage());
        } catch (Throwable t) {
            Logger2.log(40000, EMPTY_STRING, unnamed.L.m("") + t.getClass().getName() + unnamed.L.m("") + t.getMessage());
        } finally {
            try {
                zais.close();
            } catch (IOException e) {
                Logger2.log(40000, EMPTY_STRING, unnamed.L.m("") + e.getMessage());
            }
        }

        return l;
    }

    /**
     * Adds the given file to the zip file.
     *
     * @return true if the file exists and was added
     */
    public boolean addFile(String aFile) throws IOException {
        File file = new File(aFile);
        Logger2.log(10000, "", unnamed.L.m("") + file.getPath());

        ZipEntry entry;
        // If relative path assignments are to be done or not ..
        if (useRelativePaths) {
            String sRelPath = file.getPath();

            if (basePath != null && basePath.length() > 0) {
                // Strip the base path part from this file name
                sRelPath = sRelPath.substring(basePath.length());
            }

            String sEntryName = sRelPath.replace('\\', '/'); // This is required in order to run it in the Unix
                                                             // environment.
            entry = new ZipEntry(sEntryName);
        } else {
            entry = new ZipEntry(file.getName());
        }

        if (file.exists()) {
            entry.setMethod(compressionMethod);
            zipOutput.putNextEntry(entry);
            writeFile(file, zipOutput);
            zipOutput.flush();
            zipOutput.closeEntry();
            if (deleteSources) {
                createdFiles.add(file);
            }
            return true;
        }
        Logger2.log(30000, this, unnamed.L.m("") + aFile + unnamed.L.m(""));

        return false;
    }

    /**
     * List contents of the given archive input stream. The archive type is
     * detected by the ArchiveStreamFactory of the Apache Commons Compress
     * project.
     *
     * @param is Input stream that contains the entry details. Must support
     *            mark/ reset.
     * @return A list of LicenseInfo objects - one per readable entry.
     * @throws AppException
     */
    public static List<LicenseInfo> listArchive(InputStream is) throws AppException {
        List<LicenseInfo> alFileDetails = new ArrayList<LicenseInfo>();

        try {
            ArchiveInputStream in = new ArchiveStreamFactory().createArchiveInputStream(is);

            ArchiveEntry entry = null;
            while ((entry = in.getNextEntry()) != null) {
                if (!in.canReadEntryData(entry)) {
                    continue;
                }

                LicenseInfo xinfo = new LicenseInfo(entry.getName(), entry.getSize(), entry.getLastModifiedDate());
                alFileDetails.add(xinfo);
            }
        } catch (Throwable t) {
            throw new AppException(t.getClass().getName() + unnamed.L.m("") + t.getMessage(), t);
        }

        return alFileDetails;
    }

    /**
     * List contents of the compressed archive.
     *
     * @param is
     * @return
     * @throws AppException
     */
    public static List<LicenseInfo> listCompressedArchive(InputStream is) throws AppException {
        try {
            CompressorInputStream cin = new CompressorStreamFactory().createCompressorInputStream(is);
            if (cin.markSupported()) {
                return listArchive(cin);
            }

            // Wrapping it inside a buffered input stream to make it markable.
            BufferedInputStream bis = new BufferedInputStream(cin);
            return listArchive(bis);
        } catch (Throwable t) {
            throw new AppException(t.getClass().getName() + unnamed.L.m("") + t.getMessage(), t);
        }
    }

    /**
     * Writes output to gzip file and closes all opened streams.
     *
     * @param toBeCompressed
     * @param compressedFile
     * @throws IOException
     */
    public static void gzipFile(File toBeCompressed, File compressedFile) throws IOException {
        byte[] buffer = new byte[1024];
        GZIPOutputStream gzipOut = new GZIPOutputStream(new FileOutputStream(compressedFile));
        FileInputStream fis = new FileInputStream(toBeCompressed);

        int count;
        while ((count = fis.read(buffer)) > 0) {
            gzipOut.write(buffer, 0, count);
        }

        fis.close();
        gzipOut.finish();
        gzipOut.close();
    }

    /**
     * Finds the specified entry in a zip file and extracts its content and
     * writes it to the given output stream.
     *
     * @param is
     * @param os
     * @param entryName
     * @return 1 if the entry was found, 0 otherwise
     * @throws AppException
     */
    public static int extractZipEntry(InputStream is, OutputStream os, String entryName) throws AppException {
        ZipArchiveInputStream zais = new ZipArchiveInputStream(is);
        try {
            // Look for the specific file.
            ZipArchiveEntry entry;
            while ((entry = zais.getNextZipEntry()) != null) {
                String sEntryName = entry.getName();

                if (sEntryName == null) {
                    return 0;
                }

                if (!sEntryName.equals(entryName)) {
                    continue;
                }
                int iLength = (int) entry.getSize();

                // A negative size means the size is unknown; copy in chunks then.
                if (iLength >= 0) {
                    byte[] byFile = new byte[iLength];

                    DataInputStream dis = new DataInputStream(zais);
                    dis.readFully(byFile, 0, iLength);
                    dis.close();
                    os.write(byFile);
                } else {
                    byte byBuffer[] = new byte[BUFFER_SIZE];
                    int iBytesRead;

                    while ((iBytesRead = zais.read(byBuffer, 0, BUFFER_SIZE)) != -1) {
                        os.write(byBuffer, 0, iBytesRead);
                    }
                }
                return 1;
            }
        } catch (ZipException e) {
            throw new AppException(unnamed.L.m("") + e.getMessage(), e);
        } catch (IOException e) {
            throw new AppException(e.getMessage(), e);
        } catch (Throwable t) {
            throw new AppException(unnamed.L.m("") + t.getMessage(), 200);
        } finally {
            try {
                zais.close();

                os.flush();
                os.close();
            } catch (IOException e) {
            }
        }

        return 0;
    }

    /**
     * Uncompresses the given gzip stream and writes the result to the output
     * stream. Both streams are closed.
     *
     * @param is
     * @param output
     * @throws IOException
     */
    public static void gunzip(InputStream is, OutputStream output) throws IOException {
        GZIPInputStream gis = new GZIPInputStream(is);

        byte[] buffer = new byte[1024];

        int count;
        while ((count = gis.read(buffer)) > 0) {
            output.write(buffer, 0, count);
        }

        gis.close();
        output.close();
    }

    /**
     * Writes the contents of a file to the ZipOutputstream. Closes the input
     * file but does not flush/ close the ZipOutputstream.
     *
     * @param file File whose contents has to be dumped into the zip file.
     * @param zipOutput The Zip Output stream where the contents go.
     * @throws IOException
     */
    private void writeFile(File file, OutputStream zipOutput) throws IOException {
        InputStream ins = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] data = new byte[1024];
            int count;
            while ((count = ins.read(data, 0, data.length)) > 0) {
                zipOutput.write(data, 0, count);
            }
        } finally {
            ins.close();
            file = null;
        }
    }

    /**
     * Initialize the zip file.
     *
     * @param zipFileName The name of the zip file that is to be created.
     * @param useCompression If set to true then the files will be compressed
     *            using DEFLATE algorithm, otherwise they are stored.
     * @throws AppException
     */
    public ZipArchiver(String zipFileName, boolean useCompression) throws AppException {
        targetPath = zipFileName;
        tempFilePath = targetPath + unnamed.L.m("");

        if (useCompression) {
            compressionMethod = ZipEntry.DEFLATED;
        } else {
            compressionMethod = ZipEntry.STORED;
        }

        try {
            String os = System.getProperty(unnamed.L.m(""));

            if (!os.equals(unnamed.L.m("")) && !os.equals(unnamed.L.m("")) && !os.equals(unnamed.L.m(""))
                    && !os.equals(unnamed.L.m(""))) {
                zipOutput = new ZipOutputStream(new FileOutputStream(tempFilePath), Charset.forName(EMPTY_STRING));
            } else {
                zipOutput = new ZipOutputStream(new FileOutputStream(tempFilePath));
            }
            zipOutput.setLevel(Deflater.BEST_COMPRESSION);
        } catch (java.io.FileNotFoundException e) {
            throw new AppException(e.getMessage(), e);
        }
    }

    /**
     * @param directoryToZip full path to the directory that contains files that
     *            need to be zipped.
     * @param zipFileName the name of the zip file where the contents will be
     *            added.
     * @param filter Filter used to include or ignore files/ folder.
     * @param fileListOfAddedFiles Any file that gets successfully added will be
     *            added to this list. Used only if a list is passed in.
     * @return Number of files added to the zip file.
     * @throws AppException
     * @throws IOException
     */
    public static int zipDirectory(String directoryToZip, String zipFileName, FilenameFilter filter, List<File> fileListOfAddedFiles)
            throws AppException, IOException, ConfigException {
        ZipArchiver z = new ZipArchiver(zipFileName, true);
        z.setDeleteSources(false);
        z.setUseRelativePaths(true);
        z.setBasePath(directoryToZip);

        int count = z.addFilesRecursive(directoryToZip, filter, fileListOfAddedFiles);
        z.finish();

        return count;
    }

    /**
     * Tokenizes the given directory structure and for each directory that does
     * not exist tgt directory, it is created.
     *
     * @param fileName
     * @param directory
     * @throws IOException
     */
    protected static void createDirectories(String fileName, String directory) throws IOException {
        if (fileName == null) {
            return;
        }

        fileName = FileUtils2.replaceAll(fileName, unnamed.L.m(""), "", true);
        StringTokenizer st = new StringTokenizer(fileName, "");
        int iNumberOfPaths = st.countTokens();

        /*
         * If this is not a directory, the actual file name has also been absorbed in this count - Need to reduce this
         * by 1.
         */
        if (!fileName.endsWith("")) {
            iNumberOfPaths--;
        }

        StringBuffer sbPath = new StringBuffer();
        for (int i = 0; i < iNumberOfPaths; i++) {
            sbPath.append(st.nextToken() + "");
        }

        File file = new File(directory + sbPath.toString());
        file.mkdirs();
    }

    /**
     * Reads zip file content and returns list of all zip entry names.
     *
     * @param zipFile this zip file will be read.
     * @return A list of zip file entry names.
     */
    public static List<String> listZipFile(String zipFile) throws AppException {
        try {
            byte[] zipFileContent = FileUtils2.readBytes(zipFile);
            return listZipEntries(zipFileContent);
        } catch (IOException e) {
            throw new AppException(e.getMessage(), e);
        }
    }

    /**
     * Zips a directory recursively.
     *
     * @param directory
     * @param filter
     * @param yield Receives every file that was added. Can be null.
     * @return Number of files added to the zip file.
     * @throws IOException
     * @throws ConfigException
     */
    public int addFilesRecursive(String directory, FilenameFilter filter, List<File> yield) throws ConfigException,
            IOException {
        if (filter == null) {
            filter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return true;
                }
            };
        }

        File dir = new File(directory);

        if (!dir.exists()) {
            throw new ConfigException(unnamed.L.m("") + directory + unnamed.L.m(""));
        }
        if (!dir.isDirectory()) {
            throw new ConfigException(directory + unnamed.L.m(""));
        }

        File sources[] = dir.listFiles(filter);

        int totalFileCount = 0;
        for (int i = 0; i < sources.length; i++) {
            try {
                if (sources[i].isDirectory()) {
                    totalFileCount += addFilesRecursive(sources[i].getPath(), filter, yield);
                } else {
                    if (addFile(dir.getPath() + FileUtils2.FILE_SEP + sources[i].getName())) {
                        totalFileCount++;
                        if (yield != null) {
                            yield.add(sources[i]);
                        }
                    }
                }
            } catch (IOException e) {
                Logger2.log(30000, this, unnamed.L.m("") + sources[i] + unnamed.L.m("") + e.getMessage());
            }
        }

        return totalFileCount;
    }

    /**
     * Zips the given directory into the given zip file, skipping the files
     * whose names the filter excludes.
     *
     * @param targetDirectory full path to the directory to be zipped.
     * @param sourceDirectory full path to the zip file to be created.
     * @throws AppException
     * @throws IOException
     * @throws ConfigException
     */
    public static void extractAll(String targetDirectory, String sourceDirectory)
            throws AppException, IOException, ConfigException {
        extractFiltered(targetDirectory, sourceDirectory, new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                if (name != null && (name.equals(unnamed.L.m("")) || name.equals(""))) {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * If set to true, then the source files are deleted after they are zipped.
     */
    public void setDeleteSources(boolean flag) {
        deleteSources = flag;
    }

    /**
     * Opens a jar or zip file and checks whether it has an entry with the
     * specified name.
     *
     * @param zipFile
     * @param entryName
     * @return true if the entry exists
     * @throws IOException
     */
    public static boolean containsJarEntry(File zipFile, String entryName) throws IOException {
        JarFile jar = null;
        jar = new JarFile(zipFile);
        ZipEntry entry = null;
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            entry = (ZipEntry) entries.nextElement();
            if (entryName.equals(entry.getName())) {
                jar.close();
                return true;
            }
        }
        jar.close();
        return false;
    }

    /**
     * Lists the entries of the given 7z file.
     *
     * @param file the 7z file
     * @return A list of LicenseInfo objects - one per entry.
     * @throws AppException
     */
    public static List<LicenseInfo> listSevenZipArchive(File file) throws AppException {
        try {
            List<LicenseInfo> l = new ArrayList<LicenseInfo>();
            SevenZFile sevenZFile = new SevenZFile(file);

            for (SevenZArchiveEntry entry : sevenZFile.getEntries()) {
                l.add(new LicenseInfo(entry.getName(), entry.getSize(), entry.getLastModifiedDate()));
            }

            sevenZFile.close();
            return l;
        } catch (Throwable t) {
            throw new AppException(t.getClass().getName() + unnamed.L.m("") + t.getMessage(), t);
        }
    }

    /**
     * Reads the entry names of the given zip content.
     *
     * @param zipFileContent The content of the zip file is provided in a byte
     *            array.
     * @return List of zip entries.
     */
    public static List<String> listZipEntryNames(byte[] zipFileContent) throws AppException {
        ZipInputStream zis = ZipStreams.getFactory().open(zipFileContent);

        List<String> alEntries = new ArrayList<String>(10);
        ZipEntry entry = null;

        try {
            while ((entry = zis.getNextEntry()) != null) {
                String sEntryName = entry.getName();

                if (sEntryName == null) {
                    break;
                }

                alEntries.add(sEntryName);
            }
        } catch (ZipException e) {
            throw new AppException(unnamed.L.m("") + e.getMessage(), e);
        } catch (IOException e) {
            throw new AppException(e.getMessage(), e);
        } catch (Throwable t) {
            throw new AppException(unnamed.L.m("") + t.getMessage(), 200);
        }

        return alEntries;
    }

    /**
     * If set to true, then relative paths to the file will also be maintained.
     */
    public void setUseRelativePaths(boolean flag) {
        useRelativePaths = flag;
    }

}
