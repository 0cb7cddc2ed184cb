/*
 * Checks how GWProduct chooses and holds its single enabled product, which is static state shared
 * by every test in the run. Each test builds a servlet context with servletContext and passes it
 * to enableProduct. It then checks the enabled product, the servlet-container flag and the lookup
 * methods. reset runs before and after every test, so neither an enabled product nor the test
 * startup property carries over between tests.
 */
package com.elnovio.commons.product;

import com.elnovio.commons.system.DeploymentEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Iterator;

import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class GWProductTest {
  @Before
  @After
  public void reset() {
    GWProduct.resetEnabledProduct();
    System.clearProperty(GWProduct.TEST_STARTUP_PRODUCT_SYS_PROP);
  }

  @Test
  public void containerStartupEnablesTheNamedProduct() {
    // The startup parameter "com.elnovio.cc" is expected to select CC, so the lowercase code after
    // the prefix still matches.
    assertTrue(GWProduct.enableProduct(servletContext("com.elnovio.cc")));
    assertTrue(GWProduct.CC.isEnabled());
    assertSame(GWProduct.CC, GWProduct.getEnabledProduct());
    assertTrue(GWProduct.isUsingServletContainer());
    assertEquals("Test Container/1.0", DeploymentEnvironment.getInstance().getServletContainer());

    // Once CC is enabled, asking for PC must fail. Enabling CC again directly is allowed, and it
    // clears the servlet-container flag that the context path set.
    try {
      GWProduct.PC.enableProduct();
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage().contains("A different product is already enabled"));
    }
    GWProduct.CC.enableProduct();
    assertFalse(GWProduct.isUsingServletContainer());
  }

  @Test
  public void testPropertyAndUnknownCodesKeepProductsDisabled() {
    // With the test property set to " pc, BC", only the listed codes may start. cc is refused with
    // false and no error, and nothing is enabled, while BC starts; the spaces and mixed case in
    // the list are tolerated.
    System.setProperty(GWProduct.TEST_STARTUP_PRODUCT_SYS_PROP, " pc, BC");
    assertFalse(GWProduct.enableProduct(servletContext("com.elnovio.cc")));
    assertFalse(GWProduct.isProductEnabled());
    assertFalse(GWProduct.CC.isEnabled());
    assertTrue(GWProduct.enableProduct(servletContext("com.elnovio.BC")));
    assertSame(GWProduct.BC, GWProduct.getEnabledProduct());
    // An unknown code still throws, even though BC is already enabled.
    try {
      GWProduct.enableProduct(servletContext("com.elnovio.zz"));
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage().contains("No product"));
    }
    GWProduct.resetEnabledProduct();
    try {
      GWProduct.getEnabledProduct();
      fail();
    } catch (RuntimeException e) {
      assertEquals("No product is enabled", e.getMessage());
    }
    assertNull(GWProduct.getProduct("zz"));
    assertSame(GWProduct.PX, GWProduct.getProduct("PX"));
    // AB is expected first in the product iteration.
    Iterator all = GWProduct.getAllProducts();
    assertSame(GWProduct.AB, all.next());
  }

  /**
   * Dynamic proxy that answers only getInitParameter for the startup-product parameter and
   * getServerInfo; every other call returns null.
   */
  private static ServletContext servletContext(final String startupProduct) {
    return (ServletContext) Proxy.newProxyInstance(GWProductTest.class.getClassLoader(), new Class<?>[]{ServletContext.class},
        (proxy, method, args) -> {
          if (method.getName().equals("getInitParameter")) {
            return GWProduct.STARTUP_PRODUCT_SERVLET_PARAM.equals(args[0]) ? startupProduct : null;
          }
          return method.getName().equals("getServerInfo") ? "Test Container/1.0" : null;
        });
  }
}
