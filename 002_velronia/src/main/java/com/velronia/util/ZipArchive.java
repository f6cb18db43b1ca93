package com.velronia.util;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.fileops.FileInspector;
import com.velronia.perflog.PerfLog;
import com.velronia.core.log.Logger2;
import com.velronia.common.util.platform.Environment;
import unnamed.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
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
import java.util.zip.ZipFile;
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
 * Provides methods to add files and folders to an archive
 * @instance A new object must be instantiated in order to change the archive path
 */
public class ZipArchive {
	private ZipOutputStream zipOut;
	protected static final int BUFFER_SIZE = 2048;
	private boolean trackAddedFiles = false;
	private int compressionMethod;
	private boolean useRelativePaths = true;
	private String tempPath, targetPath;
	private static final String EMPTY="";
	private List<File> filesToDelete = new ArrayList<File>();			// List of files added to the archive. Used in closeArchive() to delete files
	private String basePath;
	private Hashtable<String, byte[]>	entryBytes; // String(entry.name), byte[](entry.contents)
	private Hashtable<String, Integer>	entrySizes = new Hashtable<String, Integer>();

	private String zipPath = null;
	
	public static List<LicenseInfo> listCompressedEntries(InputStream inputStream) throws ErrorCodeException{
		try {
			final CompressorInputStream cis=new CompressorStreamFactory()       
	            .createCompressorInputStream(inputStream);
			if(cis.markSupported()) {
				return listArchiveEntries(cis);
			}else {
				return listArchiveEntries(new BufferedInputStream(cis));
			}
		} catch (final Throwable e) {
			throw new ErrorCodeException(e.getClass().getName()+StringDecoder.decode("")+e.getMessage(), e);
		}
	}
	
	/**
	 * @param fullPathToArchives Path of the directory whose files are added
	 * @param matchRegularExp Pattern used for selecting the files, converted to a regular expression
	 * @return Count of files added from the given path whose names match the pattern
	 * @throws CheckedWrapperException
	 * @throws IOException
	 */
	public int countMatchingEntries(String fullPathToArchives, String matchRegularExp) throws CheckedWrapperException, IOException {
		matchRegularExp=FileUtils2.replace(matchRegularExp, StringDecoder.decode(""), StringDecoder.decode(""));
		matchRegularExp=FileUtils2.replace(matchRegularExp, StringDecoder.decode(""), StringDecoder.decode(""));
		matchRegularExp=FileUtils2.replace(matchRegularExp, StringDecoder.decode(""), StringDecoder.decode(""));
		
		// Save final copy of the match string
		final String finalMatchStr=matchRegularExp;
		
		return addDirectory(fullPathToArchives, new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.matches(finalMatchStr)) {
					return true;
				} else {
					return false;
				}
			}

		});
	}

	/**
	 * @param inputStream				Input stream, containing the zipped archive 
	 * @param outputStream				Destination output stream to which extracted entry is sent
	 * @param entryRelativePath			Relative path of the zip entry which is to be extracted.
	 * @return							Count of entries extracted. If entryRelativePath is not found in the archive, returns zero.
	 * @throws ErrorCodeException		entryRelativePath is null or empty, or reading failed
	 */
	public static int extractEntryByName(InputStream inputStream, OutputStream outputStream, String entryRelativePath) throws ErrorCodeException {
		if(entryRelativePath==null 
				|| entryRelativePath.trim().length()==0) {
			throw new ErrorCodeException(StringDecoder.decode(""));
		}
		ZipInputStream zipInputStream = null;
		BufferedOutputStream bufferedOutputStream=null;
		ZipEntry zipEntry;				
		String entryName;
		File newEntry;

		int count=0;
		
		try {
			zipInputStream = new ZipInputStream(inputStream);

			while ((zipEntry = zipInputStream.getNextEntry()) != null) {

				// Get the name of the file
				if ((entryName = zipEntry.getName()) == null) {
					return 0;
				}

				newEntry = new File(entryName);

				final String name=newEntry.getName();
				if(name.equalsIgnoreCase(entryRelativePath)==false) {
					continue;
				}

				// Check whether the file is a directory or not. If file is not directory
				// only then copy it
				if (!entryName.endsWith(EMPTY)) {
					bufferedOutputStream = new BufferedOutputStream(outputStream, BUFFER_SIZE);
					final byte data[] = new byte[BUFFER_SIZE];
					int n;

					while ((n = zipInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
						bufferedOutputStream.write(data, 0, n);
					}
					
					count++;
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
			}

			zipInputStream.close();
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
		
		return count;
	}


	public static int extractZip(String srcPath, String destDir) throws ErrorCodeException {
		return extractZipEntry(srcPath, destDir, null);
	}
	
	public static void main(String arg[]) {
		try {
			String srcFolder=null;
			String destFolder=null;		
			// Search for the source folder and the destination folder parameters
			for(int i=0;i<arg.length;){
				if(arg[i].equals(StringDecoder.decode(""))){
					 srcFolder=arg[++i];
				 }else if(arg[i].equals(StringDecoder.decode(""))){
					 destFolder=arg[++i];
				 }
				++i;
			}
			
			// Call the method only if both source and destination folders are supplied
			if(srcFolder!=null && destFolder!=null) {
				ZipArchive.zipDirectory(srcFolder, destFolder);
			
				if(new File(destFolder).exists()) {	// Operation succeed. Printout success message
					System.out.println(destFolder+StringDecoder.decode(""));
				}else {
					System.out.println(StringDecoder.decode(""));
				}
			}else {
				System.out.println(StringDecoder.decode(""));
			}
		} catch (Exception e) {
			System.out.println(StringDecoder.decode("")+e.getMessage());
		} 

	}
		
	
	public static int zipDirectoryTo(String srcPath, String destPath, FilenameFilter filter, List<File> filesToDelete) throws ErrorCodeException, IOException, CheckedWrapperException {

		final ZipArchive za = new ZipArchive(destPath, true);
		za.setTrackAddedFiles(false);		// Do NOT track the files; added files are reported through the given list instead
		za.setUseRelativePaths(true);
		za.setBasePath(srcPath);
		final int count=za.addDirectoryRecursive(srcPath, filter, filesToDelete);
		za.closeArchive();

		return count;
	}

	public static void gunzipStream(InputStream in, OutputStream out) throws IOException {
		final GZIPInputStream gin = new GZIPInputStream(in);
		final byte[] buf = new byte[1024];
		int numRead;
		while ((numRead = gin.read(buf)) > 0) {
			out.write(buf, 0, numRead);
		}
		gin.close();
		out.close();
	}

	public static void gzipFile(File originalFile, File targetFile) throws IOException {
		final byte[] buf = new byte[1024];
		final GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(targetFile));
		final FileInputStream in = new FileInputStream(originalFile);
		int numRead;
		while ((numRead = in.read(buf)) > 0) {
			out.write(buf, 0, numRead);
		}
		in.close();
		out.finish();
		out.close();
	}

	/**
	 * @summary 		Reads the contents of the file and writes them to the OutputStream 'os'
	 * @param file		File to read
	 * @param os		Destination stream
	 * @throws IOException
	 */
	private void copyFileTo(File file, OutputStream os) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			byte[] buf = new byte[1024];
			int nRead;
			while ((nRead = is.read(buf, 0, buf.length)) > 0) {
				os.write(buf, 0, nRead);
			}
		} finally {
			is.close();
			file = null;
		}
	}
	
	public static byte[] deflate(byte[] data) throws IOException {
		final Deflater deflater = new Deflater();
		deflater.setInput(data);

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);

		deflater.finish();
		final byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			int count = deflater.deflate(buffer);
			outputStream.write(buffer, 0, count);
		}
		outputStream.close();
		final byte[] output = outputStream.toByteArray();

		deflater.end();

		PerfLog.logAt(10000, EMPTY, StringDecoder.decode("")+(data.length/1024)+StringDecoder.decode(""));
		PerfLog.logAt(10000, EMPTY, StringDecoder.decode("")+(output.length/1024)+StringDecoder.decode(""));

		return output;
	}

	/**
	 * @summary 		Opens a new archive, which is written to a temporary file until it is closed
	 * @param tp		Archive file name. If the file exists, by default this will create a new file and override existing, and hence lost.
	 * @param compress	Compress using the standard ZIP compression algo
	 */

	public ZipArchive(String tp, boolean compress) throws ErrorCodeException {
		this.targetPath = tp;
		tempPath = targetPath + StringDecoder.decode("");
		
		if (compress == true) {
			compressionMethod = ZipOutputStream.DEFLATED;
		} else {
			compressionMethod = ZipOutputStream.STORED;
		}
		
		// The encoding of the entry names depends on a system property
		try {
			final String property = System.getProperty(StringDecoder.decode(""));
			if(property.equals(StringDecoder.decode(""))
					|| property.equals(StringDecoder.decode(""))
					|| property.equals(StringDecoder.decode(""))
					|| property.equals(StringDecoder.decode(""))) {
				zipOut = new ZipOutputStream(new FileOutputStream(tempPath));						
			}else {
				zipOut = new ZipOutputStream(new FileOutputStream(tempPath), Charset.forName(""));
			}
			zipOut.setLevel(9);
		} catch (FileNotFoundException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		} 
	}

	public static List<String> listZipEntries(String zipFilePath) throws ErrorCodeException {
		try {
			return listZipEntriesFromBytes(FileUtils2.readFileBytes(zipFilePath));
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}


	/**
	 * @param fullPathStr 				Full path of the archive entry, as it appears in the zip file. It could contain nested directories
	 * @param basePath					This directory is not used when creating the nested directories
	 * @throws IOException
	 */
	protected static void createParentDirs(String fullPathStr, String basePath) throws IOException {
		if(fullPathStr==null) {
			return;
		}
		
		fullPathStr=FileUtils2.substitute(fullPathStr, StringDecoder.decode(""), EMPTY, true);

		final StringTokenizer st = new StringTokenizer(fullPathStr, EMPTY);
		int count = st.countTokens();
		if (fullPathStr.endsWith(EMPTY) == false) { // The last token is a file name
			--count; // Remove one token, which should be a filename
		}
		final StringBuffer path=new StringBuffer();
		for (int i = 0; i < count; i++) {
			path.append(st.nextToken()+EMPTY);
		}
		
		new File(basePath+path.toString()).mkdirs();
	}

	public static void copyFile(File src, File dest) throws IOException {
		gunzipStream(new FileInputStream(src), new FileOutputStream(dest));
	}	

	/**
	 * Updates a zip file and replaces or adds one or more entries in it
	 * 
	 * @param zip
	 *            zip file to be updated
	 * @param modFiles
	 *            files to be added; existing entries with the same name are
	 *            replaced
	 * @param paths
	 *            entry names used within the zip, has to have the same length
	 *            as the modFiles array, may be null to use the simple names.
	 *            The values in this array get mapped from modFiles array
	 *            positionally.
	 */
	public static void updateZipEntries(File zip, File[] modFiles, String[] paths) throws IOException, ErrorCodeException {
		if (paths != null && paths.length != modFiles.length) {
			throw new ErrorCodeException(StringDecoder.decode(""));
		}
		File tmpZip = File.createTempFile(zip.getName(), null);
		tmpZip.delete();
		if (!FileInspector.selectImplementation().copyFile(zip, tmpZip)) {
			throw new ErrorCodeException(StringDecoder.decode("")+zip.getAbsolutePath()+StringDecoder.decode("")+tmpZip.getAbsolutePath());
		}

		final byte[] buffer = new byte[2048];
		ZipInputStream zin;
		ZipOutputStream out;

		final String property = System.getProperty(StringDecoder.decode(""));
		if(property.equals(StringDecoder.decode(""))
				|| property.equals(StringDecoder.decode(""))
				|| property.equals(StringDecoder.decode(""))
				|| property.equals(StringDecoder.decode(""))) {
			zin = new ZipInputStream(new FileInputStream(tmpZip));
			out = new ZipOutputStream(new FileOutputStream(zip));						
		}else {
			zin = new ZipInputStream(new FileInputStream(tmpZip), Charset.forName(""));
			out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName(""));
		}

		ZipEntry ze = zin.getNextEntry();
		while (ze != null) {
			String name = ze.getName();
			boolean notInFiles = true;
			for (File f : modFiles) {
				if (f.getName().equals(name)) {
					notInFiles = false;
					break;
				}
			}
			if (notInFiles) {
				// Add ZIP entry to output stream.
				out.putNextEntry(new ZipEntry(name));
				// Transfer bytes from the ZIP file to the output file
				int len;
				while ((len = zin.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			}
			ze = zin.getNextEntry();
		}

		// Close the streams
		zin.close();

		// Compress the files
		for (int i = 0; i < modFiles.length; i++) {
			InputStream in = new FileInputStream(modFiles[i]);
			// Add ZIP entry to output stream.
			String entryName;
			if (paths != null) {
				entryName = paths[i];
			} else {
				entryName = modFiles[i].getName();
			}
			out.putNextEntry(new ZipEntry(entryName));
			// Transfer bytes from the file to the ZIP file
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			// Complete the entry
			out.closeEntry();
			in.close();
		}
		// Complete the ZIP file
		out.close();
		tmpZip.delete();
	}

	/**
	 * @summary 		Closes the open zip archive
	 * @throws ErrorCodeException The renaming of the temp file failed
	 */
	public void closeArchive() throws ErrorCodeException {
		try {
			zipOut.finish();
			zipOut.close();
			final File tf=new File(targetPath);
			if(tf.exists()) {
				if(tf.delete()==false) {
					throw new ErrorCodeException(StringDecoder.decode("")+targetPath);
				}
			}
			
			File fs=new File(tempPath);
			if(fs.renameTo(tf) == false) {
				throw new ErrorCodeException(StringDecoder.decode("")+targetPath+StringDecoder.decode(""));
			}
			
			// Delete the files that were added while tracking was on
			for(int i=0;i<filesToDelete.size();i++) {
				fs=filesToDelete.get(i);
				if(fs.delete()==false) {
					PerfLog.logAt(30000, this, StringDecoder.decode("")+fs.getAbsolutePath()+StringDecoder.decode(""));
				}
			}
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}

	/**
	 * Flag to control storage of the relative or full path to the file
	 * @summary			Setter the value of <b>useRelativePaths</b>
	 * @param useRelativePaths Flag value to be set
	 */
	public void setUseRelativePaths(boolean useRelativePaths) {
		this.useRelativePaths = useRelativePaths;
	}

	/**
	 * 
	 * This method compresses the given directory and all  of its sub-directories
	 * 
	 * @param	srcFolderpath	Source directory that needs to be zipped up
	 * @param	destFilepath	The target zip file
	 * @param	filter			Filter used for selecting the files; all files are taken if null
	 * @return					Count of files zipped
	 * 
	 * @throws IOException
	 * @throws CheckedWrapperException
	 * @throws ErrorCodeException
	 */
	public static int zipDirectoryFiltered(String srcFolderpath, final String destFilepath, FilenameFilter filter) throws ErrorCodeException, IOException, CheckedWrapperException {
		return ZipArchive.zipDirectoryTo(srcFolderpath, destFilepath, filter, null);
	}
	
	public static int extractZipEntry(String srcPath, String destPath, String entryName) throws ErrorCodeException {
		return 	extractZipEntries(srcPath, destPath, entryName, null);
	}
	
	public static List<String> listZipEntriesFromBytes(byte[] zipBytes) throws ErrorCodeException{
		List<String> ls=new ArrayList<String>();
		final ZipArchiveInputStream fileInput = new ZipArchiveInputStream(new ByteArrayInputStream(zipBytes));
    	ZipArchiveEntry entry;
    	try {
	    	while((entry=fileInput.getNextZipEntry())!=null){
	    		ls.add(entry.getName());
	    	}
	    } catch (IOException e) {
	    	PerfLog.logAt(40000, EMPTY, StringDecoder.decode("")+e.getMessage());
	    }catch (Throwable th) {
	    	PerfLog.logAt(40000, EMPTY, StringDecoder.decode("")+th.getClass().getName()
	    			+StringDecoder.decode("")+th.getMessage());
	    } finally {
	    	try {
	    		fileInput.close();
	    	} catch (IOException e) {
	        	PerfLog.logAt(40000, EMPTY, StringDecoder.decode("")+e.getMessage());
	    	}
	    }
    	return ls;
	}	
	
	/**
	 * @param fullPathToArchives 		Full file system path of the directory whose files are added
	 * @param filter					Filter to select only a specific set of files to be added from this directory
	 * @return							Count of files added
	 * @throws CheckedWrapperException
	 * @throws IOException
	 */
	public int addDirectory(String fullPathToArchives, FilenameFilter filter) throws CheckedWrapperException, IOException {
		return addDirectoryRecursive(fullPathToArchives, filter, null);
	}
	
	/**
	 * 
	 * @param fileToZip	Path of the file to add
	 * @return			true if the file was added, false if it does not exist
	 * @throws IOException
	 */
	public boolean addFile(String fileToZip) throws IOException {

		final File f = new File(fileToZip);
		PerfLog.logAt(10000, EMPTY, StringDecoder.decode("")+f.getPath());

		final ZipEntry fileEntry;
		
		if (useRelativePaths) {
			String nameStr=f.getPath();
			if(basePath != null && basePath.length() > 0) {
				nameStr=nameStr.substring(basePath.length());
			}
			nameStr=nameStr.replace('\\', '/');		// Zip entry names use forward slashes
			fileEntry = new ZipEntry(nameStr);
		} else {
			fileEntry = new ZipEntry(f.getName());
		}
		
		if (f.exists()) {
			fileEntry.setMethod(compressionMethod);
			zipOut.putNextEntry(fileEntry);
			copyFileTo(f, zipOut);
			zipOut.flush();
			zipOut.closeEntry();
			if(trackAddedFiles) {
				filesToDelete.add(f);
			}
			return true;
		} else {
			PerfLog.logAt(30000, this, StringDecoder.decode("")+fileToZip+StringDecoder.decode(""));
			return false;
		}
	}
	
	/**
	 * @param input				Stream containing an archive
	 * @return					List of files contained in the archive
	 * @throws ErrorCodeException
	 */
	public static List<LicenseInfo> listArchiveEntries(InputStream input) throws ErrorCodeException {
		List<LicenseInfo> ls=new ArrayList<LicenseInfo>();
		try {
			ArchiveInputStream in = new ArchiveStreamFactory().createArchiveInputStream(input);
			ArchiveEntry entry=null;
			while ((entry = in.getNextEntry()) != null) {
				// Skip entries whose data cannot be read
				if(in.canReadEntryData(entry)==false) {
					continue;
				}
				ls.add(new LicenseInfo(entry.getName(), entry.getSize(), entry.getLastModifiedDate()));
			}
		}catch (Throwable th) {
			throw new ErrorCodeException(th.getClass().getName()+StringDecoder.decode("")+th.getMessage(), th);
		}
		return ls;
	}
	
	/**
	 * @param aFile			A 7zip file
	 * @return				List of files contained in the 7Zip archive
	 * @throws ErrorCodeException
	 */
	public static List<LicenseInfo> listSevenZipEntries(File aFile) throws ErrorCodeException {
		List<LicenseInfo> ls=new ArrayList<LicenseInfo>();
		try {
			SevenZFile f=new SevenZFile(aFile);
			Iterator<SevenZArchiveEntry> iter=f.getEntries().iterator();
			while(iter.hasNext()){
				final SevenZArchiveEntry entry=iter.next();
				ls.add(new LicenseInfo(entry.getName(), entry.getSize(), entry.getLastModifiedDate()));
			}
			f.close();
		}catch (Throwable th) {
			throw new ErrorCodeException(th.getClass().getName()+StringDecoder.decode("")+th.getMessage(), th);
		}
		return ls;
	}
	
	/**
	 * @param srcFolderpath		Source directory that needs to be zipped up
	 * @param destFilepath		The target zip file
	 * @throws ErrorCodeException
	 * @throws IOException
	 * @throws CheckedWrapperException
	 */
	public static void zipDirectory(String srcFolderpath, final String destFilepath) throws ErrorCodeException, IOException, CheckedWrapperException {
		zipDirectoryFiltered(srcFolderpath, destFilepath, new FilenameFilter() {

			public boolean accept(File dir, String name) {
				if (name != null
						&& (name.equals(StringDecoder.decode("")) || name.equals(EMPTY))
						) {
					return false;
				}
				return true;
			}

		});
	}

	public static byte[] inflate(byte[] output) throws IOException, DataFormatException {
		final Inflater inflater = new Inflater();
		inflater.setInput(output);

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(output.length);

		final byte[] buffer = new byte[1024];
		while (!inflater.finished()) {
			int count = inflater.inflate(buffer);
			outputStream.write(buffer, 0, count);
		}
		outputStream.close();
		final byte[] dout = outputStream.toByteArray();
		inflater.end();

		PerfLog.logAt(10000, EMPTY, StringDecoder.decode("")+output.length);
		PerfLog.logAt(10000, EMPTY, StringDecoder.decode("")+dout.length);

		return dout;
	}

	/**
	 * @summary			Setter for "trackAddedFiles"
	 * @param trackAddedFiles
	 */
	public void setTrackAddedFiles(boolean trackAddedFiles) {
		this.trackAddedFiles = trackAddedFiles;
	}

	/**
	 * This is the recursive version of "addDirectory", where it adds all of the files in the directory. The name of the files will be
	 * the same as the name on the local file system
	 * 
	 * @summary			Adds a directory, which could be a tree, in the archive
	 * @param fullpath	Full path of the directory
	 * @param filter	FilenameFilter pointer, used for filtering files added to the archive. Ignored if null
	 * @param list		List of files added to the archive, if not null
	 * @throws CheckedWrapperException
	 * @throws IOException
	 */
	public int addDirectoryRecursive(String fullpath, FilenameFilter filter, List<File> list) throws CheckedWrapperException, IOException {
		if (filter == null) {
			filter = new FilenameFilter() {

				public boolean accept(File dir, String name) {
					return true;
				}

			};
		}

		final File file = new File(fullpath);
		File[] childrenFiles = null;

		if (!file.exists()) {
			throw new CheckedWrapperException(StringDecoder.decode("")+fullpath+StringDecoder.decode(""));
		}
		if (!file.isDirectory()) {
			throw new CheckedWrapperException(fullpath+StringDecoder.decode(""));
		}

		childrenFiles = file.listFiles(filter);
		int count=0;
		for (int i = 0; i < childrenFiles.length; i++) {
			try {
				if (childrenFiles[i].isDirectory()) {		/* Pass the whole name */
					count+=addDirectoryRecursive(childrenFiles[i].getPath(), filter, list);
				} else {
					if(addFile(file.getPath()+ FileUtils2.FILE_SEPARATOR +childrenFiles[i].getName()) == true) {
						count++;
						if(list!=null) {
							list.add(childrenFiles[i]);
						}
					}
				}
			} catch (IOException e) {
				PerfLog.logAt(30000, this, StringDecoder.decode("")+childrenFiles[i]
						+StringDecoder.decode("")+e.getMessage());
			}
		}
		return count;
	}

	/**
	 * Copies the named zip entry from 'in' to 'out'. Both streams are closed.
	 * 
	 * @param in		Stream containing the zip archive
	 * @param out		Destination of the entry data
	 * @param entryName	Name of the entry to copy
	 * @return			1 if the entry was copied, 0 if it was not found
	 * @throws ErrorCodeException
	 */
	public static int copyZipEntry(InputStream in, OutputStream out, String entryName) throws ErrorCodeException {
		int size;
		byte[] data;

		final ZipArchiveInputStream fullZip = new ZipArchiveInputStream(in);
		ZipArchiveEntry entry;
		String zipEntryName;

		try {
			DataInputStream isStream;
			
			while ((entry = fullZip.getNextZipEntry()) != null) {

				// Get the name of the file
				if ((zipEntryName = entry.getName()) == null) {
					return 0;
				}
				
				if (!zipEntryName.equals(entryName)) {
					continue; // Move to the next file in this zip archive
				}
				
				size = (int) entry.getSize();
				if (size >= 0) { // Size is known, read the whole entry at once
					data = new byte[size];
					isStream = new DataInputStream(fullZip);
					isStream.readFully(data, 0, size);
					isStream.close();
					out.write(data);		// Copy the data
					return 1;
				}

				// Size is unknown: read the bytes in chunks and write them to the output stream
				final byte[] buffer = new byte[BUFFER_SIZE];
				int n;
				while ((n = fullZip.read(buffer, 0, BUFFER_SIZE)) != -1) {
					out.write(buffer, 0, n);
				}

				return 1;
			}
		} catch (ZipException e) {
			throw new ErrorCodeException(StringDecoder.decode("")+e.getMessage(), e);
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		} catch (Throwable th) {
			throw new ErrorCodeException(StringDecoder.decode("")
					+th.getMessage(), 200);
		} finally {
			try {
				fullZip.close();
				out.flush();
				out.close();
			} catch (IOException e) {
			}
		}

		return 0;
	}

	/**
	 * @param zipFileBytes	Byte array of the zip file content
	 * @return			List of Zip entry names. Throws an ErrorCodeException on error.
	 * @throws ErrorCodeException 
	 */
	public static List<String> listZipEntryNames(byte[] zipFileBytes) throws ErrorCodeException {
		final ZipInputStream zin = Environment.getInstance().openZipStream(zipFileBytes);
		final List<String> ls= new ArrayList<String>(10);	// Initial capacity of 10 entries
		ZipEntry entry;
		String name;

		try {
			while ((entry = zin.getNextEntry()) != null) {
				// Get the name of the file
				if ((name = entry.getName()) == null) {
					break;
				}
				ls.add(name);
			}
		} catch (ZipException e) {
			throw new ErrorCodeException(StringDecoder.decode("")+e.getMessage(), e);
		}catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}catch (Throwable th) {
			throw new ErrorCodeException(StringDecoder.decode("")
					+th.getMessage(), 200);
		}

		return ls;
	}

	/****
	 * This method is used to zip a single file only
	 * @param fileSrc				File handle of the input file
	 * @param destZipFile			File handle of the final destination (must be a zip archive file)
	 * @throws ErrorCodeException
	 * @throws IOException 
	 */
	public static void zipSingleFile(File fileSrc, File destZipFile) throws ErrorCodeException, IOException {
		ZipArchive za = new ZipArchive(destZipFile.getAbsolutePath(), true);
		za.setUseRelativePaths(false);
		za.addFile(fileSrc.getAbsolutePath());
		za.closeArchive();
	}
	
	/**
	 * @param zipFilepath		Path of the zip file
	 * @param destFilepath		Directory where the files are to be saved
	 * @param entryName			Name of the entries to extract; all entries are extracted if null
	 * @param list				Receives the paths of the created files, if not null
	 * @return					Count of the files extracted
	 * @throws ErrorCodeException
	 */
	public static int extractZipEntries(String zipFilepath, String destFilepath, String entryName, List<String> list) throws ErrorCodeException {
		int size;
		byte[] buffer = new byte[2048];

		if (destFilepath != null && destFilepath.length() > 0
				&& !destFilepath.endsWith(EMPTY)
				&& !destFilepath.endsWith(StringDecoder.decode(""))
				) {
			destFilepath = destFilepath + FileUtils2.FILE_SEPARATOR;
		}

		FileInputStream fin=null; 
		ZipInputStream zin=null; 
		ZipEntry entry;
		String name;
		FileOutputStream fout;
		int count=0;
		try {
			fin = new FileInputStream(zipFilepath);
			zin = new ZipInputStream(fin);

			while ((entry = zin.getNextEntry()) != null) {

				// Get the name of the file
				if ((name = entry.getName()) == null) {
					return 0;
				}
				
				checkSafePath(name);

				final File newEntry = new File(name);

				if(entryName==null 
						|| newEntry.getName().equalsIgnoreCase(entryName)) {
					checkEntryWithinDir(destFilepath, name);
				}

				if(entryName==null 
						|| newEntry.getName().equalsIgnoreCase(entryName)) {

					createParentDirs(name, destFilepath);

					// Check whether the file is a directory or not. If file is not directory
					// only then create it
					if (!name.endsWith(EMPTY)) {
						final String n=destFilepath + name;
						fout = new FileOutputStream(n);

						final BufferedOutputStream bos = new BufferedOutputStream(
								fout, BUFFER_SIZE);

						//	Read the bytes in chunks and write them to the output stream
						while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
							bos.write(buffer, 0, size);
						}

						bos.flush();
						bos.close();
						++count;
						if(list!=null){
							list.add(n);					// Add the name of the newly created file to the list of files created
						}
					}
				}
			}
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}finally {
			try{ if(zin!=null){zin.close();} }catch(IOException e){}		// Close the zip stream
		}

		return count;
	}

	public static boolean containsEntry(File file, String matchStr) throws IOException {
		JarFile jar = new JarFile(file);

		for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
			String s = ((JarEntry) e.nextElement()).getName();
			if (matchStr.equals(s)) {
				jar.close();
				return true;
			}
		}
		jar.close();
		return false;
	}
	
	/**
	 * Makes sure the archive entry resolves to a location inside the destination directory.
	 * 
	 * @param destDir Destination directory; the current directory is used if null or empty
	 * @param name Name of the archive entry
	 * @throws IOException The canonical path could not be resolved
	 * @throws ErrorCodeException The entry resolves outside of the destination directory
	 */
	private static void checkEntryWithinDir(String destDir, String name) throws IOException, ErrorCodeException {
		final File base = new File(destDir == null || destDir.length() == 0 ? "." : destDir).getCanonicalFile();
		final File target = new File(destDir + name).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new ErrorCodeException("Entry is outside of the target directory: " + name);
		}
	}

	 /**
	 * Makes sure the path does not contain any illegal character. 
	 * 
	 * @param path Path of an archive entry
	 * @throws ErrorCodeException The path is not allowed
	 */
	private static void checkSafePath(String path) throws ErrorCodeException {
		if(path == null) {
			return;
		}

		// The check is only done when the system property has the expected value
    	if (System.getProperty(StringDecoder.decode(""),
        	StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
    		if (path.indexOf(StringDecoder.decode(""))>=0
					|| path.indexOf(StringDecoder.decode(""))>=0
					|| path.startsWith("")
					|| path.startsWith(StringDecoder.decode(""))
    				) {
            throw new ErrorCodeException(StringDecoder.decode("")+path);
        }
    	}
    }
	
	/**
	 * Sets 'basePath'
	 * @param basePath
	 */
	public void setBasePath(String basePath){
		if(basePath.length() > 0 &&
				(!basePath.endsWith(EMPTY) 
				&& !basePath.endsWith(StringDecoder.decode("")))){
			basePath+=FileUtils2.FILE_SEPARATOR;
		}
		this.basePath=basePath;
	}

	public ZipArchive(String zipPath) {
		entryBytes = new Hashtable<String, byte[]>();
		this.zipPath = zipPath;
		loadEntries();
	}

	private String describeEntry(ZipEntry ze) {

		StringBuffer s = new StringBuffer();

		if (ze.isDirectory()) {
			s.append(StringDecoder.decode(""));
		} else {
			s.append(StringDecoder.decode(""));
		}

		if (ze.getMethod() == ZipEntry.STORED) {
			s.append(StringDecoder.decode(""));
		} else {
			s.append(StringDecoder.decode(""));
		}

		s.append(ze.getName());
		s.append(StringDecoder.decode(""));
		s.append(ze.getSize());

		if (ze.getMethod() == ZipEntry.DEFLATED) {
			s.append("" + ze.getCompressedSize());
		}
		return s.toString();
	}

	public byte[] getEntry(String entryName) {
		return entryBytes.get(entryName);
	}

	private void loadEntries() {

		try {

			ZipFile zf = new ZipFile(zipPath);
			for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				Logger2.log(10000, this, describeEntry(ze));
				entrySizes.put(ze.getName(), new Integer((int) ze.getSize()));
			}
			zf.close();

		} catch (NullPointerException npe) {
			System.out.println(StringDecoder.decode(""));
			return;
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
			return;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
		FileInputStream fis;
		try {
			fis = new FileInputStream(zipPath);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ZipInputStream zis = new ZipInputStream(bis);
			ZipEntry ze = null;

			while ((ze = zis.getNextEntry()) != null) {

				if (ze.isDirectory()) {
					continue;
				}

				// An unknown stream size (-1) falls back to the size read from the central directory
				Logger2.log(10000, this, StringDecoder.decode("") + ze.getName() + StringDecoder.decode("") + StringDecoder.decode("") + ze.getSize());
				long lSize = ze.getSize(); // expected size of this entry in bytes
				if (lSize == -1) {
					Integer cdSize = entrySizes.get(ze.getName());
					if (cdSize != null) {
						lSize = cdSize.intValue();
					}
				}

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				long bytesRead = 0;
				while (lSize < 0 || bytesRead < lSize) {
					int want = lSize < 0 ? buf.length : (int) Math.min(buf.length, lSize - bytesRead);
					int n = zis.read(buf, 0, want);
					if (n == -1) {
						break;
					}
					out.write(buf, 0, n);
					bytesRead += n;
				}
				byte[] b = out.toByteArray();
				entryBytes.put(ze.getName(), b);
				Logger2.log(10000, this, ze.getName() + StringDecoder.decode("") + bytesRead + StringDecoder.decode("") + lSize + StringDecoder.decode("")
						+ ze.getCompressedSize());
			}
			zis.close();

		} catch (NullPointerException npe) {
			System.out.println(StringDecoder.decode(""));
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
