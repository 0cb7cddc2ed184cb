package com.elnovio.commons.product;

import com.elnovio.commons.system.DeploymentEnvironment;

import java.util.Arrays;
import java.util.Iterator;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;

/**
 * Valid products on the Gosu Server. Use of this class ensures that the source
 * clients use the UI-Approved product names. Use this class to have greater
 * separation from the classpaths and their use at run-time.
 *
 */
public final class GWProduct {
    public static GWProduct AB = new GWProduct("ab", "ContactCenter", "addressbook");
    public static GWProduct BC = new GWProduct("bc", "BillingCenter", "billingcenter");
    public static GWProduct CC = new GWProduct("cc", "ClaimCenter", "claimcenter");
    public static GWProduct PC = new GWProduct("pc", "PolicyCenter", "policycenter");
    public static GWProduct PH = new GWProduct("ph", "PerfHarness", "perfharness");
    public static GWProduct PX = new GWProduct("px", "ExampleCenter", "platform");
    public static GWProduct TH = new GWProduct("th", "ToolsHarness", "toolsharness");

    /**
     * Lookup and iteration only see the constants listed here, in this order.
     */
    private static final GWProduct[] PRODUCTS = {
            AB, BC, CC, PC, PH, PX, TH
    };

    static final String STARTUP_PRODUCT_SERVLET_PARAM       = "com.elnovio.startupproduct";
    static final String TEST_STARTUP_PRODUCT_SYS_PROP       = "com.elnovio.teststartupproduct";

    private static GWProduct _enabledProduct = null;
    private static boolean _usingServletContainer = false;

    /**
     * Returns the currently enabled GWProduct.  This will throw a runtime
     * exception if no product has been enabled.
     *
     * @return the currently enabled GWProduct
     *
     * @see #isProductEnabled()
     * @throws RuntimeException if no product has been enabled
     */
    public synchronized static GWProduct getEnabledProduct(){
        if (_enabledProduct == null) {
            throw new RuntimeException("No product is enabled");
        }
        return _enabledProduct;
    }

    /**
     * Returns true if a product has been enabled.
     *
     * @see com.elnovio.commons.product.GWProduct#getEnabledProduct()
     */
    public synchronized static boolean isProductEnabled(){
        return (_enabledProduct != null);
    }

    /**
     * Returns true if {@link com.elnovio.commons.product.GWProduct#enableProduct(javax.servlet.ServletContext)}
     * was called and a servlet container (like Tomcat) was used to startup.
     */
    public static boolean isUsingServletContainer(){
        return _usingServletContainer;
    }

    /**
     * Initializes the deployment environment and enables the product named by
     * the startup product init parameter of the given ServletContext, if the
     * test startup product system property allows it.
     *
     * @param servletContext servlet context to use when checking
     *
     * @throws RuntimeException if no known product is named by the servlet context
     *         or a different product is already enabled
     * @return true if a product was enabled or has already been enabled, false
     *         otherwise
     */
    public static boolean enableProduct(ServletContext servletContext)
    {
        // This runs before the parameter is read, so the environment is cached even when this call
        // later throws or returns false.
        DeploymentEnvironment.init(servletContext);

        String productId = servletContext.getInitParameter(STARTUP_PRODUCT_SERVLET_PARAM);
        // Drops the first 12 characters, the length of the "com.elnovio." prefix, without
        // checking them, so "com.elnovio.cc" yields "cc". A missing init parameter or a value
        // shorter than 12 characters throws here before any lookup.
        String productCode = productId.substring("com.elnovio.".length());

        GWProduct product = getProduct(productCode);
        if(product == null) {
            throw new RuntimeException("No product is defined in ServetContext");
        }

        // When the test system property lists other codes, nothing is enabled and false is
        // returned.
        if(canProductBeEnabled(product))
        {
            enableProduct(product, true);
            return true;
        }

        return false;
    }

    /**
     * Gets the GWProduct based on the given product code.
     */
    public static GWProduct getProduct(String productCode) {
        // Matching ignores case. A null or unknown code returns null.
        for(int i = 0; i < PRODUCTS.length; i++) {
            GWProduct product = PRODUCTS[i];
            if (product.getProductCode().equalsIgnoreCase(productCode)) {
                return product;
            }
        }
        return null;
    }

    /**
     * The iterator is backed by a fixed-size list, so remove() throws
     * UnsupportedOperationException.
     */
    public static Iterator getAllProducts(){
        return Arrays.asList(PRODUCTS).iterator();
    }

    private String _productName;
    private String _productCode;
    private String _devName;

    private GWProduct(String productCode, String productName, String devName) {
        _productName = productName;
        _devName = devName;
        // The code is stored lowercase, so getProductCode and toString always return lowercase.
        _productCode = productCode.toLowerCase();
    }

    public final String getProductName(){
        return _productName;
    }

    public final String getDevName() {
        return _devName;
    }

    public final String getProductCode(){
        return _productCode;
    }

    /**
     * Returns true if the product has been enabled either by call to
     * {@link #enableProduct()} or {@link #enableProduct(javax.servlet.ServletContext)}.
     */
    public final synchronized boolean isEnabled(){
        // The field is checked first so that a product returns false, rather than the exception
        // getEnabledProduct throws, when nothing is enabled. equals is not overridden here, so
        // this compares identity with the shared constants.
        return (_enabledProduct != null)
                ? this.equals(getEnabledProduct())
                : false;
    }

    /**
     * Enables the product in preparation for the platform to use it.
     *
     * @see com.elnovio.commons.product.GWProduct#enableProduct(javax.servlet.ServletContext)
     * @throws java.lang.RuntimeException if a different product has already been enabled
     */
    public final void enableProduct(){
        enableProduct(this, false);
    }

    public String toString() {
        return _productCode;
    }

    //////////////////////////////////////////////////////////////////////////
    // Internal Methods
    //

    private static synchronized void enableProduct(GWProduct product, boolean inContainer)
    {
        // Enabling the same product again is allowed and overwrites the container flag. Calling
        // enableProduct() after container startup therefore makes isUsingServletContainer() return
        // false.
        if ((_enabledProduct != null) && !_enabledProduct.equals(product)) {
            throw new RuntimeException("A different product is already enabled. tried to set " + product +
                    " on top of " + _enabledProduct);
        }

        _enabledProduct = product;
        _usingServletContainer = inContainer;
    }

    private static boolean canProductBeEnabled(GWProduct product)
    {
        boolean productEnabled = false;
        String enabledProductCodes = System.getProperty(TEST_STARTUP_PRODUCT_SYS_PROP);
        // An unset or empty property means every product may be enabled.
        if (StringUtils.isEmpty(enabledProductCodes)) {
            productEnabled = true;
        } else {
            // Codes are comma separated, trimmed and matched ignoring case, so " cc, PC" allows
            // both. Empty tokens between commas are dropped by split.
            String[] productCodes = StringUtils.split(enabledProductCodes, ',');
            for (int i = 0; i < productCodes.length; i++) {
                String enabledProductCode = productCodes[i].trim();
                if (enabledProductCode.equalsIgnoreCase(product.getProductCode())) {
                    productEnabled = true;
                }
            }
        }
        return productEnabled;
    }

    /**
     * Resets the enabled product
     */
    synchronized static void resetEnabledProduct(){
        _enabledProduct = null;
        _usingServletContainer = false;
    }
}
