/*
 * Adapts a java.io.File to Tomcat's WebResource interface. The constructor lets the superclass
 * record the root and path, then calls the subclass's initialize, which must set file, and
 * baseFile too if getCodeBase is used. Most methods delegate straight to file. Failures while
 * reading content or building URLs are logged at level 40000 and answered with null instead of an
 * exception.
 */
package com.velronia.sradef.resource;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.jar.Manifest;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.WebResource;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.webresources.AbstractResource;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

import unnamed.StringDecoder;

public abstract class FileResource extends AbstractResource implements WebResource {
	protected final static Log LOG = LogFactory.getLog(FileResource.class);
	
    /**
     * The File / directory that backs this resource.
     */
    protected File file;
    
    /**
     * This is the directory whose URL getCodeBase reports. Only subclasses assign it, inside
     * initialize.
     */
    protected File baseFile;
    
    public FileResource(final HttpServletRequest request, final WebResourceRoot root, final String path) throws AppException {
    	super(root, path);
    	// This runs while the subclass constructor is still inside its super call. Any subclass
    	// field with an initializer is assigned after this returns and overwrites whatever
    	// initialize stored there.
    	this.initialize(request, path);
    }

    protected abstract void initialize(final HttpServletRequest request, final String pathRef) throws AppException;

    @Override
    protected InputStream doGetInputStream() {
    	try {
    		// A missing or unopenable file yields null instead of an exception. When a stream is
    		// returned, the caller must close it.
    		return new FileInputStream(this.file);
    	} catch (FileNotFoundException ex) {
    		return null;
    	}
    }

    @Override
    public boolean delete() {
    	return file.delete();
    }

    @Override
    public boolean exists() {
    	return file.exists();
    }

    @Override
    public byte[] getContent() {
    	try {
			// Reads the whole file into memory. An I/O failure is logged with the file and the
			// message, and null is returned.
			return FileUtils2.readBytes(file);
		} catch (IOException ex) {
			Logger2.log(40000, this, StringDecoder.decode("") + file + StringDecoder.decode("") + ex.getMessage());
			return null;
		}
    }

    @Override
    public long getContentLength() {
    	return file.length();
    }

    @Override
    public String getCanonicalPath() {
        try {
            return file.getCanonicalPath();
        } catch (IOException ioe) {
            // Fall back to the absolute path.
            return file.getAbsolutePath();
        }
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }


    @Override
    public long getCreation() {
    	// java.io.File exposes no creation time, so the last-modified time is reported here as
    	// well.
    	return file.lastModified();
    }

    @Override
    public long getLastModified() {
    	return file.lastModified();
    }

    @Override
    public String getName() {
    	return file.getName();
    }

    @Override
    public boolean isDirectory() {
    	return file.isDirectory();
    }

    @Override
    public boolean isFile() {
    	return file.isFile();
    }

    @Override
    public boolean isVirtual() {
        return false;
    }

	@Override
	public Certificate[] getCertificates() {
		return null;
	}

	@Override
	public URL getCodeBase() {
		try {
			// Builds a file: URL from baseFile. The checked MalformedURLException is logged
			// together with file, not baseFile, and null is returned.
			return this.baseFile.toURI().toURL();
		} catch (MalformedURLException ex) {
			Logger2.log(40000, this, StringDecoder.decode("") + this.file + StringDecoder.decode("") + ex.getMessage());
			return null;
		}
	}

	@Override
	public Manifest getManifest() {
		// no manifest provided
		return null;
	}

	@Override
	public URL getURL() {
		try {
			// Same pattern as getCodeBase, but for the resource's own file.
			return file.toURI().toURL();
		} catch (MalformedURLException ex) {
			Logger2.log(40000, this, StringDecoder.decode("") + this.file + StringDecoder.decode("") + ex.getMessage());
			return null;
		}
	}
    
    public File getFile() {
    	return this.file;
    }
    
    @Override
    protected Log getLog() {
    	return LOG;
    }
}
