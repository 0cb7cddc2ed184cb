package com.elnovio.commons.config;

import java.io.File;
import java.util.List;

/** Defines a set of API operations for accessing files from settings. */
public interface APIConfigFileAccess
{
  /**
   * Gets the specified module.   This essentially returns the Directory of a
   * module.
   *
   * @param moduleName module name
   *
   * @return the Directory containing the content for the module (if the
   *         module/file driver is supported)
   */
  public File getModuleRoot(String moduleName);


  /**
   * Gets the set of configurable files matching the given wildcard file name
   * pattern (i.e. that can be in multiple directories).
   *
   * @param wildcardFileNamePattern wildcard match
   *
   * @return the set of files matching the wildcard or null if an error occurs
   */
  public List<File> getConfigFiles(String wildcardFileNamePattern);

  /**
   * Gets the configurable file with the given name.  The given requested name
   * should be the relative path of the file (relative to the module root).
   *
   * @param requestedName file name requested
   *
   * @return the file corresponding to the given requested name at the moment
   *         the file is fetched.  this file handle may not be valid at the
   *         moment the caller intends to access the file
   */
  public File getConfigFile(String requestedName);
}
