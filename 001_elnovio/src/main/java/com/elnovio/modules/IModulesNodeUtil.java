package com.elnovio.modules;

import java.util.List;

/**
 * Requisite stuff for plugging something into ConfigFileAccess.setModulesNodeUtil()
 */
public interface IModulesNodeUtil {
  /**
   * Called before the module graph is built; verifyBuiltModuleList afterward.
   */
  void execute(ModulesNode modulesNode);

  void verifyBuiltModuleList(List<Module> moduleList);
}
