/*
 * Models an importmodules XML element and exposes the relative path stored in its file attribute.
 */
package com.elnovio.modules;

import gw.xml.XMLNode;

import javax.xml.namespace.QName;

public class ImportModulesNode extends XMLNode {
  static final QName QNAME = new QName("importmodules");
  
  public static final String FILE = "file";

  public QName getDefaultQName() {
    return QNAME;
  }

  /**
   * The path is returned as written, without being resolved against any directory.
   */
  public String getFileRelativePath() {
    return getAttributeValue(FILE);
  }
}
