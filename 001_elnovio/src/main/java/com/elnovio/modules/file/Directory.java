package com.elnovio.modules.file;

import com.elnovio.commons.file.FileBlock;

import java.io.File;
import java.io.FileFilter;

public interface Directory
{
  String getName();

  boolean exists();

  File getFile(String fileName);

  Directory getDir(String dirName);

  /**
   * Execute a block for each file in this directory, including files in all
   * subdirectories recursively. If there are multiple files with the same name
   * but in different subdirectories of the root directory this method is called
   * on, some of them may be suppressed.
   */
  void eachFileInTree(FileBlock block);

  void eachFile(FileBlock block);

  /**
   * Helpers that build on eachFile. For a VirtualDirectory, duplicate names are suppressed before
   * the filter runs.
   */
  class UTIL
  {
    /**
     * Execute a block on each file accepted by a FileFilter
     */
    public static void eachFile(Directory dir, final FileBlock block, final FileFilter predicate)
    {
      dir.eachFile(new FileBlock()
      {
        public void run(File file)
        {
          // Files the predicate rejects never reach the caller's block.
          if (predicate.accept(file))
          {
            block.run(file);
          }
        }
      });
    }

    public static void eachFileWithSuffix(Directory dir, final FileBlock block, final String suffix)
    {
      eachFile(dir, block, new FileFilter()
      {
        public boolean accept(File file)
        {
          // Matches the name only, case-sensitively. Directories with the suffix are passed too.
          return file.getName().endsWith(suffix);
        }
      });
    }
  }
}
