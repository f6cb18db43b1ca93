/*
 * Holds one user's name, label, an active switch and an int of permission bits with one mask per
 * permission: 1 enabled, 2 admin, 4 read, 8 write, 16 delete, 32 manage, 64 audit. Each setter
 * passes its mask to BitUtils to set or clear it, and the matching getter tests the same mask, so
 * the masks in a setter and its getter must stay in step.
 */
package com.velronia.wefmanager.cache;

import com.velronia.util.BitUtils;

public class UserFlags {
    
    /**
     * Kept apart from the bits, so setActive does not change isEnabled and setEnabled does not
     * change isActive.
     */
    private boolean active;
    private String name;        // User name 
    private String label;
    private int bits;           // Permission bits 

    public void setActive(boolean active) {
        this.active = active;
    }
    public void setWrite(boolean value) {
        if(value) bits = BitUtils.setBits(bits, 8); 
        else bits = BitUtils.clearBits(bits, 8); 
    }

    public String getLabel() {
        return label;
    }
    public boolean isEnabled() {
        return BitUtils.hasBits(bits, 1);
    }
    /**
     * Replaces every permission at once, including the enabled and admin masks.
     */
    public void setBits(int bits) {
        this.bits = bits;
    }
    /**
     * Grants every permission to a user that already has admin control.
     */
    public void grantAll() {
        // Only bits that already hold the admin mask are widened, and the enabled mask 1 is not
        // added. For example, bits 2 becomes 2|16|4|32|8|64 = 126, while bits 1 stays 1.
        if(isAdmin()) {
            bits = bits | 0x10; 
            bits = bits | 4; 
            bits = bits | 0x20;
            bits = bits | 8;
            bits = bits | 0x40;
        }
    }


    public void setRead(boolean value) {
        if(value) bits = BitUtils.setBits(bits, 4); 
        else bits = BitUtils.clearBits(bits, 4); 
    }
    public boolean isAdmin() {
        return BitUtils.hasBits(bits, 2);
    }
    public String getName() {
        return name;
    }
    public boolean isDelete() {
        return BitUtils.hasBits(bits, 16);
    }
    public boolean isWrite() {
        return BitUtils.hasBits(bits, 8);
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setAudit(boolean value) {
        if(value) bits = BitUtils.setBits(bits, 64); 
        else bits = BitUtils.clearBits(bits, 64);
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public int getBits() {
        return bits;
    }
    
    public boolean isManage() {
        return BitUtils.hasBits(bits, 32);
    }
    public void setAdmin(boolean value) {
        if(value) bits = BitUtils.setBits(bits, 2); 
        else bits = BitUtils.clearBits(bits, 2);
    }
    public boolean isAudit() {
        return BitUtils.hasBits(bits, 64);
    }
    public void setDelete(boolean value) {
        if(value) bits = BitUtils.setBits(bits, 16); 
        else bits = BitUtils.clearBits(bits, 16);
    }
    public String getDescription() {
        // Looks the user name up in the ArchiveRegistry singleton and returns an empty string, not
        // null, when there is no match.
        CacheItem ci = ArchiveRegistry.getInstance().find(name); 
        return ci != null ? ci.getName(): ""; 
    }
    public boolean isRead() {
        return BitUtils.hasBits(bits, 4);
    }
    public boolean isActive() {
        return active;
    }
    public void setEnabled(boolean value) {
        if(value) bits = BitUtils.setBits(bits, 1); 
        else bits = BitUtils.clearBits(bits, 1);
    }
    
    public void setManage(boolean value) {
        if(value) bits = BitUtils.setBits(bits, 32); 
        else bits = BitUtils.clearBits(bits, 32);
    }
}
