/*
 * Builds a dependency graph of modules, keyed by module name, from three kinds of source: modules
 * files (which can import further modules files), directories scanned for per-module files, or
 * explicit lists of module directories. Every path ends in the private importModule, which creates
 * the Module, registers its node, adds one link per dependency name, and files the module into a
 * ModuleGroup named after its parent directory. buildModuleList then merges the graph paths of
 * several targets into one ordered list.
 */
package com.elnovio.modules;

import com.elnovio.util.graph.UnidirectionalCyclicGraph;
import com.elnovio.util.graph.UnidirectionalCyclicGraphUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ModuleGraph extends UnidirectionalCyclicGraph<Module>
{
  /**
   * Builds a list of all modules required to satisfy build of specified target modules in order.
   *
   * @param targetModules Comma separated list of target modules.
   */
  public List<Module> buildModuleList( String targetModules )
  {
    // The LinkedHashSet keeps first-seen order across targets and drops nodes already reached. For
    // example, with "a,b" both depending on c, c keeps the position from a's path. Names are split
    // on commas without trimming.
    LinkedHashSet<Node<Module>> orderedUnion = new LinkedHashSet<Node<Module>>();
    for( String targetModule: targetModules.split( "," ) )
    {
      orderedUnion.addAll( buildGraphPath( targetModule ) );
    }
    List<Module> list = UnidirectionalCyclicGraphUtil.getNodeValues( orderedUnion );
    Collections.reverse( list );
    return list;
  }

  public List<String> getModuleGroups()
  {
    ArrayList<String> groups = new ArrayList<String>( _moduleGroupsByName.keySet() );
    Collections.sort( groups );
    return groups;
  }

  public ModuleGroup getModuleGroup( String name )
  {
    return _moduleGroupsByName.get( name );
  }

  public void importModules( IModulesParser modulesParser, File modulesFile )
  {
    // The file is parsed before the duplicate check below, so a skipped group is still read.
    IModulesSpec modulesSpec = modulesParser.parse( modulesFile );

    File modulesRoot = modulesFile.getParentFile();
    // The key is the directory's name. It appears only after a module from that directory is
    // imported, so a group with at least one module stops the same modules file from being
    // imported again, including through cyclic imports.
    if( !_moduleGroupsByName.containsKey( modulesRoot.getName() ) ) //don't import duplicate module groups
    {
      for( IModuleSpec moduleSpec: modulesSpec.getModules() )
      {
        File moduleRoot = new File( modulesRoot, moduleSpec.getName() );
        importModule( moduleRoot, moduleSpec, modulesSpec );
      }

      // Nested paths are relative to this file's directory. They are canonicalized so that a path
      // like "./m.xml" yields a real directory name rather than "." as the group key.
      for( String importModulesFileRelativePath: modulesSpec.getImportModulesFileRelativePaths() )
      {
        File importFile = new File( modulesRoot, importModulesFileRelativePath );
        importModules( modulesParser, toCanonicalFile( importFile ) );
      }
    }
  }

  public void importModules( IModuleParser moduleParser, File modulesRoot )
  {
    // This key is modulesRoot's own name, which matches the parent-directory name that
    // importModule registers for each child module.
    if( !_moduleGroupsByName.containsKey( modulesRoot.getName() ) ) //don't import duplicate module groups
    {
      for( File moduleRoot: modulesRoot.listFiles() )
      {
       importModule( moduleParser, moduleRoot );
      }
    }
  }

  public void importModules( IModuleParser moduleParser, List<File> moduleRoots )
  {
    for( File moduleRoot: moduleRoots )
    {
      importModule( moduleParser, moduleRoot );
    }
  }

  private void importModule( IModuleParser moduleParser, File moduleRoot )
  {
    File moduleFile = new File( moduleRoot, moduleParser.moduleFileName( moduleRoot ) );
    // Plain files, and directories that lack the parser's module file, are skipped without error.
    if( moduleFile.exists() )
    {
      IModuleSpec moduleSpec = moduleParser.parse(moduleFile);
      importModule( moduleRoot, moduleSpec );
    }
  }

  public void importModule( File moduleRoot, IModuleSpec moduleSpec )
  {
    // The null modules spec means a group created by this call carries no IModulesSpec.
    importModule( moduleRoot, moduleSpec, null );
  }

  private void importModule( File moduleRoot, IModuleSpec moduleSpec, IModulesSpec modulesSpec )
  {
    Module module = new Module( moduleRoot, moduleSpec );

    Node<Module> moduleGraphNode = registerNode( module.getName(), module );
    for( Module.Dependency moduleDep: module.getModuleDependencies() )
    {
      // Links are recorded by dependency name rather than by Module object.
      moduleGraphNode.addLink( moduleDep.getValue() );
    }

    // The group is named after the module directory's parent. The first module imported into a
    // group fixes that group's modules spec, and later modules reuse it.
    String moduleGroupName = moduleRoot.getParentFile().getName();
    ModuleGroup group = _moduleGroupsByName.get( moduleGroupName );
    if( group == null )
    {
      group = new ModuleGroup( modulesSpec, moduleGroupName );
      _moduleGroupsByName.put( moduleGroupName, group );
    }

    group.add( module );
  }

  /**
   * A Module predicate to traverse "only-compile-modules" where only compile dependencies form links between nodes.
   */
  public static class NodeLinkPredicateForCompile implements NodeLinkPredicate<Module>
  {
    @Override
    public boolean acceptLink( Node<Module> node, Node<Module> linkNode )
    {
      // A link is followed only if the linked module's name is among this node's exported
      // dependency values, so non-exported dependencies are pruned.
      return node.getValue().getCompileModuleDependencies().contains( linkNode.getValue().getName() );
    }
  }
  
  private static File toCanonicalFile( File file )
  {
    try
    {
      return file.getCanonicalFile();
    }
    catch( IOException e )
    {
      // The IOException is rethrown unchecked so that importModules can call this inline.
      throw new RuntimeException( e );
    }
  }
  
  private final Map<String, ModuleGroup>     _moduleGroupsByName = new HashMap<String, ModuleGroup>();

}
