package com.elnovio.modules.file;

import java.io.File;
import java.util.List;

/**
 * Runs once for each name, on the files of that name in backing order.
 */
public interface MultiFileBlock {
  void run(List<File> files);
}
