/*
 * StudioModuleNode parses a studio module descriptor whose root is also a "module" element, but
 * with its own set of node classes, separate from ModuleNode. It exposes the resource-tree class
 * names and the copy-on-edit and internal flags.
 */
package com.elnovio.modules;

import gw.xml.XMLNode;
import gw.xml.XMLParser;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

public class StudioModuleNode extends XMLNode {
  public static StudioModuleNode fromFile(File f) {
    List<Class<? extends XMLNode>> nodeList = Arrays.asList(
      StudioModuleNode.class,
      StudioResourceTreeNode.class,
      StudioResourceTreesNode.class
    );
    // Only these three classes are registered, so other elements are not mapped to typed nodes.
    return (StudioModuleNode) XMLParser.parseFile(f, nodeList);
  }

  static final QName QNAME = new QName("module");

  public static final String COPY_ON_EDIT = "copy-on-edit";
  public static final String INTERNAL = "internal";

  public QName getDefaultQName() {
    return QNAME;
  }

  public List<StudioResourceTreeNode> getResourceTrees() {
    // Assumes a resource-trees child is present.
    return getResourceTreesNode().getResourceTrees();
  }

  private StudioResourceTreesNode getResourceTreesNode() {
    return (StudioResourceTreesNode) getChildElement(StudioResourceTreesNode.QNAME);
  }

  public boolean isCopyOnEdit() {
    String copyOnEdit = getAttributeValue(COPY_ON_EDIT);
    // Here a missing attribute means false, unlike export in ModuleDependencyNode, which defaults
    // to true.
    return copyOnEdit != null && Boolean.valueOf(copyOnEdit);
  }

  public boolean isInternal() {
    String internal = getAttributeValue(INTERNAL);
    return internal != null && Boolean.valueOf(internal);
  }

  public void setCopyOnEdit(boolean value) {
    // Stored as "true" or "false". The internal flag has no setter.
    setAttributeValue(COPY_ON_EDIT, String.valueOf(value));
  }

}
