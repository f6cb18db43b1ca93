package com.velronia.dns.lookup;

import java.io.PrintWriter;

public class ListenerPrinter implements StatusListener {

  private PrintWriter pw = null;

  public ListenerPrinter(PrintWriter pformat) {
    this.pw = pformat;
  }

  @Override
  public void onEventReported(ServerEvent pep) {
    pw.print(pep.getText());
    pw.flush();
  }

  @Override
  public void onEventFired(ServerEvent pep) {
    pw.print(pep.getText());
    pw.flush();
  }
}
