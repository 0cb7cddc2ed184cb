/*
 * Read-only view of one module dependency: target, export flag, scope.
 */
package com.elnovio.modules;

public interface IModuleDependencySpec
{
  boolean isShouldExport();
  String getScope();

  String getValue();
}
