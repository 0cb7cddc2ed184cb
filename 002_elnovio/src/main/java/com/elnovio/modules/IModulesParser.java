/*
 * Parses a modules file into the spec that ModuleGraph.importModules walks.
 */
package com.elnovio.modules;

import java.io.File;

public interface IModulesParser
{
  IModulesSpec parse( File source );
}
