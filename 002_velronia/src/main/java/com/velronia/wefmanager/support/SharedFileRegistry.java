package com.velronia.wefmanager.support;

import com.velronia.codes.AbstractSettings;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.core.exceptions.CheckedWrapperException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SharedFileRegistry extends AbstractSettings
    {
   
    private String identifier;
    private List<UserDetails> entries = new ArrayList<>();
    private static String lock = "mutex";
    private static final String EMPTY              = ""; 
    private static final String IDENTIFIER_ELEMENT = "Identifier"; 
    private static final String DFD_HOLDERS_ELEMENT= "dfdHolders"; 
    private static final String DFD_HOLDER_ELEMENT = "dfdHolder";
    private static final String FILE_NAME_ELEMENT = "fileName"; 
    private static final String FILE_PATH_ELEMENT = "filePath"; 
    private static final String SHARED_FOLDER_ELEMENT = "sharedFolderName"; 
    private static final String USER_NAME_ELEMENT = "userName"; 
    
    public UserDetails findEntry()
       {
       Iterator<UserDetails> iter = entries.iterator();
       while(iter.hasNext() == true)
          {
          UserDetails sfe = iter.next();
          if (sfe.name.equals(identifier) )
             return sfe;
          }
       return null;
       }
    
    public void addEntry(final UserDetails details) throws CheckedWrapperException
       {
       if (details.password == null)
          throw new CheckedWrapperException(unnamed.A.j("")); 
       
       if ( details.user == null)
          details.user = EMPTY;
       
       if ((details.domain == null))
          throw new CheckedWrapperException(unnamed.A.j(""));
       
       if ((details.server == null))
          throw new CheckedWrapperException(unnamed.A.j(""));
       
       // Unlike the others, if the identifier is not available, we create it. 
       if (details.name == null || details.name.isEmpty() == true)  
          details.name = generateIdentifier();
       
       entries.add(details);
       }
    
    public SharedFileRegistry()
       {
       this.identifier = generateIdentifier();
       load();
       }
    
    public SharedFileRegistry(final String identifier)
       {
       this.identifier = identifier;
       load();
       }

    /**
     * Returns the file in which the entries for this identifier are stored.
     */
    File getStorageFile()
       {
       long lTimestamp = FileUtils2.parseLongOr(identifier, -1L);
       if (lTimestamp == -1)
          {
          PerfLog.logAt(40000, this, unnamed.A.j("") 
                                         + identifier 
                                         + unnamed.A.j(""));
          lTimestamp = System.currentTimeMillis();
          }
       
       File storageFolder = new File(ServerConfig.getInstance().getHomeWithSeparator(), unnamed.A.j("")); 
       if (storageFolder.exists() == false)
          {
          storageFolder.mkdirs();
          }
       
       File dfdFile = new File(storageFolder, FileUtils2.formatTimestamp(lTimestamp) + unnamed.A.j(""));
       return dfdFile;
       }

    public static String generateIdentifier()
       {
       return System.currentTimeMillis() + "-" + FileUtils2.randomString(5);
       }

    /**
     * Save the shared file details associated with this token
     * @return result of saving the document
     */
    public boolean save()
       {
       synchronized(lock)
          {
          document = createDocument();
          
          Element ePasswordHolders = document.createElement(EMPTY);
          document.appendChild(ePasswordHolders);
          
          Element eDFDHolder = document.createElement(DFD_HOLDERS_ELEMENT);
          
          Iterator<UserDetails> iter = entries.iterator();
          while(iter.hasNext() == true)
             {
             UserDetails sfe = iter.next();
             Element e = document.createElement(DFD_HOLDER_ELEMENT);
             addValueElement(e,FILE_NAME_ELEMENT,      sfe.password);
             addValueElement(e,FILE_PATH_ELEMENT ,     sfe.user);
             addValueElement(e,SHARED_FOLDER_ELEMENT,  sfe.domain);
             addValueElement(e,USER_NAME_ELEMENT,      sfe.server);
             addValueElement(e,IDENTIFIER_ELEMENT,     sfe.name);
             eDFDHolder.appendChild(e);
             }
          ePasswordHolders.appendChild(eDFDHolder);
          return saveDocument(getStorageFile());
          }
       }

    /**
     * Reads the entries stored for this identifier.
     */
    private boolean load()
       {
       synchronized(lock)
          {
          File configFile = getStorageFile();
          if (configFile.exists() == false)
             return false;
          
          try 
             {
             InputStream is = new BufferedInputStream(new FileInputStream(configFile));
             if (parseDocument(is) == false)
                {
                PerfLog.logAt(40000, this, unnamed.A.j(""));
                return false;
                }
             
             Node eDFDHolder = findNode(DFD_HOLDERS_ELEMENT, 2);
             if (eDFDHolder != null)
                {
                NodeList list = eDFDHolder.getChildNodes();
                for(int ii=0; ii < list.getLength(); ii++)
                   {
                   Node node = list.item(ii);
                   if (node.getNodeType() != Node.ELEMENT_NODE)
                      continue;
                   
                   UserDetails sfe = new UserDetails();
                   sfe.password = readValue(node, FILE_NAME_ELEMENT, EMPTY);
                   sfe.user = readValue(node, FILE_PATH_ELEMENT, EMPTY);
                   sfe.domain = readValue(node, SHARED_FOLDER_ELEMENT, EMPTY);
                   sfe.server = readValue(node, USER_NAME_ELEMENT, EMPTY);
                   sfe.name = readValue(node, IDENTIFIER_ELEMENT, EMPTY);
                   
                   if (sfe.name.length() > 6)   // Identifiers of 6 characters or fewer are skipped
                      entries.add(sfe);
                   }
                }
             is.close();
             }
          catch (IOException ex)
             {
             PerfLog.logAt(40000, this, unnamed.A.j("") 
                                                + getStorageFile() 
                                                + unnamed.A.j("") 
                                                + ex.getMessage());
             return false;
             }
          return true;
          }
       }
    }
