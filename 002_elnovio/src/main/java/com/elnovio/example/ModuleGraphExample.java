/*
 * Builds a ModuleGraph from a properties-based modules file and prints the resulting module order.
 * main hands PropertiesModulesParser to ModuleGraph.importModules, which parses this file and the
 * files it lists under import. Each parse loads the properties once and returns a spec that reads
 * them on demand. main then looks up the group by the name of the folder holding the file, reads
 * the target from its spec, and builds the module list from that target.
 */
package com.elnovio.example;

import com.elnovio.modules.IModuleDependencySpec;
import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.IModulesParser;
import com.elnovio.modules.IModulesSpec;
import com.elnovio.modules.ModuleGraph;
import com.elnovio.modules.ModuleGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Usage: ModuleGraphExample modules.properties
 * Imports the modules file and the files it imports, then prints the module list for the file's
 * target and each group with its modules.
 */
public class ModuleGraphExample
{
  public static void main( String[] args )
  {
    // Made absolute so getParentFile has a folder name even when only a bare file name is given.
    File modulesFile = new File( args[0] ).getAbsoluteFile();
    ModuleGraph graph = new ModuleGraph();
    graph.importModules( new PropertiesModulesParser(), modulesFile );

    // Groups are keyed here by the name of the folder holding the modules file.
    String target = graph.getModuleGroup( modulesFile.getParentFile().getName() ).getModulesSpec().getTarget();
    System.out.println( "modules for " + target + ": " + graph.buildModuleList( target ) );
    for( String groupName: graph.getModuleGroups() )
    {
      ModuleGroup group = graph.getModuleGroup( groupName );
      System.out.println( "group " + groupName + ": " + group.getModules() );
    }
  }

  /**
   * Reads a modules file of properties: "modules" lists the modules, each in a folder of its name
   * beside the file; "NAME.depends" lists a module's dependencies and "NAME.export" those of them
   * it exports; "import" lists modules files to import, relative to this one; "target" names the
   * target module.
   */
  public static class PropertiesModulesParser implements IModulesParser
  {
    @Override
    public IModulesSpec parse( File source )
    {
      // Loaded once per parse; the returned spec reads from this Properties object on each call.
      final Properties props = load( source );
      return new IModulesSpec()
      {
        public IModuleSpec[] getModules()
        {
          List<IModuleSpec> modules = new ArrayList<IModuleSpec>();
          // Each call makes new module specs, each reading keys under its own name plus a dot,
          // such as core.depends.
          for( String name: list( props, "modules" ) )
          {
            modules.add( new PropertiesModuleSpec( name, props, name + "." ) );
          }
          return modules.toArray( new IModuleSpec[modules.size()] );
        }

        public String[] getImportModulesFileRelativePaths()
        {
          return list( props, "import" );
        }

        public String getLocalServletRoot()
        {
          // Null when the key is absent.
          return props.getProperty( "localServletRoot" );
        }

        public String getTarget()
        {
          return props.getProperty( "target" );
        }
      };
    }
  }

  /**
   * A module read from properties under a prefix: PREFIXdepends and PREFIXexport.
   */
  public static class PropertiesModuleSpec implements IModuleSpec
  {
    public PropertiesModuleSpec( String name, Properties props, String prefix )
    {
      _name = name;
      // A dependency is exported only when the same value also appears in the export list. With
      // core.depends=util, db and core.export=util, only util is exported.
      List<String> exported = Arrays.asList( list( props, prefix + "export" ) );
      List<IModuleDependencySpec> dependencies = new ArrayList<IModuleDependencySpec>();
      for( final String value: list( props, prefix + "depends" ) )
      {
        final boolean export = exported.contains( value );
        dependencies.add( new IModuleDependencySpec()
        {
          public boolean isShouldExport()
          {
            return export;
          }

          public String getScope()
          {
            // No scope is read from the properties.
            return null;
          }

          public String getValue()
          {
            return value;
          }
        } );
      }
      _dependencies = dependencies.toArray( new IModuleDependencySpec[dependencies.size()] );
    }

    public IModuleDependencySpec[] getDependencies()
    {
      return _dependencies;
    }

    public IModuleSrcSpec[] getSources()
    {
      // Modules read from properties declare no source folders.
      return new IModuleSrcSpec[0];
    }

    public String getName()
    {
      return _name;
    }

    public boolean isIncludeModule()
    {
      return false;
    }

    public String getFullyQualifiedName()
    {
      return _name;
    }

    private final String                  _name;
    private final IModuleDependencySpec[] _dependencies;
  }

  public static Properties load( File file )
  {
    Properties props = new Properties();
    try
    {
      // Closed in finally even when load fails; an IOException is rethrown unchecked.
      InputStream in = new FileInputStream( file );
      try
      {
        props.load( in );
      }
      finally
      {
        in.close();
      }
    }
    catch( IOException e )
    {
      throw new RuntimeException( e );
    }
    return props;
  }

  private static String[] list( Properties props, String key )
  {
    // An absent or blank value gives an empty array rather than split's single empty string.
    // Otherwise the value is split on commas with any spaces around them, so " a , b " gives [a,
    // b] and a trailing comma is dropped.
    String value = props.getProperty( key, "" ).trim();
    return value.isEmpty() ? new String[0] : value.split( "\\s*,\\s*" );
  }
}
