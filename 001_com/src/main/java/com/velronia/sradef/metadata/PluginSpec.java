/*
 * Parses a plugin specification string into type, name, author, license, URL and an active flag.
 * The constructor does all the work: it drops the first five characters, splits the rest, and
 * checks the pieces one by one. isValid reports whether parsing ran to the end; any rejection logs
 * an error and leaves the object with only the fields read so far.
 */
package com.velronia.sradef.metadata;

import com.velronia.core.log.Logger2;

import java.util.List;

import unnamed.StringDecoder;

public class PluginSpec {

	/**
	 * Becomes true only after all six fields pass their checks.
	 */
	private boolean valid = false;
	private String type;
	private String name;
	private String author;
	private boolean active;

	private String license;
	private String description;
	private String url;
	/**
	 * Never filled by the constructor; it is set only through setVersions.
	 */
	private List<Version> versions;

	public String getAuthor() {
		return author;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setVersions(List<Version> versions) {
		this.versions = versions;
	}

	public String getLicense() {
		return license;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public String getType() {
		return type;
	}

	public List<Version> getVersions() {
		return versions;
	}

	public boolean isValid() {
		return this.valid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public PluginSpec(String spec) {

		// Only specs longer than five characters are accepted
		if (spec.length() <= 5)  {
			Logger2.log(40000, this, StringDecoder.decode("") + spec);
			this.valid = false;
			return;
		}
    	
    	// Split the rest of the spec into its six fields
    	String [] array = spec.substring(5).split("");
    	// Any other field count logs the whole spec and leaves the object invalid with every field
    	// unset.
    	if (array.length == 6) {
    		
        	String entry = null;
        	for (int i = 0; i < array.length; i++) {
        		entry = array[i];
        		
       			if (i == 0) { // Type
       				this.type = entry;
       				// An empty type rejects the spec, so name and the later fields stay unset.
       				if ((this.type == null) || this.type.equals("")) {
    	    			Logger2.log(40000, this, StringDecoder.decode(""));
    	    			this.valid = false;
    	    			return;
    	    		}
       			}
       			
       			else if (i == 1) { // Name
       				this.name = entry;
       			}

       			else if (i == 2) { // Author
       				this.author = entry;
       				// A blank author passes; a non-blank author must contain the decoded marker
       				// text or the spec is rejected.
       				if (!this.author.trim().equals("") && this.author.indexOf(StringDecoder.decode("")) == -1) {
    	    			Logger2.log(40000, this, StringDecoder.decode(""));
    	    			this.valid = false;
    	    			return;
    	    		}
       			}
       			
       			else if (i == 3) { // License
       				this.license = entry;
       			}
       			
       			else if (i == 4) { // URL
       				this.url = entry;
       			} 

       			else if (i == 5) { // active or not
       				try {
       					// Boolean.parseBoolean gives true only for "true" in any letter case and
       					// false for anything else, including an empty field.
       					this.active = Boolean.parseBoolean(entry);
       				} catch (Exception e) {
       					Logger2.log(40000, this, StringDecoder.decode("") + entry, e);
            			this.valid = false;
            			return;
       				}
       			} 
    		} // end for
        	
        	this.valid = true;
    		
    	} else {
			Logger2.log(40000, this, StringDecoder.decode("") + spec);
			this.valid = false;
			
    	}    	
    	
    }
}
