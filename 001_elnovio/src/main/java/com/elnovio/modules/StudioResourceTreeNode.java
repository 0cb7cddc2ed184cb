/*
 * Wraps a "resource-tree" element, whose text content is returned as a class name.
 */
package com.elnovio.modules;

import gw.xml.XMLNode;

import javax.xml.namespace.QName;

public class StudioResourceTreeNode extends XMLNode {
  static final QName QNAME = new QName("resource-tree");

  public QName getDefaultQName() {
    return QNAME;
  }

  public String getClassName() {
    return getText();
  }
}
