/*
 * Module turns a parsed ModuleNode into a working model: it sorts the node's dependency children
 * into module dependencies and jar or jardir dependencies, and keeps the names of exported module
 * dependencies as its compile set. Its directory is the child of the given modules directory that
 * carries the module's name. Equality, ordering and hashing all use the current name, and setName
 * changes that name on both this object and the node, so a Module must not be renamed while it is
 * held in a hash-based set or map. The nested Dependency classes copy a dependency node's text,
 * type and export flag when they are built.
 */
package com.elnovio.modules;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TDirectory;

public class Module implements Comparable<Module> {
  private final ModuleNode _moduleNode;
  private String _name;
  /**
   * Holds the text of each module dependency whose export flag is set, including those with no
   * export attribute, because shouldExport treats a missing attribute as true;
   * NodeLinkPredicateForCompile reads this set.
   */
  private final Set<String> _compileModuleDependencyIds;
  private final List<Dependency> _moduleDependencies;
  private final List<JarDependency> _jarDependencies;
  private final TDirectory _moduleDir;

  public Module(TDirectory modulesDir, ModuleNode moduleNode) {
    _compileModuleDependencyIds = new HashSet<String>();
    _moduleDependencies = new ArrayList<Dependency>();
    _jarDependencies = new ArrayList<JarDependency>();

    _moduleNode = moduleNode;
    _name = moduleNode.getName();
    // The directory is resolved once here, so a later setName does not move it.
    _moduleDir = modulesDir.dir(moduleNode.getName());
    for (ModuleDependencyNode depNode : moduleNode.getDependencies()) {
      // getType throws if the attribute does not name a DependencyType constant, and any type
      // other than module, jar or jardir is skipped.
      switch (depNode.getType()) {
        case module:
          _moduleDependencies.add(new Dependency(depNode));
          if (depNode.shouldExport()) {
            _compileModuleDependencyIds.add(depNode.getText());
          }
          break;

        case jar:
        case jardir:
          _jarDependencies.add(new JarDependency(depNode));
          break;

        default:
          break;
      }
    }
  }

  public ModuleNode getNode() {
    return _moduleNode;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    getNode().setName(name);
    _name = name;
  }

  public File getDir() {
    return _moduleDir.toJavaFile();
  }

  public TDirectory getRoot() {
    return _moduleDir;
  }

  public List<Dependency> getModuleDependencies() {
    return Collections.unmodifiableList(_moduleDependencies);
  }

  public Set<String> getCompileModuleDependencies() {
    return Collections.unmodifiableSet(_compileModuleDependencyIds);
  }

  public List<JarDependency> getJarDependencies() {
    return Collections.unmodifiableList(_jarDependencies);
  }

  public File getDescriptor() {
    // Returns null rather than a File when gwmodule.xml is not present in the module directory.
    File moduleDescriptor = new File(getDir(), "gwmodule.xml");
    if(moduleDescriptor.exists()) {
      return moduleDescriptor;
    } else {
      return null;
    }
  }

  public boolean isPlugin() {
    return getManifestFile().exists();
  }

  public File getManifestFile() {
    return new File(getDir(), "META-INF/MANIFEST.MF");
  }

  public boolean isTestSource() {
    // matches needs the whole name to fit the pattern, so "core-test" and "core-perf" match but
    // "core-tests" does not.
    return _name.matches(".*(-test|-perf)$");
  }

  public @Override String toString() {
    return _name;
  }

  public int compareTo(Module that) {
    return _name.compareTo(that._name);
  }

  public @Override int hashCode() {
    return _name.hashCode();
  }

  public @Override boolean equals(Object o) {
    if (o == null) {
      return false;
    } else if (o == this) {
      return true;
    } else if (o instanceof Module) {
      // Only names are compared, which keeps equals consistent with hashCode and compareTo.
      return _name.equals(((Module) o)._name);
    }
    return false;
  }

  public static class Dependency implements Serializable {
    private final String _value;
    private final DependencyType _type;
    private final boolean _export;

    Dependency(ModuleDependencyNode depNode) {
      _value = depNode.getText();
      _type = depNode.getType();
      _export = depNode.shouldExport();
    }

    public String getValue() {
      return _value;
    }

    public DependencyType getType() {
      return _type;
    }

    public boolean shouldBeExported() {
      return _export;
    }
  }

  public static class JarDependency extends Dependency {
    private final String _parentModule;
    private final String _relPath;

    JarDependency(ModuleDependencyNode depNode) {
      super(depNode);
      // The value must contain a slash: for example "lib/jars/a.jar" gives parent "lib" and
      // relative path "jars/a.jar". Without a slash, indexOf returns -1 and substring(0, -1)
      // throws StringIndexOutOfBoundsException.
      int firstSlash = getValue().indexOf('/');
      _parentModule = getValue().substring(0, firstSlash);
      _relPath = getValue().substring(firstSlash + 1);
    }

    public String getParentModule() {
      return _parentModule;
    }

    public String getRelPath() {
      return _relPath;
    }
  }
}
