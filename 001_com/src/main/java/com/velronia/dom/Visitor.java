/*
 * Callback that receives a node together with its owning document.
 */
package com.velronia.dom;

public interface Visitor {
  public void visit(Node node, OwnerDocument document);
}
