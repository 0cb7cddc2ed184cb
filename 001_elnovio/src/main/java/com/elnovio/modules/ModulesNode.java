/*
 * ModulesNode parses a modules XML file into typed nodes and remembers the source file. It exposes
 * the root attributes, the module children and an optional import element. toModuleGraph builds a
 * graph from this file and the files it imports, and then resolves the links. Only fromFile sets
 * the modules file, and importModules calls getModulesFile().parent(), so a node built any other
 * way gives getModulesFile() null and toModuleGraph fails when that call is made on it.
 */
package com.elnovio.modules;

import com.elnovio.util.ArgCheck;
import com.elnovio.util.ExceptionUtil;

import gw.util.StreamUtil;
import gw.xml.XMLNode;
import gw.xml.XMLParser;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

public class ModulesNode extends XMLNode {
  public static ModulesNode fromFile(File modulesFile) {
    return fromFile(TFileFactory.physicalFile(modulesFile));
  }

  public static ModulesNode fromFile(TFile modulesFile) {
    InputStream in = null;
    try {
      in = modulesFile.io().inputStream();
      // The parser maps elements to the registered node classes. The cast assumes the root element
      // is "modules".
      ModulesNode modulesNode = (ModulesNode) XMLParser.parseInputStream(in, modulesFile.name(), nodeClasses());
      modulesNode.setModulesFile(modulesFile);
      return modulesNode;
    } catch (TIoException e) {
      // A read failure is rethrown unchecked, so callers need no checked exception handling.
      throw ExceptionUtil.convertToRuntimeException(e);
    } finally {
      try {
        // Errors on close are ignored so they do not replace the parsed result or an exception
        // already in flight.
        StreamUtil.close(new Closeable[]{in});
      } catch (IOException e) {
        // ignore
      }
    }
  }

  /**
   * A new list is built on each call. ImportModulesNode must be registered, or
   * getImportModulesFileRelativePath could not find a typed import child.
   */
  private static List<Class<? extends XMLNode>> nodeClasses() {
    List<Class<? extends XMLNode>> nodeClasses = new ArrayList<Class<? extends XMLNode>>();
    nodeClasses.add(ImportModulesNode.class);
    nodeClasses.add(ModuleDependencyNode.class);
    nodeClasses.add(ModuleNode.class);
    nodeClasses.add(ModulesNode.class);
    nodeClasses.add(ModulePropertyNode.class);
    return nodeClasses;
  }

  static final QName QNAME = new QName("modules");

  static final String PRODUCT = "product";
  static final String TARGET = "target";
  static final String MODULES_ROOT = "modulesRoot";
  static final String JETTY_WEB_ROOT = "jettyWebRoot";
  static final String LOCAL_SERVLET_ROOT = "localServletRoot";
  private TFile _modulesFile;

  public QName getDefaultQName() {
    return QNAME;
  }

  public String getImportModulesFileRelativePath() {
    ImportModulesNode importModulesNode = (ImportModulesNode) getChildElement(ImportModulesNode.QNAME);
    if(importModulesNode != null) {
      return importModulesNode.getFileRelativePath();
    } else {
      return null;
    }
  }

  public List<ModuleNode> getModules() {
    return getChildList(ModuleNode.class);
  }

  /**
   * A linear search by name that returns null when no module matches. A null name is rejected by
   * ArgCheck.
   */
  public ModuleNode getModule(String moduleName) {
    ArgCheck.nonNull(moduleName, "moduleName");
    for(ModuleNode moduleNode : getModules()) {
      if(moduleName.equals(moduleNode.getName())) {
        return moduleNode;
      }
    }
    return null;
  }

  public void addModule(ModuleNode moduleNode)  {
    addChild(moduleNode);
  }

  public String getProduct() {
    return getAttributeValue(PRODUCT);
  }

  public void setProduct(String product) {
    setAttributeValue(PRODUCT, product);
  }

  public String getTarget() {
    return getAttributeValue(TARGET);
  }

  public void setTarget(String target) {
    setAttributeValue(TARGET, target);
  }

  public String getLocalServletRoot() {
    // Falls back to the jettyWebRoot attribute when localServletRoot is absent. The setter writes
    // only localServletRoot.
    String val = getAttributeValue(LOCAL_SERVLET_ROOT);
    if(val == null) {
      val = getAttributeValue(JETTY_WEB_ROOT);
    }
    return val;
  }

  public void setLocalServletRoot(String localServletRoot) {
    setAttributeValue(LOCAL_SERVLET_ROOT, localServletRoot);
  }

  public String getModulesRoot() {
    return getAttributeValue(MODULES_ROOT);
  }

  public TFile getModulesFile() {
    return _modulesFile;
  }

  public ModuleGraph toModuleGraph() {
    ModuleGraph graph = new ModuleGraph();
    // All imports must finish before resolveLinks, because links point by name to modules that may
    // come from imported files.
    graph.importModules(this);
    graph.resolveLinks();
    return graph;
  }

  private void setModulesFile(TFile modulesFile) {
    _modulesFile = modulesFile;
  }
}
