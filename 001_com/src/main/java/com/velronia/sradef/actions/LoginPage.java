package com.velronia.sradef.actions;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.TemplateRegistry;

import unnamed.StringDecoder;

/**
 * Logs a user in with the template registered under the user's name, or
 * forwards to the page that prepares one.
 */
 public class LoginPage extends RegistrationAction
 {

   /*
    * Takes the template registered under the given name and redirects the user
    *
    * @param userName
    */
   private void loginUser( String userName )
   {

      // Find the template registered under this name

      PageTemplate template  =  TemplateRegistry.getInstance().findTemplateByName( userName );

      if( template == null )
      {
         forwardWithMessage( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
         return ;
      }

      TemplateRegistry.getInstance().removeTemplate( template );

    	// Make sure the directory exists
    	if ( !FileUtils2.exists( template.getDirectory() ) )
    	{
	         String err = StringDecoder.decode( "" ) + template.getDirectory().toString() ;
	         Logger2.log( 40000, this, err  )  ;
	         forwardToErrorPage(  ) ;
	         return ;
    	}

      // Clear the session attributes

      TemplateRenderer.clearSessionAttributes( request );

      // Redirect without the token when flag 0x200 is set

      int nFlags  =  servlet.getFlags(  ) & 0x200 ;

      if( nFlags > 0 )
      {
         loadList( null );
      }
      else
      {
         loadList( servlet.getUserName(  ) );
      }

   }//loginUser()

   /**
    * Without a user name the user is redirected; with a user name and no
    * action the setup page is shown, otherwise the matching action logs in
    *
    * */
   @Override
   public boolean process(  )
   {
      String uid  =  request.getParameter( StringDecoder.decode( "" ) );

      String action  =  request.getParameter( StringDecoder.decode( "" ) );

      if( uid == null || uid.trim(  ).length(  ) == 0 )
      {
         loadList( null );
      }
      else
      {
         if( action == null || action.trim(  ).length(  ) == 0 )
         {
            clearTables( uid );
         }
         else if( action.equals( StringDecoder.decode( "" ) ) )
         {
            loginUser( uid );
         }

      }

      return true ;

   }//process()


	/**
	 * Forwards to a page with two links built from the base URL and the
	 * session ID; the first one also carries the user name
	 *
	 */
	protected void clearTables( String uid )
	{

		String command  =  ServerSettings.getInstance(  ).getBaseUrl(  ) + StringDecoder.decode( "" ) + servlet.getCurrentPage(  ) + StringDecoder.decode( "" ) + uid ;

		String link  =  ServerSettings.getInstance(  ).getBaseUrl(  ) + StringDecoder.decode( "" ) + servlet.getCurrentPage(  ) ;

		forwardWithValues( StringDecoder.decode( "" ), command, link );

	}

    /**
     * Clean up any messages
     *
     */
    @Override
    protected void clearMessage(  )
    {
    	request.setAttribute( StringDecoder.decode( "" ) , StringDecoder.decode( "" ) ) ;
    }

}//LoginPage{}
