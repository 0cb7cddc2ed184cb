/*
 * Key type resolved to an array of files through the ConfigFileAccess.INSTANCE object, in the
 * order that object returns or reversed.
 */
package com.elnovio.modules.key;

import com.elnovio.modules.ConfigFileAccess;

import java.io.File;

import org.apache.commons.lang.ArrayUtils;

public class MultiFileKey extends ConfigResourceKey {
  public MultiFileKey(String name, String path, boolean required, boolean locked, String description) {
    super(name, path, required, locked, description);
  }

  public File[] getFiles() {
    return ConfigFileAccess.INSTANCE.get().getFiles(this);
  }

  public File[] getFilesInReverseOrder() {
    final File[] files = ConfigFileAccess.INSTANCE.get().getFiles(this);
    // Cloning keeps the returned array from being reversed in place; a null array passes through
    // as null.
    final File[] reversed = (File[]) ArrayUtils.clone(files);
    ArrayUtils.reverse(reversed);
    return reversed;
  }

}
