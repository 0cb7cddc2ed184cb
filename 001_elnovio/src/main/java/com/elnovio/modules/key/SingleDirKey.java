/*
 * Key type resolved to a SingleDirectory through ConfigFileAccess.INSTANCE, or to a directory
 * under a given module's root.
 */
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.SingleDirectory;

import java.io.File;

public class SingleDirKey extends ConfigResourceKey {
  public SingleDirKey(String name, String path, boolean required, boolean locked, String description) {
    super(name, path, required, locked, description);
  }

  public SingleDirectory getDir() {
    return ConfigFileAccess.INSTANCE.get().getDir(this);
  }

  /**
   * Joins the module root with this key's normalized path; File only names the location, so it may
   * not exist.
   */
  public File getDir(String module) {
    return new File(ConfigFileAccess.INSTANCE.get().getModuleRoot(module), getPath());
  }

}
