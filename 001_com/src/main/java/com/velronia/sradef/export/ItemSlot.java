/*
 * Holds a pair of records: a primary one that starts as null and a secondary one that starts as a
 * new record, each replaceable through its setter.
 */
package com.velronia.sradef.export;

import com.velronia.sradef.db.NamedRecord;

public class ItemSlot {
  private NamedRecord primary;
  private NamedRecord secondary = new NamedRecord(null);

  public void setSecondary(NamedRecord secondary) {
    this.secondary = secondary;
  }

  public NamedRecord getPrimary() {
    return primary;
  }

  public NamedRecord getSecondary() {
    return secondary;
  }

  public void setPrimary(NamedRecord primary) {
    this.primary = primary;
  }
}
