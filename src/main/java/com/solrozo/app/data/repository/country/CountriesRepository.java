/*
 * Serves the shared country list in CountryCache, finding countries by id or picking one at
 * random.
 */
package com.solrozo.app.data.repository.country;

import com.solrozo.app.model.Country;

import java.util.List;
import java.util.Random;

public class CountriesRepository {

  private final CountryCache mCountryCache;
  private final Random random = new Random();

  public CountriesRepository(CountryCache countryCache) {
    mCountryCache = countryCache;
  }

  public void replace(List<Country> countries) {
    mCountryCache.replace(countries);
  }

  public Country getCountry(int countryId) {
    List<Country> countries = getCountries();

    // First matching id wins; null if absent.
    for (int i = 0; i < countries.size(); i++) {
      Country country = countries.get(i);

      if (country.getId() == countryId) {
        return country;
      }
    }

    return null;
  }

  public Country getRandomCountry() {
    List<Country> countries = getCountries();

    if (!countries.isEmpty()) {
      // nextInt(size) gives a uniform index in 0..size-1, so with three countries each has a
      // one-in-three chance; the empty check avoids the exception nextInt throws for zero.
      return countries.get(random.nextInt(countries.size()));
    }

    return null;
  }

  public void clear() {
    mCountryCache.clear();
  }

  public List<Country> getCountries() {
    return mCountryCache.getCountries();
  }
}
