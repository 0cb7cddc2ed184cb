// Stand-in for the host platform's service registry, which is not rebuilt here: only the chain
// that ConfigFileAccess calls, keeping the servlet root it is handed.
package gw.config;

import java.io.File;

public class CommonServices {
  private static final IndustrialPark INDUSTRIAL_PARK = new IndustrialPark();

  public static IndustrialPark getGosuIndustrialPark() {
    return INDUSTRIAL_PARK;
  }

  public static class IndustrialPark {
    private final EntityAccess _defaultEntityAccess = new EntityAccess();

    public EntityAccess getDefaultEntityAccess() {
      return _defaultEntityAccess;
    }
  }

  public static class EntityAccess {
    private File _rootDir;

    public void setRootDir(File rootDir) {
      _rootDir = rootDir;
    }
  }
}
