/*
 * Carries one import decision: an entry ID and a deleted flag, which collectChanges sets to true
 * when the local record is missing.
 */
package com.velronia.sradef.export;

public class ImportResult
{
  private boolean deleted ;
  private int id ;

  public boolean isDeleted(  )
  {
    return deleted ;
  }

  public void setDeleted( boolean deleted )
  {
    this.deleted  =  deleted ;
  }

  public void setId( int keyId )
  {
    this.id  =  keyId ;
  }

  public int getId(  )
  {
    return id ;
  }

}//ImportResult{}
