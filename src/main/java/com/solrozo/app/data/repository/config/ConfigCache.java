/*
 * Holds one process-wide config list, created lazily through double-checked locking on a volatile
 * field.
 */
package com.solrozo.app.data.repository.config;

import com.solrozo.app.model.Config;

import java.util.ArrayList;
import java.util.List;

public class ConfigCache {

  private List<Config> configs = new ArrayList<>();

  private static volatile ConfigCache instance;

  private ConfigCache() {
  }

  public static ConfigCache getInstance() {
    if (instance == null) {
      synchronized (ConfigCache.class) {
        if (instance == null) {
          instance = new ConfigCache();
        }
      }
    }
    return instance;
  }

  public void replace(List<Config> configs) {
    this.configs = configs;
  }

  public void clear() {
    // Empties the stored list in place, so the list last passed to replace and any reference from
    // getConfigs see it empty.
    configs.clear();
  }

  public List<Config> getConfigs() {
    return configs;
  }
}
