package com.elnovio.example;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.modules.ConfigFileAccess;

import java.io.File;

/**
 * Usage: ConfigFileAccessExample modules.xml [config path ...]
 * Starts ConfigFileAccess on the modules file, then prints the module order, the enabled product
 * and where each config path resolves.
 */
public class ConfigFileAccessExample {
  public static void main(String[] args) {
    ConfigFileAccess.init(new File(args[0]));
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    for (ConfigFileAccess.ModuleInfo module : access.getAllModules()) {
      System.out.println("module " + module.getName() + (module.isCopyOnEdit() ? " (copy-on-edit)" : "") + ": " + module.getRoot());
    }
    System.out.println("product: " + GWProduct.getEnabledProduct().getProductCode());
    for (int i = 1; i < args.length; i++) {
      System.out.println(args[i] + " -> " + access.getConfigFile(args[i]));
      System.out.println(args[i] + " in all modules: " + access.getConfigFiles(args[i]));
    }
  }
}
