/*
 * Holds one cache entry's key, label, pinned state and an int bit word in which each boolean
 * property owns one bit: visible 1, active 2, dirty 4, locked 8, shared 16, hidden 32, selected
 * 64. Each setter sets or clears only its own bit through BitFlags, and each getter tests that
 * single bit, so the properties change independently of one another.
 */
package com.velronia.wefmanager.cache;

import com.velronia.util.BitFlags;

public class CacheEntry {

    private String entryKey;
    private int flags;
    private String label;
    /**
     * Kept apart from the flags word, so applyDefaults and setFlags never change it.
     */
    private boolean pinned;

    /**
     * Updates flags to match default state based on the flags.
     * 
     */
    public void applyDefaults() {
        // Only an active entry changes. The ORs add bits 16, 4, 32, 8 and 64, so flags 2 become
        // 126, and bits already set stay set.
        if(isActive()) {
            // shared, dirty, hidden, locked, selected
            flags |= 16;
            flags |= 4;
            flags |= 32;
            flags |= 8;
            flags |= 64;
        }
    }

    public boolean isShared() {
        return BitFlags.hasAllFlagsInt(flags, 16);
    }

    public void setDirty(boolean a) {
        if (a) {
            flags = BitFlags.setFlags(flags, 4);
        } else {
            flags = BitFlags.clearFlags(flags, 4);
        }
    }

    public boolean isLocked() {
    	return BitFlags.hasAllFlagsInt(flags, 8);
    }

    public void setPinned(boolean a) {
        pinned = a;
    }

    public void setEntryKey(String a) {
        entryKey = a;
    }

    public void setActive(boolean a) {
        if (a) {
            flags = BitFlags.setFlags(flags, 2);
        } else {
            flags = BitFlags.clearFlags(flags, 2);
        }
    }

    public boolean isSelected() {
    	return BitFlags.hasAllFlagsInt(flags, 64);
    }

    public boolean isVisible() {
        return BitFlags.hasAllFlagsInt(flags, 1);
    }

	public boolean isActive() {
		return BitFlags.hasAllFlagsInt(flags, 2);
	}

    public boolean isHidden() {
        return BitFlags.hasAllFlagsInt(flags, 32);
    }

    /**
     * Replaces every bit at once, bypassing the per-flag setters, so any int is accepted,
     * including bits that no property reads.
     */
    public void setFlags(int a) {
        flags = a;
    }

    /**
     * Looks up the stored key in the UserDirectory singleton with a null folder. It returns the
     * found entry's own key, or an empty string when nothing matches, so callers never get null
     * from this method.
     */
    public String resolveKey() {
        final FileEntry fe;
        final UserDirectory dbi;

        dbi = UserDirectory.getInstance();
        fe = dbi.findEntry(entryKey, (CacheFolder) null);

        if (fe != null) {
            return fe.getKey();
        } else {
            return "";
        }
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setShared(boolean a) {
        if(a) {
            flags = BitFlags.setFlags(flags, 16);
        } else {
            flags = BitFlags.clearFlags(flags, 16);
        }
    }

    public void setHidden(boolean a) {
        if(a) {
            flags = BitFlags.setFlags(flags, 32);
        } else {
            flags = BitFlags.clearFlags(flags, 32);
        }
    }

    public void setSelected(boolean a) {
    	if(a) {
    		flags = BitFlags.setFlags(flags, 64);
    	} else {
    		flags = BitFlags.clearFlags(flags, 64);
    	}
    }

    public int getFlags() {
        return flags;
    }

    public String getLabel() {
        return label;
    }

    public void setLocked(boolean a) {
        if(a) {
            flags = BitFlags.setFlags(flags, 8);
        } else {
            flags = BitFlags.clearFlags(flags, 8);
        }
    }

    public void setLabel(String a) {
        label = a;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setVisible(boolean a) {
        if(a) {
            flags = BitFlags.setFlags(flags, 1);
        } else {
            flags = BitFlags.clearFlags(flags, 1);
        }
    }

    public boolean isDirty() {
    	return BitFlags.hasAllFlagsInt(flags, 4);
    }
}
