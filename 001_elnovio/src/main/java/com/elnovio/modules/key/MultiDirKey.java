/*
 * Key type resolved to a MultiDirectory by passing itself to the object held in
 * ConfigFileAccess.INSTANCE, adding no state to the base key.
 */
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.MultiDirectory;

public class MultiDirKey extends ConfigResourceKey {
  public MultiDirKey(String name, String path, boolean required, boolean locked, String description) {
    super(name, path, required, locked, description);
  }

  public MultiDirectory getDirs() {
    return ConfigFileAccess.INSTANCE.get().getDirs(this);
  }

}
