/*
 * Describes one module: name, dependencies, sources, and its qualified name.
 */
package com.elnovio.modules;

public interface IModuleSpec
{
  IModuleDependencySpec[] getDependencies();

  IModuleSrcSpec[] getSources();

  String getName();

  boolean isIncludeModule();

  String getFullyQualifiedName();
}
