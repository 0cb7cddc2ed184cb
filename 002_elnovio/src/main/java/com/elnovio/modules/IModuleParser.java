/*
 * Parses one module file; moduleFileName locates it inside a module directory.
 */
package com.elnovio.modules;

import java.io.File;

public interface IModuleParser
{
  IModuleSpec parse( File moduleFile );
  String moduleFileName(File moduleRoot);
}
