/*
 * Directory view over exactly one path. Lookups build paths under it without checking existence.
 * eachFile passes every immediate entry to the block, directories included, while eachFileInTree
 * recurses and passes only non-directories.
 */
package com.elnovio.modules.file;

import com.elnovio.commons.file.FileBlock;

import java.io.File;
import java.io.FileFilter;

public class SingleDirectory implements Directory
{
  private File _backingDir;

  public SingleDirectory(File backingDir)
  {
    if (backingDir == null)
    {
      throw new NullPointerException("backingDir cannot be null for SingleDirectory constructor");
    }
    _backingDir = backingDir;
  }

  public File getBackingDir()
  {
    return _backingDir;
  }

  public String getName()
  {
    return _backingDir.getName();
  }

  public boolean exists()
  {
    return _backingDir.exists();
  }

  public File getFile(String fileName)
  {
    return new File(_backingDir, fileName);
  }

  public SingleDirectory getDir(String dirName)
  {
    return new SingleDirectory(getFile(dirName));
  }

  public void eachFileInTree(FileBlock block)
  {
    eachFileInTree(_backingDir, block, null);
  }

  public void eachFile(FileBlock block)
  {
    eachFile(_backingDir, block);
  }

  /**
   * A null dirPredicate descends into every subdirectory; the public eachFileInTree always passes
   * null.
   */
  private static void eachFileInTree(File dir, FileBlock block, FileFilter dirPredicate)
  {
    // listFiles gives null for a missing, non-directory or unreadable path, so such paths yield
    // nothing instead of failing.
    File[] files = dir.listFiles();
    if (files != null)
    {
      for (File file: files)
      {
        if (file.isDirectory())
        {
          if (dirPredicate == null || dirPredicate.accept(file))
          {
            eachFileInTree(file, block, dirPredicate);
          }
        }
        else
        {
          block.run(file);
        }
      }
    }
  }

  private static void eachFile(File dir, FileBlock block)
  {
    File[] files = dir.listFiles();
    if (files != null)
    {
      for (File file: files)
      {
        block.run(file);
      }
    }
  }
}
