package com.velronia.sradef.actions;

import com.velronia.callbacks.RequestResolver;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

/**
 * This page logs out the user.
 *
 */
 public class OAuthLogoutPage extends AbstractPage
 {

  @Override
  public boolean handleRequest(  )
  {

    // An OAuth user ends the session and is sent to the configured address

    if( request.getSession(  ).getAttribute( "sv_OAuthUser" ) != null )
    {
      RequestResolver resolver  =  (RequestResolver)
      request.getSession(  ).getAttribute( "sv_OAuthUser" );

      String redirect  =  System.getProperty( StringDecoder.decode( "" ), resolver.getUserName(  ) ) ;
      request.getSession(  ).invalidate(  );

      if( redirect != null )
      {
        redirect( redirect );
      }

      return true ;

    }

    String referrer  =  Settings.getInstance(  ).getValue( StringDecoder.decode( "" ), "" );

    servlet.forwardTo( referrer, request, response );

    return true ;

   }

 }//OAuthLogoutPage{}
