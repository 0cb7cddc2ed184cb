/*
 * Read-only view of one typeloader entry, exposed only as a string.
 */
package com.elnovio.modules;

public interface IModuleTypeloaderSpec
{
  String getValue();
}
