/*
 * Handles a login request by checking a user ID and password, first against the user list when the
 * site is active, then against a registration record. On success, the resulting index and user
 * name go onto the servlet and the session, and the user is redirected. On failure, a request
 * attribute is set and the request is forwarded. The redirect target is chosen in order: a session
 * value, then a request parameter only if isSameSite accepts it, then the base URL plus a
 * configured value.
 */
package com.velronia.sradef.actions;

import com.velronia.util.ClientAddressResolver;
import com.velronia.core.log.Logger2;
import com.velronia.ajaxfe.logging.ActivityLogger;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.db.RegistrationRecord;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.model.UserManager;
import com.velronia.sradef.auth.AbstractPage;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import unnamed.StringDecoder;

/**
 * Checks the credentials of a user and redirects to the requested page
 * after a successful login.
 */
 public class LoginRedirectPage extends AbstractPage
 {

  @Override
  public boolean handleRequest(  )
  {
    String uid  =  request.getParameter( "uid" );

    String pwd  =  request.getParameter( "" );

    String path  =  ServerSettings.getInstance(  ).getBaseUrl(  );

    // A missing password stops the login, but an empty one does not; only the user ID is trimmed
    // and checked for emptiness.
    if( uid == null || pwd == null
      || uid.trim(  ).length(  ) == 0 )
    {
      request.setAttribute( StringDecoder.decode( "" ),StringDecoder.decode( "" ) );
      forwardTo( StringDecoder.decode( "" ) );
      return true ;
    }

    UserManager.getInstance(  ).initializeUsersFile( "" , StringDecoder.decode( "" ) , false );

    // The user list is only checked for the default site

    int index  =  -1  ;

    if( SiteManager.getInstance(  ).isSiteActive( request ) )
    {
      // A return of -1 means no match and sends control to the registration-record fallback below.
      index  =  UserManager.getInstance(  ).checkAccess( uid, pwd, request );

    }

    // Otherwise fall back to the registration records

    if( index == -1 )
    {
      RegistrationRecord reg  =  new RegistrationRecord( connection );

      // On failure, the log line masks the password, and the failed attempt is recorded before
      // forwarding.
      if( !reg.saveByThreeKeys( uid, pwd, SiteManager.getInstance(  ).getSitePath( request ) ) )
      {
        String err  =  StringDecoder.decode( "" ) + ClientAddressResolver.getClientAddress( request )
        + StringDecoder.decode( "" ) + uid + StringDecoder.decode( "" ) + "********" ;

        Logger2.log( 40000, this,  err  )  ;
        request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );

        ActivityLogger.getInstance(  ).record( request, uid, uid, false  )  ;

        forwardTo( StringDecoder.decode( "" ) ) ;
        return true ;
      }
      else
      {
        reg.close(  ) ;
        request.getSession(  ).setAttribute( "", reg );
        // On success, the record's count becomes the index that is stored as servlet flags and in
        // the session.
        index  =  reg.getCount(  );
      }
    }

    servlet.setFlags( index );
    servlet.setUserName( uid );
    ActivityLogger.getInstance(  ).record( request, uid, uid, true  )  ;

    request.getSession(  ).setAttribute( StringDecoder.decode( "" ), "" + index );
    request.getSession(  ).setAttribute( "", uid );

    String referrer  =  null;

    // Redirect to the page stored in the session, the requested page or the default page

    if( ( referrer  =  (String) request.getSession(  ).getAttribute( StringDecoder.decode( "" ) ) ) == null )
    {
      // A parameter that fails isSameSite is replaced by the default page, so redirects stay on
      // the base site.
      if( ( referrer  =  request.getParameter( "" ) )  == null || !isSameSite( referrer, path ) )
      {
        referrer  =  path + StringDecoder.decode( "" ) + Settings.getInstance(  )
          .getValue( StringDecoder.decode( "" ), "" );
      }
    }

    try
    {
      // An IOException is only logged; the method still returns true.
      response.sendRedirect( referrer );
    }catch( IOException ie ){ Logger2.log( 30000,this,ie.getMessage( ) ); }

     return true ;

  }

  static boolean isSameSite( String target, String base )
  {
    try
    {
      URI uri  =  new URI( target );
      if( uri.getScheme(  ) == null && uri.getRawAuthority(  ) == null )
      {
        return !target.startsWith( "//" ) ;
      }
      if( base == null )
      {
        return false ;
      }
      URI home  =  new URI( base );
      return uri.getScheme(  ) != null && uri.getScheme(  ).equalsIgnoreCase( home.getScheme(  ) )
        && uri.getHost(  ) != null && uri.getHost(  ).equalsIgnoreCase( home.getHost(  ) )
        && uri.getPort(  ) == home.getPort(  );
    }
    catch( URISyntaxException e )
    {
      return false ;
    }
  }

 }//LoginRedirectPage{}
