/*
 * Wraps a "property" XML element. Its name attribute is matched by ModuleNode.isOptional, and its
 * text holds the value.
 */
package com.elnovio.modules;

import gw.xml.XMLNode;

import javax.xml.namespace.QName;

public class ModulePropertyNode extends XMLNode {
  static final QName QNAME = new QName("property");
  public static final String NAME = "name";

  public QName getDefaultQName() {
    return QNAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }
}
