/*
 * Pairs a display label with an int code kept in days; toString returns the label, so a combo box
 * shows it.
 */
package com.velronia.wefmanager.client;

class PeriodOption {
  
  int days;
  private String label;
  final ServerSettingsDialog dialog;

  PeriodOption(ServerSettingsDialog dialog, String label, int code) {
    this.dialog = dialog;
    this.label = label;
    this.days = code;
  }

  @Override
  public String toString() {
    return label;
  }
  
  
}
