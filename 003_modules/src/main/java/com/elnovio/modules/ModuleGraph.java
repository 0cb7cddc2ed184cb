/*
 * Builds a graph of modules from parsed specs, groups the modules by their parent folder, and
 * lists the modules that given targets need. Modules come in through the importModules variants,
 * which read a modules file and follow its imports, scan a folder, or take explicit roots. Each
 * variant funnels into importModule, which registers a node, links its dependencies and files the
 * module into a group. The group map is the shared state that stops a folder from being imported
 * twice. buildModuleList walks the links made during import, so it belongs after importing.
 */
package com.elnovio.modules;

import com.elnovio.util.graph.UnidirectionalCyclicGraph;
import com.elnovio.util.graph.UnidirectionalCyclicGraphUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ModuleGraph extends UnidirectionalCyclicGraph<Module> {
  /**
   * Keyed by the name of a module root's parent folder; a group keeps the modules spec of
   * whichever import created it first.
   */
  private final Map<String, ModuleGroup> _moduleGroupsByName = new HashMap<String, ModuleGroup>();

  /**
   * Creates a list of modules in dependency order
   *
   * @param targetModules (comma-separated)
   */
  public List<Module> buildModuleList(String targetModules) {
    // The set keeps each module at its first position, so a module shared by several targets
    // appears once. For example, if the paths for both a and b in "a,b" hold c, c stays where a's
    // path put it.
    LinkedHashSet<Node<Module>> orderedUnion = new LinkedHashSet<Node<Module>>();
    for (String targetModule : targetModules.split(",")) {
      orderedUnion.addAll(buildGraphPath(targetModule));
    }

    List<Module> list = UnidirectionalCyclicGraphUtil.getNodeValues(orderedUnion);
    Collections.reverse(list);
    return list;
  }

  public List<String> getModuleGroups() {
    List<String> groups = new ArrayList<String>(_moduleGroupsByName.keySet());
    Collections.sort(groups);
    return groups;
  }

  public ModuleGroup getModuleGroup(String name) {
    return _moduleGroupsByName.get(name);
  }

  public void importModules(IModulesParser modulesParser, File modulesFile) {
    IModulesSpec modulesSpec = modulesParser.parse(modulesFile);
    File modulesRoot = modulesFile.getParentFile();

    // The guard checks only the folder's name and skips the whole file, imports included, once a
    // group of that name exists, which ends cycles between files that import each other.
    if (!_moduleGroupsByName.containsKey(modulesRoot.getName())) {
      for (IModuleSpec moduleSpec : modulesSpec.getModules()) {
        File moduleRoot = new File(modulesRoot, moduleSpec.getName());
        importModule(moduleRoot, moduleSpec, modulesSpec);
      }

      for (String importModulesFileRelativePath : modulesSpec.getImportModulesFileRelativePaths()) {
        File importFile = new File(modulesRoot, importModulesFileRelativePath);
        // Canonical form resolves paths such as "../modules.file", whose parent would otherwise be
        // named "..", so the recursive call sees the real folder name.
        importModules(modulesParser, toCanonicalFile(importFile));
      }
    }
  }

  public void importModules(IModuleParser moduleParser, File modulesRoot) {
    if (!_moduleGroupsByName.containsKey(modulesRoot.getName())) {
      for (File moduleRoot : modulesRoot.listFiles()) {
        importModule(moduleParser, moduleRoot);
      }
    }
  }

  public void importModules(IModuleParser moduleParser, List<File> moduleRoots) {
    for (File moduleRoot : moduleRoots) {
      importModule(moduleParser, moduleRoot);
    }
  }

  private void importModule(IModuleParser moduleParser, File moduleRoot) {
    File moduleFile = new File(moduleRoot, moduleParser.moduleFileName());
    // Folders without a module file are skipped silently.
    if (moduleFile.exists()) {
      IModuleSpec moduleSpec = moduleParser.parse(moduleFile);
      importModule(moduleRoot, moduleSpec);
    }
  }

  public void importModule(File moduleRoot, IModuleSpec moduleSpec) {
    // Groups first created here, from module folders or a lone spec, have a null modules spec.
    importModule(moduleRoot, moduleSpec, null);
  }

  private void importModule(File moduleRoot, IModuleSpec moduleSpec, IModulesSpec modulesSpec) {
    Module module = new Module(moduleRoot, moduleSpec);
    Node<Module> moduleGraphNode = registerNode(module.getName(), module);
    for (Module.Dependency moduleDep : module.getModuleDependencies()) {
      moduleGraphNode.addLink(moduleDep.getValue());
    }

    String moduleGroupName = moduleRoot.getParentFile().getName();
    ModuleGroup group = _moduleGroupsByName.get(moduleGroupName);
    if (group == null) {
      group = new ModuleGroup(modulesSpec, moduleGroupName);
      _moduleGroupsByName.put(moduleGroupName, group);
    }
    group.add(module);
  }

  public static class NodeLinkPredicateForCompile implements NodeLinkPredicate<Module> {
    @Override
    public boolean acceptLink(Node<Module> node, Node<Module> linkNode) {
      // Only links to modules named in the node's compile dependencies pass.
      return node.getValue().getCompileModuleDependencies().contains(linkNode.getValue().getName());
    }
  }

  private static File toCanonicalFile(File file) {
    try {
      return file.getCanonicalFile();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
