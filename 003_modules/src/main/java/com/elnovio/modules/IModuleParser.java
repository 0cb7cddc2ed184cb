/*
 * Contract for reading one module's description file into a module spec, and for naming that file.
 */
package com.elnovio.modules;

import java.io.File;

public interface IModuleParser {
  IModuleSpec parse(File file);
  String moduleFileName();
}
