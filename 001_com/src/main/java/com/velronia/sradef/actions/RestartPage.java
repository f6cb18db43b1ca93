package com.velronia.sradef.actions;

import com.velronia.sradef.SradefLauncher;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

/**
 * Shows a page and then starts the server again in the background.
 */
 public class RestartPage  extends AbstractPage
 {
  @Override
  public boolean handleRequest( )
  {
    // Show the page first

    String home  =  StringDecoder.decode( "" );

    forwardWithMessage( StringDecoder.decode( "" ), home );

    // Restart on a separate thread

    Runnable rstart  =  new Runnable( ){
    	@Override
    	public void run(  )
        {
          try
          {
            Thread.sleep( 500 );
          } catch( InterruptedException ie ){ }
          SradefLauncher.getInstance(  ).startDefault(  );

          try
          {
            Thread.sleep( 50000 );
          }catch( InterruptedException ie ){ }

        }
    };

    new Thread( rstart ).start(  );

    return true ;

  }

 }//RestartPage{}
