package com.elnovio.modules;

/**
 * A type of dependency; either module (ref to a project), jar (ref to a single jar within a module), or jardir (refs
 * to all the jars in a given directory within a module).
 */
public enum DependencyType {
  /**
   * Lowercase constants, so valueOf accepts only these exact lowercase spellings.
   */
  module, jar, jardir
}
