package com.elnovio.modules;

import com.elnovio.commons.config.APIConfigFileAccess;
import com.elnovio.commons.product.GWProduct;
import com.elnovio.modules.file.DirectoryBuilder;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.modules.file.SingleDirectory;
import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.FileUtil;

import gw.api.util.LRUCache;
import gw.config.CommonServices;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.cotta.TFileFactory;

import org.apache.commons.collections.Predicate;

public class ConfigFileAccess implements APIConfigFileAccess {

  /**
   * Holds null until init completes.
   */
  public static InstanceHolder INSTANCE = new InstanceHolder();

  public static IModulesNodeUtil _nodeUtil = null;

  public static final String STANDARD_MODULES_FILE_RELATIVE_PATH = "modules/modules.xml";
  public static final String SYSTEM_PROP_TARGET_MODULES = "gw.project.targetModules";

  /**
   * Registers the single node util that is run against the modules node during initialization.
   * May only be set once.
   */
  public static void setModulesNodeUtil(IModulesNodeUtil nodeUtil) {
    // A second registration throws even when it passes the same object.
    if (_nodeUtil == null) {
      _nodeUtil = nodeUtil;
    } else {
      throw new IllegalStateException("too many ModuleNodeUtils in the room!");
    }
  }

  /**
   * Initialize this class statically (exactly once).  Not part of the interface.
   */
  public static void init(File modulesFile) {
    // INSTANCE is set only after setUp succeeds, so a failed setUp leaves it null and init may run
    // again.
    if (INSTANCE.get() != null) {
      throw new IllegalStateException("ConfigFileAccess.init() method can only be called once");
    }
    if (modulesFile == null) {
      throw new IllegalArgumentException("modulesFile param cannot be null");
    }
    if (!FileUtil.isFile(modulesFile)) {
      throw new IllegalArgumentException("modulesFile should be an existing file, was: " + modulesFile);
    }

    ConfigFileAccess configFileAccess = new ConfigFileAccess();
    configFileAccess.setUp(modulesFile);
    INSTANCE.set(configFileAccess);
  }

  protected ConfigFileAccess() {}

  /**
   * Order matters. initModules reads _modulesRoot, which is set in the step before, and
   * _modulesFile is assigned only once every step succeeded. IOException is rethrown unchecked.
   */
  protected void setUp(File modulesFile) {
    try {
      final ModulesNode modulesNode = ModulesNode.fromFile(modulesFile);
      String product = modulesNode.getProduct();
      initModulesRootAndLocalServletRoot(modulesNode);
      initModules(modulesNode);
      initProduct(product);
      _modulesFile = modulesFile;
    } catch (IOException e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  private void initModulesRootAndLocalServletRoot(ModulesNode modulesNode) throws IOException {
    String modulesRootAttr = modulesNode.getModulesRoot();
    String localServletRootAttr = modulesNode.getLocalServletRoot();

    if (localServletRootAttr == null) {
      throw new RuntimeException("the localServletRoot attribute must be specified in modules.xml");
    }

    // Without modulesRoot, the modules root is the directory holding modules.xml and the servlet
    // root is resolved relative to it. With modulesRoot, both must be absolute.
    if (modulesRootAttr == null) {
      // assume that the modules dir and the servlet root (e.g. <pc>/pc) are siblings...
      if (! FileUtil.isRelativePath(localServletRootAttr) ) {
        throw new RuntimeException("the localServletRoot attribute must be a relative path in modules.xml");
      }
      
      _modulesRoot= modulesNode.getModulesFile().parent().toJavaFile().getCanonicalFile();
      _localServletRoot = modulesNode.getModulesFile().parent().dir(localServletRootAttr).toJavaFile().getCanonicalFile();
    }
    else {
      // In this case, the modules dir and the servlet root can be anywhere on disk...
      if (FileUtil.isRelativePath(modulesRootAttr) ) {
        throw new RuntimeException("when the modulesRoot attribute is specified, it must be an absolute path in modules.xml");
      }
      if ( FileUtil.isRelativePath(localServletRootAttr) ) {
        throw new RuntimeException("when the modulesRoot attribute is specified, the localServletRoot attribute must be an absolute path in modules.xml");
      }
      
      _modulesRoot= new File(modulesRootAttr).getCanonicalFile();
      _localServletRoot = new File(localServletRootAttr).getCanonicalFile();
    }

    // Done before the directory checks below, which only print warnings and never stop
    // initialization.
    CommonServices.getGosuIndustrialPark().getDefaultEntityAccess().setRootDir(_localServletRoot);


    if ( !_localServletRoot.isDirectory() ) {
      System.err.println( "The localServletRoot attribute points to an invalid directory " + _localServletRoot.getPath() );
    } else {
      final File webFileXml = new File(_localServletRoot, "WEB-INF/web.xml");
      if ( !webFileXml.exists() ) {
        System.err.println( "The localServletRoot attribute points to a directory " + _localServletRoot.getPath() + " that does not contain a WEB-INF/web.xml file" );
      }
    }
  }  

  /**
   * List order becomes _moduleRoots order, which sets precedence: earlier modules win in every
   * first-match lookup.
   */
  private void initModules(ModulesNode modulesNode) {
    if (_nodeUtil != null) {
      // see setModulesNodeUtil above...
      _nodeUtil.execute(modulesNode);
    }
    
    // Check for any sysprop overrides for targetModules
    String targetModules = maybeOverride(modulesNode.getTarget(), SYSTEM_PROP_TARGET_MODULES);

    // Hook up all known modules, building the graph for those available in this installation.
    ModuleGraph graph = new ModuleGraph();
    graph.importModules(modulesNode, TFileFactory.physicalDir(_modulesRoot));
    graph.resolveLinks();
    List<Module> moduleList = graph.buildModuleList(targetModules);
    if (_nodeUtil != null) {
      // see setModulesNodeUtil above...
      _nodeUtil.verifyBuiltModuleList(moduleList);
    }
    
    for (Module module : moduleList) {
      this.processModule(module);
    }
    
    System.out.println( "ConfigFileAccess: config modules based on target module(s) [" + targetModules + "]: " + moduleList );
  }

  private void initProduct(String productCode) {
    final GWProduct product = GWProduct.getProduct(productCode);
    if (product == null) {
      throw new IllegalStateException("Illegal product code " + productCode + " specified in modules file");
    }
    product.enableProduct();
  }

  public static class ModuleInfo {
    private final File _root;
    private final String _name;
    private final boolean _copyOnEdit;
    private final boolean _internal;
    private final List<StudioResourceTreeNode> _resourceTrees;

    public ModuleInfo(File root, String name, boolean copyOnEdit, boolean internal, List<StudioResourceTreeNode> resourceTrees) {
      try {
        _root = root.getCanonicalFile();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      _copyOnEdit = copyOnEdit;
      _internal = internal;
      // Relies on _copyOnEdit and _internal being assigned first. Only customer modules lose a
      // two-word-character prefix and hyphen, e.g. "ab-foo" becomes "foo", so lookups by name must
      // use the stripped form.
      _name = isCustomerModule() ? name.replaceFirst("^\\w\\w-", "") : name;
      if (resourceTrees != null) {
        _resourceTrees = resourceTrees;
      }
      else {
        _resourceTrees = Collections.emptyList();
      }
    }

    public File getRoot() {
      return _root;
    }

    public String getName() {
      return _name;
    }

    public boolean isCopyOnEdit() {
      return _copyOnEdit;
    }

    public boolean isInternal() {
      return _internal;
    }
    
    public List<StudioResourceTreeNode> getResourceTrees() {
      return _resourceTrees;
    }

    public boolean isCustomerModule() {
      return _copyOnEdit && !_internal;
    }

    public boolean isLegal(ConfigResourceKey key) {
      // Locked keys are rejected only in customer modules, meaning copy-on-edit and not internal.
      return !key.isLocked() || !isCustomerModule();
    }

    @Override
    public String toString() {
      return _name;
    }
    
  }

  public File getFile(SingleFileKey key) {
    Pair<File, String> fileMessagePair = getFileForKey(key);
    printPossibleWarning(fileMessagePair.getSecond());
    return fileMessagePair.getFirst();
  }

  public File getFile(SingleFileKey key, String module) {
    return getFileForKey(key, module);
  }

  public File[] getFiles(MultiFileKey key) {
    Pair<File[], String> fileArrayMessagePair = getFilesForKey(key);
    printPossibleWarning(fileArrayMessagePair.getSecond());
    return fileArrayMessagePair.getFirst();
  }

  public VirtualDirectory getDir(VDirKey key) {
    Pair<DirectoryBuilder, String> builderMessagePair = buildDirectory(key);
    printPossibleWarning(builderMessagePair.getSecond());
    return builderMessagePair.getFirst().buildVirtualDirectory();
  }

  public SingleDirectory getDir(SingleDirKey key) {
    Pair<File, String> fileMessagePair = getFileForKey(key);
    printPossibleWarning(fileMessagePair.getSecond());
    return new SingleDirectory(fileMessagePair.getFirst());
  }

  public MultiDirectory getDirs(MultiDirKey key) {
    final Pair<DirectoryBuilder, String> builderMessagePair = buildDirectory(key);
    printPossibleWarning(builderMessagePair.getSecond());
    return builderMessagePair.getFirst().buildMultiDirectory();
  }


  /**
   * Returns the canonical file for the local servlet root.
   */
  @Deprecated
  public File getJettyWebRoot() {
    return getLocalServletRoot();
  }

  /**
   * Returns the canonical file for the local servlet root.
   */
  public File getLocalServletRoot() {
    return _localServletRoot;
  }

  public File getModulesFile() {
    return _modulesFile;
  }

  public List<ModuleInfo> getAllModules() {
    // A read-only view that still shows modules added later.
    return Collections.unmodifiableList(_moduleRoots);
  }

  public List<String> getAllModuleNames() {
    // A fresh list in module order that callers may change.
    final List<String> moduleNames = new ArrayList<String>();
    for (ModuleInfo module : _moduleRoots) {
      moduleNames.add(module.getName());
    }
    return moduleNames;
  }

  public VirtualDirectory getPluginsDir() {
    final DirectoryBuilder builder = new DirectoryBuilder();
    for (ModuleInfo module : _moduleRoots) {
      builder.addModule(module.getName(), new File(module.getRoot(), "plugins"));
    }
    return builder.buildVirtualDirectory();
  }

  public VirtualDirectory getWebServicesDir() {
    final DirectoryBuilder builder = new DirectoryBuilder();
    for (ModuleInfo module : _moduleRoots) {
      builder.addModule(module.getName(), new File(module.getRoot(), "deploy/WEB-INF/services"));
    }
    return builder.buildVirtualDirectory();
  }


  /**
   * @return value from SYSTEM_PROP_* if it overrides the default, else default.
   */
  private String maybeOverride(String defaultValue, String propName) {
    String propValue = System.getProperty(propName);
    // A property equal to the modules.xml value is treated as no override and logs nothing.
    if (propValue != null && !propValue.equals(defaultValue) ) {
      System.out.println("ConfigFileAccess: using system property [" + propName + "] (" + propValue + ") instead of value from modules.xml (" + defaultValue + ")");
      return propValue;
    }
    else {
      return defaultValue;
    }
  }

  private void processModule(Module module) {
    // Modules with a descriptor take their settings from it; the rest are
    // added as neither copy-on-edit nor internal.
    File moduleDescriptor = module.getDescriptor();
    if (moduleDescriptor != null) {
      final StudioModuleNode moduleNode = StudioModuleNode.fromFile(moduleDescriptor);
      addModuleRoot(module.getDir(), module.getName(), moduleNode.isCopyOnEdit(), moduleNode.isInternal(), moduleNode.getResourceTrees());
    }
    else {
      // Without a descriptor the module is never a customer module, so locked keys are legal
      // there.
      addModuleRoot(module.getDir(), module.getName(), false, false, null);
    }
  }

  protected void addModuleRoot(File moduleDir, String moduleName, boolean isCopyOnEdit, boolean isInternal, List<StudioResourceTreeNode> resourceTrees) {
    _moduleRoots.add(new ModuleInfo(moduleDir, moduleName, isCopyOnEdit, isInternal, resourceTrees));
  }

  /**
   * Collects the existing files for the key from every module, skipping locked ones in customer modules.
   */
  Pair<File[], String> getFilesForKey(ConfigResourceKey key) {
    List<File> files = new ArrayList<File>();
    String message = null;
    // Results follow module order; missing files are skipped, so the array may be empty.
    for (ModuleInfo module : _moduleRoots) {
      File possibleFile = new File(module.getRoot(), key.getPath(module.getName()));
      if (possibleFile.exists()) {
        if (module.isLegal(key)) {
          files.add(possibleFile);
        } else {
          // Only the last locked instance found is reported.
          message = "The resource ["+key.getPath(module.getName())+"] is a locked resource type - ignoring the instance found " +
                "in the ["+module.getName()+"] module.";
        }
      }
    }
    return new Pair<File[], String>(files.toArray(new File[files.size()]), message);
  }

  /**
   * Finds the file for the key in the first module that legally contains it.
   */
  Pair<File, String> getFileForKey(ConfigResourceKey key) {
    File file = null;
    String message = null;
    for (ModuleInfo module : _moduleRoots) {
      File possibleFile = new File(module.getRoot(), key.getPath(module.getName()));
      if (possibleFile.exists()) {
        if (module.isLegal(key)) {
          file = possibleFile;
          break;
        } else {
          message = "The resource ["+key.getPath(module.getName())+"] is a locked resource type - ignoring the instance found " +
                "in the ["+module.getName()+"] module.";
        }
      }
    }
    // We have two purposes for looking up a file:
    // 1. Find it!
    // 2. Decide where to write it if doesn't exist anywhere yet.
    // If we were only concerned with (1), we could just return null.
    // But if we return the file in the top module, then in case (2) we'll
    // do the right thing.
    if (file == null) {
      // Falls back to the path in the first module even though it may not exist, so a caller
      // writing a new file puts it there. If no module was loaded, get(0) throws.
      file = new File(_moduleRoots.get(0).getRoot(), key.getPath(_moduleRoots.get(0).getName()));
    }
    return new Pair<File, String>(file, message);
  }

  /**
   * Used when caller wants to specify the module containing the config resource.
   * This generally shouldn't need to be used.
   */
  File getFileForKey(ConfigResourceKey key, String moduleName) {
    // Throws ModuleNotFoundException for an unknown name; the file may not exist.
    return new File(findModuleByName(moduleName).getRoot(), key.getPath(moduleName));
  }

  /**
   * Builds a directory from the key's path in every module where the key is legal.
   */
  Pair<DirectoryBuilder, String> buildDirectory(ConfigResourceKey key) {
    DirectoryBuilder builder = new DirectoryBuilder();
    String message = null;
    for (ModuleInfo module : _moduleRoots) {
      File possibleFile = new File(module.getRoot(), key.getPath(module.getName()));
      // Legal modules are added whether or not the path exists; only a locked instance that exists
      // produces a message.
      if (module.isLegal(key)) {
        builder.addModule(module.getName(), possibleFile);
      } else {
        if (possibleFile.exists()) {
          message = "The resource ["+key.getPath(module.getName())+"] is a locked resource type - ignoring the instance found " +
                "in the ["+module.getName()+"] module.";
        }
      }
    }
    return new Pair<DirectoryBuilder, String>(builder, message);
  }

  public String getModuleForFile(File file) {
    String moduleName = _moduleForFileCache.get(file);
    // A null result is never cached, so files outside every module rescan all roots on each call.
    // With the system property set, a cached hit is recomputed and stored again.
    if (moduleName == null || _disableDebugOpts) {
      moduleName = getModuleForFileImpl(file);
      if (moduleName != null) {
        _moduleForFileCache.put(file, moduleName);
      }
    }
    return moduleName;
  }

  private String getModuleForFileImpl(File file) {
    for (ModuleInfo module : _moduleRoots) {
      if (FileUtil.fileUnderParent(module.getRoot(), file) != null) {
        return module.getName();
      }
    }
    return null;
  }

  /** Returns the name of the first customer module; if none is found, returns null. */
  public String getCustomerModule() {
    ModuleInfo customerModule = getCustomerModuleInfo();
    return customerModule != null ? customerModule.getName() : null;
  }

  public ModuleInfo getCustomerModuleInfo() {
    for (ModuleInfo module : _moduleRoots) {
      if (module.isCustomerModule()) {
        return module;
      }
    }
    return null;
  }

  /**
   * Given a file that exists in a module, find the "same" file (relative path-wise) in the first
   * non-copy-on-edit module where it exists.
   *
   * @param file The file whose peer is looked up.
   * @return the "peer" file, or null if no non-copy-on-edit module contains it.
   */
  public File getFileInTopNonCopyOnEditModule(File file) {
    // The relative part keeps its leading separator and is appended to each root's path string,
    // e.g. root "/m/a" and file "/m/a/x/y.xml" give "/x/y.xml", checked as "/m/b/x/y.xml". Modules
    // are tried in list order and copy-on-edit ones are skipped.
    final File moduleRoot = getModuleRoot(getModuleForFile(file));
    final String absPath = file.getPath();

    if (absPath.startsWith(moduleRoot.getPath())) {
      final String relPath = absPath.substring( moduleRoot.getPath().length() );
      for (ModuleInfo module : _moduleRoots) {
        if (!module.isCopyOnEdit()) {
          final File fileInModule = new File( getModuleRoot(module.getName()).getPath() + relPath );
          if (fileInModule.exists()) {
            return fileInModule;
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns true if a component from <code>moduleName</code> might see this <code>file</code>
   * with its normal module discover rules.
   */
  public boolean fileIsVisibleFromModule(File file, String moduleName) {
    // Order decides the answer. Reaching moduleName first means visible. An earlier module that
    // holds the file hides it.
    for (ModuleInfo module : _moduleRoots) {
      if (module.getName().equals(moduleName)) {
        return true;
      }
      if (isFileInModule(file, module.getName())) {
        return false;
      }
    }

    return false;
  }

  /**
   * Returns true if a component from <code>moduleName</code> would not
   * see a file of the same relative location to <code>moduleName</code>'s root as <code>file</code>
   * with its normal module discover rules.
   * 
   * <p>Be aware that each call to this method can be reasonably expensive given the canonicalization semantics, so this method should be called sparingly.</p>
   */
  public boolean fileIsOverridden(File file, String moduleName) {
    // A file with no owning module is never overridden.
    if (moduleName == null) {
      return false;
    }
    try {
      // The "+ 1" drops the separator after the root, e.g. root "/m/a" (length 4) and file
      // "/m/a/x.xml" give "x.xml". The file must lie strictly under that module's root.
      String relativePath = file.getCanonicalPath().substring(getModuleRoot(moduleName).getCanonicalPath().length() + 1);
  
      for (ModuleInfo moduleRoot : _moduleRoots) {
        if (moduleRoot.getName().equals(moduleName)) {
          return false;
        }
        else if (new File(moduleRoot.getRoot(), relativePath).exists()) {
          return true;
        }
      }
      return false;
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Looks up the module list and finds the highest module whose file would crush the given file if it exists.
   * 
   * <p>Be aware that each call to this method can be reasonably expensive given the canonicalization semantics, so this method should be called sparingly.</p>
   * 
   * @param file the file to search for
   * @param moduleName the module context to search in
   * @return the highest module name that overrides the given file, or the empty string if none override it
   */
  public String getHighestModuleForFile(File file, String moduleName) {
    try {
      // Returns the empty string, not null, when no module has the file. The file must lie under
      // moduleName's root.
      String relativePath = file.getCanonicalPath().substring(getModuleRoot(moduleName).getCanonicalPath().length() + 1);
  
      for (ModuleInfo moduleRoot : _moduleRoots) {
        if (new File(moduleRoot.getRoot(), relativePath).exists()) {
          return moduleRoot.getName();
        }
      }
  
      return "";
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns true if <code>moduleName</code> overrides <code>possiblyOverriddenModule</code> in the natural
   * module discovery rules.
   */
  public boolean doesModuleOverride(String moduleName, String possiblyOverriddenModule) {
    // A null module counts as always overridden. Otherwise the result is true only when moduleName
    // comes before possiblyOverriddenModule in the list. Equal names give false.
    if (possiblyOverriddenModule == null) {
      return true;
    }
    boolean foundTarget = false;
    for (ModuleInfo module : _moduleRoots) {
      if (module.getName().equals(possiblyOverriddenModule)) {
        return foundTarget;
      }
      else if (module.getName().equals(moduleName)) {
        foundTarget = true;
      }
    }
    return false;
  }

  public APIConfigFileAccess getAPIAccess() {
    return this;
  }

  @Override
  public File getConfigFile(String relativePath) {
    for (ModuleInfo module : _moduleRoots) {
      File possibleFile = new File(module.getRoot(), relativePath);
      if (possibleFile.exists()) {
        return possibleFile;
      }
    }
    return null;
  }

  private File getConfigFileInModule(String relativePath, String moduleName) {
    for (ModuleInfo module : _moduleRoots) {
      if (module.getName().equals(moduleName)) {
        File possibleFile = new File(module.getRoot(), relativePath);
        if (possibleFile.exists()) {
          return possibleFile;
        }
      }
    }
    return null;
  }


  @Override
  public List<File> getConfigFiles(String relativePath) {
    List<File> files = new ArrayList<File>();
    for (ModuleInfo module : _moduleRoots) {
      File possibleFile = new File(module.getRoot(), relativePath);
      if (possibleFile.exists()) {
        files.add(possibleFile);
      }
    }
    return files;
  }

  @Override
  public File getModuleRoot(String moduleName) {
    return findModuleByName(moduleName).getRoot();
  }

  /** Returns true if a file from the given module should be copy-on-edited. */
  public boolean isModuleCopyOnEdit(String moduleName) {
    return findModuleByName(moduleName).isCopyOnEdit();
  }

  public boolean areFilesInModule(List<File> files, String moduleName) {
    // An empty or null list counts as not in the module.
    if (files == null || files.isEmpty()) {
      return false;
    }

    for (File f : files) {
      if (!isFileInModule(f, moduleName)) {
        return false;
      }
    }

    return true;
  }

  /** Returns true if a file is loadable from <tt>moduleName</tt> - i.e. if <tt>moduleName</tt> or any
   * module after it contains this file. */
  public boolean isFileVisibleFromModule(File file, String moduleName) {
    boolean belowTarget = false;
    for (ModuleInfo module : _moduleRoots) {
      if (module.getName().equals(moduleName)) {
        belowTarget = true;
      }

      try {
        // Matching starts at moduleName and covers every module after it in list order.
        if (belowTarget && module.getRoot() != null && file.getCanonicalPath().startsWith(module.getRoot().getCanonicalPath())) {
          return true;
        }
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    return false;
  }

  /** Returns true if the given file is in module with given name. Same result as #getModuleForFile(File)
   * equal to <tt>moduleName</tt> but much more efficient. */
  public boolean isFileInModule(File file, String moduleName) {
    // An unknown module name or a null file gives false instead of throwing.
    try {
      final ModuleInfo module = findModuleByName(moduleName);
      return file != null && module.getRoot() != null && FileUtil.fileUnderParent(module.getRoot(), file) != null;
    }
    catch (ModuleNotFoundException e) {
      return false;
    }
  }

  public File copyOnEditIfNecessary(String path, String currentModule, Predicate warn) {
    final File configFile = getConfigFile(path);

    // A module that is not copy-on-edit gets only its own copy, or null if it has none there.
    if (!isModuleCopyOnEdit(currentModule)) {
      return getConfigFileInModule(path, currentModule);
    }
    else {
      final File currentModuleRoot = getModuleRoot(currentModule);
      final File destFile = new File(currentModuleRoot, path);
      // A path that no module has yet is not copied, and its place in the current module is
      // returned.
      if (configFile != null && !isFileInModule(configFile, currentModule)) {
        // The predicate is called with null and acts as a confirmation. False aborts with null and
        // nothing is copied.
        if (!warn.evaluate(null)) {
          return null;
        }
        try {
          if (configFile.isDirectory()) {
            destFile.mkdirs();
          }
          else {
            FileUtil.copyFile(configFile, destFile);
          }
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
      // Checked only when assertions are enabled.
      assert configFile == null || destFile.exists();
      return destFile;
    }
  }

  public File copyOnEditIfNecessary(VirtualDirectory directory, String filename, String currentModule, Predicate warn) {
    final File configFile = directory.getFile(filename);

    if (!isModuleCopyOnEdit(currentModule)) {
      // Not copy-on-edit: the path in the current module is returned whether or not it exists.
      return new File(directory.getDirForModule(currentModule), filename);
    }
    else {
      final File currentModuleDir = directory.getDirForModule(currentModule);
      if (configFile.exists() && !isFileInModule(configFile, currentModule)) {
        if (!warn.evaluate(null)) {
          return null;
        }
        try {
          if (configFile.isDirectory()) {
            new File(currentModuleDir, filename).mkdirs();
          }
          else {
            FileUtil.copyFile(configFile, new File(currentModuleDir, filename));
          }
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
      return new File(currentModuleDir, filename);
    }
  }

  /**
   * Ensure there is an existing version of <code>directory</code> in <code>currentModule</code>. 
   * @return the directory in <code>currentModule</code>
   */
  public File copyOnEditIfNecessary(VirtualDirectory directory, String currentModule, Predicate warn) {
    // Creates an empty directory; nothing is copied from other modules.
    if (!directory.getDirForModule(currentModule).exists()) {
      if (!warn.evaluate(null)) {
        return null;
      }
      //noinspection ResultOfMethodCallIgnored
      directory.getDirForModule(currentModule).mkdirs();
    }
    return directory.getDirForModule(currentModule);
  }

  public File copyOnEditIfNecessary(File file, String currentModuleName, Predicate warn) {
    if (!isModuleCopyOnEdit(currentModuleName)) {
      return file;
    }

    final File currentModuleRoot = getModuleRoot(currentModuleName);
    // The first module whose root contains the file decides the relative path.
    String relativePath = currentModuleRoot.getPath();

    for (ModuleInfo module : _moduleRoots) {
      String relPath = FileUtil.fileUnderParent(module.getRoot(), file);
      if (relPath != null) {
        relativePath = relPath;
        break;
      }
    }

    if (!isFileInModule(file, currentModuleName)) {
      // A copy already made in the current module is returned without consulting the predicate.
      final File alreadyCopied = new File(currentModuleRoot, relativePath);
      if (alreadyCopied.exists()) {
        return alreadyCopied;
      }

      if (!warn.evaluate(null)) {
        return null;
      }

      try {
        if (file.isDirectory()) {
          new File(currentModuleRoot, relativePath).mkdirs();
        }
        else {
          FileUtil.copyFile(file, new File(currentModuleRoot, relativePath));
        }
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    return new File(currentModuleRoot, relativePath);
  }

  public boolean isTestModuleInConfigFileAccess() {
    final String appCode = GWProduct.getEnabledProduct().getProductCode().toLowerCase();
    File testModuleRoot = null;
    try {
      // The name is the lower-cased product code plus "-test", e.g. code "XY" gives "xy-test". A
      // missing module gives false.
      testModuleRoot = getModuleRoot(appCode + "-test");
    } catch (ModuleNotFoundException e) { //We may catch an exception here instead of getting null.
    }
    return testModuleRoot != null;
  }

  // -------------------------------------------------------------------------------
  // Private

  private void printPossibleWarning(String msg) {
    if (msg != null)
      System.err.println(msg);
  }

  /**
   * The first module with that name wins. An unknown name throws, never returns null.
   */
  private ModuleInfo findModuleByName(String moduleName) {
    for (ModuleInfo module : _moduleRoots) {
      if (module.getName().equals(moduleName)) {
        return module;
      }
    }
    throw new ModuleNotFoundException(moduleName);
  }

  public static class ModuleNotFoundException extends RuntimeException {
    private ModuleNotFoundException(String moduleName) {
      super("No module named \"" + moduleName + "\" exists");
    }
  }

  /**
   * When set, cached module lookups for files are recomputed on every call.
   */
  private static final boolean _disableDebugOpts = Boolean.getBoolean("studio_disable_debug_opts");
  /**
   * Static, so it is shared by every instance and keeps at most 1000 file-to-module entries.
   */
  private static final LRUCache<File, String> _moduleForFileCache = new LRUCache<File, String>(1000);

  private List<ModuleInfo> _moduleRoots = new ArrayList<ModuleInfo>();
  private File _modulesRoot;
  private File _localServletRoot;
  private File _modulesFile;

  protected List<ModuleInfo> getModulesList() {
    return _moduleRoots;
  }

  /**
   * A plain mutable holder with no synchronization. set replaces any previous instance.
   */
  public static class InstanceHolder {
    private ConfigFileAccess _instance;

    public ConfigFileAccess get() {
      return _instance;
    }

    public void set(ConfigFileAccess instance) {
      _instance = instance;
    }
  }

}
