package com.velronia.sradef.export;

import com.velronia.errors.AppException;
import com.velronia.http2.UrlFetcher;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;
import com.velronia.sradef.actions.FileUploadAction;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.db.NamedRecord;
import com.velronia.sradef.db.TrackedRecord;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.template.Template;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/**
 * Imports records, templates and attachments from exported XML files
 *
 * */
 public class XmlImporter extends XmlConfigBase
 {

  /*
   * Copies the attachments listed in the XML file into the upload directory of the site
   * when they are missing there or older than the listed modification time
   *
   */
  public boolean importAttachments( Connection conn, String sitePath, String xmlPath )
  {
      if( !loadXml( FileUtils2.toFile( xmlPath )  ) )
      {
         Logger2.log( 40000, this, StringDecoder.decode( "" ) );
         return false ;
      }

      org.w3c.dom.Element root =  document.getDocumentElement(  );
      org.w3c.dom.NodeList nodes  =  root.getChildNodes(  );

      for( int i=0 ; i<nodes.getLength(  ) ; i++ )
      {
         Node node  = nodes.item( i );

         if( node.getNodeType(  ) != org.w3c.dom.Node.ELEMENT_NODE )
         {
         	continue ;
         }

         Element element      =  (Element)node ;
         final String NODE_F  =  "" ;

         if( !node.getNodeName(  ).equals( NODE_F ) )
         {
           continue ;
         }

         // Step 1: Get the path of the attachment

         final String NODE_D   =  "" ;
         String path_  =  element.getAttribute( NODE_D );

         // Step 2: Get the modification time of the attachment

         final String NODE_MOD  =  StringDecoder.decode( "" )    ;
         String modifiedStr_    =  element.getAttribute( NODE_MOD ) ;
         long lastModified      =  Long.parseLong( modifiedStr_ )  ;

         // Step 3: Copy the file if it is missing in the upload directory or older there

         FileUploadAction loader_  =  new FileUploadAction(  ) ;

         String toDirectory  =  loader_.getUploadPath( "", sitePath ) ;
         String fn_  =  path_.substring( path_.lastIndexOf( '/' ) )  ;

         File upName_   =  new File( toDirectory + fn_ ) ;

         if( !upName_.exists(  )  ||  upName_.lastModified(  ) < lastModified )
         {
             if( !UrlFetcher.downloadTo( upName_.getAbsolutePath(  ), getBasePath(  ) + path_ ) )
             {
                 Logger2.log( 40000, this, StringDecoder.decode( "" ) + getBasePath(  ) + path_ ) ;
             }
         }


      }

      return true ;

  }//importAttachments()



    /**
     * Reads the database connection settings and the table names from the given XML file
     * */
   public void exportTables( String xmlPath
                          , StringBuffer dbDriver
                          , StringBuffer dbUrl
                          , StringBuffer dbUser
                          , StringBuffer dbPswd
                          , List<String> tableNames
                          )
   {
     if( !loadXml( FileUtils2.toFile( xmlPath ) ) )
     {
       Logger2.log( 40000, this, StringDecoder.decode( "" ) ) ;
     }

     // Retrieve the main info.

     dbDriver.append( readValue( StringDecoder.decode( "" ) ) );
     dbUrl.append( readValue( StringDecoder.decode( "" ) ) );
     dbUser.append( readValue( StringDecoder.decode( "" ) ) );
     dbPswd.append( readValue( StringDecoder.decode( "" ) ) );

     // Now look up the table names

         Element element    =  findElement( StringDecoder.decode( "" ) , 3 ) ;
         NodeList children  =  element.getChildNodes(  ) ;

         // Get the immediate children

         for( int i=0 ; i < children.getLength(  ) ; i++ )
         {
           Node tableNode  =  children.item( i ) ;

           if( tableNode.getNodeType(  ) != org.w3c.dom.Node.ELEMENT_NODE )
           {
           	continue ;
           }

           String tableName  =  getNodeText( tableNode ) ;
           tableNames.add( tableName ) ;

         }

   }//exportTables()

  /**
   * Maps a parent ID from the import file to the parent ID of the matching
   * local entry. -1 stays -1, an ID without a match gives -1 as well
   *
   */
   private int mapParentId( List<ItemSlot> entries, int originalId )
   {
     // This is the case when the parent is the ROOT page
     if( originalId == -1 )
     {
     	return -1 ;
     }

     for( int i=0 ; i< entries.size(  ) ; i++ )
     {
      	int altId_   =  entries.get( i ).getSecondary( ).getRank().intValue(  ) ;
         if( altId_ == originalId )
         {
         	return entries.get( i ).getPrimary( ).getRank().intValue(  )  ;
         }
     }

     return -1 ;

   }//mapParentId()


   /*
    * Imports the changed entries, each one read from its own XML file under
    * the site path. New entries are saved, existing ones updated
    */
   public boolean importEntries( String sitePath, Connection conn, String pageType, List<ItemSlot> entries, List<ImportResult> changeList )
   	throws AppException
   {

      for( int i=0 ; i< changeList.size(  ) ; i++)
      {

        String famIdDelegate  =  StringDecoder.decode( "" ) + changeList.get( i ).getId(  ) ;

        String requestedFile  =  sitePath + famIdDelegate ;

        String resourceIcon  =  FileUtils2.normalizePath( requestedFile ) ;

        if( !loadXml( FileUtils2.toFile( resourceIcon ) ) )
        {
           Logger2.log( 40000, this, StringDecoder.decode( "" )
           + changeList.get( i ).getId(  ) );
           return false ;
        }

        String title     =  readValue( StringDecoder.decode( "" ) ) ;
        String contents  =  readValue( StringDecoder.decode( "" ) ) ;
        String summary   =  readValue( StringDecoder.decode( "" ) ) ;
        String label     =  readValue( StringDecoder.decode( "" ) ) ;
        String parentId  =  readValue( StringDecoder.decode( "" ) ) ;
        String address   =  readValue( StringDecoder.decode( "" ) ) ;
        String url       =  readValue( StringDecoder.decode( "" ) ) ;
        String date      =  readValue( StringDecoder.decode( "" ) ) ;

        if( url != null && url.trim(  ).length(  ) == 0 )
        {
          url  =  null ;
        }
        if( summary != null && summary.trim(  ).length(  ) == 0 )
        {
          summary  =  null ;
        }
        if( label != null && label.trim(  ).length(  ) == 0 )
        {
          label  =  null ;
        }

        // Existing records are loaded by address before they are updated

        TrackedRecord record  =  new TrackedRecord( conn ) ;

        try{

          if( !changeList.get( i ).isDeleted(  ) )
          {
            if( !record.loadByKey( address, pageType ) )
            {
              String errMsg  =  StringDecoder.decode( "" ) + address ;

              Logger2.log( 40000, this, errMsg );
              continue ;
            }
          }

          // Map the parent ID of the import file to the local database

          record.setAge( new Integer( mapParentId( entries, Integer.parseInt( parentId ) ) ) );

          record.setRegion( label ) ;
          record.setEmail( summary ) ;
          record.setUpdatedAt( new java.sql.Timestamp( Long.parseLong( date ) ) );
          record.setAddress( address );
          record.setPhone( url );
          record.setCity( title );

          if( changeList.get( i ).isDeleted(  ) )
          {
               Logger2.log( 10000, this, StringDecoder.decode( "" )
               + changeList.get( i ).getId(  ) + StringDecoder.decode( "" ) + title );
            record.save(  );
          }
          else
          {
            Logger2.log( 10000, this, StringDecoder.decode( "" )
           + changeList.get( i ).getId(  )
             + StringDecoder.decode( "" ) + title );
             record.update(  );
          }

          // Store the contents in the cache

          TemplateRenderer tplRenderer  =  new TemplateRenderer(  );

          tplRenderer.writeCacheFile( record.getSequence(), contents, url );

        }catch( SQLException se ){ Logger2.log( 40000, this, se.getMessage(  ), se ); }

      }

      return true;

   }//importEntries()


   /* Resolve the parent of the given entry from the import file to the
    * local database
    *
    * Return true if resolved, false otherwise
    */
    private boolean resolveParent( List<ItemSlot> foreign, NamedRecord current, int ndx )
    {

      int parentId  =  foreign.get( ndx ).getSecondary().getSize().intValue(  );

      for( int i=0 ; i< foreign.size( ) ; i++ )
      {
         if( foreign.get( i ).getSecondary(  ).getRank().intValue(  ) == parentId )
         {
         	// We have found the match in the database for a parent of an entry
         	// in the XML file. So the match to the parent of the given entry
         	// is the id of parent of the matched entry

         	current.setRank( foreign.get( i ).getPrimary(  ).getRank() );
         	current.setSummary( foreign.get( i ).getPrimary().getSummary()
         	+ StringDecoder.decode( "" )
         	  + current.getSize().toString( ) ) ;

         	return true ;
         }

      }

      return false ;

    }

/*
 * Insert the missing entries which exists in the XML but not in the database
 *
 * */
public boolean saveEntries( Connection conn, List<ItemSlot> entries )
{

         for( int j=0 ; j< entries.size(  ) ; j++ )
         {
           if( entries.get( j ).getPrimary(  ) != null )
           {
           	continue ;
           }

           NamedRecord type  =  new NamedRecord( conn );

           type.setCode( entries.get( j ).getSecondary().getCode() );
           type.setLabel( entries.get( j ).getSecondary().getLabel() );

           // Entries with an ID of -1 take their own ID and name

              if( entries.get( j ).getSecondary().getSize().intValue(  ) == -1 )
              {
                 type.setRank( entries.get( j ).getSecondary().getSize() ) ;
                 type.setSummary( entries.get( j ).getSecondary().getSummary() );
              }
              else
              {
                 if( !resolveParent( entries, type, j ) )
                 {
                   Logger2.log( 40000, this, StringDecoder.decode( "" )
                   + type.getCode() );
                   continue ;
                 }
              }

              try
              {
              type.insert(  );

               Logger2.log( 20000, this, StringDecoder.decode( "" )
              + type.getCode() + StringDecoder.decode( "" )  + type.getSize()
                 + StringDecoder.decode( "" )  + type.getSummary() );


              }catch( SQLException se ){ Logger2.log( 40000, this, se.getMessage(  ), se ); }

              type.reset(  ) ;

              entries.get( j  ).setPrimary( type  );


         }

  return true ;

}//saveEntries()



  /**
   * Collect the name of the template directories and store them in the given list
   *
   */
    public boolean loadRecords( List<Template> templates )
    {

      String  source_  =  StringDecoder.decode( "" ) ;

      String fullPath  ;


      fullPath  =  FileUtils2.normalizePath( XmlImporter.getBasePath(  ) + source_ ) ;


      // Process the main index file

      if( !loadXml( FileUtils2.toFile( fullPath ) ) )
      {
         Logger2.log( 40000, this, StringDecoder.decode( "" ) );
         return false ;
      }

      org.w3c.dom.Element root  =  document.getDocumentElement(  );
      org.w3c.dom.NodeList nodes  =  root.getChildNodes(  );

      // Get the immediate children

      for( int i=0 ; i< nodes.getLength(  ) ; i++ )
      {
         Node node  =  nodes.item( i );

         if( node.getNodeType(  ) != Node.ELEMENT_NODE ||
           !node.getNodeName(  ).equals( StringDecoder.decode( "" ) ) )
         {
        	 continue ;
         }

         Template type  =  new Template(  );
         type.setReady( false );

         final String TAG_CAT   =  StringDecoder.decode( "" ) ;
         type.setMainCategory( getChildText( node, TAG_CAT ) );

         final String TAG_GRP  =  StringDecoder.decode( "" ) ;
         type.setSubCategory( getChildText( node, TAG_GRP ) );

         final String TAG_NM  =  "" ;
         type.setTemplateName( getChildText( node, TAG_NM ) );

         final String TAG_PTH  =  StringDecoder.decode( "" ) ;
         type.setTemplateDir( new File( getChildText( node, TAG_PTH ) ) );

         templates.add( type );

         Logger2.log( 10000, this, StringDecoder.decode( "" )
         + type.getTemplateName(  ) + StringDecoder.decode( "" ) );

      }

      return true ;

   }//loadRecords()


 /* Reads the entries from the XML file and attaches the matching local
  * record to each entry where one exists
  *
  */
 public boolean readEntries( Connection conn, String pageType, String xmlPath, List<ItemSlot> entries )
 {
      if( !loadXml( FileUtils2.toFile( xmlPath )  ) )
      {
        Logger2.log( 40000, this, StringDecoder.decode( "" ) );
        return false ;
      }

      org.w3c.dom.Element root =  document.getDocumentElement(  );
      org.w3c.dom.NodeList nodes  =  root.getChildNodes(  );

      // Get the immediate children

      for( int i=0 ; i< nodes.getLength(  ) ; i++ )
      {
         Node node  =  nodes.item( i );

         if( node.getNodeType(  ) != Node.ELEMENT_NODE )
         {
         	continue ;
         }

         Element element  =  (Element)node ;

         final String NODE_T  =  StringDecoder.decode( "" ) ;
         if( !node.getNodeName(  ).equals( NODE_T ) )
         {
         	continue ;
         }

         String category  =  element.getAttribute( StringDecoder.decode( "" ) );

         ItemSlot slot  =  new ItemSlot(  ) ;
         slot.getSecondary().setSize( new Integer( element.getAttribute( StringDecoder.decode( "" ) ) ) );
         slot.getSecondary().setCode( category );
         slot.getSecondary().setRank( new Integer( element.getAttribute( StringDecoder.decode( "" ) ) ) ) ;
         slot.getSecondary().setSummary( element.getAttribute( StringDecoder.decode( "" ) ) );

         NamedRecord type  =  new NamedRecord( conn );

         try
         {
            if( type.loadByName( category, pageType ) )
            {
               type.reset(  )  ;
               slot.setPrimary( type ) ;
            }

         }catch( SQLException se )
         {
              Logger2.log( 40000, this, se.getMessage(  ), se );
         }

         entries.add( slot ) ;

      }

      return true ;

   }//readEntries()


/**
 * Collects the entries of the import file whose local record is missing
 * or older than the modification time in the file
 *
 */
public boolean collectChanges( Connection conn, String pageType, String xmlPath, List<ImportResult> changedEntries )
{
     if( !loadXml( FileUtils2.toFile( xmlPath )  ) )
     {
        Logger2.log( 40000, this, StringDecoder.decode( "" ) );
        return false ;
     }

     org.w3c.dom.Element root =  document.getDocumentElement(  );
     org.w3c.dom.NodeList nodes  =  root.getChildNodes(  );

     TemplateRenderer tplRenderer  =  new TemplateRenderer(  );

     for( int i=0 ; i< nodes.getLength(  ) ; i++ )
     {
        Node node  =  nodes.item( i );

        if( node.getNodeType(  ) != Node.ELEMENT_NODE )
        {
        	continue ;
        }

        Element element  =  (Element)node ;

        final String NODE_T  =  StringDecoder.decode( "" ) ;
        if( !node.getNodeName(  ).equals( NODE_T ) )
        {
        	continue ;
        }

        TrackedRecord record ;

        String category  =  element.getAttribute( StringDecoder.decode( "" ) );
        String famId    =  element.getAttribute(  "" ) ;

         if(  (record  =  tplRenderer.findPageGroup( conn, category, pageType ) ) == null )
         {
            ImportResult result  =  new ImportResult( ) ;

            result.setId( Integer.parseInt( famId ) ) ;
            result.setDeleted( true ) ;

            changedEntries.add( result  )  ;
            continue ;
         }

         // Determine if we need to import this or not

         final String NODE_MODIFIED  =  StringDecoder.decode( "" )    ;
         String modifiedStr_         =  element.getAttribute( NODE_MODIFIED ) ;
         Timestamp currentTs_        =  new Timestamp( Long.parseLong( modifiedStr_ ) ) ;

         if( record.getUpdatedAt(  ).before(  currentTs_  )  )
         {
            ImportResult result  =  new ImportResult( ) ;

            result.setId( Integer.parseInt( famId ) ) ;
            result.setDeleted( false ) ;

            changedEntries.add( result  )  ;
            continue ;
         }

     }

    return true;

} //collectChanges()

/* Get the base directory under which the source directory reside. The
 * full path to the source object can be gotten by appending the
 * source directory to this
 *
 */
	public static String getBasePath( )
	{
		String basePath__  =  Settings.getInstance(  ).getValue( StringDecoder.decode( "" ), "" );
		if( basePath__.length(  ) == 0 )
		{
		        return null ;
        }

        // Append the sub-directory

        String suffix_  =  Settings.getInstance(  ).getValue( StringDecoder.decode( "" ), "" );
        if( suffix_.length(  ) > 0 )
        {
          basePath__  +=  StringDecoder.decode( "" ) + suffix_ ;
        }

		basePath__  =  StringDecoder.decode( "" ) + basePath__ + "" ;

		return basePath__ ;
	}


 }//XmlImporter{}
