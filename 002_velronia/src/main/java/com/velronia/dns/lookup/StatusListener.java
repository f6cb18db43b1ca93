package com.velronia.dns.lookup;

import java.util.EventListener;

public interface StatusListener extends EventListener {

  public void onEventReported(ServerEvent pep);

  public void onEventFired(ServerEvent pep);
}
