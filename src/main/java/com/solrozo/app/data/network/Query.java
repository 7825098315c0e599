package com.solrozo.app.data.network;

public class Query {

  /**
   * The current base URL; it ends with a slash, so every path below is appended without a leading
   * one. The system properties solrozo.api.domain and solrozo.api.fallback set the two addresses.
   */
  public String domain = System.getProperty("solrozo.api.domain", "https://api.service.example/");
  /**
   * Api.updateDomain picks index 0 or 1 from here, so this array needs at least two entries.
   */
  String[] domains = new String[]{domain, System.getProperty("solrozo.api.fallback", "https://fallback-api.example/")};

  String checkSubscriptionStatus() {
    return domain + "software_api/v1/android/init-free";
  }

  String getActivePackages() {
    return domain + "software_api/v1/package/active";
  }

  String getAvailableCountries(int idPackage) {
    return domain + "software_api/v1/server/available-country?idPackage=" + idPackage;
  }

  String getConfig(int idPackage, int idCountry) {
    return domain + "software_api/v1/server/config?idPackage=" + idPackage + "&idCountry=" + idCountry;
  }

  String getDevices() {
    return domain + "software_api/v1/device/get";
  }

  String deleteDevice(int id) {
    return domain + "software_api/v1/device/delete/" + id;
  }

  String approveDeviceToken(String token) {
    // The token is concatenated into the path as is, so characters such as '/' or '?' change the
    // URL.
    return domain + "software_api/v1/token/approve/" + token;
  }

  String getTelegramProxyUrl() {
    return domain + "software_api/v1/proxy/get-proxy";
  }
}
