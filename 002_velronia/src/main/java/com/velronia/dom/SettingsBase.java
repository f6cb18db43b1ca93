/*
 * Holds a large set of typed configuration settings in protected fields, loads them from a
 * properties file or a Properties object, and can write them back out as an aligned table. A
 * static registry, filled once when the class loads, maps each known key to an XaClosure that
 * supplies its SettingType and, when it has one, a reflected field. applyProperties walks the
 * instance's accumulated Properties, reports unknown keys to the owner, parses known values
 * through their type and stores the result in the bound field. writeConfig lists the same registry
 * in sorted order, showing either current values or type descriptions. validate derives dependent
 * flags from the ones loading may have set, and the source name and title can be set directly or
 * by index into a fixed label table.
 */
package com.velronia.dom;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SettingsBase implements Serializable {

  /**
   * Fixes the serialized form's version so that recompiling the class does not by itself break
   * reading older serialized instances.
   */
  private static final long serialVersionUID = -4955155037138560842L;

  /**
   * Shared by every instance and keyed by each entry's getKey(); isKnownKey, applyProperties and
   * writeConfig all read from it. register uses put, so a later entry with the same key replaces
   * the earlier one.
   */
  private static final Map registry = new HashMap();

  static {
    // Registers every known setting, grouped by type. The entries for NOTE, IGNORED and OBSOLETE
    // pass null as their second argument.
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.INTEGER));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.INTEGER));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.INTEGER));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.INTEGER));

    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""),
        unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.BOOLEAN));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.CHAR_ARRAY));

    register(new XaClosure(unnamed.StringDecoder.decode(""), null, SettingType.NOTE));
    register(new XaClosure(unnamed.StringDecoder.decode(""), null, SettingType.NOTE));
    register(new XaClosure(unnamed.StringDecoder.decode(""), null, SettingType.NOTE));

    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.STRING));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.STRING));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.STRING));

    register(new XaClosure(unnamed.StringDecoder.decode(""), null, SettingType.IGNORED));
    register(new XaClosure(unnamed.StringDecoder.decode(""), null, SettingType.IGNORED));
    register(new XaClosure(unnamed.StringDecoder.decode(""), null, SettingType.IGNORED));
    register(new XaClosure(unnamed.StringDecoder.decode(""), null, SettingType.IGNORED));

    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.FILE));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.STRING_LIST));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.SHORT));
    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.LONG));

    register(new XaClosure(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), SettingType.DOUBLE));

    register(new XaClosure(unnamed.StringDecoder.decode(""), null, SettingType.OBSOLETE));
  }

  /**
   * All of these start false; the constructor turns a subset on, and loading or validate may
   * change any of them through their registered fields.
   */
  protected boolean persistEnabled, defaultsLoaded, inherited, changed, resetRequested, useDefaults, cached, secure,
  	readOnly, modified, enforceRange, localized, backup, autoCreate, quiet, logChanges, mandatory, sorted, skipEmpty,
  	loaded, locked, required, strict, showHelp, autoTrim, createOnMissing, persistent, reloadOnChange, checked,
  	pending, loadingDefaults, visible, active, overridden, expanded, exported, selected, appendOnly, enabledFlag,
  	traceEnabled, dirty, hasDefault, debugMode, csvFormat, ignoreCase, verified, hidden, verbose, saved, writable,
  	listening, flagged, forceLoad, listed, indexed, readable, compact, tracked;
  
  /**
   * These are defaults that a loaded value overrides when its registry entry is bound to the
   * field. flags starts at 0, and validate may OR bit 2 into it.
   */
  protected int bufferSize = 8, maxLength = 68, version = 1, mode = 0, level = 2, depth = 6, flags;
  protected String prefix = "", suffix, tag, kind, fileName, alias, defaultTags;
  protected char[] separators;

  /**
   * Both start as "" and are replaced only by a non-null normalized value, so they are never set
   * to null through the setters.
   */
  private String sourceName = "", title = "";

  /**
   * Used by validate to report the appendOnly case.
   */
  private MessageHandler handler;
  
  /**
   * Transient, so it is not written when the object is serialized. Every load adds to this same
   * object, so keys from earlier loads are applied again on each later load.
   */
  private transient Properties properties;  
  
  protected SettingsOwner owner;

  /**
   * Adds the file's entries to the accumulated properties and applies them all. On an IOException
   * it prints the file name and the error, then returns without applying anything, so a failed
   * read leaves the fields as they were. The stream is closed either way.
   */
  public void loadFile(String sourceFile) {
    try (FileInputStream in = new FileInputStream(sourceFile)) {
      properties.load(in);
    } catch (IOException e) {
      System.err.println(sourceFile + unnamed.StringDecoder.decode("") + e.toString());
      return;
    }
    applyProperties();
  }
  
  
  /**
   * Protected, so instances come from subclasses. The listed flags are switched on before any
   * load, which makes them the defaults that loaded values override.
   */
  protected SettingsBase(SettingsOwner owner) {
    tracked = true;
    csvFormat = true;
    expanded = true;
    loadingDefaults = true;
    secure = true;
    persistEnabled = true;
    pending = true;
    sorted = true;
    useDefaults = true;
    createOnMissing = true;
    strict = true;
    compact = true;
    mandatory = true;
    defaultsLoaded = true;
    verified = true;
    readable = true;
    inherited = true;
    autoCreate = true;
    autoTrim = true;
    // The separator characters come from a system property read once at construction, not from the
    // loaded settings.
    separators = System.getProperty(unnamed.StringDecoder.decode("")).toCharArray();
    properties = new Properties();
    this.owner = owner;
  }
  
  /**
   * propertyNames() also lists keys from props' defaults, so those are copied too. Values
   * overwrite any earlier entry with the same key, and then every accumulated key is applied
   * again.
   */
  public void loadProperties(Properties props) {    
    Enumeration names = props.propertyNames();    
    while (names.hasMoreElements()) {
      String key = (String)names.nextElement(), value = props.getProperty(key);      
      properties.put(key, value);
    }    
    applyProperties();
  }
  
  /**
   * Returns false for null instead of querying the map.
   */
  public static boolean isKnownKey(String key) { return (key != null && registry.containsKey(key)); }
  
  private static void register(XaClosure entry) { registry.put(entry.getKey(), entry); }
  
  // Unknown keys are reported to the owner; known ones are parsed and stored in their bound field, if any
  private void applyProperties() {
  	XaClosure e; Object value; String v, k;
    // Iteration order is the Properties hash order, so when keys are applied is not tied to file
    // order or registry order.
    for (Iterator i = properties.keySet().iterator(); i.hasNext(); ) {
      k = (String)i.next();
      if ((e = (XaClosure)registry.get(k)) == null) {
      	// The unknown key is left in properties, so the owner is told about it again on every
      	// later load.
      	owner.onUnknownKey(k);     
        continue;        
      }
      v = properties.getProperty(k); 
    	value = e.getType().parse(v, k, this);	
    	if (e.getField() != null) {
	      try {
	        e.getField().set(this, value);
	      } catch (IllegalArgumentException ary) {
	        throw new RuntimeException(unnamed.StringDecoder.decode("") + k + unnamed.StringDecoder.decode("") + value + unnamed.StringDecoder.decode("") + ary.getMessage());         
	      } catch (IllegalAccessException ax) {
	        throw new RuntimeException(unnamed.StringDecoder.decode("") + k + unnamed.StringDecoder.decode("") + value + unnamed.StringDecoder.decode("") + ax.getMessage());
	      }
    	}
    }
  }


  /**
   * Keeps the previous name when normalize yields null.
   */
  protected void setSourceName(String key) {
  	if ((key = TextUtil.normalize(key)) != null)
    	sourceName = key;
  }
  
  protected String getSourceName() { return sourceName; }
  
  /**
   * Resolves n through labelAt, which gives null for 0 or for n past the table.
   */
  protected void setSourceByIndex(int n) { setSourceName(labelAt(n)); }	

  /**
   * When k is true, each line shows a setting's current value formatted by its type; otherwise it
   * shows the type's description. Each line is the key, padding to column 28, the type name,
   * padding to 11 further columns, and then the value or description. Entries are sorted with
   * Collections.sort, so XaClosure must be Comparable. An IOException is rethrown as a
   * RuntimeException with only its message.
   */
  public void writeConfig(Writer outputStream, boolean k) {
  	String padChar = unnamed.StringDecoder.decode("");
  	try {
			outputStream.write(unnamed.StringDecoder.decode(""));
			// The header differs between value mode and description mode.
			if (k) outputStream.write(unnamed.StringDecoder.decode(""));
			else outputStream.write(unnamed.StringDecoder.decode(""));
	  	outputStream.write(unnamed.StringDecoder.decode(""));				
			List l = new ArrayList(SettingsBase.registry.values());
			Collections.sort(l);
			for (Iterator i = l.iterator(); i.hasNext(); ) {
				XaClosure e = (XaClosure)i.next();
			  outputStream.write(e.getKey()); 
			  // 140 / 5 is 28, so this writes the first 28 minus key-length characters of padChar.
			  // For example, a 10-character key gets 18 padding characters.
			  outputStream.write(padChar, 0, 140 / 5 - e.getKey().length()); 
			  outputStream.write(e.getType().getName()); 
			  // 56 / 5 is 11, so this pads the type name to 11 characters from the start of its
			  // column.
			  outputStream.write(padChar, 0, 56 / 5 - e.getType().getName().length()); 
			  if (k) {
			  	// An entry with no bound field passes null to format, which leaves the output for
			  	// such entries up to the type.
			  	Field field = e.getField(); Object val = null;
			  	if (field != null) {
				  	try {
				      val = field.get(this);
				    } catch (IllegalArgumentException ax) {
				      throw new RuntimeException(unnamed.StringDecoder.decode("") + field.getName());
				    } catch (IllegalAccessException ary) {
				      throw new RuntimeException(unnamed.StringDecoder.decode("") + field.getName()); 
				    }
			  	}
			  	outputStream.write(e.getType().format(e.getKey(), val, this));
			  } else 	
			  	outputStream.write(e.getType().describe());
			  outputStream.write("\n");  
			}
	  	outputStream.flush();
  	} catch (IOException ioException) {
  		throw new RuntimeException(ioException.getMessage());
  	}
  }
    
  /**
   * Resolves n through labelAt and then applies the same normalization rule as setTitle.
   */
  protected void setTitleByIndex(final int n) { setTitle(labelAt(n)); }

  protected void setTitle(String h) {
  	if ((h = TextUtil.normalize(h)) != null) title = h;
  }
  
  protected String getTitle() { return title; }
  
  /**
   * Its indexes match LABEL_NONE through LABEL_ELEVEN, so 12 entries cover the values 0 to 11.
   */
  private final String[] optionLabels = new String[] {
  	unnamed.StringDecoder.decode(""), "", "", 
  	"", unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), 
  	unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), "",
  	unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode("")
  };
  
  // Index 0 means no label
  protected String labelAt(int n) {
    if (n != 0 && n < optionLabels.length)
      return optionLabels[n];
    return null;
  }
  
  /**
   * Steps run in order and later ones read flags that earlier ones set. Because of this, a call
   * made before loading sees only constructor defaults.
   */
  public void validate() {
    if (resetRequested)
      modified = true;
    
    
    if (logChanges)
      saved = true;
    // A maxLength of 0 is read as no limit and is replaced by Integer.MAX_VALUE.
    if (maxLength == 0)
      maxLength = Integer.MAX_VALUE;
    // Sets bit 2 of flags and passes code 2 to the handler.
    if (appendOnly) {
      flags |= 2;
      handler.handle((short) 2, unnamed.StringDecoder.decode(""));
    }
    
    // This runs before the selected check, so when reloadOnChange is set the selected block below
    // is skipped even if selected was true.
    if (reloadOnChange)
      selected = false;
    
    if (selected) {
      changed = true;
      overridden = false;
      readOnly = false;
    }
    
    // Setting changed here feeds the next two checks. For example, with reloadOnChange true and a
    // non-empty title, the result is visible, indexed and persistEnabled true, and skipEmpty
    // false.
    if (reloadOnChange) {
      changed = true;
      visible = true;
    }
    
    // indexed is set only when the title has been changed from its initial "" and changed is true.
    if (!"".equals(getTitle()) && ! "".equals(getTitle())) {
      if (changed) {
        indexed = true;
      }
    }
    
    // This step comes last, so changed counts whether it was loaded directly, set by selected, or
    // set by reloadOnChange.
    if (changed) {
      persistEnabled = true;
      skipEmpty = false;
    }
    
  }
  
  /**
   * The LABEL_ values are indexes into optionLabels for labelAt. The LEVEL_ and KIND_ groups reuse
   * small integers, so their values overlap across groups.
   */
  public static final int
  	LABEL_NONE = 0,
  	LABEL_ONE = 1,
  	LABEL_TWO = 2,
  	LABEL_THREE = 3,
  	LABEL_FOUR = 4,
  	LABEL_FIVE = 5,
  	LABEL_SIX = 6,
  	LABEL_SEVEN = 7,
  	LABEL_EIGHT = 8,
  	LABEL_NINE = 9,
  	LABEL_TEN = 10,
  	LABEL_ELEVEN = 11,
  	LEVEL_NONE = 0,
  	LEVEL_LOW = 1,
  	LEVEL_MEDIUM = 2,
  	LEVEL_HIGH = 3,
  	LEVEL_MAX = 4,
  	KIND_NONE = 0,
  	KIND_SINGLE = 1;

  /**
   * Both setters normalize the same key separately, so each keeps its old value when normalization
   * gives null.
   */
  protected void setSourceAndTitle(String key) { 
  	setSourceName(key); setTitle(key);
  } 
}
