/*
 * Describes a node kind by name, a short type code and int option bits, and links it to a
 * NodeOwner and a Visitor. Name, type and options are set only by the constructor, apart from
 * package access to the fields. The owner and the details have setters and can be replaced later.
 * The constants give bit values both as ints and as shorts.
 */
package com.velronia.dom;

public class NodeSpec {
	protected String name;
	protected int options;
	protected short type;
	
    public static final int FLAG_TWO = 2;
    public static final int FLAG_EIGHT_INT = 8;	
	public static final short FLAG_TWO_SHORT = 2;
	
	public static final int FLAG_2K = 2048;
	public static final int FLAG_SIXTEEN = 16;
    /**
     * 32768 is above the short maximum of 32767, so this bit and all larger ones exist only as int
     * constants.
     */
    public static final int FLAG_32K = 32768;
    public static final int FLAG_2M = 2097152;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_64K = 65536;
    public static final int FLAG_256K = 262144;
    public static final int FLAG_128K = 131072;
    public static final int FLAG_64 = 64;
    public static final int FLAG_1M = 1048576;
    public static final int FLAG_8K = 8192;
    public static final int FLAG_512 = 512;
    public static final int FLAG_1K = 1024;
    public static final int FLAG_4K = 4096;
    public static final int FLAG_4 = 4;
    public static final int FLAG_16K = 16384;
	public static final int FLAG_NONE = 0;
	public static final int FLAG_THIRTY_TWO_INT = 32;
    public static final int FLAG_512K = 524288;
    public static final int FLAG_256 = 256;
    public static final int FLAG_128 = 128;
    
    public static final short FLAG_EIGHT_SHORT = 8;
	public static final short FLAG_FOUR_SHORT = 4;
	public static final short FLAG_FOUR_ALT = 4;
	/**
	 * 3103 is 2048 + 1024 + 16 + 8 + 4 + 2 + 1, so it sets the same bits as those single-bit
	 * constants combined.
	 */
	public static final short MASK_LEGACY = 3103;
	public static final short FLAG_THIRTY_TWO = 32;
	/**
	 * 26 is not a single bit but 16 + 8 + 2. Likewise 28, 24 and 30 below are sums of 16, 8, 4 and
	 * 2.
	 */
	public static final short FLAG_TWENTY_SIX = 26;
	public static final short FLAG_2K_SHORT = 2048;
	public static final short FLAG_SIXTY_FOUR_SHORT = 64;
	public static final short FLAG_16 = 16;
	public static final short FLAG_NONE_SHORT = 0;
    public static final short FLAG_28 = 28;
	public static final short FLAG_ONE_SHORT = 1;
	/**
	 * 1052 is 1024 + 16 + 8 + 4.
	 */
	public static final short MASK_CONTENT = 1052;
	public static final short FLAG_1K_SHORT = 1024;
    public static final short FLAG_256_SHORT = 256;
    public static final short FLAG_24 = 24;	
    public static final short FLAG_THIRTY = 30;
	public static final short FLAG_512_SHORT = 512;
	public static final short FLAG_128_SHORT = 128;	
	public static final short FLAG_8 = 8;
	/**
	 * 448 is 256 + 128 + 64.
	 */
	public static final short FLAG_448_SHORT = 448;
    /**
     * FLAG_WEAK has the same value 2 as FLAG_TWO_SHORT, and FLAG_FOUR_ALT equals FLAG_FOUR_SHORT,
     * so value comparisons cannot tell either pair apart.
     */
    public static final short FLAG_WEAK = 2;
    public static final short FLAG_1 = 1;    
    
    private NodeOwner owner;
    private Visitor details;
    
	public NodeOwner getOwner() {
		return this.owner;
	}

    public NodeSpec( String name, short type, int flags, NodeOwner owner, Visitor details ) {
        this.name   = name;
        this.type   = type;
        this.options = flags;
        this.owner  = owner;
        this.details = details;
    }

    public Visitor getDetails() {
        return this.details;
    }

    public String getName() {
        return this.name;
    }

    public void setOwner( NodeOwner owner ) {
        this.owner = owner;
    }

    public void setDetails( Visitor details ) {
        this.details = details;
    }

    /**
     * Get the options for this node specification
     */
    public int getOptions() {
        return this.options;
    }

    public short getType() {
        return this.type;
    }
}
