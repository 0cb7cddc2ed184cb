/*
 * Read-only view of one module source entry as a string.
 */
package com.elnovio.modules;

public interface IModuleSrcSpec
{
  String getValue();
}
