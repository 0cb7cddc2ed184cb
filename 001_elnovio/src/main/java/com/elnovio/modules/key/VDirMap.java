/*
 * Virtual directory key whose path can differ per module, looking up a supplied module-to-path map
 * before the default path.
 */
package com.elnovio.modules.key;

import java.util.Map;

public class VDirMap extends VDirKey {
  private Map<String, String> _pathOverrides;

  public VDirMap(String name, String defaultPath, boolean required, boolean locked, String description, Map<String, String> pathOverrides) {
    super(name, defaultPath, required, locked, description);
    _pathOverrides = pathOverrides;
  }

  /**
   * Override values skip normalizePath, and the no-argument getPath asks with module null, so an
   * entry for null, if the map holds one, replaces the default.
   */
  public String getPath(String module) {
    if (_pathOverrides.containsKey(module)) {
      return _pathOverrides.get(module);
    } else {
      return super.getPath(module);
    }
  }

}
