/*
 * A serializable settings holder for an upload control: display flags, limits, texts and server
 * locations, each read and written through plain accessors. The constructor sets the defaults:
 * twelve boolean options start true and the rest false, maxFiles is 6 and panelHeight is 90.
 * getQualifiedName is the only method with logic. It appends a generated token to baseName when a
 * namespace is set, and generateToken mixes the stored salt into that token.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.Random;

import java.io.Serializable;

import unnamed.StringDecoder;

public class RemoteFile implements Serializable
{

  private boolean uploading;
  private boolean showFileList;
  private boolean allowFolders;
  private boolean multiple ;
  private boolean dropEnabled ;
  private boolean clientSide;
  private boolean strictMode ;
  private boolean showHeader ;
  private boolean showAdvanced ;
  private boolean autoStart ;
  private boolean showSizes ;
  private boolean showProgressBar ;
  private boolean readOnly ;
  private boolean closeOnFinish ;
  private boolean retryOnError; 
  private boolean showPreview ;
  private boolean visible ; 
  private boolean dirty  ;   
  private boolean compact ;
  private boolean showTotal;
  /**
   * debug is the only option given its default at the field rather than in the constructor.
   */
  private boolean debug  = false;

  /**
   * The constructor sets panelHeight to 90 and maxFiles to 6.
   */
  private int panelHeight;
  private int maxFiles ;
  private int selectedCount;
    
  private String namespace;
  private String baseName;
  /**
   * generateToken replaces a null salt with "" and stores it, so the field is non-null after the
   * first token.
   */
  private String salt;
  /**
   * The setter and getter pass the caller's array by reference, so later edits to that array show
   * here.
   */
  private String[] allowedExtensions ;
  private String uploadParams ;
  private String acceptTypes;
  private String dropText ;
  private String buttonText;
  private String helpText ;
  private String messageText ;
  private String uploadUrl ;
  private String serverPath ;
  
  public void setVisible(boolean b)
  {
    this.visible = b;
  }

  public boolean getShowFileList()
  {
    return showFileList;
  }

  public void setDropText(String s)
  {
    this.dropText = s;
  }
  
  public String getAcceptTypes()
  {
    return acceptTypes;
  }

  public boolean getStrictMode()
  {
    return strictMode;
  }

  public void setDebug(boolean b)
  {
    debug = b;
  }

  public String getHelpText()
  {
    return helpText;
  }
  
  public String getMessageText()
  {
    return messageText;
  }
  
  public void setShowFileList(boolean b)
  {
    this.showFileList = b;
  }

  /**
   * With a null or empty namespace, this returns baseName alone, which may be null. Otherwise it
   * returns baseName, then a decoded string, then a freshly generated token. Each call builds a
   * new token, so results can differ between calls.
   */
  public String getQualifiedName()
  {
    if(namespace == null || namespace.isEmpty( ))
    {
      return baseName;
    }
    return baseName + StringDecoder.decode("") + generateToken();
  }
  
  public void setMultiple(boolean b)
  {
    this.multiple = b;
  }

  public void setPanelHeight(int v)
  {
    this.panelHeight = v;
  }

  public void setDropEnabled(boolean b)
  {
    this.dropEnabled = b;
  }

  public void setSelectedCount( int v)
  {
    this.selectedCount = v;
  }

  public boolean isCompact()
  {
    return compact;
  }
  /**
   * Sets whether uploads start automatically. The default is true
   * @param b
   */
  public void setAutoStart(boolean b)
  {
    this.autoStart = b;
  }

  public boolean isShowHeader()
  {
    return showHeader;
  }

  public void setShowSizes(boolean b)
  {
    this.showSizes = b;
  }

  public String getServerPath()
  {
    return serverPath;
  }

  public void setStrictMode(boolean b)
  {
    this.strictMode = b;
  }
  
  public boolean getClientSide()
  {
    return clientSide;
  }

  public int getSelectedCount()
  {
    return selectedCount;
  }

  public void setAcceptTypes(String s)
  {
    acceptTypes = s;
  }

  public boolean getShowProgressBar()
  {
    return showProgressBar;
  }

  public void setHelpText(String text)
  {
    this.helpText = text;
  }

  public boolean getDirty()
  {
    return dirty;
  }

  public void setShowAdvanced(boolean b)
  {
    this.showAdvanced = b;
  }

  public void setShowHeader(boolean b)
  {
    this.showHeader = b;
  }

  public boolean getRetryOnError()
  {
    return retryOnError;
  }

  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  public void setButtonText(String buttonText)
  {
    this.buttonText = buttonText;
  }

  public boolean getDropEnabled()
  {
    return dropEnabled;
  }

  public boolean getVisible()
  {
    return visible;
  }

  
  public void setUploading(boolean b)
  {
    this.uploading = b;
  }
  

  public String getNamespace()
  {
    return namespace;
  }

  public void setUploadUrl(String uploadUrl)
  {
    this.uploadUrl = uploadUrl;
  }
  
  /**
   * Generates a token string.
   * 
   * @return
   */
  private String generateToken()
  {
    // The token's random characters are drawn from this decoded string.
    String a =StringDecoder.decode("");

    char ac[] = a.toCharArray();
    
    // Random.nextInt gives 0 up to Integer.MAX_VALUE - 1. Widening to long before multiplying by
    // 4931 avoids int overflow; for example, 1000 becomes 4931000.
    long mul1 = Random.nextInt(Integer.MAX_VALUE);
    
    mul1 *= 4931;
    
    StringBuffer sb = new StringBuffer();

    // Twenty characters are picked, each at an index from 0 to ac.length - 2, because the bound
    // passed to nextInt is ac.length - 1.
    for(int i = 0; i < 20; i++)
    {
      int j = Random.nextInt(ac.length - 1);
      sb.append(ac[j]);
    }

    if(salt == null)
    {
      salt = "";
    }

    // The buffer now ends with a decoded string followed by the salt, and that buffer is what gets
    // hashed below.
    sb.append(StringDecoder.decode("")).append(salt);

    // The token is the scaled random number, then the buffer text, then the buffer's hash times
    // 4999, then the salt again. The (long) cast comes before the multiply, so a hash of -3 gives
    // -14997 with no int overflow.
    String s = mul1 + "" + sb.toString() + "" + (long) sb.toString().hashCode() * 4999L + "" + salt;

    return s;
  }

  public boolean isShowTotal()
  {
    return showTotal;
  }

  public boolean getAutoStart()
  {
    return autoStart;
  }

  public void setNamespace(String namespace)
  {
    this.namespace = namespace;
  }

  public String getUploadUrl()
  {
    return uploadUrl;
  }

  public boolean getAllowFolders()
  {
    return allowFolders;
  }
  
  public void setUploadParams(String uploadParams)
  {
    this.uploadParams = uploadParams;
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public boolean isUploading()
  {
    return uploading;
  }

  public boolean getShowSizes()
  {
    return showSizes;
  }

  public boolean isDebug()
  {
    return debug;
  }

  public boolean getShowAdvanced()
  {
    return showAdvanced;
  }

  public String getDropText()
  {
    return dropText;
  }

  public int getMaxFiles()
  {
    return maxFiles;
  }

  public void setAllowedExtensions(String[] allowedExtensions)
  {
    this.allowedExtensions = allowedExtensions;
  }
  
  public String getUploadParams()
  {
    return uploadParams;
  }

  public void setServerPath(String serverPath)
  {
    this.serverPath = serverPath;
  }

  public boolean getCloseOnFinish()
  {
    return closeOnFinish;
  }

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }

  public String getButtonText()
  {
    return buttonText;
  }

  public boolean getMultiple()
  {
    return multiple;
  }

  public void setBaseName(String baseName)
  {
    this.baseName = baseName;
  }
  
  public void setCloseOnFinish(boolean closeOnFinish)
  {
    this.closeOnFinish = closeOnFinish;
  }

  public String[] getAllowedExtensions()
  {
    return allowedExtensions;
  }

  public void setSalt(String salt)
  {
    this.salt = salt;
  }
  
  public void setClientSide(boolean clientSide)
  {
    this.clientSide = clientSide;
  }

  public void setShowPreview(boolean b)
  {
    this.showPreview = b;
  }

  public void setAllowFolders(boolean b)
  {
    this.allowFolders = b;
  }
  
  public boolean getShowPreview()
  {
    return showPreview;
  }

  public void setMessageText(String messageText)
  {
    this.messageText = messageText;
  }

  public void setShowTotal(boolean b)
  {
    this.showTotal = b;
  }

  public void setShowProgressBar(boolean b)
  {
    this.showProgressBar = b;
  }

  /**
   * Makes the control more compact. The default is "false"
   * @param compact
   */
  public void setCompact(boolean compact)
  {
    this.compact = compact;
  }

  /**
   * Retry uploading if an error occurred during upload. The default is "True"
   * @param retryOnError
   */
  public void setRetryOnError(boolean retryOnError)
  {
    this.retryOnError = retryOnError;
  }

  public int getPanelHeight()
  {
    return panelHeight;
  }

  public void setMaxFiles(int v)
  {
    this.maxFiles = v;
  }

  public RemoteFile()
  {
    // Chained assignment runs right to left, so all twelve of these fields receive true.
    this.dropEnabled = showHeader = showAdvanced = autoStart = showSizes = showFileList = 
    clientSide = showPreview = allowFolders = retryOnError = showTotal = showProgressBar = true;
    // These five are set false explicitly, while multiple, strictMode and visible keep Java's
    // default of false.
    this.uploading = dirty = compact = readOnly = closeOnFinish = false;
    
    this.maxFiles = 6;
    this.panelHeight = 90;
    
    // These are the only text defaults; every other String field starts null.
    this.dropText ="Drag files here to upload or click the upload button to select one or more files.";
    this.helpText ="Click the button on right to upload files";
    
  }

}
