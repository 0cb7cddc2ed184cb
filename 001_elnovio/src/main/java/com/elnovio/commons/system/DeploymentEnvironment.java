package com.elnovio.commons.system;

import javax.servlet.ServletContext;

/**
 * Singleton that represents some settings of the deployment environment. We
 * use this singleton to cache the value of the various properties extracted
 * using {@link System#getProperty(String)}. This helps ensure all of the
 * lookups occur once per deployment.
 */
public class DeploymentEnvironment
{
  private static DeploymentEnvironment instance;
  private String _classpath;
  private String _jreVendor;
  private String _jreVersion;
  private String _osArch;
  private String _osName;
  private String _osVersion;
  private String _servletContainer;


  /**
   * Retrieves the singleton with the properties or null if the init()
   * method has never been called to initialize
   */
  public static DeploymentEnvironment getInstance(){
    // This is null until init has run at least once.
    return instance;
  }

  public static void init(){
    // No servlet context is passed, so the servlet container stays null.
    init(null);
  }

  /**
   * Retrieves the various properties using {@link java.lang.System#getProperty(String)}
   * This should be called first before clients start running.
   *
   * @param servletContext If the product is running within a servlet container (e.g Tomcat),
   *                       then this needs to be set.  Otherwise it is left null.
   */
  public static synchronized void init(ServletContext servletContext){
    // Only the first call fills the instance. Later calls return without effect, even when they
    // pass a servlet context, so calling init() first leaves getServletContainer() null for the
    // whole run.
    if(instance == null) {
      DeploymentEnvironment deploymentEnvironment = new DeploymentEnvironment();
      deploymentEnvironment._classpath = System.getProperty("java.class.path");
      deploymentEnvironment._jreVendor = System.getProperty("java.vendor");

      // Prefer the more descriptive java.fullversion and java.runtime.version
      // properties, falling back to java.version.
      String version = System.getProperty("java.fullversion");
      if (version == null){
        version = System.getProperty("java.runtime.version");
      }
      if (version == null){
        version = System.getProperty("java.version");
      }
      // This may still be null if none of the three properties is set.
      deploymentEnvironment._jreVersion = version;

      deploymentEnvironment._osArch = System.getProperty("os.arch");
      deploymentEnvironment._osName = System.getProperty("os.name");
      deploymentEnvironment._osVersion = System.getProperty("os.version");

      // Outside a servlet container this stays null.
      if (servletContext != null){
        deploymentEnvironment._servletContainer = servletContext.getServerInfo();
      }

      // This is assigned last, so if any property lookup above throws, instance stays null and a
      // later init call starts over.
      instance = deploymentEnvironment;
    }
  }

  /**
   * Instances are created only by init.
   */
  private DeploymentEnvironment(){}

  /**
   * Refers to the "java.class.path" system property that is set in the beginning
   * of the JVM.
   *
   * @see java.lang.System#getProperty(String)
   */
  public String getClasspath() {
    return _classpath;
  }

  /**
   * Refers to the "java.vendor" system property that is set in the beginning
   * of the JVM.
   *
   * @see java.lang.System#getProperty(String)
   */
  public String getJreVendor() {
    return _jreVendor;
  }

  /**
   * Refers to the "java.fullversion" system property, or else "java.runtime.version"
   * or "java.version", that is set in the beginning of the JVM.
   *
   * @see java.lang.System#getProperty(String)
   */
  public String getJreVersion() {
    return _jreVersion;
  }

  /**
   * Refers to the "os.arch" system property that is set in the beginning
   * of the JVM.
   *
   * @see java.lang.System#getProperty(String)
   */
  public String getOsArch() {
    return _osArch;
  }

  /**
   * Refers to the "os.name" system property that is set in the beginning
   * of the JVM.
   *
   * @see java.lang.System#getProperty(String)
   */
  public String getOsName() {
    return _osName;
  }

  /**
   * Refers to the "os.version" system property that is set in the beginning
   * of the JVM.
   *
   * @see java.lang.System#getProperty(String)
   */
  public String getOsVersion() {
    return _osVersion;
  }

  /**
   * Retrieves the information about the servlet container, if one exists.  This
   * is only set if {@link #init(javax.servlet.ServletContext)} is called with a
   * valid ServletContext and is retrieved using
   * {@link javax.servlet.ServletContext#getServerInfo()}.  The return value
   * can only be as good as the information provided by the container.  It is not
   * guaranteed that this will accurately return the client deployment
   * environment.
   * <p/>
   * Example:
   * <ul>
   *  <li>Apache Tomcat/5.5.17</li>
   *  <li>Sun Java System Application Server 9</li>
   *  <li>Oracle Containers for J2EE 10g (9.0.4.0.0) </li>
   * </ul>
   */
  public String getServletContainer() {
    return _servletContainer;
  }
}
