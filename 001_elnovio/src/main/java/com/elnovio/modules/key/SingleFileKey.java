/*
 * Key type resolved to a single File by passing itself, and optionally a module name, to the
 * object held in ConfigFileAccess.INSTANCE.
 */
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;

public class SingleFileKey extends ConfigResourceKey {
  public SingleFileKey(String name, String path, boolean required, boolean locked, String description) {
    super(name, path, required, locked, description);
  }

  public File getFile() {
    return ConfigFileAccess.INSTANCE.get().getFile(this);
  }

  public File getFile(String module) {
    return ConfigFileAccess.INSTANCE.get().getFile(this, module);
  }

}
