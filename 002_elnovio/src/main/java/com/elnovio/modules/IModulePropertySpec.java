/*
 * Read-only view of a named property holding a string value.
 */
package com.elnovio.modules;

public interface IModulePropertySpec
{
  String getName();

  String getValue();
}
