package com.velronia.sradef.metadata;

import com.velronia.util.FileUtils2;
import com.velronia.common.util.ImageHeaderReader;
import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileInfo {
    
    /**
      * This value is used to indicate that the width or height has
      * not been loaded yet. When a call is made to getHeight
      * or getWidth and this is the current value, the methods
      * attempt to load the values.
      */
     public static final int NOT_LOADED = -2;

    /**
     * This value is used to indicate an error.
     * This value, when returned from a method indicates that it was not
     * able to fetch the correct value.
     */
    public static final int ERROR = -1;

     /**
      * This value is used to indicate that the target was missing.
      * This value, when returned from a method indicates that the
      * target was not found.
      */
     public static final int MISSING = -3;

    /**
     * This value indicates that the file type is not supported. The height and
     * width are not applicable. But size is.
     */
    public static final int UNSUPPORTED = -4;

    private String path;
    private String caption;
    private String note;
    
    /**
     * The width of this thumbnail in pixels
     */
    private int width = NOT_LOADED;
    
    /**
     * The height of this thumbnail in pixels
     */
    private int height = NOT_LOADED;

    /**
     * Size of this file in bytes
     */
    private long size = NOT_LOADED;
    
    public String getCaption() {
        return caption;
    }
    
    /**
     * Returns the width of the thumbnail. If the width is 
     * not loaded yet, this method makes an attempt to load the width.
     * @return The width of the thumbnail in pixels
     */
    public int getWidth() {
        if ( width == NOT_LOADED ) {
            loadInfo();
        }
        return width;
    }
    
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Returns the formatted description of the image dimensions.
     * @param maxSize
     *            The specified maximum size in the number of pixels. If not 
     *            larger then the dimensions are returned as is.
     *            
     */
    public String formatDimensions(int maxSize) {
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            String wxh = StringDecoder.decode("") + w + StringDecoder.decode("") + h + StringDecoder.decode("");
            if ( maxSize <= 0) {
                return wxh;
            }
            if (w * h < maxSize) {
                return wxh;
            }
            double mult = (double) (w * h) / (double) maxSize;
            return StringDecoder.decode("") + (int) (w / mult) + StringDecoder.decode("") + (int) (h / mult) + StringDecoder.decode("");
        } else {
            return "";
        }
    }
    
    public void setPath(String path) {
        this.path = path;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    public void setNote(String note) {
        this.note = note;
    }
    
    /**
     * Returns the height of the thumbnail. If the height is 
     * not loaded yet, this method makes an attempt to load the height.
     * @return The height of the thumbnail in pixels
     */
    public int getHeight() {
        if ( height == NOT_LOADED ) {
            loadInfo();
        }
        return height;
    }
    
    
    public FileInfo(String path) {
        this.path = path;
    }

    /**
     * Sets the size in bytes.
     */
    public void setSize(long size) {
        this.size = size;
    }
    
    private void loadInfo() {
        
        // Look up the size from the fully qualified file
        File f = new File(path);
        
        if ( ! f.exists()) {
            width = MISSING;
            height = MISSING;
            size = MISSING;
            return;
        }
        
        if (    (!f.getName().toLowerCase().endsWith(StringDecoder.decode("")))
             && (!f.getName().toLowerCase().endsWith(StringDecoder.decode("")))
             && (!f.getName().toLowerCase().endsWith(StringDecoder.decode("")))
             && (!f.getName().toLowerCase().endsWith(StringDecoder.decode("")))
             && (!f.getName().toLowerCase().endsWith(StringDecoder.decode("")))
        ) {
            width = UNSUPPORTED;
            height = UNSUPPORTED;
            size = f.length();
            return;
        }
        
        ImageHeaderReader rip = new ImageHeaderReader();
        try {
            FileInputStream fi = new FileInputStream(f);
            rip.read(fi);
            if ( rip.isValid()) {
                width = rip.getWidth();
                height = rip.getHeight();
                size = f.length();
            }
            fi.close();
        } catch (FileNotFoundException fnfe) {
            PerfLog.logAt(30000, this, StringDecoder.decode("") + path + StringDecoder.decode("") + fnfe.getMessage());
            width = ERROR;
            height = ERROR;
            size = ERROR;
        } catch (Exception e) {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + path + StringDecoder.decode("") + e.getMessage());
            width = ERROR;
            height = ERROR;
            size = ERROR;
        }
    }
    
    /**
     * Returns the size in bytes, if it has been loaded already. If size
     * of this file has not been loaded yet, the size will be loaded and stored
     * in this object.
     * 
     * @return The size of this file in bytes.
     */
    public long getSize() {
        if ( size == NOT_LOADED ) {
            loadInfo();
        }
        return size;
    }

    /**
     * Returns the textual representation of the size of the file.
     * 
     * @return The size of the file as text.
     */
    public String getSizeText() {
        if ( size == NOT_LOADED ) {
            loadInfo();
        }
        if ( size == UNSUPPORTED || size == NOT_LOADED || size == MISSING ) {
            return StringDecoder.decode("");
        } else if ( size == ERROR ) {
            return StringDecoder.decode("");
        } else {
            return FileUtils2.formatCompactSize(size);
        }
    }
    
    /**
     * Returns the optional note for this image
     * @return The optional note for this image or <null> if it is not set
     */
    public String getNote() {
        return note;
    }
    
    /**
     * Returns the path to this file. The path could be relative link
     * or an absolute link.
     * @return The path to this file
     */
    public String getPath() {
        return path;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the text representation of the width in pixels.
     * @return String representation of the image width
     */
    public String getWidthText() {
        if (getWidth() == UNSUPPORTED || width == NOT_LOADED || width == MISSING) {
            return StringDecoder.decode("");
        } else if ( width == ERROR ) {
            return StringDecoder.decode("");
        } else {
            return "" + width + StringDecoder.decode("");
        }
    }

    /**
     * Returns the text representation of the height in pixels.
     * @return String representation of the image height
     */
    public String getHeightText() {
        if (getHeight() == UNSUPPORTED || height == NOT_LOADED || height == MISSING) {
            return StringDecoder.decode("");
        } else if ( height == ERROR ) {
            return StringDecoder.decode("");
        } else {
            return "" + height + StringDecoder.decode("");
        }
    }
    
    public String getFileName() {
        return new File(path).getName();
    }
}
