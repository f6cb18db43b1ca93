/*
 * Models one file or folder in the recycle bin, built either from a live file about to be recycled
 * or from an existing recycle-bin file whose metadata is read back. moveToRecycleBin stores the
 * original through FileCache with a metadata map and the deletion timestamp, and can delete the
 * source. restore and restoreFromFile read those headers back and, for folders, extract the stored
 * archive next to the original path. Equality and hashing come from identityKey, natural ordering
 * comes from deletion time alone, and expiry compares deletion time against a retention setting.
 */
package com.velronia.wefmanager.recyclebin;

import com.velronia.cache.FileCache;
import com.velronia.errors.AppException;
import com.velronia.util.ByteEncoder;
import com.velronia.util.FileUtils2;
import com.velronia.util.ZipArchiver;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import unnamed.StringDecoder;

public class RecycleBinItem implements Serializable, Comparable<RecycleBinItem>
{
	private static final long serialVersionUID = 6237076506916922209L;
	
	public static final String EMPTY_VALUE = "";

	static final String FOLDER_NAME_KEY       = "X-FolderName";
	static final String NAME_KEY              = "";
	static final String FOLDER_FLAG_KEY       = "X-IsFolder";
	static final String UNUSED_KEY            = "";
	
	protected String originalPath;
	protected String recycledPath;
	protected String folderName;
	protected String name;
	protected String owner;
	protected long   deletedTime;
	protected long   recycledSize;    // Size of WFE file (may be compressed)
	protected long   originalSize;    // Original file size
	protected boolean folder;
	
	public String getName()
	{
		return name;
	}

	/**
	 * Turns text into its UTF-8 bytes and then into ByteEncoder's character form, so any name can
	 * be stored as a metadata value; decodeText reverses it.
	 */
	protected String encodeText(String in)
	{
		String encodedName = new String ( ByteEncoder.encode ( in.getBytes(StandardCharsets.UTF_8) ));
		return encodedName;
	}

    /**
     * Captures a live file before it is recycled. Original path and length are read now, and
     * deletedTime is fixed here and later becomes the FileCache timestamp. folderName is kept only
     * when asLink is true, and asLink also sets the folder flag.
     */
    public RecycleBinItem(File f, String name, String owner, boolean asLink, String folderName)
    {
    	this.originalPath=f.getAbsolutePath();      
    	this.name        =       name;
    	this.folder      = asLink;
    	this.owner       = owner;
    	this.originalSize= f.length();
    	if (asLink)
    		this.folderName = folderName;
    	this.deletedTime = System.currentTimeMillis();
    }

	/**
	 * Copies the original into the recycle directory through FileCache, tagged with name, owner,
	 * folder flag and, for folders, the encoded folder name, and compresses it when the
	 * recycleBinCompression setting is on. With delete set, a failed delete of the original also
	 * removes the new copy and returns an error. recycledSize is read only after storing, so it
	 * reflects the possibly compressed size. An AppException becomes an error result instead of
	 * propagating.
	 */
	OperationResult moveToRecycleBin(boolean delete)
	{
		FileCache fs = new FileCache();
		fs.setTimestamp(deletedTime);
		File recycleBinFolder = RecycleBin.getRecycleDirectory();		
		File originalFile = new File (originalPath);
		File recycledFile = new File (recycleBinFolder, fs.getMimeType(originalFile));
		this.recycledPath = recycledFile.getAbsolutePath();
		Map<String, String> m = new HashMap<>();
		m.put(NAME_KEY, name);
		m.put("", owner);
		m.put(FOLDER_FLAG_KEY, folder+"");

		if (this.folder)
			m.put(FOLDER_NAME_KEY, new String ( ByteEncoder.encode ( this.folderName.getBytes(StandardCharsets.UTF_8) ) ) );
		
		try {
			fs.store(originalFile, m, recycledFile, Settings.getInstance().getBoolean("recycleBinCompression"));
			if (delete) {
				if (!originalFile.delete()) {
					recycledFile.delete();
					return new OperationResult(StringDecoder.decode("")+originalFile.getAbsolutePath()+StringDecoder.decode(""));
				}
			}
			recycledSize = recycledFile.length();
			return new OperationResult();
		} catch (AppException e) {
			return new OperationResult(StringDecoder.decode("")+e.getMessage());
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof RecycleBinItem)
		{
			return identityKey().equals(((RecycleBinItem)o).identityKey());
		}
		return false;		
	}
	
	public String getOriginalPath()
	{
		return originalPath;
	}

	/**
	 * Builds the key from deletedTime, then the owner's hash (0 when owner is null), the parent
	 * path's hash (0 when there is no parent) and the file name's hash. Two items with the same
	 * deletion time, owner and original path count as equal even if their recycled files differ.
	 */
	public String identityKey()
	{
	    File f1 = new File(originalPath);
	    int name   = f1.getName().hashCode();
	    int parent = (f1.getParentFile() == null) ? 0 : f1.getParentFile().getAbsolutePath().hashCode();
	    int access = (owner == null) ? 0 : owner.hashCode();
	    return new StringBuilder(deletedTime+"")
	            .append(StringDecoder.decode("")).append(access)
	            .append(StringDecoder.decode("")).append(parent)
	            .append(StringDecoder.decode("")).append(name)
	            .toString();
	}

	/**
	 * Rebuilds an item from a file already in the recycle bin and throws AppException if that file
	 * is missing. The original path and folder name are stored encoded and are decoded here, so
	 * their headers must be present. originalSize falls back to -1 as the default when the header
	 * cannot be used.
	 */
	public RecycleBinItem (File f) throws AppException
	{
	    if (!f.exists())
	        throw new AppException(StringDecoder.decode("")+f.getAbsolutePath());
		/*
		 * Retrieve the metadata from the recycle-bin file to build this object
		 */
	    this.recycledPath = f.getAbsolutePath();
	    this.recycledSize = f.length();
	    FileCache fc = new FileCache();
	    Map <String,String> m = fc.readMetadata(f);
	    originalPath = decodeText(m.get("X-FullPath"));
	    name         = m.get(NAME_KEY);
	    owner        = m.get("");
	    // A missing flag header means the item is not a folder, and a present one is compared
	    // without regard to case.
	    folder         = m.get(FOLDER_FLAG_KEY) == null ? false : m.get(FOLDER_FLAG_KEY).equalsIgnoreCase(StringDecoder.decode(""));
	    // The deletion time comes from the timestamp fc holds after readMetadata has run on it.
	    deletedTime      = fc.getTimestamp();
	    originalSize   = FileUtils2.parseLongOrDefault(m.get("X-OriginalSize"), -1);
	    
	    if (folder)
    		folderName = decodeText(m.get(FOLDER_NAME_KEY));	    
	}

	/**
	 * Retention is the recycleBinRetentionDays setting, defaulting to 7, in milliseconds: 7 ×
	 * 86400 × 1000 = 604,800,000. An item deleted 8 days ago is older than that cutoff and is
	 * expired. The 86400L literal keeps the product in long arithmetic.
	 */
	public boolean isExpired()
	{
		long duration = 86400L * 1000 * Settings.getInstance().getIntOrDefault("recycleBinRetentionDays", 7);
		if (deletedTime < (System.currentTimeMillis() - duration) )
			return true;
		else
			return false;
	}
	
	public long getOriginalSize()
	{
		return(this.originalSize);
	}

	public String getFolderName ()
	{
		return folderName;
	}
	/**
	 * Natural order is oldest first, the reverse of RecycleBinEntryComparator.
	 */
	@Override
	public int compareTo(RecycleBinItem i)
	{
		return Long.compare(this.deletedTime, i.deletedTime);
	}
	
	public String getRecycledPath()
	{
		return this.recycledPath;
	}
	/**
	 * The hash matches equals because both are derived from identityKey.
	 */
	@Override
	public int hashCode()
	{
		return identityKey().hashCode();
	}
	public boolean isFolder()
	{
		return folder;
	}

	/**
	 * Expects a non-null encoded string, since toCharArray is called on it directly.
	 */
	protected String decodeText(String s)
	{
		return new String(ByteEncoder.decode(s.toCharArray() ), StandardCharsets.UTF_8);
	}

	/**
	 * Reads the headers of the given recycle-bin file. Null headers are only logged and still give
	 * a success result. For a folder, the archive at the stored full path must exist. It is
	 * extracted into a directory named after the stored folder name in the same parent, and then
	 * the archive is deleted. The given file is deleted whenever headers were read. An
	 * AppException is logged and returned as an error.
	 */
	public OperationResult restoreFromFile(File file)
	{ 
		FileCache fs = new FileCache();		
	
		try {
			Map <String,String> m = fs.readFileHeaders(file);
			if (m==null) {
				Logger2.log (40000, this, StringDecoder.decode(""));
			}
			else {
				if (m.get(FOLDER_FLAG_KEY) != null && m.get(FOLDER_FLAG_KEY).equals(StringDecoder.decode(""))) // Folders are stored as ZIPs
				{
					String folderName = new String(ByteEncoder.decode(m.get(FOLDER_NAME_KEY).toCharArray()), StandardCharsets.UTF_8);
				
					String path = new String(ByteEncoder.decode(m.get("X-FullPath").toCharArray()), StandardCharsets.UTF_8);
					File f = new File (path);
					if (!f.exists())
						return new OperationResult(StringDecoder.decode("")+f.getAbsolutePath()+StringDecoder.decode(""));
	
					// The target directory sits beside the archive path. The existence check after
					// mkdirs catches a failed creation before extraction.
					File d = new File (f.getParentFile(), folderName);
					d.mkdirs();
					if (!d.exists())
						return new OperationResult(StringDecoder.decode("")+d.getAbsolutePath()+StringDecoder.decode(""));
	
					// now unzip
					ZipArchiver.extract(path, d.getAbsolutePath());
					new File(path).delete();
				}
				file.delete();
			}
			return new OperationResult();
		} catch (AppException e) {
			Logger2.log (40000, this, StringDecoder.decode("")+e.getMessage());
			return new OperationResult(e.getMessage());
		}
	}
	
	/**
	 * Logs the removal and deletes only the recycled file, returning whether that delete
	 * succeeded.
	 */
	public boolean purge() 
	{
		File f = new File(recycledPath);
		Logger2.log (20000,  this, StringDecoder.decode("") + recycledPath +StringDecoder.decode(""));
		return f.delete();
	}
	
	/**
	 * Items built from a live file have no recycledPath until moveToRecycleBin runs, so that case
	 * and a vanished recycled file are reported as errors before restoreFromFile runs.
	 */
	public OperationResult restore()
	{
		if (recycledPath==null || recycledPath.isEmpty()) {
			Logger2.log (40000,  this, StringDecoder.decode(""));
			return new OperationResult(StringDecoder.decode(""));
		}
		File f = new File(recycledPath);
		if (!f.exists())
			return new OperationResult(StringDecoder.decode("")+recycledPath+StringDecoder.decode(""));
		
		return restoreFromFile(f);
	}
	public long getDeletedTime() {
		return deletedTime;
	}
	public String getOwner() {
	
		return this.owner;
	}
}
