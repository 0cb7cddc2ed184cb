/*
 * Wraps the "resource-trees" element that groups resource-tree children, which StudioModuleNode
 * reaches through it.
 */
package com.elnovio.modules;

import gw.xml.XMLNode;

import java.util.List;

import javax.xml.namespace.QName;

public class StudioResourceTreesNode extends XMLNode {
  static final QName QNAME = new QName("resource-trees");

  public QName getDefaultQName() {
    return QNAME;
  }

  public List<StudioResourceTreeNode> getResourceTrees() {
    return getChildList(StudioResourceTreeNode.class);
  }
}
