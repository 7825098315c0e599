/*
 * Thin layer over ConfigCache that stores a fetched config list and looks up the config for one
 * country.
 */
package com.solrozo.app.data.repository.config;

import com.solrozo.app.model.Config;

import java.util.List;

public class ConfigsRepository {

  private final ConfigCache mConfigCache;

  public ConfigsRepository(ConfigCache configCache) {
    mConfigCache = configCache;
  }

  public void replace(List<Config> configs) {
    mConfigCache.replace(configs);
  }

  public Config getConfig(int idCountry) {
    List<Config> configs = mConfigCache.getConfigs();

    // Linear scan where the first config with a matching country id wins; null when none matches.
    for (int i = 0; i < configs.size(); i++) {
      Config config = configs.get(i);

      if (config.getIdCountry() == idCountry) {
        return config;
      }
    }

    return null;
  }

  public void clear() {
    mConfigCache.clear();
  }
}
