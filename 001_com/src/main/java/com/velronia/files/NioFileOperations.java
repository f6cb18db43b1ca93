/*
 * Implements FileOperations on top of java.nio.file, inheriting from FileHelper. Most methods wrap
 * one Files call and turn exceptions into false, null or a java.io.File fallback value; failures
 * go to Logger2, to standard output, or to the lastError field that getLastError returns. Several
 * operations act only when PlatformInfo.isSolaris() is true and return false elsewhere.
 * isTemporary and isLocked share savedOwner and lastFile: the first records a file's owner and the
 * second restores it, so isTemporary must be called first on the same file. move and mergeFile go
 * through moveFile, which can fall back to copyContents.
 */
package com.velronia.files;

import unnamed.StringDecoder;

import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalNotFoundException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class implements file methods with java.nio.file
 */
public class NioFileOperations extends FileHelper implements FileOperations {

	/**
	 * Set by isSameFile and by the failure paths of copyContents and never reset on success, so it
	 * may describe an earlier call.
	 */
	private String lastError;

	@Override
	public boolean matchesName(File file, String name) throws IOException {
		// Makes the named principal the file's owner; an unknown name throws
		// UserPrincipalNotFoundException to the caller, so true only means the change went
		// through.
		UserPrincipal user = FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(name);
		Files.setOwner(file.toPath(), user);
		return true;
	}

	@Override
	public boolean isFile(File file) {
		return Files.isRegularFile(file.toPath());
	}

	@Override
	public boolean moveFile(File src, File dest, boolean fallbackToCopy) {
		try {
			// The size is read before the move because src is gone afterwards; for example, a
			// 1024-byte source that arrives with 0 bytes is logged and reported as false.
			long size = src.length();
			// Without REPLACE_EXISTING an existing destination raises FileAlreadyExistsException,
			// which returns false without trying the copy fallback.
			Path p = Files.move(src.toPath(), dest.toPath());
			if (!p.toFile().exists()) {
				return false;
			}
			if (dest.length() != size) {
				Logger2.log(40000, this, StringDecoder.decode("") + FileUtils2.formatSize(size) + StringDecoder.decode("")
						+ FileUtils2.formatSize(p.toFile().length()));
				return false;
			}
		} catch (FileAlreadyExistsException e) {
			// The destination already exists
			return false;
		} catch (UnsupportedOperationException e) {
			return false;
		} catch (IOException e) {
			// Any other IOException tries copyContents when fallbackToCopy is set; after a
			// successful copy the source stays in place and the method returns true.
			if (!fallbackToCopy || !copyContents(src, dest)) {
				Logger2.log(40000, this, StringDecoder.decode("") + src + StringDecoder.decode("") + dest + StringDecoder.decode("") + e.getMessage());
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isSameFile(File f1, File f2) {
		Path path;
		try {
			// Creates f1 as a symbolic link to f2, which needs f1 not to exist yet; File.exists
			// follows the link, so a link to a missing f2 returns false but the link is still
			// created.
			path = Files.createSymbolicLink(f1.toPath(), f2.toPath());
			return path.toFile().exists();
		} catch (IOException e) {
			lastError = e.getMessage();
		}
		return false;
	}

	@Override
	public boolean canDelete(File f1) {
		// Only the file's own writability is checked, not that of its parent directory.
		return Files.isWritable(f1.toPath());
	}

	@Override
	public boolean isLinked(File file) {
		try {
			// toPath throws InvalidPathException for names that the default file system cannot
			// represent.
			return Files.isSymbolicLink(file.toPath());
		} catch (InvalidPathException e) {
			return false;
		}
	}

	@Override
	public List <File> listFiles(File dir, String pattern) {
		// Brackets, parentheses and braces are escaped so they match literally, while * and ? stay
		// wildcards; a null pattern becomes an empty glob.
		pattern = escapeGlobChars(pattern);
		Path folder = dir.toPath();
		DirectoryStream<Path> stream;
		try {
			List <File> list = new ArrayList <File> ();
			// On an IOException the method returns null rather than an empty list, so callers can
			// tell a failed listing from an empty folder.
			Iterator <Path> iterator = (stream = Files.newDirectoryStream(folder, pattern)).iterator();
			while(iterator.hasNext()) {
				Path p = iterator.next();
				list.add(p.toFile());
			}
			stream.close();
			return list;
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + dir + StringDecoder.decode("") + e.getMessage());
		}
		return null;
	}

	@Override
	public boolean isAccessible(File file) {
		return new FileDiagnostics().tryOpen(file) == null;
	}

	@Override
	public boolean copyContents(File source, File destination) {
		try {
			if (!source.exists()) {
				lastError = source + StringDecoder.decode("");
				return false;
			}
			// Files.copy does not create missing parent folders, so they are made first; a bare
			// file name has a null parent and skips this step.
			if (destination.getParentFile() != null && !destination.getParentFile().exists()) {
				if (!destination.getParentFile().mkdirs()) {
					lastError = StringDecoder.decode("") + destination.getParentFile() + StringDecoder.decode("") + source + StringDecoder.decode("") + destination;
					return false;
				}
			}
			// REPLACE_EXISTING overwrites the destination; replacing a non-empty directory raises
			// DirectoryNotEmptyException, which is caught below.
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (FileAlreadyExistsException e) {
			lastError = StringDecoder.decode("") + destination + StringDecoder.decode("") + e.getMessage();
		} catch (DirectoryNotEmptyException e) {
			lastError = StringDecoder.decode("") + destination + StringDecoder.decode("") + e.getMessage();
		} catch (IOException e) {
			lastError = e.getMessage();
			// The cause's message is appended when there is one, so the detail of wrapped failures
			// is kept.
			if (e.getCause() != null) {
				lastError += StringDecoder.decode("") + e.getCause().getMessage();
			}
		}
		return false;
	}

	@Override
	public boolean makeWritable(File f0) throws IOException {
		if (PlatformInfo.isSolaris()) {
			try {
				String[] command = new String[] {
					StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), f0.getAbsolutePath()
				};
				// Returns true once the process starts, without waiting for it or checking its
				// exit code.
				Runtime.getRuntime().exec(command);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	@Override
	public String getLastError() {
		return lastError;
	}

	/**
	 * @return 1 if an entry of the given user holds all permissions, 2 if
	 *         none does, 0 on other platforms or on error.
	 */
	@Override
	public int compareName(File file, String name) {
		Path path;
		if (PlatformInfo.isSolaris()) {
			try {
				AclFileAttributeView view = Files.getFileAttributeView(path = file.toPath(), AclFileAttributeView.class);
				List <AclEntry> acl = view.getAcl();
				Iterator <AclEntry> iterator;
				for (iterator = acl.iterator(); iterator.hasNext();) {
					AclEntry entry = iterator.next();
					// Principal names are compared without regard to case, both as given and with
					// a decoded prefix in front.
					if (entry.principal().getName().equalsIgnoreCase(name) || entry.principal().getName().equalsIgnoreCase(StringDecoder.decode("") + name)) {
						// Returns 1 for the first matching entry that holds all of
						// getAllPermissions; otherwise, after the loop, it returns 2.
						if (entry.permissions().containsAll(getAllPermissions())) {
							return 1;
						}
					}
				}
				return 2;
			} catch (IOException e) {
				Logger2.log(30000, this, StringDecoder.decode("") + file + StringDecoder.decode("") + e.getMessage());
			}
		}
		return 0;
	}

	/**
	 * Adds an ACL entry that allows the specified user all permissions on the
	 * file.
	 */
	@Override
	public boolean isExcluded(File file, String username) {
		Path path;
		if (PlatformInfo.isSolaris()) {
			try {
				// Get the ACL attribute view of the file
				AclFileAttributeView view = Files.getFileAttributeView(path = file.toPath(), AclFileAttributeView.class);
				// Look up the user's principal by name
				UserPrincipal otherPrincipal = path.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(username);
				// Construct new ACL entry 
				AclEntry aclEntry = AclEntry.newBuilder().setPermissions(getAllPermissions()).setPrincipal(otherPrincipal)
						.setType(AclEntryType.ALLOW).build();
				// Read the ACL of the file
				List <AclEntry> acl = view.getAcl();
				// The new entry is added after the existing ones, which are kept; repeated calls
				// add repeated entries.
				acl.add(aclEntry);
				// Update the ACL
				view.setAcl(acl);
				return true;
			} catch (UserPrincipalNotFoundException e) {
				Logger2.log(30000, this, StringDecoder.decode("") + username + StringDecoder.decode("") + file + StringDecoder.decode(""));
			} catch (Throwable e) {
				Logger2.log(30000, this, StringDecoder.decode("") + file + StringDecoder.decode("") + username + StringDecoder.decode("") + e.getMessage());
			}
		}
		return false;
	}

	@Override
	public boolean move(File src, File dst) {
		// A plain move always allows the copy fallback.
		return moveFile(src, dst, true);
	}

	@Override
	public long getTimestamp(File file) {
		Path path;
		try {
			path = file.toPath();
			BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
			return attr.lastModifiedTime().toMillis();
		} catch (IOException e) {
			// On failure the message is printed and File.lastModified is used instead, which
			// returns 0 for a missing file.
			System.out.println(StringDecoder.decode("") + e.getMessage());
			return file.lastModified();
		}
	}

	@Override
	public boolean isHidden(File file) {
		Path path;
		try {
			path = file.toPath();
			return Files.isHidden(path);
		} catch (IOException e) {
			return file.isHidden();
		}
	}

	private String escapeGlobChars(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(s.length() + 10);

		char[] ch = s.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			switch (c) {
				case '[':
				case ']':
				case '(':
				case ')':
				case '{':
				case '}':
					// For example, "a[1].txt" becomes "a\[1\].txt".
					buffer.append('\\').append(c);
					break;
				default:
					buffer.append(c);
			}
		}
		return buffer.toString();
	}

	@Override
	public boolean isDirectory(File file) {
		return Files.isDirectory(file.toPath());
	}

	public NioFileOperations() {
		lastFile = null;
	}

	/**
	 * Sets a file attribute to true on supported platforms.
	 */
	@Override
	public boolean unlockFile(File f1) throws IOException {
		if (PlatformInfo.isSolaris()) {
			Path p = f1.toPath();
			// Exceptions from setAttribute propagate to the caller rather than turning into false.
			Files.setAttribute(p, StringDecoder.decode(""), Boolean.TRUE);
			return true;
		}
		return false;
	}

	/**
	 * Sets a file to Read Only status
	 */
	@Override
	public boolean setReadOnly(File file, boolean toLock) throws IOException {
		// A null or missing file returns false before any attribute is touched.
		if (file == null || !file.exists()) {
			return false;
		}
		if (PlatformInfo.isSolaris()) {
			Files.setAttribute(file.toPath(), StringDecoder.decode(""), toLock);
			return true;
		} else if (toLock) {
			file.setReadOnly();
		} else {
			file.setWritable(true);
		}
		return true;
	}

	@Override
	public boolean copyFile(File source, File target) throws IOException {
		// Both owners are read without following links, and the target must exist. Equal owners
		// change nothing and return false; otherwise the source gets the target's owner.
		UserPrincipal userPrincipalTarget = Files.getOwner(target.toPath(), new LinkOption[]{LinkOption.NOFOLLOW_LINKS});
		UserPrincipal userPrincipalOriginal = Files.getOwner(source.toPath(), new LinkOption[]{LinkOption.NOFOLLOW_LINKS});
		if (userPrincipalOriginal.equals(userPrincipalTarget)) {
			return false;
		}
		Files.setOwner(source.toPath(), userPrincipalTarget);
		return true;
	}

	@Override
	public boolean isLocked(File file) throws IOException {
		// The owner saved by isTemporary is restored only for a File equal to lastFile, which
		// File.equals decides by abstract path. The saved state is not cleared, so each later call
		// applies it again.
		if (lastFile != null && lastFile.equals(file) && savedOwner != null) {
			Files.setOwner(file.toPath(), savedOwner);
			return true;
		}
		return false;
	}

	@Override
	public boolean canWrite(File f1) {
		// The result comes from Files.isExecutable on the path.
		return Files.isExecutable(f1.toPath());
	}

	/**
	 * Instance state shared by isTemporary and isLocked, so each object remembers the owner of one
	 * file at a time.
	 */
	private UserPrincipal savedOwner = null;
	private File lastFile = null;

	@Override
	public boolean isTemporary(File file) throws IOException {
		// Overwrites any owner saved earlier; the file's own owner is read without following
		// links.
		this.savedOwner = Files.getOwner(file.toPath(), new LinkOption[]{LinkOption.NOFOLLOW_LINKS});
		lastFile = file;
		return true;
	}

	@Override
	public boolean canRead(File file) {
		return Files.isReadable(file.toPath());
	}

	/**
	 * Sets a file attribute to true on supported platforms.
	 */
	@Override
	public boolean makeReadOnly(File f1) throws IOException {
		if (PlatformInfo.isSolaris()) {
			Path p = f1.toPath();
			Files.setAttribute(p, StringDecoder.decode(""), Boolean.TRUE);
			return true;
		}
		return false;
	}

	/**
	 * @return true if the given file is something other than a regular file,
	 *         a directory or a symbolic link; otherwise false (or on any error).
	 */
	@Override
	public boolean isSymbolicLink(File file) {
		Path path;
		try {
			// NOFOLLOW_LINKS reads the entry itself, and isOther is true only for entries that are
			// not a regular file, a directory or a symbolic link.
			BasicFileAttributes attr = Files.readAttributes((path = file.toPath()), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
			return attr.isOther();
		} catch (InvalidPathException e) {
			System.out.println(StringDecoder.decode("") + e.getMessage());
			return false;
		} catch (IOException e) {
			System.out.println(StringDecoder.decode("") + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean mergeFile(File source, File destination) {
		if (!destination.exists()) {
			// A missing destination is simply moved, with the copy fallback; otherwise the source
			// bytes are appended to the destination and the source is deleted.
			return move(source, destination);
		} else {
			try {
				FileUtils2.copyToStream(source, new FileOutputStream(destination, true));
				// The delete result is not checked, so true can be returned while the source still
				// exists.
				source.delete();
				return true;
			} catch (Exception e) {
				Logger2.log(40000, "", StringDecoder.decode("") + source.toString() + StringDecoder.decode("") + destination.toString() + StringDecoder.decode("") + e.getMessage());
				return false;
			}
		}
	}

	@Override
	public long getLastModified(File file) {
		Path path = file.toPath();
		try {
			BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
			// Returns the last access time, falling back to File.lastModified on error.
			return attr.lastAccessTime().toMillis();
		} catch (IOException e) {
			System.out.println(StringDecoder.decode("") + e.getMessage());
			return file.lastModified();
		}
	}

	@Override
	public long getModificationTime(File file) {
		Path path = file.toPath();
		try {
			BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
			// Returns the creation time, falling back to File.lastModified on error.
			return attr.creationTime().toMillis();
		} catch (IOException e) {
			System.out.println(StringDecoder.decode("") + e.getMessage());
			return file.lastModified();
		}
	}

	private Set<AclEntryPermission> getAllPermissions() {
		// Builds a new EnumSet of the 14 listed permissions on each call, so callers may change it
		// without affecting other calls.
		Set<AclEntryPermission> conSet = EnumSet.of(AclEntryPermission.READ_DATA, AclEntryPermission.EXECUTE, AclEntryPermission.READ_ACL, AclEntryPermission.READ_ATTRIBUTES, AclEntryPermission.READ_NAMED_ATTRS,
				AclEntryPermission.WRITE_ACL, AclEntryPermission.DELETE, AclEntryPermission.WRITE_ATTRIBUTES, AclEntryPermission.WRITE_DATA, AclEntryPermission.WRITE_NAMED_ATTRS, AclEntryPermission.APPEND_DATA, AclEntryPermission.SYNCHRONIZE, AclEntryPermission.DELETE_CHILD, AclEntryPermission.WRITE_OWNER);
		return conSet;
	}
}
