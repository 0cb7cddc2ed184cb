/*
 * ModuleGraph builds a graph of Modules keyed by name from a modules file and the chain of files
 * it imports, and records which source file each module came from. Each link is added by
 * dependency name only, so the caller must resolve links after every file is imported, as
 * ModulesNode.toModuleGraph does. Source files are keyed by canonical path, so different paths to
 * the same file count as one, and a file that declares at least one module is never imported
 * twice. buildModuleList turns a comma-separated list of targets into one ordered module list.
 */
package com.elnovio.modules;

import com.elnovio.util.graph.UnidirectionalCyclicGraph;
import com.elnovio.util.graph.UnidirectionalCyclicGraphUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;

import org.apache.commons.lang.StringUtils;

public class ModuleGraph extends UnidirectionalCyclicGraph<Module> {
  /**
   * put, get and containsKey all canonicalize the key first, so keySet holds canonical files. get
   * and containsKey cast to TFile, so a key of any other type throws ClassCastException.
   */
  private final Map<TFile, List<Module>> _modulesBySourceFile = new HashMap<TFile, List<Module>>() {
    public List<Module> put(TFile key, List<Module> value) {
      return super.put(toCanonicalFile(key), value);
    }

    public List<Module> get(Object key) {
      return super.get(toCanonicalFile((TFile) key));
    }

    public boolean containsKey(Object key) {
      return super.containsKey(toCanonicalFile((TFile) key));
    }

    private TFile toCanonicalFile(TFile file) {
      return file.factory().file(file.toCanonicalPath());
    }
  };

  @Override
  public Module get(String name) {
    return super.get(name);
  }

  public List<Module> buildModuleList(String targetModules) {
    // The LinkedHashSet keeps each module at the position where it was first added, so a module
    // shared by two targets appears only once.
    LinkedHashSet<Node<Module>> orderedUnion = new LinkedHashSet<Node<Module>>();

    // StringUtils.split drops empty tokens, so "a,,b" yields the targets "a" and "b".
    for(String targetModule : StringUtils.split(targetModules, ',')) {
      orderedUnion.addAll(buildGraphPath(targetModule));
    }

    List<Module> list = UnidirectionalCyclicGraphUtil.getNodeValues(orderedUnion);
    // The order buildGraphPath produced is reversed before the list is returned.
    Collections.reverse(list);
    return list;
  }

  public List<TFile> getModuleFiles() {
    List<TFile> files = new ArrayList<TFile>(_modulesBySourceFile.keySet());
    // Files are sorted by path string so that the result does not depend on HashMap iteration
    // order.
    Collections.sort(files, new Comparator<TFile>(){
      public int compare(TFile o1, TFile o2) {
        return o1.path().compareTo(o2.path());
      }
    });
    return files;
  }

  public List<Module> getModulesForModulesFile(TFile modulesFile) {
    // Returns a copy. For a file that was never imported, get returns null and the ArrayList
    // constructor throws NullPointerException.
    return new ArrayList<Module>(_modulesBySourceFile.get(modulesFile));
  }

  public List<Module> getModulesForModulesFile(File modulesFile) {
    return getModulesForModulesFile(TFileFactory.physicalFile(modulesFile));
  }

  public void importModules(ModulesNode modulesNode) {
    importModules(modulesNode, null);
  }

  public void importModules(ModulesNode modulesNode, TDirectory modulesRoot) {
    // With no explicit root, modules resolve against the directory that holds the modules file.
    // Imported files are always passed null, so they use their own directory.
    if (modulesRoot == null) {
      modulesRoot = modulesNode.getModulesFile().parent();
    }

    TFile modulesFile = modulesNode.getModulesFile();
    // Skipping known files prevents double registration and stops import cycles through files that
    // declare modules.
    if (!_modulesBySourceFile.containsKey(modulesFile)) {
      for (ModuleNode moduleNode : modulesNode.getModules()) {
        Module module = new Module(modulesRoot, moduleNode);
        Node<Module> moduleGraphNode = registerNode(module.getName(), module);
        registerModuleInGroup(modulesFile, module);
        for (Module.Dependency moduleDep : module.getModuleDependencies()) {
          // The dependency target may come from a file imported later, which is why these are
          // names until links are resolved.
          moduleGraphNode.addLink(moduleDep.getValue());
        }
      }

      String importModulesFileRelativePath = modulesNode.getImportModulesFileRelativePath();
      if (importModulesFileRelativePath != null) {
        // The import path is resolved against modulesRoot, which may be an explicit root rather
        // than the importing file's directory.
        TFile importFile = modulesRoot.file(importModulesFileRelativePath);
        importModules(ModulesNode.fromFile(importFile), null);
      }
    }
  }

  private void registerModuleInGroup(TFile modulesFile, Module module) {
    List<Module> groupList = _modulesBySourceFile.get(modulesFile);
    if (groupList == null) {
      groupList = new ArrayList<Module>();
      _modulesBySourceFile.put(modulesFile, groupList);
    }
    groupList.add(module);
  }

  /**
   * Accepts a link only when the linked module's name is in the source module's compile set, which
   * means an exported module dependency.
   */
  public static class NodeLinkPredicateForCompile implements NodeLinkPredicate<Module> {
    public boolean acceptLink(Node<Module> node, Node<Module> linkNode) {
      return node.getValue().getCompileModuleDependencies().contains(linkNode.getValue().getName());
    }
  }

}
