/*
 * Holds the modules imported from one directory, along with that directory's modules spec, which
 * may be null.
 */
package com.elnovio.modules;

import java.util.ArrayList;
import java.util.List;

public class ModuleGroup
{
  public ModuleGroup( IModulesSpec modulesSpec, String name )
  {
    _modulesSpec = modulesSpec;
    _name = name;
  }

  public void add( Module module )
  {
    _modules.add( module );
  }

  /**
   * Returns a copy, so callers cannot change the group's contents.
   */
  public List<Module> getModules()
  {
    return new ArrayList<Module>( _modules );
  }

  public IModulesSpec getModulesSpec()
  {
    return _modulesSpec;
  }

  public String getName()
  {
    return _name;
  }

  private final List<Module> _modules = new ArrayList<Module>();
  private final IModulesSpec _modulesSpec;
  private final String _name;

}
