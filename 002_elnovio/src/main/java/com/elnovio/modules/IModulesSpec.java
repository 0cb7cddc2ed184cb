/*
 * Describes a module group: its modules, nested modules files, and settings.
 */
package com.elnovio.modules;

public interface IModulesSpec
{
  IModuleSpec[] getModules();

  String[] getImportModulesFileRelativePaths();

  String getLocalServletRoot();

  String getTarget();
}
