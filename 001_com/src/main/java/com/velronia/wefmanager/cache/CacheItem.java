package com.velronia.wefmanager.cache;

import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.listing.OptionState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CacheItem implements Comparable<CacheItem> {
	
	public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  public void setRootPath(String rootPath) {
    this.rootPath = rootPath;
  }

  public long getCreatedAt() {
    return createdAt;
  }

  public void setSize(long size) {
    this.size = size;
  }

  /**
	 * Returns the option flags for this item, based on whether it is
	 * enabled and whether it is a directory.
	 */
	public int getFlags() {
		int retval = 0;
		if (enabled) {
			retval |= 1;
		}
		if (directory) {
			retval |= 0x10 | 4 | 0x20 | 8 | 2 | 0x40;
		}
		return retval;
	}

	public boolean hasData() {
		if (label != null && !label.isEmpty() && FileUtils2.parseSize(this.label) > 0) {
			return true;
		}
		return false;
	}
	
	/** The root path. */
	private String rootPath;

	/** The name that is used for display. */
	private String alias;
	
	/** The name. */
	private String name;
	
	/** The label. */
	private String label;
	
	/** The enabled. */
	private boolean enabled;
	
	/** The directory. */
	private boolean directory;

	/** The keep. */
	// True if this item should be kept
	private boolean keep;

	/** The visible. */
	// True if this option should be visible
	private boolean visible;

	/**  The children. */
	private List<OptionState> children;

	private long size = -1;
	  
	private long loadedAt;
  private long createdAt;
	
	private static final String EMPTY = "" ; 
	

	@Override
	public int compareTo(CacheItem obj) {
		if (obj == null) { return 0; }

		return name.compareToIgnoreCase(obj.name); 
	}
	
	/**
	 * Gets the index of this item in the archive registry
	 * @return the index
	 */
	public int getIndex() {
		return ArchiveRegistry.getInstance().indexOf(alias); 
	}
	
	
	/**
   * Returns the display string for this item, built from its size and label. 
   * @param isEncoded selects the format
   * @return the display string
   */
	public String toDisplayString(boolean isEncoded) {
	
		if (isEncoded) { 
			if (label == null) { return unnamed.StringDecoder.decode(""); }
			if (label.isEmpty()) { return unnamed.StringDecoder.decode(""); }
			if (size == -1) { return new StringBuilder (unnamed.StringDecoder.decode(""))
						.append(label).toString(); }
			
			// At this point we have the size. 
			return new StringBuilder(unnamed.StringDecoder.decode("")).append(FileUtils2.formatSize(size))
						.append("").append(label).toString(); 
		}
		
	
		if (label == null) { return unnamed.StringDecoder.decode(""); }
		if (label.isEmpty()) { return unnamed.StringDecoder.decode(""); }
		if (size == -1) { return new StringBuilder (unnamed.StringDecoder.decode("")).append(label).toString(); }
		
		// At this point we have the size. 
		// Add the outdated marker (as necessary) 
		if (isOutdated()) {
			return new StringBuilder(unnamed.StringDecoder.decode("")).append(FileUtils2.formatSize(size))
						.append("").append(label).append(unnamed.StringDecoder.decode("")).toString();			
		}

		return new StringBuilder(FileUtils2.formatSize(size)).append("").append(label).toString();
	}
	
	public String serialize() {
		if (label == null) { return EMPTY; }
		if (label.isEmpty()) { return EMPTY; }
		long loadedAt2Use = loadedAt; 
		if (loadedAt2Use == -1) { loadedAt2Use = 0; }
		return new StringBuilder(label).append(unnamed.StringDecoder.decode("")).append(size)
				.append(unnamed.StringDecoder.decode("")).append(loadedAt2Use).toString();
	}
	
	/** 
	 * Loads the label, size and load time from a '|' separated record. 
	 * @param line
	 */
	public void loadRecord( String line) {
		if ((line == null) || (line.trim().isEmpty())) { 
			label = null;
			size  = -1;  
			loadedAt = 0; }
		else {
			Tokenizer tk = new Tokenizer(line, '|', false);
			
			// Correct format 
			if (tk.countTokens() == 3) {
				label = tk.getToken(0); 
				size  = FileUtils2.parseLongOrDefault(tk.getToken(1), -1);  
				loadedAt = FileUtils2.parseLongOrDefault(tk.getToken(2), 0);  
				
				if (loadedAt == -1) {
					loadedAt  = 0; 
				}
		
			} else {
				Logger2.log(30000, this, unnamed.StringDecoder.decode("") );
				label = null;
				size  = -1;  
				loadedAt  = 0;
			}
		}
	}

	/**
	 * Checks if is directory.
	 *
	 * @return true, if is directory
	 */
	public boolean isDirectory() { return directory; }
	
	/**
	 * Gets the base name: the part before the "$" sign, or the whole 
	 * value if there is no "$" sign. 
	 * 
	 * @param value the value
	 * @return the base name
	 */
	public static String getBaseName(String value) {

		if (value == null) {
			return null;
		}

		int k = value.indexOf('$');

		// Check if the value contains the "dollar" sign
		if (k < 0) {
			return value;
		}

		/* There's a possibility that the dollar sign is the first character */
		return value.substring(0, k);
	}

	/**
	 * Gets the alias.
	 * @return the alias
	 */
	public String getAlias() { return alias; }
			
	/**
	 * Creates a NEW cache item. 
	 */
	public CacheItem () {
		this.children = new ArrayList<OptionState>();
		this.enabled = false; 
		this.directory    = false;
	}
	
	public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public long getLoadedAt() {
    return loadedAt;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
	public boolean equals(Object object) {
		// Check if object is of same class
		if (!(object instanceof CacheItem)) {
			return false;
		}

		return this.getDisplayName().equals(((CacheItem) object).getDisplayName());
	}

	/**
	 * Gets the relative path for the given file, based on 
	 * the root path. 
	 *
	 * @param file the file
	 * @return the relative path
	 */
	public String getRelativePath (File file) { 
		return file.getAbsolutePath ().substring(rootPath.length());
	}

	public boolean isVisible() {
    return visible;
  }

	/**
	 * Creates a new cache item, with the given name/path/enables/directory/visible values. 
	 * @param name
	 * @param rootPath
	 * @param enabled
	 * @param directory
	 * @param visible
	 * @param keep
	 */
	public CacheItem (String name, String rootPath, boolean enabled, boolean directory, boolean visible, boolean keep) {
 		this.children = new ArrayList<OptionState>();
		this.name = name ; 
		this.rootPath   = rootPath;
		this.enabled = enabled; 
		this.directory    = directory;
		this.visible   = visible;
		this.keep      = keep;
		this.createdAt = System.currentTimeMillis();
		
	}
 	
	/**
	 * Returns the name to be displayed: the alias, or the name 
	 * (which then becomes the alias) if no alias is set. 
	 * @return the display name
	 */
	public String getDisplayName () {
		if (alias == null) {
			alias = name; 
			return name; 
		}
		return alias; 
	}	 

	/**
	 * Gets the encoded name, this is the coded (URL-ENCODED) 
	 * name of the cache object, using the alias. 
	 * @return the encoded name
	 */
	public String getEncodedName () {
		String retval = getDisplayName(); 
		
		try { 
			retval = URLEncoder.encode(retval, ""); 
		} catch (UnsupportedEncodingException uee) {
		}
		return retval ; 
	}	 
	
	public boolean isKept () { return keep; }
	
	/**
	 * Sets the alias for an entry;  
	 * @param alias the new name that can be used to display this object. 
	 */
	public void setAlias (String alias) {
		this.alias = alias ; 
	}

  /**
   * Loads the size of the folder at the root path. 
   */
  private void loadSize () {
  		
  	Logger2.log(10000, "", new StringBuilder(unnamed.StringDecoder.decode("")).append(alias)
  			.append(unnamed.StringDecoder.decode("")).append(this.size).toString()); 
		long startTime  = System.currentTimeMillis(); 
  	
  	File temp = new File(rootPath);
  	if (temp.exists()) {
  		Logger2.log(20000, this, unnamed.StringDecoder.decode("")); 
  		size = FileUtils.totalSize(temp, null);
  		loadedAt = System.currentTimeMillis();
  	}	
  
  	long endTime    = System.currentTimeMillis();
  	Logger2.log(10000, "", new StringBuilder(unnamed.StringDecoder.decode("")).append(FileUtils2.formatDuration(endTime - startTime))
  			.append(unnamed.StringDecoder.decode("")).append(this.size).toString()); 
  }
 
	public void setKeep(boolean keep) {
    this.keep = keep;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
	 * Gets the suffix. The suffix represents the portion after the 
	 * dollar sign (if any). 
	 * @param cacheName
	 * @return the suffix
	 */
	public static String getSuffix (String cacheName) { 
		
		if (cacheName == null) { return null; }
		
		// Check if the value contains the "dollar" sign 
		int k = cacheName.indexOf('$');
		if (k < 0) {
			return EMPTY; 
		}
		
		// see what remains after the dollar sign
		String retval = cacheName.substring(k + 1);
		
		// Drop the first character if it matches one of the prefixes
		if (retval.startsWith("") || retval.startsWith(unnamed.StringDecoder.decode(""))) { 
			retval = retval.substring(1);
		}
		return retval; 
	}
 
	public boolean isOutdated () {
		if (LicenseState.getInstance().getLevel() < 3) {
			return false ; 
		}
 		long currentSize = 0; 
		if (label == null) { return false; }
		if (label.isEmpty()) { return false; }
		
		// Compare with the current size 
		if ((currentSize = FileUtils2.parseSize(this.label)) <= 0) {
			return false;
		}
		
		if (size > currentSize) { return true; }
		
		return false; 
	}

	/**
	 * Gets the children.
	 *
	 * @return the children
	 */
	public List<OptionState> getChildren() {
		return children;
	}
	
	public void load (boolean thread) {
 		if ((label == null) || (label.isEmpty())) {
			return; 
		}
		
		if (FileUtils2.parseSize(label) == -1) {
			Logger2.log(40000, this, new StringBuilder(unnamed.StringDecoder.decode("")).append(label).append(unnamed.StringDecoder.decode("")).toString() ); 
			Logger2.log(10000, "", new StringBuilder(unnamed.StringDecoder.decode(""))
					.append(this.alias).append(unnamed.StringDecoder.decode("")).append(label).toString()); 
			return;
		}
		
		if (loadedAt == -1) {
			Logger2.log(10000, "", unnamed.StringDecoder.decode("")); 
			return;			
		}
		
		// Prime the loadedAt. 
		loadedAt = -1;
		
		// Do the actual loading here.
		Runnable run = new Runnable () {
			@Override
			public void run() { loadSize (); }
		};
		
		// Run the code
		if (thread) {
			new Thread(run).start();
		} else {
			run.run(); 
		}

	}

	public void setDirectory(boolean directory) {
    this.directory = directory;
  }

  /**
	 * Sets the label. The label is the value that is appended 
	 * to the size to make a display name. 
	 * @param label
	 */
	public void setLabel (String label) { this.label = label; }
	
	/**
	 * Sets the visibility
	 * @param visible
	 */
	public void setVisible (boolean visible) { this.visible = visible; }

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public void setLoadedAt(long loadedAt) {
    this.loadedAt = loadedAt;
  }

  /**
	 * Gets the root path. 
	 *
	 * @return the root path
	 */
	public String getRootPath() {
		return rootPath;
	}
	
}
