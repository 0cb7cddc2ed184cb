/*
 * Callback that receives one File at a time from directory walks.
 */
package com.elnovio.commons.file;

import java.io.File;

public interface FileBlock {
  void run(File file);
}
