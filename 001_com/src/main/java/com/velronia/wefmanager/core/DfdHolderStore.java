/*
 * Keeps a list of file descriptor records for one store and saves them as an XML file whose name
 * comes from a timestamp read from the store id. Both constructors set the id and then load any
 * records already in that file. addHolder checks a record and fills in defaults before adding it.
 * save rebuilds the whole document from the list and writes it. save and load lock on one shared
 * static string, so these sections never overlap, even across instances.
 */
package com.velronia.wefmanager.core;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;
import com.velronia.sradef.model.ServerSettings;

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

import unnamed.StringDecoder;

public class DfdHolderStore  extends XmlConfigBase {

	/**
	 * Unique identifier of this store, as made by generateId()
	 */
	private String storeId;
	/**
	 * Filled by load and addHolder; save writes out every entry in it.
	 */
	private List<FileDescriptor > holders = new ArrayList<>();
	private static final String EMPTY_TEXT = "";
	private static final String DFD_HOLDERS_TAG = "dfdHolders";

	private static final String DFD_HOLDER_TAG = "dfdHolder";
	private static final String FILE_NAME_TAG = "fileName";
	private static final String FILE_PATH_TAG = "filePath";
	private static final String SHARED_FOLDER_TAG = "sharedFolderName";

	private static final String USER_NAME_TAG = "userName";

	private static final String IDENTIFIER_TAG = "Identifier";
	private static String MUTEX = "mutex";
	/**
	 * Builds the id from the current millisecond clock, a dash and five characters from
	 * FileUtils2.randomString.
	 */
	public static String generateId(){
		return System.currentTimeMillis() + "-" + FileUtils2.randomString(5);
	}
	
	public DfdHolderStore(){
		storeId = generateId();
		// load must run after storeId is set, because getStoreFile derives the file path from it.
		load();
	}
	
	public DfdHolderStore(String existingStoreId){
		storeId = existingStoreId;
		load();
	}
	
	/**
	 * tag, directory and label are required and throw ConfigException when null. A null fileName
	 * becomes empty text, and a null or empty extension gets a fresh generated id. Nothing is
	 * written to disk until save is called.
	 */
	public void addHolder(FileDescriptor fd) throws ConfigException{
		if ( fd.tag == null ){
			throw new ConfigException(StringDecoder.decode(""));
		}
		if ( fd.fileName == null ){
			fd.fileName = EMPTY_TEXT;
		}
		if ( fd.directory == null ){
			throw new ConfigException(StringDecoder.decode(""));
		}
		
		if ( fd.label == null ){
			throw new ConfigException(StringDecoder.decode(""));
		}
		
		if ( fd.extension == null || fd.extension.isEmpty() ){
			fd.extension = generateId();
		}
		
		holders.add(fd);
	}
	
	/**
	 * 
	 * @return true if saved successfully, false otherwise.
	 */
	public boolean save(){
		synchronized (MUTEX) {
			// A new document is created on each call, so the file holds exactly the current list.
			document = createDocument();
			
			// Descriptor fields map to child elements as follows: tag to fileName, fileName to
			// filePath, directory to sharedFolderName, label to userName and extension to
			// Identifier.
			Node container = document.createElement(EMPTY_TEXT);
			document.appendChild(container);
			
			Node p = document.createElement(DFD_HOLDERS_TAG);
			
			for (Iterator<FileDescriptor> iterator = holders.iterator(); iterator.hasNext();) {
				FileDescriptor fd = (FileDescriptor) iterator.next();
				Element n = document.createElement(DFD_HOLDER_TAG);
				addChildText(n, FILE_NAME_TAG, fd.tag);
				addChildText(n, FILE_PATH_TAG, fd.fileName);
				addChildText(n, SHARED_FOLDER_TAG, fd.directory);
				addChildText(n, USER_NAME_TAG, fd.label);
				addChildText(n, IDENTIFIER_TAG, fd.extension);
				
				p.appendChild(n);
			}
			
			container.appendChild(p);
			
			return writeTo(getStoreFile());
		}

	}

	/**
	 * Returns false if the file is absent, parsing fails or an IOException occurs; otherwise true,
	 * even when no dfdHolders node is found.
	 */
	private boolean load(){
		synchronized (MUTEX) {
			File f = getStoreFile();
			if ( !f.exists() ){
				return false;
			}
			
			try {
				InputStream in = new BufferedInputStream(new FileInputStream(f));
				if ( !parse(in) ){
					Logger2.log(40000, this, StringDecoder.decode(""));
					return false;
				}
				
				Node n = findNode(DFD_HOLDERS_TAG, 2);
				if ( n != null ){
					NodeList list = n.getChildNodes();
					for ( int i=0 ; i<list.getLength() ; i++ ){
						Node listItem = list.item(i);
						// Skips whitespace text and other non-element children that sit between
						// dfdHolder elements.
						if ( listItem.getNodeType() != Node.ELEMENT_NODE ){
							continue;
						}
						
						FileDescriptor fd = new FileDescriptor();
						fd.tag = getChildText(listItem, FILE_NAME_TAG, EMPTY_TEXT);
						fd.fileName = getChildText(listItem, FILE_PATH_TAG, EMPTY_TEXT);
						fd.directory = getChildText(listItem, SHARED_FOLDER_TAG, EMPTY_TEXT);
						fd.label = getChildText(listItem, USER_NAME_TAG, EMPTY_TEXT);
						fd.extension = getChildText(listItem, IDENTIFIER_TAG, EMPTY_TEXT);
						
						// A record is kept only if its Identifier is longer than six characters.
						// An empty or missing Identifier ("", length 0) drops it. A value from
						// generateId passes, since its millisecond part alone is longer than six
						// digits.
						if (  fd.extension.length() > 6 ){
							holders.add(fd);
						}
					}
				}
				
				in.close();

			} catch (IOException e) {
				Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(getStoreFile()).append(StringDecoder.decode("")).append(e.getMessage()).toString());
				
				return false;
			}
			
			return true;
		}

	}
	
	File getStoreFile(){
		// A value that FileUtils2.parseLong cannot read gives -1, which is logged and replaced by
		// the current time.
		long createTime = FileUtils2.parseLong(storeId, -1L);
		if ( createTime == -1 ){
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(storeId).append(StringDecoder.decode("")).toString());
			
			createTime = System.currentTimeMillis();
		}
		
		File dir = new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode(""));
		if ( !dir.exists() ){
			dir.mkdirs();
		}
		
		return new File(dir, new StringBuilder(String.valueOf(FileUtils2.formatTimestamp(createTime))).append(StringDecoder.decode("")).toString());
	}
	
	public FileDescriptor findByIdentifier(){
		for (Iterator<FileDescriptor> iterator = holders.iterator(); iterator.hasNext();) {
			FileDescriptor fd = (FileDescriptor) iterator.next();
			// Returns the first record whose extension equals storeId, or null if there is none.
			if ( fd.extension.equals(storeId) ){
				return fd;
			}
		}
		return null;
	}

}
