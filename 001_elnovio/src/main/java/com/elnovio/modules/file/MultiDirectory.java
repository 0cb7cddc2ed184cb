/*
 * Overlays several backing paths and answers top-level lookups by name. The name-to-files map is
 * built lazily on the first getFiles or eachFile call and then cached for the life of the object,
 * so later changes on disk are not seen. getDir derives a child view by appending a name to every
 * backing path; the child starts with an empty module map.
 */
package com.elnovio.modules.file;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A directory composed by many directories on disk. The intent of MultiDirectory
 * is to interrogate the files at the top level of a directory or subdirectory.
 * Files are grouped by name, so all files of the same name across the backing
 * directories can be retrieved together.
 */
public class MultiDirectory
{
  private File[] _files;
  private Map<String, List<File>> _fileMap;
  private Map<String, File> _rootByModule;

  public MultiDirectory(File... files)
  {
    if (files.length == 0)
    {
      throw new IllegalArgumentException("A MultiDirectory must be created with at least one file");
    }

    _files = files;
    _rootByModule = new HashMap<String, File>();
  }

  public MultiDirectory(Map<String, File> rootByModule, File[] files)
  {
    _rootByModule = rootByModule;
    _files = files;
  }

  public MultiDirectory(VirtualDirectory vdir)
  {
    _files = vdir.resolve();
    _rootByModule = new HashMap<String, File>(vdir.getRootByModule());
  }

  public String getName()
  {
    return _files[0].getName();
  }

  public boolean exists()
  {
    for (File f: _files)
    {
      if (f.exists())
      {
        return true;
      }
    }
    return false;
  }

  public File[] resolve()
  {
    return _files;
  }

  /**
   * Returns an empty array rather than null when no backing path holds the name; the result keeps
   * the order of _files.
   */
  public File[] getFiles(String fileName)
  {
    List<File> files = getFileMap().get(fileName);
    if (files == null)
    {
      return new File[0];
    }
    return files.toArray(new File[files.size()]);
  }

  /**
   * Child paths are built whether or not they exist on disk; exists() on the result reports
   * whether any of them does.
   */
  public MultiDirectory getDir(String dirName)
  {
    File[] files = new File[_files.length];
    for (int i = 0; i < files.length; i ++)
    {
      files[i] = new File(_files[i], dirName);
    }
    return new MultiDirectory(files);
  }

  /**
   * Groups arrive in HashMap order, which is unspecified; within a group, files follow
   * backing-path order.
   */
  public void eachFile(MultiFileBlock block)
  {
    for (List<File> files: getFileMap().values())
    {
      block.run(files);
    }
  }

  private Map<String, List<File>> getFileMap()
  {
    if (_fileMap == null)
    {
      _fileMap = createFileMap();
    }
    return _fileMap;
  }

  private Map<String, List<File>> createFileMap()
  {
    Map<String, List<File>> map = new HashMap<String, List<File>>();
    for (File f: _files)
    {
      if (f.exists())
      {
        File[] files = f.isDirectory() ? f.listFiles() : new File[] { f };
        if (files == null)
        {
          continue;
        }
        for (File child: files)
        {
          List<File> fileList = map.get(child.getName());
          if (fileList == null)
          {
            fileList = new ArrayList<File>();
            map.put(child.getName(), fileList);
          }
          fileList.add(child);
        }
      }
    }
    return map;
  }

  public File getFileForModule(String module)
  {
    return _rootByModule.get(module);
  }
}
