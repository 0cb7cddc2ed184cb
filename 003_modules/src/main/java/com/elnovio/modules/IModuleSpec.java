/*
 * Read-only view of a parsed module: its names, dependency specs and source specs.
 */
package com.elnovio.modules;

public interface IModuleSpec {
  String getName();

  String getFullyQualifiedName();

  IModuleDependencySpec[] getDependencies();

  IModuleSrcSpec[] getSources();
}
