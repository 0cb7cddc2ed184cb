/*
 * Pairs a parsed module spec with its directory. The constructor copies each dependency spec into
 * a Dependency and puts the values of exported ones into a separate compile set. Equality,
 * ordering and hashing all use only the module name, so two Modules with the same name but
 * different directories are interchangeable in sets, maps and the graph.
 */
package com.elnovio.modules;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Module implements Comparable<Module>
{
  public static class Dependency
  {
    Dependency(IModuleDependencySpec depSpec )
    {
      _value = depSpec.getValue();
      _export = depSpec.isShouldExport();
      _scope = depSpec.getScope();
    }

    public String getValue()
    {
      return _value;
    }

    public boolean shouldBeExported()
    {
      return _export;
    }

    public String getScope()
    {
      return _scope;
    }

    @Override
    public String toString()
    {
      return _value;
    }

    private final String  _value;
    private final boolean _export;
    private final String  _scope;
  }

  public Module( File moduleDir, IModuleSpec moduleSpec )
  {
    _name = moduleSpec.getName();
    _moduleDir = moduleDir;
    _moduleSpec = moduleSpec;
    // Each dependency stays in the list in spec order. Only exported ones reach the compile set,
    // where duplicate values collapse to one entry.
    for( IModuleDependencySpec depSpec: moduleSpec.getDependencies())
    {
      _moduleDependencies.add( new Dependency( depSpec ) );
      if( depSpec.isShouldExport() )
      {
        _compileModuleDependencyIds.add( depSpec.getValue() );
      }
    }
  }

  public String getName()
  {
    return _name;
  }

  public File getDir()
  {
    return _moduleDir;
  }

  public IModuleSpec getSpec()
  {
    return _moduleSpec;
  }

  /**
   * Both collections are filled only in the constructor, and callers receive read-only views of
   * them.
   */
  public List<Dependency> getModuleDependencies()
  {
    return Collections.unmodifiableList( _moduleDependencies );
  }

  public Set<String> getCompileModuleDependencies()
  {
    return Collections.unmodifiableSet( _compileModuleDependencyIds );
  }

  @Override
  public String toString()
  {
    return getName();
  }

  @Override
  public int compareTo( Module that )
  {
    return getName().compareTo( that.getName() );
  }

  @Override
  public int hashCode()
  {
    return getName().hashCode();
  }

  @Override
  public boolean equals( Object o )
  {
    // Kept consistent with hashCode and compareTo: equal names mean equal modules, whatever their
    // spec or directory.
    return o != null && (o == this || o instanceof Module && getName().equals( ((Module)o).getName() ));
  }

  private final Set<String>        _compileModuleDependencyIds = new HashSet<String>();
  private final List<Dependency>   _moduleDependencies         = new ArrayList<Dependency>();
  private final IModuleSpec        _moduleSpec;
  private final String             _name;
  private final File               _moduleDir;
}
