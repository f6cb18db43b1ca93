/*
 * Wraps java.nio file calls behind the FileOperations methods, and many methods answer a different
 * question from the one their names suggest. Attribute reads fall back to java.io.File when nio
 * throws. Several operations act only when PlatformInfo.isSolaris() is true and otherwise return
 * false, or 0 in countMatches. delete(File) only records the file and its owner, which moveToTrash
 * later reapplies to the same file, so delete must run first. isSameFile and moveFile store
 * failure text in lastError, which getSeparator returns, and copyWithOverwrite falls back to
 * isSameFile when its move throws.
 */
package com.velronia.fileops;

import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntry.Builder;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.attribute.UserPrincipalNotFoundException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DefaultFileAccess extends BaseFileOps implements FileOperations
{
	/**
	 * Set together by delete(File) and read by moveToTrash; both stay null until delete succeeds,
	 * so moveToTrash returns false before that.
	 */
	private File savedFile = null;
	private UserPrincipal savedOwner = null;
	/**
	 * Text of the most recent failure in isSameFile or moveFile; success never clears it, so it
	 * can describe an earlier call.
	 */
	private String lastError;
	private static final String EMPTY = "";
	
	public DefaultFileAccess()
	{
	}

	@Override
	public boolean setWritable(File file) throws IOException
    {
        // On Solaris this runs a four-part command ending with the absolute path; other platforms
        // get false without running anything.
        if (PlatformInfo.isSolaris() == true)
        {
            boolean rc = false;

            try
            {
            	String cmd[] = { unnamed.A.j(""), unnamed.A.j(""), unnamed.A.j(""), file.getAbsolutePath() };
        		// exec starts the process and returns without waiting, so true means only that it
        		// launched; its exit status is never read.
        		Runtime.getRuntime().exec(cmd);
        		rc = true;
            }
            catch (Exception e)
            {
            }

            return rc;
        }
        else {
        	return false;
        }
    }

    @Override
    public boolean moveToTrash(File file) throws IOException
    {
    	boolean rc = false; 
    	
    	// Restores the owner remembered by delete(File) for the same file
    	if (savedFile != null && savedFile.equals(file))
    	{
    		// delete stores null here only if getOwner returned null, and the saved pair is kept
    		// afterwards, so a second call applies the same owner again.
    		if(savedOwner != null)
    		{
    			rc = true;
    			Path p = file.toPath();
    			Files.setOwner(p, savedOwner);
    		}
    	}

    	return rc;
    }

    @Override
    public boolean exists2(File file)
    {
        boolean rc = false;

        Path path = null;
		try 
		{
			path = file.toPath();
		} 
		catch (InvalidPathException e) 
		{
			return false;
		}
        
        // Only a symbolic link gives true; the link is not followed, so a regular file or
        // directory gives false, as does a path toPath rejects.
        if (Files.isSymbolicLink(path) == true)
        {
        	rc = true;
        }
        
        return rc;
    }

    @Override
    public boolean hasExtension(File file, String ext)
    {
        boolean rc = false;

        if (PlatformInfo.isSolaris() == true)
        {
            try
            {
            	Path path = file.toPath();

            	// getAcl returns a list that is changed and written back whole with setAcl, so
            	// existing entries are kept and a repeated call adds another identical entry.
            	AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class);
            	UserPrincipalLookupService l = path.getFileSystem().getUserPrincipalLookupService();
				// ext is used as a user or group name; an unknown name lands in the first catch
				// and leaves rc false.
				UserPrincipal up = l.lookupPrincipalByName(ext);

				Builder b = AclEntry.newBuilder();
				b.setPermissions(allPermissions());
				b.setPrincipal(up);
				b.setType(AclEntryType.ALLOW);
	
				AclEntry entry = b.build();
				List<AclEntry> list = view.getAcl();
				list.add(entry);
				view.setAcl(list);
				
				rc = true;
			} 
            catch (UserPrincipalNotFoundException e) 
            {
    			PerfLog.logAt(30000, this, unnamed.A.j("") + ext + unnamed.A.j("") + file + unnamed.A.j("")); 
			}
            catch (Throwable e) 
            {
    			PerfLog.logAt(30000, this, unnamed.A.j("") + file + unnamed.A.j("") + ext + unnamed.A.j("") + e.getMessage()); 
			}
        }

        return rc;
    }

    /**
     * Returns 1 if the principal holds all permissions on the file, 2 if not,
     * and 0 if ACLs are not checked or cannot be read.
     */
    @Override
    public int countMatches(File file, String ownerName)
    {
        int rc = 0;

        if (PlatformInfo.isSolaris() == true)
        {
        	Path path; 
            try 
            {
            	path = file.toPath();
				AclFileAttributeView v = Files.getFileAttributeView(path, AclFileAttributeView.class);

				Iterator<AclEntry> iterator = v.getAcl().iterator();
				while (iterator.hasNext())
				{
					AclEntry e = iterator.next();
					
					// Names match ignoring case, either as ownerName alone or with the string from
					// unnamed.A.j prepended.
					if (e.principal().getName().equalsIgnoreCase(ownerName) || e.principal().getName().equalsIgnoreCase(unnamed.A.j("") + ownerName))
					{
						Set<AclEntryPermission> all = allPermissions();
						
						// containsAll lets an entry hold extra permissions, but one missing
						// permission skips it and the search goes on; only principal and
						// permissions are compared.
						if (e.permissions().containsAll(all) == true)
						{
							return 1;
						}
					}
				}
				// Reached when the whole ACL was scanned without a full match; an IOException
				// skips this and leaves 0.
				rc = 2;
			} 
            catch (IOException e) 
            {
            	PerfLog.logAt(30000, this, unnamed.A.j("") + file + unnamed.A.j("") + e.getMessage()); 
			}
        }

        return rc;
    }

    /**
     * All fourteen ACL permissions in a new EnumSet per call, so hasExtension can grant exactly
     * what countMatches later checks for.
     */
    private Set<AclEntryPermission> allPermissions()
    {
        return EnumSet.of(
    			 AclEntryPermission.READ_DATA
    			,AclEntryPermission.EXECUTE
    			,AclEntryPermission.READ_ACL
    			,AclEntryPermission.READ_ATTRIBUTES
    			,AclEntryPermission.READ_NAMED_ATTRS
    			,AclEntryPermission.WRITE_ACL
    			,AclEntryPermission.DELETE
    			,AclEntryPermission.WRITE_ATTRIBUTES
    			,AclEntryPermission.WRITE_DATA
    			,AclEntryPermission.WRITE_NAMED_ATTRS
                ,AclEntryPermission.APPEND_DATA
                ,AclEntryPermission.SYNCHRONIZE
                ,AclEntryPermission.DELETE_CHILD
                ,AclEntryPermission.WRITE_OWNER
                );
    }

    // Prefixes brackets, braces and parentheses with a backslash
    private String escapeGlob(String glob)
    {
        // Example: "a[1].txt" becomes "a\[1\].txt", so the glob matches the brackets literally; *
        // and ? are not escaped and still act as wildcards.
        if (glob == null)
        {
            return EMPTY;
        }

        StringBuffer out = new StringBuffer(glob.length() + 10);
        for (char c: glob.toCharArray())
        {
            switch (c)
            {
                case '[':
                case ']':
                case '{':
                case '}':
                case '(':
                case ')':
                {
                    out.append('\\').append(c);
                }
                break;
                default:
                {
                    out.append(c);
                }
            }
        }

        return out.toString();
    }

    @Override
    public boolean isFile(File file)
    {
        return Files.isRegularFile(file.toPath());
    }

    @Override
    public boolean isDirectory(File file)
    {
        return Files.isDirectory(file.toPath());
    }

    @Override
    public long getLastModified(File file)
    {
        Path path = file.toPath();
		BasicFileAttributes att;

		try 
		{
			// On IOException the message is printed and File.lastModified is used, which gives 0
			// for a missing file.
			att = Files.readAttributes(path, BasicFileAttributes.class);
			return att.lastModifiedTime().toMillis();
		} 
		catch (IOException e) 
		{
            System.out.println(unnamed.A.j("") + e.getMessage());
		}

        return file.lastModified();
    }

    @Override
    public long getSize(File file)
    {
        Path p = file.toPath();
		BasicFileAttributes att;
		try 
		{
			att = Files.readAttributes(p, BasicFileAttributes.class);
			// Returns creation time in milliseconds, not a byte count; file systems without
			// creation time give an implementation-specific value from the attribute view.
			FileTime ct = att.creationTime();
			
			return ct.toMillis();
		} 
		catch (IOException e) 
		{
            System.out.println(unnamed.A.j("") + e.getMessage());
		}

        return file.lastModified();
    }

    @Override
    public long getFreeSpace(File file)
    {
        Path p = file.toPath();
		BasicFileAttributes att;
		try 
		{
			att = Files.readAttributes(p, BasicFileAttributes.class);
			// Returns last access time in milliseconds, with the same fallback to last-modified
			// time.
			FileTime ct = att.lastAccessTime();
			
			return ct.toMillis();
		} 
		catch (IOException e) 
		{
            System.out.println(unnamed.A.j("") + e.getMessage());
		}

        return file.lastModified();
    }

    @Override
    public boolean isWritable(File file)
    {
        return Files.isWritable(file.toPath());
    }

    @Override
    public boolean isAbsolute(File file)
    {
    	try
    	{
    		Path p = file.toPath();
    		// Returns the hidden flag; File.isHidden is used only when nio throws an IOException.
    		return Files.isHidden(p);
    	}
    	catch (IOException e)
    	{
    		return file.isHidden();
    	}
    }

    @Override
    public boolean isEmpty(File file)
    {
        // Reports readability, not whether a directory has entries.
        return Files.isReadable(file.toPath());
    }

    @Override
    public boolean isMountPoint(File file)
    {
        // Reports executability through Files.isExecutable.
        return Files.isExecutable(file.toPath());
    }

    @Override
    public boolean isLink(File file)
    {
        Path path ; 
        
        try 
        {
        	path = file.toPath();
        	// isOther is true only for entries that are not a regular file, directory or symbolic
        	// link; with NOFOLLOW_LINKS a link itself gives false, and a missing file gives false
        	// through the catch.
        	BasicFileAttributes att = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        	return att.isOther();
        }
        catch (InvalidPathException e)
        {
            System.out.println(unnamed.A.j("") + e.getMessage());
        }
        catch (IOException e)
        {
            System.out.println(unnamed.A.j("") + e.getMessage());
            
        }
        return false;
    }

    @Override
    public boolean isRoot(File file)
    {
    	boolean rc = false;
        // True only when FileAccessChecker reports no random-access error, signalled by null.
        String error = new FileAccessChecker().getRandomAccessError(file);
        
        if (error == null)
		{
			rc = true;
		}
        
        return rc;
    }

    @Override
    public boolean copyFile(File source, File target)
    {
        // Goes through copyWithOverwrite, so on success the source is moved away, not left in
        // place.
        return copyWithOverwrite(source, target, true);
    }

    @Override
    public boolean copyTree(File src, File dest) throws IOException
    {
		Path p = dest.toPath();
		// Both owners are read without following links; when they differ the source's owner is
		// changed to the target's, since p points at src again by then.
		UserPrincipal newOwner = Files.getOwner(p, LinkOption.NOFOLLOW_LINKS);
		
		p = src.toPath();
		UserPrincipal oldOwner = Files.getOwner(p, LinkOption.NOFOLLOW_LINKS);
		
		if (oldOwner.equals(newOwner))
		{
			return false;
		}
		Files.setOwner(p, newOwner);
        
        return true;
    }

    @Override
    public boolean copyWithOverwrite(File source, File target, boolean overwrite)
    {
        boolean result = false;

        try
        {
			// Size is taken before the move because the source path no longer exists afterwards.
			long size = source.length();
            // Files.move without options throws FileAlreadyExistsException when target exists;
            // that catch returns false, so overwrite never replaces an existing target.
            Path result2  = Files.move(source.toPath(), target.toPath());
            File f = result2.toFile();
            
            if (f.exists() == true)
            {
            	long tt = target.length();
            	// A size mismatch returns false and is logged even though the file has already
            	// been moved.
            	if (tt == size)
            	{
            		result = true;
            	}
            	else
            	{
                	PerfLog.logAt(40000, this, unnamed.A.j("") + FileUtils2.formatSize(size) + unnamed.A.j("") + FileUtils2.formatSize(f.length()));
            	}
            }
        }
        catch (FileAlreadyExistsException e)
        {
        }
        catch (UnsupportedOperationException e)
        {
        }
        catch (IOException e)
        {
        	// Falls back to copying when the move fails
        	if (overwrite == true && isSameFile(source, target) == true)
        	{
    			// The copy runs only with overwrite true; isSameFile copies with REPLACE_EXISTING
    			// and records any failure in lastError.
    			result = true;
        	}
        	else
        	{
        		PerfLog.logAt(40000, this, unnamed.A.j("") + source + unnamed.A.j("") + target + unnamed.A.j("") + e.getMessage());
        	}
        }

        return result;
    }

    @Override
    public boolean isSameFile(File src, File dest)
    {
        try
        {
        	// Copies src to dest with attributes, replacing an existing dest and creating missing
        	// parent directories; false always comes with lastError set.
        	if (src.exists() == false)
        	{
        		lastError = src + unnamed.A.j("");
        		return false;
        	}
        	
        	File dir = dest.getParentFile();
        	// A null parent means a bare name, so no directory is needed; mkdirs runs only when
        	// the parent is missing.
        	if (dir == null || dir.exists() == true || dir.mkdirs() == true)
        	{
        		// With REPLACE_EXISTING a plain file is overwritten, while a non-empty directory
        		// at dest throws DirectoryNotEmptyException.
        		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
	            return true;
        	}
        	else
        	{
        		dir = dest.getParentFile();
        		lastError = unnamed.A.j("") + dir + unnamed.A.j("") + src + unnamed.A.j("") + dest;
        	}
        }
        catch (FileAlreadyExistsException e)
        {
        	lastError = unnamed.A.j("") + dest + unnamed.A.j("") + e.getMessage();
        }
        catch (DirectoryNotEmptyException e)
        {
        	lastError = unnamed.A.j("") + dest + unnamed.A.j("") + e.getMessage();
        }
        catch (IOException e)
        {
            lastError = e.getMessage();
            if (e.getCause() != null)
            {
            	lastError += unnamed.A.j("") + e.getCause().getMessage();
            }
        }

        return false;
    }

    @Override
    public String getSeparator()
    {
        // Returns lastError, which is null until isSameFile or moveFile fails.
        return lastError;
    }
    
    @Override
    public boolean moveFile(File src, File dest)
    {
        boolean result = false;

        try
        {
        	// Creates a symbolic link at src pointing to dest; it fails if src already exists.
        	Path p = Files.createSymbolicLink(src.toPath(), dest.toPath());
        	
        	// File.exists follows the link, so a link whose dest is missing is created but gives
        	// false.
        	if (p.toFile().exists() == true)
        	{
        		result = true;
        	}
        }
        catch (IOException e)
        {
            lastError = e.getMessage();
        }

        return result;
    }

    @Override
    public boolean createNewFile(File file) throws IOException
    {
        boolean rc = false;

        if (PlatformInfo.isSolaris() == true)
        {
            Path path = file.toPath();
            // On Solaris sets the boolean attribute named by unnamed.A.j to true; errors propagate
            // as IOException.
            Files.setAttribute(path, unnamed.A.j(""), true);
            rc = true;
        }

        return rc;
    }

    @Override
    public List<File> listFiles(File file, String glob)
    {
        glob = escapeGlob(glob);

        Path path = file.toPath();
        DirectoryStream<Path> files;

        try
        {
            List<File> out = new ArrayList<File>();

            // Lists direct children only; no match gives an empty list, while an IOException is
            // logged and gives null.
            files = Files.newDirectoryStream(path, glob);
            for (Path p : files)
            {
                out.add(p.toFile());
            }

            files.close();

            return out;
        }
        catch (IOException e)
        {
        	PerfLog.logAt(40000, this, unnamed.A.j("") + file + unnamed.A.j("") + e.getMessage());
        }

        return null;
    }

    @Override
    public boolean setReadOnly(File file, boolean readOnly) throws IOException
    {
        // A null or missing file returns false before any platform check.
        if (file == null || file.exists() == false)
        {
            return false;
        }

        boolean rc = false;

        if (PlatformInfo.isSolaris() == true)
        {
            Path path = file.toPath();
            Files.setAttribute(path, unnamed.A.j(""), readOnly);
            rc = true;
        }
        else
        {
            // The boolean results of setReadOnly and setWritable are ignored, so this branch
            // returns true even if the change failed.
            if (readOnly)
            {
                file.setReadOnly();
            }
            else
            {
                file.setWritable(true);
            }

            rc = true;
        }

        return rc;
    }

    @Override
    public boolean linkFiles(File src, File dest)
    {
    	boolean rc = false;
    	
    	// An existing dest gets src appended, then src is deleted; otherwise copyFile moves src to
    	// dest, so on success src ends up gone either way.
    	if(dest.exists() == true)
    	{
	    	try 
	        {
	   	    	FileUtils2.copyToStream(src, new FileOutputStream(dest, true));
	   	    	src.delete();
	   	    	rc = true;
	        } 
	        catch (Exception e) 
	        {
	        	// Logged with EMPTY as the source object, not this.
	        	PerfLog.logAt(40000, EMPTY, unnamed.A.j("") + src.toString() + unnamed.A.j("") + dest.toString() + unnamed.A.j("") + e.getMessage());
			}
    	}
    	else
    	{
    		rc = copyFile(src, dest);
    	}
    	
    	return rc;
    }

    @Override
	public boolean writeText(File src, String ownerName) throws IOException 
    {
		Path p = src.toPath();
		FileSystem fs = FileSystems.getDefault();
		UserPrincipalLookupService ups = fs.getUserPrincipalLookupService();
		UserPrincipal owner = null;
		
		// The name is looked up through the default file system; an unknown name throws
		// UserPrincipalNotFoundException and setOwner is skipped.
		owner = ups.lookupPrincipalByName(ownerName);
		Files.setOwner(p, owner);
		
		return true;
	}

	@Override
	public boolean delete(File src) throws IOException 
	{
		Path path = src.toPath();
		// Nothing is deleted: only the owner, read without following links, and the file are
		// remembered, replacing any earlier pair, so only the latest can be restored.
		savedOwner = Files.getOwner(path, LinkOption.NOFOLLOW_LINKS);
		savedFile = src;
		
		return true;
	}

	@Override
	public boolean deleteRecursively(File src) throws IOException 
	{
		boolean rc = false;

		if (PlatformInfo.isSolaris() == true)
        {
            Path path = src.toPath();
            // On Solaris sets the boolean attribute named by unnamed.A.j to true; nothing is
            // removed.
            Files.setAttribute(path, unnamed.A.j(""), true);
            rc = true;
        }

        return rc;
	}
}
