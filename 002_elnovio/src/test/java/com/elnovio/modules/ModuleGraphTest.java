/*
 * Checks how ModuleGraph builds its groups and module lists. Modules come from modules files whose
 * imports loop back, from folders of modules, from a list of roots and from direct imports of
 * specs. Cycles, unknown names and compile walks that follow only exported links are covered too.
 * A new graph is built in each test, and write creates input files under the temporary folder,
 * which JUnit makes afresh for each test.
 */
package com.elnovio.modules;

import com.elnovio.example.ModuleGraphExample;
import com.elnovio.example.ModuleGraphExample.PropertiesModuleSpec;
import com.elnovio.util.graph.UnidirectionalCyclicGraph;
import com.elnovio.util.graph.UnidirectionalCyclicGraphUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ModuleGraphTest
{
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /**
   * Names each module after the folder that holds its file and reads that file's properties
   * through ModuleGraphExample.load. The module file name is always module.properties, whatever
   * root is passed.
   */
  private static final IModuleParser MODULE_PARSER = new IModuleParser()
  {
    public IModuleSpec parse( File moduleFile )
    {
      return new PropertiesModuleSpec( moduleFile.getParentFile().getName(), ModuleGraphExample.load( moduleFile ), "" );
    }

    public String moduleFileName( File moduleRoot )
    {
      return "module.properties";
    }
  };

  @Test
  public void importsModulesFileWithItsImportsAndEndsALoop() throws IOException
  {
    // main imports lib and lib imports main back, so importing has to end this loop. The test
    // expects each group once, named after its folder, with lib listed first.
    File main = write( "main/modules.properties", "modules=app\napp.depends=core\nimport=../lib/modules.properties\ntarget=app\n" );
    write( "lib/modules.properties", "modules=core\nimport=../main/modules.properties\ntarget=core\n" );

    ModuleGraph graph = new ModuleGraph();
    graph.importModules( new ModuleGraphExample.PropertiesModulesParser(), main );

    assertEquals( Arrays.asList( "lib", "main" ), graph.getModuleGroups() );
    assertEquals( "app", graph.getModuleGroup( "main" ).getModulesSpec().getTarget() );
    assertEquals( "core", graph.getModuleGroup( "lib" ).getModulesSpec().getTarget() );
    assertEquals( Collections.singletonList( graph.get( "core" ) ), graph.getModuleGroup( "lib" ).getModules() );
    // The expected directory is built from the canonical root, so the graph is expected to report
    // module directories in canonical form.
    assertEquals( new File( _tmp.getRoot().getCanonicalFile(), "lib/core" ), graph.get( "core" ).getDir() );
    // app in group main depends on core in group lib, so the list crosses groups and starts with
    // the target.
    assertEquals( "[app, core]", graph.buildModuleList( "app" ).toString() );
  }

  @Test
  public void importsModuleFoldersAndRootLists() throws IOException
  {
    write( "mods/a/module.properties", "depends=b\n" );
    write( "mods/b/module.properties", "" );
    // A folder without module.properties is expected to give no module (see the assertNull on
    // plain). Importing a bare folder leaves its group with no modules spec.
    new File( _tmp.getRoot(), "mods/plain" ).mkdirs();

    ModuleGraph graph = new ModuleGraph();
    graph.importModules( MODULE_PARSER, new File( _tmp.getRoot(), "mods" ) );
    assertEquals( "[a, b]", graph.buildModuleList( "a" ).toString() );
    assertNull( graph.get( "plain" ) );
    assertNull( graph.getModuleGroup( "mods" ).getModulesSpec() );

    write( "other/c/module.properties", "depends=a\n" );
    // other/none does not exist, and the import is still expected to pass. Group other is named
    // after the parent folder of c.
    graph.importModules( MODULE_PARSER, Arrays.asList( new File( _tmp.getRoot(), "other/c" ), new File( _tmp.getRoot(), "other/none" ) ) );
    assertEquals( "[c, a, b]", graph.buildModuleList( "c" ).toString() );
    assertEquals( Arrays.asList( "mods", "other" ), graph.getModuleGroups() );
  }

  @Test
  public void buildsModuleListTargetFirstThroughCycles()
  {
    ModuleGraph graph = new ModuleGraph();
    // Links are a→c, b→c,d, c→d, d→c (a cycle) and e→missing. The parent folder g names the group.
    graph.importModule( new File( "g/a" ), spec( "a", "c", "" ) );
    graph.importModule( new File( "g/b" ), spec( "b", "c,d", "" ) );
    graph.importModule( new File( "g/c" ), spec( "c", "d", "" ) );
    graph.importModule( new File( "g/d" ), spec( "d", "c", "" ) );
    graph.importModule( new File( "g/e" ), spec( "e", "missing", "" ) );

    // The target comes first, then its dependencies, each once despite the c↔d cycle. For a, the
    // dependency-first walk would give [d, c, a], so the expected list is the reverse of that.
    assertEquals( "[a, c, d]", graph.buildModuleList( "a" ).toString() );
    // Comma-separated targets are expected to put b before a, and c and d appear only once though
    // both targets reach them.
    assertEquals( "[b, a, c, d]", graph.buildModuleList( "a,b" ).toString() );
    assertEquals( 5, graph.getModuleGroup( "g" ).getModules().size() );
    // An unknown target throws IllegalArgumentException naming it. The dangling link on e is only
    // reported when e is walked or when resolveLinks checks every link.
    assertThrows( "nope", IllegalArgumentException.class, () -> graph.buildModuleList( "nope" ) );
    assertThrows( "missing", IllegalStateException.class, () -> graph.buildModuleList( "e" ) );
    assertThrows( "missing", IllegalStateException.class, graph::resolveLinks );
  }

  @Test
  public void compileWalkFollowsOnlyExportedDependencies()
  {
    ModuleGraph graph = new ModuleGraph();
    // a exports b but not c, and b does not export d. The compile walk is expected to reach only
    // b, and it lists b before a, the dependency-first order of buildGraphPath.
    graph.importModule( new File( "g/a" ), spec( "a", "b,c", "b" ) );
    graph.importModule( new File( "g/b" ), spec( "b", "d", "" ) );
    graph.importModule( new File( "g/c" ), spec( "c", "", "" ) );
    graph.importModule( new File( "g/d" ), spec( "d", "", "" ) );

    List<UnidirectionalCyclicGraph.Node<Module>> path = graph.buildGraphPath( "a", new ModuleGraph.NodeLinkPredicateForCompile() );
    assertEquals( "[b, a]", UnidirectionalCyclicGraphUtil.getNodeValues( path ).toString() );
  }

  /**
   * fail throws AssertionError, which is an Error, so catch(Exception) lets it through. The catch
   * only checks the type and that the message holds messagePart.
   */
  private static void assertThrows( String messagePart, Class<? extends Exception> type, Runnable call )
  {
    try
    {
      call.run();
      fail( "expected " + type.getSimpleName() );
    }
    catch( Exception e )
    {
      assertTrue( e.toString(), type.isInstance( e ) && e.getMessage().contains( messagePart ) );
    }
  }

  /**
   * Builds a spec from comma lists given as the depends and export properties.
   */
  private static IModuleSpec spec( String name, String depends, String export )
  {
    Properties props = new Properties();
    props.setProperty( "depends", depends );
    props.setProperty( "export", export );
    return new PropertiesModuleSpec( name, props, "" );
  }

  /**
   * Creates missing parent folders, writes the content as UTF-8 and returns the file so callers
   * can pass it on.
   */
  private File write( String path, String content ) throws IOException
  {
    File file = new File( _tmp.getRoot(), path );
    file.getParentFile().mkdirs();
    Files.write( file.toPath(), content.getBytes( "UTF-8" ) );
    return file;
  }
}
