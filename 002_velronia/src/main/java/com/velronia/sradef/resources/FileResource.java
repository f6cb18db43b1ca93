/*
 * Base for Tomcat web resources that are backed by a java.io.File. Subclasses check the request
 * path in the constructor and must set the file; after that, every query and action here reads or
 * changes that one file directly. Failures in reading content or building a URL or code base are
 * logged at level 40000 through PerfLog and reported to the caller as null. Opening a stream
 * returns null without logging. Certificates and the manifest are never supplied.
 */
package com.velronia.sradef.resources;

import com.velronia.perflog.PerfLog;
import com.velronia.util.FileUtils2;
import com.velronia.core.exceptions.ErrorCodeException;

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

public abstract class FileResource extends AbstractResource implements WebResource
{
  /**
   * Not assigned here; a subclass must set it before any other method runs, because each method
   * dereferences it.
   */
  protected File file;
  protected File codeBaseFile;
  protected static final Log LOG = LogFactory.getLog(FileResource.class);

  /**
   * validatePath runs inside this constructor, before the subclass's own field initializers and
   * constructor body, so an override can rely only on its two arguments and on the state that
   * super sets.
   */
  public FileResource(HttpServletRequest rq, WebResourceRoot root, String path) throws ErrorCodeException
  {
    super(root, path);
    validatePath(rq, path);
  }

  public boolean canRead()
  {
    return this.file.canRead();
  }

  public long getContentLength()
  {
    return this.file.length();
  }

  /**
   * java.io.File offers no creation time, so the last-modified time is reported here as well.
   */
  public long getCreation()
  {
    return this.file.lastModified();
  }

  public byte[] getContent()
  {
    try
    {
      return FileUtils2.readFileBytes(this.file);
    } catch (IOException ioe) {
      PerfLog.logAt(40000, this, new StringBuilder(unnamed.A.j("")).append(this.file).append(unnamed.A.j("")).append(ioe.getMessage()).toString());
    }return null;
  }

  public Certificate[] getCertificates()
  {
    return null;
  }

  public URL getCodeBase()
  {
    try
    {
      return this.codeBaseFile.toURI().toURL();
    } catch (MalformedURLException mue) {
      PerfLog.logAt(40000, this, new StringBuilder(unnamed.A.j("")).append(this.file).append(unnamed.A.j("")).append(mue.getMessage()).toString()); } return null;
  }

  public File getFile()
  {
    return this.file;
  }

  protected InputStream doGetInputStream()
  {
    try
    {
      return new FileInputStream(this.file);
    } catch (FileNotFoundException fnfe) {
    }
    return null;
  }

  public Manifest getManifest()
  {
    return null;
  }

  public long getLastModified()
  {
    return this.file.lastModified();
  }

  public String getName()
  {
    return this.file.getName();
  }

  /**
   * Canonical resolution can fail with IOException, for example on an unreadable path; the
   * absolute path is then returned, so callers always get a string.
   */
  public String getCanonicalPath()
  {
    try
    {
      return this.file.getCanonicalPath();
    } catch (IOException ioe) {
    }
    return this.file.getAbsolutePath();
  }

  protected Log getLog()
  {
    return LOG;
  }

  public boolean isVirtual()
  {
    return false;
  }

  public URL getURL()
  {
    try
    {
      return this.file.toURI().toURL();
    } catch (MalformedURLException mue) {
      PerfLog.logAt(40000, this, new StringBuilder(unnamed.A.j("")).append(this.file).append(unnamed.A.j("")).append(mue.getMessage()).toString()); } return null;
  }

  public boolean delete()
  {
    return this.file.delete();
  }

  protected abstract void validatePath(HttpServletRequest request, String path)
    throws ErrorCodeException;

  public boolean isDirectory()
  {
    return this.file.isDirectory();
  }

  public boolean isFile()
  {
    return this.file.isFile();
  }

  public boolean exists()
  {
    return this.file.exists();
  }
}
