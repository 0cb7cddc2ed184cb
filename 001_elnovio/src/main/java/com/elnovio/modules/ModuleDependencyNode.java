/*
 * Wraps a "dependency" XML element and reads its type attribute as a DependencyType and its export
 * attribute as a flag.
 */
package com.elnovio.modules;

import gw.xml.XMLNode;

import javax.xml.namespace.QName;

public class ModuleDependencyNode extends XMLNode {
  static final QName QNAME = new QName("dependency");

  public static String TYPE = "type";
  public static String EXPORT = "export";

  public QName getDefaultQName() {
    return QNAME;
  }

  public DependencyType getType() {
    // Enum.valueOf throws if the type attribute is missing or does not exactly match a constant
    // name.
    return DependencyType.valueOf(getAttributeValue(TYPE));
  }

  public void setType(DependencyType type) {
    setAttributeValue(TYPE, type.toString());
  }

  public boolean shouldExport() {
    String shouldExport = getAttributeValue(EXPORT);
    // A missing export attribute means exported. Any other value counts as exported only if it is
    // "true", ignoring case.
    return shouldExport == null || Boolean.valueOf(shouldExport);
  }
}
