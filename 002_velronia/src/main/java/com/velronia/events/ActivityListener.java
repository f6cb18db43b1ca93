/*
 * Callback contract: a named receiver that is handed each AuditEvent.
 */
package com.velronia.events;

public interface ActivityListener {
  public String getName() ;

  public void onEvent(AuditEvent event) ;
}
