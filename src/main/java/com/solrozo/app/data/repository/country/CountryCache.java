/*
 * Holds one process-wide country list, created lazily via double-checked locking; the volatile
 * field lets other threads see the fully built instance.
 */
package com.solrozo.app.data.repository.country;

import com.solrozo.app.model.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryCache {

  private List<Country> countries = new ArrayList<>();

  private static volatile CountryCache instance;

  private CountryCache() {
  }

  public static CountryCache getInstance() {
    if (instance == null) {
      synchronized (CountryCache.class) {
        if (instance == null) {
          instance = new CountryCache();
        }
      }
    }
    return instance;
  }

  public void replace(List<Country> countries) {
    this.countries = countries;
  }

  public void clear() {
    // Clears the stored list in place, which also empties the list last passed to replace.
    countries.clear();
  }

  public List<Country> getCountries() {
    return countries;
  }
}
