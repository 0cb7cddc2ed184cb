/*
 * Key type resolved to a VirtualDirectory through ConfigFileAccess.INSTANCE; VDirMap extends it to
 * vary the path per module.
 */
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.file.VirtualDirectory;

public class VDirKey extends ConfigResourceKey {
  public VDirKey(String name, String path, boolean required, boolean locked, String description) {
    super(name, path, required, locked, description);
  }

  public VirtualDirectory getDir() {
    return ConfigFileAccess.INSTANCE.get().getDir(this);
  }

}
