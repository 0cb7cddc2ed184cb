/*
 * Wraps a "module" XML element: its name attribute plus dependency and property children, which
 * are read, added and removed through the inherited child operations.
 */
package com.elnovio.modules;

import gw.xml.XMLNode;

import java.util.List;

import javax.xml.namespace.QName;

public class ModuleNode extends XMLNode {
  static final QName QNAME = new QName("module");
  public static final String NAME = "name";

  public QName getDefaultQName() {
    return QNAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public void setName(String name) {
    setAttributeValue(NAME, name);
  }

  /**
   * A module is optional only if some property named "optional" has text equal to "true", ignoring
   * case. A missing property or any other text gives false.
   */
  public boolean isOptional() {
    for(ModulePropertyNode propNode : getProperties()) {
      if(propNode.getName().equals("optional")) {
        if(Boolean.valueOf(propNode.getText())) {
          return true;
        }
      }
    }
    return false;
  }

  public List<ModuleDependencyNode> getDependencies() {
    return getChildList(ModuleDependencyNode.class);
  }

  public void removeDependency(ModuleDependencyNode depNode) {
    removeChildElement(depNode);
  }

  public void addDependency(ModuleDependencyNode depNode) {
    addChild(depNode);
  }

  public List<ModulePropertyNode> getProperties() {
    return getChildList(ModulePropertyNode.class);
  }

  public void removeProperty(ModulePropertyNode propNode) {
    removeChildElement(propNode);
  }

  public void addProperty(ModulePropertyNode propNode) {
    addChild(propNode);
  }
}
