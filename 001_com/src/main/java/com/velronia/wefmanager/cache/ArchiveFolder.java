/*
 * Represents one archive folder on disk, with a size quota, a retention period in days and a list
 * of per-user permission entries. Quota usage is cached in usedBytes. refreshSize fills it, either
 * directly or on a background thread from startRefreshThread, and isOverQuota, formatUsage and
 * getUsedBytes read it; reset marks it not computed again. Retention goes through
 * resolveMaxAgeDays: purgeOldFiles deletes files past the cutoff, reports them, then calls
 * archiveTo to list files that are close to the cutoff. allowsAccess combines ArchiveRegistry
 * visibility with the bit flags of the matching entry.
 */
package com.velronia.wefmanager.cache;

import com.calnodor.TextEscaper;
import com.velronia.sradef.actions.TwoFactorMethod;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.resource.AccessRight;
import com.velronia.mail.attach.MimeParser;
import com.velronia.twofactor.TwoFactorEntry;
import com.velronia.twofactor.TwoFactorStore;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.UsageRecord;
import com.velronia.util.UsageScanner;
import com.velronia.util.BitUtils;
import com.velronia.util.FlaggedEntry;
import com.velronia.core.log.Logger2;
import com.velronia.wefmanager.core.AlertNotifier;
import com.velronia.wefmanager.listing.LicenseState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class ArchiveFolder implements Comparable<ArchiveFolder>
{
	
	
	private boolean active;
	private boolean selected;
	private int maxAgeDays;
	
	private int depth;
	

	/**
	 * One UserFlags per user, matched by exact name in allowsAccess and applyPolicy. applyPolicy
	 * appends when no entry matches. toHtml puts each entry's list index into its links, so
	 * removing or reordering entries changes which entry a rendered link points to.
	 */
	private List<UserFlags> entries;


	private String name;
	private String alias;
	/**
	 * Parsed by FileUtils2.parseSize on every getSizeBytes call. A parsed value of -1 counts as no
	 * quota in getRawSizeSpec, getUsedBytes and formatUsage. refreshSize leaves usage uncounted
	 * for any value of 0 or less.
	 */
	private String sizeSpec;
	private String path;
	private String notes;

	
	private boolean readonly;
	
	private int priority = 0;
	
	/** Settings of the user form that {@link ArchiveRegistry#addOrUpdate} keeps with the folder. */
	private String applicationId;
	private boolean standalone;
	private boolean remote;
	


	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;


	public static final int MODE_ACTIVE = 1;
	
	private long usedBytes = -2; // -1 when there is no quota, -2 until the usage is computed
	
	
	public void setActive (boolean a)
	{
		this.active = a;
	}
	

	/**
	 * Compares the UserFlagsCache timestamp of this folder with an age limit read from a system
	 * property. Returns 2 if the timestamp is older than the limit, 1 if newer, and -1 for the
	 * special timestamp 1. For timestamp 0 it uses the cache's creation time instead: 2 if the
	 * cache was created before the limit, otherwise 0.
	 */
	public int getAgeStatus ()
	{
		// Default age limit is 182 days.
		int days = FileUtils2.parseInt ( System.getProperty ("", StringDecoder.decode ("")), 182);
		long now = System.currentTimeMillis();
		// Example: with 182 days the cutoff is now minus 182 × 86,400,000 = 15,724,800,000 ms. The
		// 24L keeps the product in long arithmetic so it cannot overflow an int.
		long age = now - 24L * 60 * 60 * 1000 * days;

		long modified;
		
		if ((modified = getTimestamp()) == 0)
		{
			if (UserFlagsCache.getInstance().getCreationTime() < age)
				return 2;
			else
				return 0;
			
		}
			
			
		if (modified == 1)
		{
			return -1; // -1 means ignore age.
		}
		
		
		if (modified < age)
			return 2; // 2 means the folder is older than the limit
		else
			return 1;
		
	}

	/**
	 * Returns the live list, not a copy, so callers that modify it change this folder's entries.
	 */
	public List<UserFlags> getEntries()
	{
		return entries;
	}


	public void setDepth (int a)
	{
		this.depth = a;
	}




	/**
	 * Returns a new cache item for the path of this folder, or null if no path is set.
	 */
	public CacheItem newPolicy ()
	{
		CacheItem rec = new CacheItem ();
		
		if (path == null || path.trim().length() == 0)
			return null;
		
		rec.setSize (172800000000L);
		// Every field except the root path is a fixed value. The path is checked in trimmed form
		// above but stored as set.
		rec.setRootPath (path);
		rec.setLabel ("");
		rec.setDirectory (true);
		rec.setEnabled (true);
		rec.setName ("");
		return rec;
	}


	public String getPath()
	{
		return path;
	}


	/**
	 * Returns true if the specified logged on user is authorized for access
	 */
	public boolean allowsAccess (String unifiedName, AccessRight f)
	{
		int bits;
		
		
		
		// A trailing suffix is chopped by one character before the comparison. A null name throws
		// here.
		if (unifiedName.endsWith (StringDecoder.decode ("")))
			unifiedName = FileUtils2.chop (unifiedName, 1);
			
		// A name that is empty after chopping is granted every right.
		if (unifiedName.equals (""))
			return true;
			
		// Matching is exact and case-sensitive. If the first matching entry grants nothing, a
		// later entry with the same name is still checked.
		for (Iterator <UserFlags> iter = getEntries().iterator(); iter.hasNext();)
		{
			UserFlags e = iter.next();
			
			if (!e.getName().equals (unifiedName))
				continue;
			
			
			// A visible item is always allowed.
			CacheItem ci;
			if ((ci = ArchiveRegistry.getInstance().find (e.getName())) != null && ci.isVisible())
				return true;



			// Each right is tested against one mask: DELETE 1, READ 2, WRITE 4, LIST 16, MANAGE
			// 32, AUDIT 64.
			bits = e.getBits();
			
			
			if (f == AccessRight.LIST && BitUtils.hasBits (bits, 16))
				return true;
			if (f == AccessRight.MANAGE && BitUtils.hasBits (bits, 32))
				return true;
			
			if (f == AccessRight.WRITE && BitUtils.hasBits (bits, 4))
				return true;
			if (f == AccessRight.DELETE && BitUtils.hasBits (bits, 1))
				return true;
			if (f == AccessRight.READ && BitUtils.hasBits (bits, 2))
				return true;
			if (f == AccessRight.AUDIT && BitUtils.hasBits (bits, 64))
				return true;
		}
		
		
		// Reached when no entry matches or no matching entry has the bit for the requested right.
		return false;
	}


	/**
	 * Synchronized so threads started by startRefreshThread cannot interleave their writes. Stores
	 * -1 when there is no positive quota and 0 when the directory is missing and cannot be
	 * created; otherwise it stores the total size from FileUtils.sizeOf. getDirectory creates the
	 * directory as a side effect, so a refresh can create the folder on disk.
	 */
	public synchronized void refreshSize()
	{
		if (getSizeBytes () <= 0)
		{
			usedBytes = -1;
			return;
		}


		File dir;
		
		if ((dir = getDirectory()) == null  ||  dir.exists() == false)
		{
			usedBytes = 0;
			return;
		}
		
			usedBytes = FileUtils.sizeOf (dir, null);
		
	}
	
	
	public void setReadonly (boolean a)
	{
		this.readonly = a;
	}

	/**
	 * Returns true if the filter is contained in the name or the notes
	 */
	public boolean matches (String filter)
	{
		if (filter == null || filter.trim().length() == 0)
			return true;
		
		filter = filter.toLowerCase();
		
		// name must be set, or this throws. The filter is lowercased but not trimmed, so
		// surrounding spaces take part in the search.
		if (name.toLowerCase().indexOf (filter) >= 0)
			return true;
		
		if (notes != null  &&  notes.toLowerCase().indexOf (filter) >= 0)
			return true;
		
		return false;
	}

	/**
	 * Checked only at license level 3 or above. Reads the cached usedBytes without refreshing, so
	 * it returns false while usage is -2, -1 or 0. Example: quota 1,000,000 with used 1,000,001
	 * gives true; equal values give false.
	 */
	public boolean isOverQuota ()
	{
		if (LicenseState.getInstance ().getLevel () < 3)
			return false;
				
		long size;
		if ((size = getSizeBytes()) > 0  && usedBytes > 0)
		{
			if (usedBytes > size)
				return true;
			else
				return false;
		}
		else
			return false;
	}			

	

	public String getName ()
	{
		return name;
	}


	
	public void setSelected (boolean a)
	{
		this.selected = a;
	}




	/**
	 * Formats this folder's UserFlagsCache timestamp, not a size. Timestamps 0 and 1 get fixed
	 * texts instead of a date.
	 */
	public String getSizeLabel()
	{
		long modified;
		
		if ((modified = getTimestamp()) == 0)
			return StringDecoder.decode ("");

		if (modified == 1)
			return StringDecoder.decode ("");
		
		return FileUtils2.formatTimestamp (modified);
	}



	public int getDepth()
	{
		return depth;
	}


	public void setPriority (int a)
	{
		this.priority = a;
	}
	

	public void setNotes (String a)
	{
		this.notes = a;
	}
	
	public boolean isReadonly ()
	{
		return readonly;
	}
	

	
	/**
	 * Returns true if the alias is a valid address and equals the name
	 */
	public boolean isOwnedByName ()
	{
		String alias;
		
		// getAlias may copy name into alias when alias is empty and name is a valid address; in
		// that case this method returns true.
		if  ((alias = getAlias()) == null)
			return false;
		
		if (!MimeParser.isValidAddress (alias))
			return false;
		
		return alias.equalsIgnoreCase (name);
	}



	/**
	 * Finds the entry whose name equals the item's display name, or appends a new one. All eight
	 * flags are overwritten on every call, so callers must pass every right, not just the one that
	 * changed.
	 */
	public void applyPolicy (CacheItem ci, boolean authorized, boolean readonly, boolean readwrite, boolean untaint, boolean write, boolean modify, boolean delete,
			boolean audit)
	{
		UserFlags uf = null;
		
		for (int i=0; i<entries.size(); i++)
		{
			if (entries.get (i).getName().equals (ci.getDisplayName()))
			{
				uf = entries.get (i);
				break;
			}
		}
		
		if (uf == null)
		{
			uf = new UserFlags ();
			entries.add (uf);
		}
		
		uf.setActive(readwrite);
		uf.setDelete(untaint);
		uf.setRead(write);
		uf.setManage(modify);
		uf.setEnabled(authorized);
		uf.setWrite(delete);
		uf.setAdmin(readonly);
		uf.setAudit(audit);
		

		uf.setName (ci.getDisplayName());
		// The label ties the entry back to this folder by name.
		uf.setLabel (name);
		
	}

	public boolean isActive ()
	{
		return active;
	}


	
	/**
	 * Creates two dated files in the folder, one older and one newer than the max age.
	 */
	public void rotateArchives ()
	{
		if (path == null || path.isEmpty())
			return;
		
		if (!new File (path).exists())
			new File (path).mkdirs();
		
		int days = resolveMaxAgeDays();
		
		// Example: with a max age of 30, t0 is 32 days ago and t1 is 29 days ago, so one file lies
		// past the cutoff and one lies within it. With no max age (0), t1 lands one day in the
		// future.
		long t0 = System.currentTimeMillis() - (days + 2) * 1000l * 60l * 60 * 24;
		long t1 = System.currentTimeMillis() - (days - 1) * 1000l * 60l * 60 * 24;
		
		File f0 = new File (path, FileUtils2.formatDate (new Date (t0)) + StringDecoder.decode (""));
		File f1 = new File (path, FileUtils2.formatDate (new Date (t1)) + StringDecoder.decode (""));
		
		FileUtils2.writeFile (f0, StringDecoder.decode (""));
		FileUtils2.writeFile (f1, StringDecoder.decode (""));
		
		// Set after writing, because writing a file sets its modification time to now.
		f0.setLastModified (t0);
		f1.setLastModified (t1);
		
		Logger2.log (20000, this, StringDecoder.decode ("") + f0.getName() + StringDecoder.decode ("") + f1.getName());
		
	}
	
	
	/**
	 * 
	 * @param os
	 * @param cutOffDays Specify 0 or less to use the max age of this folder.
	 * @return
	 */
	public UsageRecord archiveTo (OutputStream os, int cutOffDays, boolean isActive, java.nio.file.Path lookupDir)
	{
		
		// A null path throws here. Returns UsageRecord(0, 0) when the folder is missing or no
		// cutoff can be resolved. Otherwise UsageScanner.summarize walks the tree and takes only
		// files older than the cutoff.
		File f = new File (path);
		if (f.exists() == false)
			return new UsageRecord (0, 0);
		
		
		if (cutOffDays <= 0)
		{
			// Same fallback as resolveMaxAgeDays: the folder's own positive value first, then the
			// setting.
			cutOffDays = maxAgeDays > 0 ? maxAgeDays : Settings.getInstance().getIntOrDefault ("", 0);
		}
		
		if (cutOffDays <= 0)
			return new UsageRecord (0, 0);
			
		// Example: 7 days gives a cutoff of now minus 604,800,000 ms.
		final long cutoff = System.currentTimeMillis() - 24L * 60 * 60 * 1000 * cutOffDays;
		
		
		FilenameFilter ff = new FilenameFilter()
		{

			@Override
			public boolean accept (File dir, String name)
			{
				File f = new File (dir, name);
				if (name.equals(StringDecoder.decode ("")))
					return false;
				
				
				if (f.isDirectory())
					return true; // Always descend into directories
				
				if (f.lastModified() < cutoff)
					return true;
				
				return false; // Keep 
			}
			
		};
		
		// The header is written only when there is a stream and isActive is true. A write failure
		// is ignored and the scan continues.
		if (os != null  &&  isActive)
		{
			String header = StringDecoder.decode ("") + notes + StringDecoder.decode ("") + name + StringDecoder.decode ("") + "\r\n" + 
			 	 StringDecoder.decode ("") + 
				 "\r\n";
			
			try
			{
				os.write (header.getBytes (StandardCharsets.UTF_8));
			} catch (IOException e1){;}
				
		}
		
		
		ArchiveWriter writer = null;
		
		// With no stream the scanner gets a null writer and only counts files.
		if (os != null)
			writer = new ArchiveWriter (this, lookupDir, os);
		
		
		return UsageScanner.summarize (f, ff, false, writer);
		
	}
	


	




	/**
	 * Returns an empty string when the parsed quota is -1; getRawSizeSpecValue always returns the
	 * stored text.
	 */
	public String getRawSizeSpec()
	{
		if (getSizeBytes() == -1)
			return "";
		return sizeSpec;
	}


	public void setName (String a)
	{
		this.name = a;
	}


	public boolean isSelected()
	{
		return selected;
	}



	public void setPath (String a)
	{
		this.path = a;
	}


	public void setAlias (String a)
	{
		this.alias = a;
	}




	/**
	 * Builds one block per entry: the registry root path, the description, and eight toggle links,
	 * one for each flag. Each link's text is chosen by the flag's current state, and each link
	 * carries the entry index and the escaped folder name.
	 */
	public String toHtml (HttpServletResponse response)
	{
		
		StringBuffer sb = new StringBuffer();
			
		if (entries.size() == 0)
		{
			sb.append (StringDecoder.decode (""));
		}
		else
		{
			
			String urlBase = "";
			

			for (int i=0; i<entries.size(); i++)
			{
				// Rebuilt for each entry; encodeURL may add the session id when cookies are not in
				// use.
				urlBase = StringDecoder.decode ("") + response.encodeURL ( StringDecoder.decode ("") );
				String link = urlBase + StringDecoder.decode ("") + i + StringDecoder.decode ("") + TextEscaper.escapeHtmlAttribute (name) + StringDecoder.decode ("");
				
				String str;
	
				try
				{
					// Any Throwable, such as find returning null for an unknown name, falls back
					// to fixed text instead of a root path.
					str = ArchiveRegistry.getInstance().find (entries.get (i).getName()).getRootPath();
				} catch (Throwable e)
				{
					str = StringDecoder.decode ("");
				}

				
				sb.append (StringDecoder.decode ("")) .append ( TextEscaper.escapeHtmlAttribute (str) ) .append (StringDecoder.decode ("")) .append ( TextEscaper.escapeHtmlAttribute (entries.get (i).getDescription()) ).append (StringDecoder.decode (""));

				
				sb.append (StringDecoder.decode (""));
				
					
					link = urlBase + StringDecoder.decode ("") + i + StringDecoder.decode ("") + TextEscaper.escapeHtmlAttribute (name) + StringDecoder.decode ("");
					if (entries.get (i).isActive())
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					else
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					
					
					link = urlBase + StringDecoder.decode ("") + i + StringDecoder.decode ("") + TextEscaper.escapeHtmlAttribute (name) + StringDecoder.decode ("");
					if (entries.get (i).isEnabled())
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					else
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					
					link = urlBase + StringDecoder.decode ("") + i + StringDecoder.decode ("") + TextEscaper.escapeHtmlAttribute (name) + StringDecoder.decode ("");
					if (entries.get (i).isAdmin())
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					else
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					
					link = urlBase + StringDecoder.decode ("") + i + StringDecoder.decode ("") + TextEscaper.escapeHtmlAttribute (name) + StringDecoder.decode ("");
					if (entries.get (i).isDelete())
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					else
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					
					link = urlBase + StringDecoder.decode ("") + i + StringDecoder.decode ("") + TextEscaper.escapeHtmlAttribute (name) + StringDecoder.decode ("");
					if (entries.get (i).isRead())
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					else
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					
					link = urlBase + StringDecoder.decode ("") + i + StringDecoder.decode ("") + TextEscaper.escapeHtmlAttribute (name) + StringDecoder.decode ("");
					if (entries.get (i).isManage())
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					else
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					
					link = urlBase + StringDecoder.decode ("") + i + StringDecoder.decode ("") + TextEscaper.escapeHtmlAttribute (name) + StringDecoder.decode ("");
					if (entries.get (i).isWrite())
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					else
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));

					
					link = urlBase + StringDecoder.decode ("") + i + StringDecoder.decode ("") + TextEscaper.escapeHtmlAttribute (name) + StringDecoder.decode ("");
					if (entries.get (i).isAudit())
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
					else
						sb.append (link + StringDecoder.decode ("") + StringDecoder.decode (""));
				
					
					sb.append (StringDecoder.decode ("")) .append ( urlBase ) .append ( StringDecoder.decode ("") ) .append ( i ) .append ( StringDecoder.decode ("") ) .append ( TextEscaper.escapeHtmlAttribute (name) ) .append ( StringDecoder.decode ("") ) .append ( TextEscaper.escapeHtmlAttribute (entries.get (i).getDescription()) ) .append (StringDecoder.decode ("")) .append ( TextEscaper.escapeHtmlAttribute (name) ) .append (StringDecoder.decode ("")) .append ( StringDecoder.decode ("") ) .append ( StringDecoder.decode ("") );
					
				sb.append (StringDecoder.decode (""));
				sb.append (StringDecoder.decode (""));
			}
		}
		
		return sb.toString();
	}


	public String getRawSizeSpecValue()
	{
		return sizeSpec;
	}


	/**
	 * Passes the value to UserFlagsCache as flag bits for this folder's name; sizeSpec is not
	 * changed.
	 */
	public void setQuota (long value, boolean setActiveArchive)
	{
		UserFlagsCache.getInstance ().setFlagBits (name, value, setActiveArchive);
	}




	/**
	 * entries starts empty so allowsAccess, applyPolicy and toHtml work at once. The string fields
	 * stay null until set, and compareTo needs name.
	 */
	public ArchiveFolder()
	{
		this.entries = new ArrayList<UserFlags> ();
	}



	/**
	 * No caching: sizeSpec is parsed again on every call.
	 */
	public long getSizeBytes()
	{
		return FileUtils2.parseSize (this.sizeSpec);
	}


	/**
	 * Reads the TwoFactorStore entry for this name. The expiry test comes first, so a future
	 * expiry gives DEFERRED whatever the method is. After that, APPROVE maps to RUNNING, REJECT to
	 * COMPLETED and HOLD to FAILED; any other method, or no entry, gives NONE.
	 */
	public ArchiveStatus getStatus ()
	{
		TwoFactorEntry em;
		
		if ((em = TwoFactorStore.getInstance().getEntry (name)) == null)
			return ArchiveStatus.NONE;
		
		if (em.getExpiry() > System.currentTimeMillis())
			return ArchiveStatus.DEFERRED;

		if (em.getMethod() == TwoFactorMethod.APPROVE)
			return ArchiveStatus.RUNNING;

		if (em.getMethod() == TwoFactorMethod.REJECT)
			return ArchiveStatus.COMPLETED;

		if (em.getMethod() == TwoFactorMethod.HOLD)
			return ArchiveStatus.FAILED;

		return ArchiveStatus.NONE;
	}


	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo (ArchiveFolder o)
	{
		// Case-sensitive ordering by name; throws if either name is null.
		return this.name.compareTo (o.name);
	}


	public long getTimestamp()
	{
		return UserFlagsCache.getInstance().getTimestamp (name);
	}
	


	/**
	 * The pretty form shows used size and quota; the plain form shows used size, with extra text
	 * when it exceeds the quota. The -1 check runs before -2, so a folder without a quota gets the
	 * no-quota text even before its usage is counted.
	 */
	public String formatUsage (boolean pretty)
	{
		long quota = getSizeBytes();
		
		if (pretty)
		{
			if (usedBytes == -1  ||  quota == -1)
				return StringDecoder.decode ("");
				
			if (usedBytes == -2)
				return StringDecoder.decode ("");
				
			return StringDecoder.decode ("") + FileUtils2.formatSize (usedBytes) + "" + FileUtils2.formatSize (quota);
		}
		else
		{
			if (usedBytes == -1  ||  quota == -1)
				return StringDecoder.decode ("");
				
			if (usedBytes == -2)
				return StringDecoder.decode ("");
				
			if (usedBytes > quota)
				return StringDecoder.decode ("") + FileUtils2.formatSize (usedBytes) + StringDecoder.decode ("");
			else
				return FileUtils2.formatSize (usedBytes);
		}
		
	}


	/**
	 * Maps NONE to 0, DEFERRED to -1, and every other status to 1.
	 */
	public int getStatusCode()
	{
		ArchiveStatus st;
		if ((st = getStatus()) == ArchiveStatus.NONE)
			return 0;
		if (st == ArchiveStatus.DEFERRED)
			return -1;
		return 1;
	}


	/**
	 * Returns -1 is quota is -1.
	 * @return
	 */
	public long getUsedBytes ()
	{
		// Every other value, including -2 (not counted), is returned as stored.
		if (getSizeBytes() == -1)
			return -1;
		else
			return usedBytes;
	}


	public String getAlias()
	{
		// Reading the alias can change it: an empty alias is replaced by the name when the name is
		// a valid address.
		if ((this.alias == null  ||  alias.trim().length() == 0)  &&  MimeParser.isValidAddress (name))
		{
			this.alias = name;
		}
		
		return alias;
	}


	public String getDescription()
	{
		// Notes take precedence. Without notes, depth 2 gets a fixed text, and everything else
		// gets an empty string.
		if (notes != null  &&  notes.length() > 0)
			return this.notes;
		
		if (name == null)
			return "";
		
		if (depth == 2)
			return StringDecoder.decode ("");
		
		return "";
		
		
	}



	public void startRefreshThread()
	{
		
		Runnable runnable = new Runnable ()
		{
			@Override
			public void run()
			{
				refreshSize();
			}
		};
		
		// Each call starts a new thread. The synchronized refreshSize makes overlapping refreshes
		// run one after another.
		new Thread (runnable).start();
		
	}
	
	
	public int getMaxAgeDays ()
	{
		return this.maxAgeDays;
	}

	public void setSizeSpec (String a)
	{
		this.sizeSpec = a;
	}


	/**
	 * Returns the directory. If it does not exist, it creates it.
	 * @return
	 */
	public File getDirectory ()
	{
		if (path == null || path.trim().length() == 0)
			return null;
		
		File f = new File (path);
		if (!f.exists())
			f.mkdirs();
		
		// Checked again because mkdirs can fail, in which case null is returned.
		if (f.exists())
			return f;
		else
			return null;
	}

	/**
	 * Removes the files from this archive where modified date is older than the maxage (days) specified.
	 * Returns -1 if the folder does not exist and -2 if there is no max age set.
	 */
	public long purgeOldFiles()
	{
		File root;
		// A null path throws here.
		if ((root = new File (path)).exists() == false)
			return -1;
		
		int days;
		if ((days = resolveMaxAgeDays()) <= 0)
			return -2;
		
		final List<String > paths = new ArrayList<String >();
		final java.nio.file.Path base = root.toPath();
		
		
		final long cutoff = System.currentTimeMillis() - 24L * 60 * 60 * 1000 * days;
		
		// The filter returns true for the files to delete. Directories and one named file are
		// always kept. Each deleted file is recorded by its path relative to the root for the
		// report.
		FlaggedEntry fe = FileUtils.deleteMatching (root, new FileFilter()
		{
			
			@Override
			public boolean accept (File f)
			{
				
				if (f.isDirectory())
					return false; // False means do not delete this.
				
				if (f.getName().equals(StringDecoder.decode ("")))
					return false; // False means do not delete this
				
				boolean flag = f.lastModified() < cutoff;
				
				if (flag)
				{
					paths.add (base.relativize (f.toPath()).toString());
				}
				
				return flag;
			}
		});
		
		// The report is sent only when at least one file was deleted.
		if (paths.size() > 0)
		{
			AlertNotifier.getInstance().sendPeriodicLogReport (this, paths, days);
		}
		
		
		
		// Also report the files that are close to the max age.
		int removeAfterDays = FileUtils2.parseInt (System.getProperty ("", ""), 1);
		
		// Example: with days 30 and margin 1, 30 > 2 holds, and archiveTo uses a 29-day cutoff.
		// Since files older than 30 days were just deleted, it lists the files between 29 and 30
		// days old. With days 2 the test 2 > 2 fails and this step is skipped.
		if (removeAfterDays > 0  &&  days > removeAfterDays + 1 )
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// isActive is false, so no header is written. The writer still lists the matching
			// files into the buffer because a stream is given.
			UsageRecord stats = archiveTo (baos, days - removeAfterDays, false, base);
			if (stats.getCount() > 0)
			{
				
				String txt = new String (baos.toByteArray(), StandardCharsets.UTF_8);
				
				AlertNotifier.getInstance().sendPeriodicReport (this, txt, days);
			}
		}
		
		
		
		
		// Only the count of deleted files; the reports do not affect the return value.
		return fe.getCount();
	}

	public int getPriority()
	{
		return priority;
	}


	public boolean scheduleRemoval (long millis)
	{
		UserFlagsCache uv = UserFlagsCache.getInstance ();
		// Answers from UserFlagsCache whether bit 1 is set for this folder's name.
		return uv.hasFlag (this.name, 1L);
	}


	public void setMaxAgeDays (int a)
	{
		this.maxAgeDays = a;
	}


	/**
	 * 0 or less means no retention, which makes purgeOldFiles return -2 and archiveTo return an
	 * empty record.
	 */
	private int resolveMaxAgeDays()
	{
		return maxAgeDays > 0 ? maxAgeDays : Settings.getInstance ().getIntOrDefault ("", 0);
	}


	
	public String getNotes()
	{
		return notes;
	}



	/**
	 * Stores the value without a refresh, so callers must follow the same meanings: -1 for no
	 * quota and -2 for not counted.
	 */
	public void setUsedBytes (long size)
	{
		this.usedBytes = size;
	}


	public String getApplicationId()
	{
		return applicationId;
	}


	public void setApplicationId (String a)
	{
		this.applicationId = a;
	}


	public boolean isStandalone()
	{
		return standalone;
	}


	public void setStandalone (boolean a)
	{
		this.standalone = a;
	}


	public boolean isRemote()
	{
		return remote;
	}


	public void setRemote (boolean a)
	{
		this.remote = a;
	}


	/**
	 * Returns true if the given name is the name of this folder's user (case ignored).
	 */
	public boolean hasAlias (String userName)
	{
		return name != null  &&  name.equalsIgnoreCase (userName);
	}


	/**
	 * Forgets the computed usage; it reads as not computed until the size is counted again.
	 */
	public void reset()
	{
		usedBytes = -2;
	}

	
	
}
