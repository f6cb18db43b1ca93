package com.velronia.sradef.export.servlet;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.http.UrlFetcher;
import com.velronia.util.FileUtils2;
import com.velronia.codes.AbstractSettings;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.actions.UploadAction;
import com.velronia.sradef.records.Account;
import com.velronia.sradef.records.SqlRecord2;
import com.velronia.sradef.util.TemplateRenderer;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/**
 * Processes exported site XML files: downloads the files they reference, finds the pages that
 * are missing or outdated and writes pages and records into the database.
 */
public class XmlSyncProcessor extends AbstractSettings {

	
	/**
	 * Reads the XML of each page that is ready and writes it into the database.
	 * @return false if a page XML is not valid
	 * @throws ErrorCodeException 
	 */
	public boolean saveRecords( String baseDirectory, Connection conn, String siteId, List<SyncEntry> entries, List<PagingState> ready ) throws ErrorCodeException {
		
		//
		// loop through all the pages that are ready for writing out
		//
		for(int i=0;i<ready.size();i++){
			
			//
			// create the DOM object
			//
			String page = StringDecoder.decode("") + ready.get(i).getPage();			
			String s1 = FileUtils2.readUrl( baseDirectory + page );
			Document doc = FileUtils2.parseXml( s1 );
			
			// verify the file is good
			if( !validateDocument( doc )){
				PerfLog.logAt( 40000 , this, StringDecoder.decode("") + ready.get(i).getPage() );
				return false;
			}

			//
			// load the variables
			//
			String tmpName = readTagValue( StringDecoder.decode(""));
			String versionTag = readTagValue( StringDecoder.decode(""));
			String status = readTagValue( StringDecoder.decode(""));
			String owner = readTagValue( StringDecoder.decode(""));
			String taskTag = readTagValue( StringDecoder.decode("") );
			String topic = readTagValue( StringDecoder.decode(""));
			String description = readTagValue( StringDecoder.decode(""));
			String uptime = readTagValue( StringDecoder.decode("") );
			if( description != null && description.trim().length() == 0) description = null;
			if( status != null && status.trim().length() == 0) status = null;
			if( owner != null && owner.trim().length() == 0) owner = null;
			
			
			// 
			// find the page id
			// find if pick existing or create new
			//
			Account existing = new Account( conn );
 			try {
				if( ready.get(i).getReady() || existing.loadByName(topic, siteId)){
					
 					existing.setAge(new Integer( findDbId( entries, Integer.parseInt(taskTag))));
					existing.setRegion( owner );
					existing.setEmail( status );
					existing.setUpdatedAt( new Timestamp( Long.parseLong(uptime)));
					existing.setAddress( topic );
					existing.setPhone( description );
					existing.setCity( tmpName );
					if( ready.get(i).getReady() ){
						PerfLog.logAt(10000, this, StringDecoder.decode("") + ready.get(i).getPage()+ StringDecoder.decode("") + tmpName);
						existing.insertWithGeneratedId();
					}
					else{
						PerfLog.logAt(10000, this, StringDecoder.decode("") + ready.get(i).getPage()+ StringDecoder.decode("") + tmpName );
						existing.insert();
						
					}
					new TemplateRenderer().saveVersion( existing.getSequence().intValue(), versionTag, description);
					
				}
				else{
					PerfLog.logAt( 40000, this, StringDecoder.decode("") + topic);
				}
			} catch (SQLException ex) {
				PerfLog.logAt( 40000, this, ex.getMessage(), ex);
			}
			
		} // end loop-1
		
		return true;
	}
	

	
	
	/**
	 * Runs through the XML and downloads the files that are missing or older than listed
	 */
	public boolean verifyFiles( Connection conn, String profileId, String xmlFile ) {

		
		//
		// create the DOM object
		//
		Document doc = FileUtils2.parseXml( xmlFile );
		
		// verify the file is good
		if( !validateDocument( doc )){
			PerfLog.logAt( 40000 , this, StringDecoder.decode("") );
			return false;
		}
				
		// be careful here! the parser should make sure this is not null!!
		NodeList list = document.getDocumentElement().getChildNodes();
		for(int i=0;i<list.getLength();i++){
			Node node = list.item(i);
			
			if( node.getNodeType() == Node.ELEMENT_NODE ){
				Element element = (Element) node;
					

				//
				// 1. Handle images
				//
				if(node.getNodeName().equals("")){
 					String imageSrc = element.getAttribute( "" );
					long lastMod = Long.parseLong( element.getAttribute( StringDecoder.decode("")));

					String siteAlias = new UploadAction().getProfilePath("", profileId);
					int last = imageSrc.lastIndexOf('/');
					String pureImage = imageSrc.substring( last );
					String imageName = pureImage.substring( 1 );
					if( imageName.length() == 0 || imageName.equals(".") || imageName.equals("..") || !new File( imageName ).getName().equals( imageName )){
						PerfLog.logAt( 40000, this, "Invalid image path: " + imageSrc );
						continue;
					}
					
					File localFile;
					localFile = new File( siteAlias + pureImage );
					boolean needImage = true;
					if( localFile.exists() == true){
						needImage = ( localFile.lastModified() < lastMod );
					}
					
					if( needImage){
						if( false == UrlFetcher.downloadTo( localFile.getAbsolutePath(), getBaseDirectory() + imageSrc )){
							PerfLog.logAt( 40000, this, StringDecoder.decode("") + getBaseDirectory() + imageSrc);
						}
					}
					
				}
								
								

 			} // end of if(elementNode)
		} // end of nodelist
  
		
		return true;
		
	}

	
	/**
	 * Reads the section texts and the template entries from the XML
	 */
	public void readSections( String xmlFile, StringBuffer txtSections, StringBuffer txtFooters, StringBuffer txtAuthors, StringBuffer txtVersions, List<String> templates){
		
		//
		// create the DOM object
		//
		Document doc = FileUtils2.parseXml( xmlFile );
		
		// verify the file is good
		if( !validateDocument( doc )){
			PerfLog.logAt( 40000 , this, StringDecoder.decode("") );
		}
		
		txtSections.append( readTagValue( StringDecoder.decode("")));
		txtFooters.append( readTagValue( StringDecoder.decode("")));
		txtAuthors.append( readTagValue(StringDecoder.decode("")) );
		txtVersions.append(readTagValue(StringDecoder.decode("")) );

		
		// find the node with template import contents
		NodeList list = findElement(StringDecoder.decode("") , 3 ).getChildNodes();
		for(int i=0;i<list.getLength();i++){
			Node node = list.item(i);
			if( node.getNodeType() == Node.ELEMENT_NODE){
 				templates.add( readNodeText(node));			
			} // end of if(elementNode)
		} // end of nodelist   
	
	
		return;
		
	}
	
	/**
	 * Inserts the entries that have no database record yet
	 */
	public boolean insertRecords( Connection conn, List<SyncEntry> items){

		for(int i=0;i<items.size();i++){


			// before inserting, make sure nothing like this exists
			if( items.get(i).getDbRecord() != null ) continue;

			// create the record			
			SqlRecord2 rec = new SqlRecord2(conn );
			rec.setCode( items.get(i).getDescriptor().getCode());
			rec.setLabel(items.get( i).getDescriptor().getLabel());

			// check the parent, if it is a child, the get db record
			if( items.get( i).getDescriptor().getRank() == -1){
				rec.setRank(items.get(i).getDescriptor().getRank());
				rec.setSummary( items.get( i).getDescriptor().getSummary());
			}
			else{

				// link once
				if( false == linkEntry( items, rec, i)){
					PerfLog.logAt( 40000, this, StringDecoder.decode("") + rec.getCode());
					continue;
				}
			}


			

			// save
			try {
				rec.insertWithGeneratedKey();
				PerfLog.logAt( 20000, this, StringDecoder.decode("") + rec.getCode() + StringDecoder.decode("") + rec.getRank() + StringDecoder.decode("") + rec.getSummary() );
				
			} catch (SQLException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e );
				
			}
			
			
			// disconnect and save reference
			rec.disconnect();
			items.get(i).setDbRecord(rec);

		} // end of loop



		return true;
		
		
	}
	
	/**
	 * Checks to see what is outdated or missing in the database 
	 * @param ready receives the pages that need to be written out
	 */
	public boolean findChangedEntries( Connection conn, String siteAlias, String xmlFile, List<PagingState> ready ){
		

		//
		// create the DOM object
		//
		Document doc = FileUtils2.parseXml( xmlFile );
		
		// verify the file is good
		if( !validateDocument( doc )){
			PerfLog.logAt( 40000 , this, StringDecoder.decode("") );
			return false;
		}
				
		// be careful here! the parser should make sure this is not null!!
		NodeList list = document.getDocumentElement().getChildNodes();
		TemplateRenderer ren = new TemplateRenderer();
		for(int i=0;i<list.getLength();i++){
			Node node = list.item(i);
			
			if( node.getNodeType() == Node.ELEMENT_NODE ){
				Element element = (Element) node;
				
				if( node.getNodeName().equals(StringDecoder.decode(""))){
					
					String id_from_import = element.getAttribute(StringDecoder.decode("") );
					String tmpId_from_import = element.getAttribute("");
					
					// record is not present at all, insert
					Account existing; 
					if( null == (existing = ren.findPage(conn, id_from_import, siteAlias))){
						PagingState st = new PagingState();
 						st.setPage(Integer.parseInt(tmpId_from_import));
						st.setReady(true);
						ready.add(st);
					}
					else{
						
						// outdated
						Timestamp upd = new Timestamp( Long.parseLong( element.getAttribute( StringDecoder.decode(""))));
						if(existing.getUpdatedAt().before(upd)){
							PagingState st = new PagingState();
 							st.setPage(Integer.parseInt(tmpId_from_import));
							st.setReady(false);
							ready.add(st);
						}
					} 
				
				}
				
			} // end of if(elementNode)
		} // end of nodelist
  
		
		
	
		return true;
		
	}


	/**
	 * Loads the entries from the XML and attaches the existing database records
	 */
	public boolean loadEntries( Connection conn, String siteAlias, String xmlFile, List<SyncEntry> items ){

		
		//
		// create the DOM object
		//
		Document doc = FileUtils2.parseXml( xmlFile );
		
		// verify the file is good
		if( !validateDocument( doc )){
			PerfLog.logAt( 40000 , this, StringDecoder.decode("") );
			return false;
		}
		
		
		// be careful here! the parser should make sure this is not null!!
		NodeList list = document.getDocumentElement().getChildNodes();
		for(int i=0;i<list.getLength();i++){
			Node node = list.item(i);
			
			if( node.getNodeType() == Node.ELEMENT_NODE ){
				Element element = (Element) node;
				
				
				// load the parent section, do the insert in a different round
				if(node.getNodeName().equals(StringDecoder.decode(""))){
					
					String idFromImport = element.getAttribute(StringDecoder.decode(""));
   
					SyncEntry x = new SyncEntry(); 
					
					x.getDescriptor().setSize(new Integer(element.getAttribute(StringDecoder.decode(""))));
					x.getDescriptor().setCode(idFromImport);
					x.getDescriptor().setRank(new Integer(element.getAttribute(StringDecoder.decode(""))));
					x.getDescriptor().setSummary(element.getAttribute( StringDecoder.decode("") ));
					
					//
					// search site scope, maybe it is an existing record
					//
					SqlRecord2 rec = new SqlRecord2(conn);
					try {
						if( rec.loadByKey( idFromImport, siteAlias )){
 							rec.disconnect();
							x.setDbRecord(rec);
						}
					} catch (SQLException e) {
						PerfLog.logAt( 40000, this, e.getMessage(), e);
					}
					
					items.add(x);
					
				}
				
						
			} // end of if(elementNode)
		} // end of nodelist
  
		
		return true;
		
	
		
	}

	
	
	//-----------------------------------------------------------
	// PRIVATE METHODS
	//-----------------------------------------------------------
	
	/**
	 * Connects an entry with a parent. parent id to number idx. Sets the parent id and parent path
	 * @param items
	 * @param x
	 * @param idx
	 */
	private boolean linkEntry(List<SyncEntry> items, SqlRecord2 x, int idx){
		
		int parentId = items.get(idx).getDescriptor().getRank();
		for(int i=0;i<items.size();i++){
			if( items.get(i).getDescriptor().getSize().intValue() == parentId){
				x.setRank( items.get(i).getDbRecord().getSize());
 				x.setSummary(items.get(i).getDbRecord().getSummary() + StringDecoder.decode("") + x.getRank().toString() );
				return true;
			}
			
		}
		
		return false;
		
	}
	
	
	private int findDbId( List<SyncEntry> items, int tmpId ){
		
		if( tmpId == -1 ) return -1;
	
		for(int i=0;i<items.size();i++){
			if( items.get(i).getDescriptor().getSize().intValue() == tmpId){
				return items.get(i).getDbRecord().getSize();
			}
		}
		
		return -1;
	}
	
	
	
	
	 
	
	public boolean loadFileEntries( List<PageTemplate> theVector ){
		
		//
		// get template import contents
		//
		String templateFile = StringDecoder.decode("");
		
		// locate the import contents data 
		String s1 = "";
		try {
			s1 = FileUtils2.readUrl( getBaseDirectory() + templateFile );
		} catch ( ErrorCodeException ex) {
			PerfLog.logAt( 40000, this, ex.getMessage(), ex );
			return false;
		}
	
		//
		// create the DOM object
		//
		Document doc = FileUtils2.parseXml( s1 );
		
		// verify the file is good
		if( !validateDocument( doc )){
			PerfLog.logAt( 40000 , this, StringDecoder.decode("") );
			return false;
		}
		
		// be careful here! the parser should make sure this is not null!!
		NodeList list = document.getDocumentElement().getChildNodes();
		for(int i=0;i<list.getLength();i++){
			Node node = list.item(i);
			
			if( node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals( StringDecoder.decode(""))){
				
				PageTemplate ptp = new PageTemplate();
				ptp.setStored(false);
				ptp.setMainCategory( readChildValue(node, StringDecoder.decode("")));
				ptp.setSubCategory( readChildValue(node, StringDecoder.decode("")));
				ptp.setTemplateName( readChildValue(node, ""));
				ptp.setDirectory( new File( readChildValue(node, StringDecoder.decode(""))) );				
				theVector.add( ptp);

				PerfLog.logAt( 10000,  this, StringDecoder.decode("") + ptp.getTemplateName() + StringDecoder.decode(""));


			}
						
		} // end of nodelist
  
		
		
		return true;
		
	}
	
	
	

	
	

	public static String getBaseDirectory(){
		
		String siteAlias = "";
		siteAlias = ServerSettings.getInstance().getString(StringDecoder.decode(""), siteAlias);
		if( siteAlias.length() == 0) return null;
		String xtraService = "";
		xtraService = ServerSettings.getInstance().getString(StringDecoder.decode(""), xtraService);
		if( xtraService.length() > 0) siteAlias = siteAlias + StringDecoder.decode("") + xtraService;
		return StringDecoder.decode("") + siteAlias + "";
	}


}
