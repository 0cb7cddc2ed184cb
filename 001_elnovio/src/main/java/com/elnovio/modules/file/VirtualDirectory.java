/*
 * Presents several backing directories as one, with earlier ones taking precedence. getFile
 * returns the first existing match, and iteration reports each relative path once, from the first
 * directory that has it. An optional map from module name to root lets callers confine lookups and
 * walks to one module's root. If the shared ConfigFileAccess configuration marks that module
 * copy-on-edit, the whole overlay is used instead. A sorted copy of the backing paths supports the
 * prefix test in mightContain.
 */
package com.elnovio.modules.file;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.modules.ConfigFileAccess;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class VirtualDirectory implements Directory
{
  private final File[] _backingDirs;
  /**
   * Holds the same paths as _backingDirs in File's natural ordering; only mightContain reads it.
   */
  private final File[] _sortedBackingDirs;
  /**
   * Maps module name to root; it may be empty, and then the module lookups return null.
   */
  private final Map<String, File> _rootByModule;

  public VirtualDirectory(File... backingDirs)
  {
    this(new HashMap<String, File>(), backingDirs);
  }

  public VirtualDirectory(Map<String, File> rootByModule, File... backingDirs)
  {
    if (backingDirs.length == 0)
    {
      throw new IllegalArgumentException("A virtual directory needs to be created " +
                                         "with at least one backing directory");
    }
    _backingDirs = backingDirs;
    _sortedBackingDirs = sortDirs(_backingDirs);
    _rootByModule = rootByModule;
  }

  /**
   * Each parent backing dir and each parent module root get the name appended, so every module
   * mapping carries over to the child.
   */
  public VirtualDirectory(VirtualDirectory parent, String name)
  {
    _rootByModule = new HashMap<String, File>();
    _backingDirs = new File[parent._backingDirs.length];
    for (int i = 0; i < parent._backingDirs.length; i++)
    {
      File parentDir = parent._backingDirs[i];
      _backingDirs[i] = new File(parentDir, name);
    }
    _sortedBackingDirs = sortDirs(_backingDirs);

    for (Map.Entry<String, File> parentEntry : parent._rootByModule.entrySet())
    {
      _rootByModule.put(parentEntry.getKey(), new File(parentEntry.getValue(), name));
    }
  }

  /**
   * Sorting a copy leaves _backingDirs in caller order, and that order decides precedence.
   */
  private File[] sortDirs(File[] dirs)
  {
    File[] sortedDirs = Arrays.copyOf(dirs, dirs.length);
    Arrays.sort(sortedDirs);
    return sortedDirs;
  }
  public String getName()
  {
    return _backingDirs[0].getName();
  }

  public boolean exists()
  {
    for (File file : _backingDirs)
    {
      if (file.exists())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * When no backing dir has the file, the result is a path under the first backing dir, so callers
   * never get null.
   */
  public File getFile(String fileName)
  {
    for (File file : _backingDirs)
    {
      File test = new File(file, fileName);
      if (test.exists())
      {
        return test;
      }
    }
    return new File(_backingDirs[0], fileName);
  }

  /**
   * The module's own root is tried first. A copy-on-edit module falls back to the whole overlay;
   * otherwise null means absent. An unmapped module gives File a null parent, which makes the path
   * the bare file name.
   */
  public File getFile(String fileName, String module)
  {
    File fileInModule = new File(_rootByModule.get(module), fileName);
    if (fileInModule.exists())
    {
      return fileInModule;
    }
    else if (ConfigFileAccess.INSTANCE.get().isModuleCopyOnEdit(module))
    {
      return getFile(fileName);
    }
    return null;
  }

  /**
   * Inverting the module map matches each backing dir to its module by path equality. Backing dirs
   * that match no module all share the null key, so only the last of them stays in the new map.
   */
  public VirtualDirectory getDir(String dirName)
  {
    List<File> subDirs = new ArrayList<File>();
    Map<File, String> moduleByRoot = new HashMap<File, String>();
    for (String module : _rootByModule.keySet())
    {
      moduleByRoot.put(_rootByModule.get(module), module);
    }

    Map<String, File> newRootByModule = new HashMap<String, File>();
    for (File dir : _backingDirs)
    {
      File subDir = new File(dir, dirName);
      subDirs.add(subDir);
      newRootByModule.put(moduleByRoot.get(dir), subDir);
    }

    return new VirtualDirectory(newRootByModule, subDirs.toArray(new File[subDirs.size()]));
  }

  /**
   * One shared name set across all backing dirs makes earlier dirs win: if first/x.txt and
   * second/x.txt both exist, the block runs only for the first.
   */
  public void eachFileInTree(FileBlock block)
  {
    Set<String> fileNames = new HashSet<String>();
    for (File file : _backingDirs)
    {
      eachFileInTree(file, fileNames, block);
    }
  }

  public void eachFile(FileBlock block)
  {
    Set<String> fileNames = new HashSet<String>();
    for (File file : _backingDirs)
    {
      eachFile(file, fileNames, block);
    }
  }

  /**
   * Resolves this directory to its backing directories. If there is more than
   * one File, the directory is in fact the union of several directories of the
   * same name. The Files are returned in the order they were given.
   *
   * @return ordered files
   */
  public File[] resolve()
  {
    return _backingDirs;
  }

  /**
   * Throws when no backing dir, or more than one, exists on disk.
   */
  public File resolveSingleDir()
  {
    List<File> files = resolveFilesThatExist();
    if (files.size() != 1)
    {
      throw new IllegalStateException();
    }
    return files.get(0);
  }

  public List<File> resolveFilesThatExist()
  {
    List<File> files = new ArrayList<File>();
    for (File f : _backingDirs)
    {
      if (f.exists())
      {
        files.add(f);
      }
    }
    return files;
  }

  /**
   * The list is a fixed-size view backed by the internal array, so a set on it changes this
   * directory.
   */
  public List<File> resolveFiles()
  {
    return Arrays.asList(_backingDirs);
  }

  public String toString()
  {
    String name = "VirtualDirectory[";
    if (_rootByModule.size() > 0)
    {
      for (Map.Entry<String, File> entry : _rootByModule.entrySet())
      {
        name += entry.getValue().getName() + "(" + entry.getKey() + ");";
      }
    }
    else
    {
      for (File file : _backingDirs)
      {
        name += file.getName() + ";";
      }
    }
    name += "]";
    return name;
  }

  /**
   * Walks depth-first with an explicit stack and passes only non-directories to the block. Keys
   * are relative to this root, so /r1/sub/a.txt and /r2/sub/a.txt both become /sub/a.txt and the
   * second is skipped.
   */
  protected void eachFileInTree(File rootDir, Set<String> fileNames, FileBlock block)
  {
    Stack<File> stack = new Stack<File>();
    // A null root, as from getDirForModule on an unmapped module, yields nothing.
    if (rootDir != null)
    {
      stack.push(rootDir);
    }

    while (!stack.isEmpty())
    {
      File file = stack.pop();
      if (file.exists())
      {
        File[] files = file.listFiles();
        if (files != null)
        {
          for (File child : files)
          {
            if (child.isDirectory())
            {
              stack.push(child);
            }
            else if (!isDuplicate(fileNames, child, rootDir))
            {
              block.run(child);
            }
          }
        }
      }
    }
  }

  /**
   * Unlike the tree walk, subdirectories are passed to the block too, deduplicated by name in the
   * same way.
   */
  protected void eachFile(File rootDir, Set<String> fileNames, FileBlock block)
  {
    if (rootDir != null)
    {
      File[] files = rootDir.listFiles();
      if (files != null)
      {
        for (File child : files)
        {
          if(!isDuplicate(fileNames, child, rootDir))
          {
            block.run(child);
          }
        }
      }
    }
  }

  private boolean isDuplicate(Set<String> fileNames, File file, File rootDir)
  {
    // Stripping the root's absolute path gives a key that is comparable across backing dirs; a
    // false return from Set.add means the key was already seen.
    String normalizedName = file.getAbsolutePath().substring(rootDir.getAbsolutePath().length());
    return !fileNames.add(normalizedName);
  }

  /**
   * A linear scan using File.equals, which compares path strings rather than resolved locations.
   */
  public String getModuleForDir(File dir)
  {
    for (Map.Entry<String, File> entry : _rootByModule.entrySet())
    {
      if (entry.getValue().equals(dir))
      {
        return entry.getKey();
      }
    }
    return null;
  }

  public File getDirForModule(String module)
  {
    return _rootByModule.get(module);
  }

  /**
   * Returns the first module root that is an ancestor of the file; when roots nest, which one wins
   * depends on HashMap order.
   */
  public File getRootDirForFile(File file)
  {
    for (File root : _rootByModule.values())
    {
       if(ownsFile(root, file))
       {
         return root;
       }
    }
    return null;
  }

   /**
    * Climbs through getParentFile with path equality. The child itself never counts, and a
    * relative path and an absolute path to the same place do not match.
    */
   public static boolean ownsFile(File root, File child) 
   {
     File parent = child.getParentFile();
     while(parent != null)
     {
       if (parent.equals(root))
       {
         return true;
       }
       parent = parent.getParentFile();
     }
     return false;
   }

  /**
   * Reflects only the module map, not whether the backing dirs exist or have content.
   */
  public boolean isEmpty() {
    return _rootByModule.isEmpty();
  }

  /**
   * A null module or a copy-on-edit module walks the whole overlay; otherwise only that module's
   * root is walked, and an unmapped module yields nothing.
   */
  public void eachFileInTreeForModule(FileBlock block, String moduleName) {
    if(moduleName == null || ConfigFileAccess.INSTANCE.get().isModuleCopyOnEdit(moduleName))
      eachFileInTree(block);
    else
    {
      Set<String> fileNames = new HashSet<String>();
      eachFileInTree(getDirForModule(moduleName), fileNames, block);
    }
  }

  public void eachFileForModule(FileBlock block, String moduleName) {
    if(moduleName == null || ConfigFileAccess.INSTANCE.get().isModuleCopyOnEdit(moduleName))
      eachFile(block);
    else
    {
      Set<String> fileNames = new HashSet<String>();
      eachFile(getDirForModule(moduleName), fileNames, block);
    }
  }

  /**
   * The filter runs after deduplication, so an earlier file it rejects still hides later files of
   * the same name.
   */
  public void eachFile(final FileBlock block, final FileFilter predicate)
  {
    eachFile(new FileBlock()
    {
      public void run(File file)
      {
        if (predicate.accept(file))
        {
          block.run(file);
        }
      }
    });
  }

  public void eachFileWithSuffix(FileBlock block, final String suffix) {
    eachFile(block, new FileFilter()
    {
      public boolean accept(File file)
      {
        return file.getName().endsWith(suffix);
      }
    });
  }

  public Map<String, File> getRootByModule() {
    return _rootByModule;
  }

  /**
   * A File side is compared by absolute path against the other side's toString; any other object
   * is compared by toString alone.
   */
  private static Comparator<Object> _contentMatcher = new Comparator<Object>() {

    @Override
    public int compare(Object lhs, Object rhs) {
      if(lhs == null)
        return -1;

      if(lhs instanceof File)
      {
        return ((File)lhs).getAbsolutePath().compareTo(rhs.toString());
      }
      return lhs.toString().compareTo(rhs.toString());
    }
  };
  /**
   * True when the id's string equals or starts with some backing dir's absolute path. An exception
   * counts as a possible match.
   */
  public boolean mightContain(Object contentId)
  {
    try 
    {
      if(contentId == null)
        return false;
      
      // A non-negative index means the id equals a backing dir's path exactly.
      int index = Arrays.binarySearch(_sortedBackingDirs, contentId, _contentMatcher);
      if(index >= 0)
        return true;

      // insert point
      index = -1 * (index + 1);

      // Steps to the largest sorted dir below the id, then down past dirs that are not its prefix.
      // For example, dirs /a/cfg and /a/cfg-x with id /a/cfg/x.xml give insertion point 2, and
      // /a/cfg-x, which sorts before /a/cfg/, is passed over for index 0.
      index--;

      final String id = contentId.toString();
      // The loop stops at index 0 without testing it, so the check below covers index 0 as well as
      // the dir the loop stopped on.
      while(index > 0 && !id.startsWith(_sortedBackingDirs[index].getAbsolutePath()))
        index--;

      // An id that sorts before every dir reaches this point with index -1 and returns false.
      if(index < 0 || index >= _sortedBackingDirs.length)
        return false;

      if(!id.startsWith(_sortedBackingDirs[index].getAbsolutePath()))
        return false;

      // if its a folder or a file inside a folder contained by this vdir, then we likely have it
      return true;
    }
    catch(Exception ex)
    {
      return true;
    }
  }
}
