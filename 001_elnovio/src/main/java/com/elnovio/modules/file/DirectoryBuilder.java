/*
 * Collects module roots in insertion order and in a name-to-root map, then passes both to a
 * VirtualDirectory or MultiDirectory.
 */
package com.elnovio.modules.file;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectoryBuilder
{
  private List<File> _files;
  private Map<String, File> _rootByModule;

  public DirectoryBuilder()
  {
    _files = new ArrayList<File>();
    _rootByModule = new HashMap<String, File>();
  }

  /**
   * A repeated name replaces its map entry but still appends the root, so the ordered list can
   * hold more roots than the map has keys.
   */
  public void addModule(String name, File f)
  {
    _files.add(f);
    _rootByModule.put(name, f);
  }

  public VirtualDirectory buildVirtualDirectory()
  {
    // The array is a fresh snapshot, but the map instance itself is handed over and stored by the
    // built directory.
    return new VirtualDirectory(_rootByModule, _files.toArray(new File[_files.size()]));
  }

  public MultiDirectory buildMultiDirectory()
  {
    return new MultiDirectory(_rootByModule, _files.toArray(new File[_files.size()]));
  }

}
