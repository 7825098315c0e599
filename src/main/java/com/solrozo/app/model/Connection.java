/*
 * Joins a Country's name and ISO code with a Config's address, account and remote identity into
 * one value, copied at construction and exposed only through getters.
 */
package com.solrozo.app.model;

/**
 * The chosen country with its server; stored by UserRepository as JSON through Gson.
 */
public class Connection {

  private String countryName;
  private String countryIso;
  private String ip;
  private String login;
  private String password;
  private String remoteIdentifier;

  /**
   * The Config's country id is not kept, so the Country passed in alone names this connection,
   * even if the two ids differ.
   */
  public Connection(Country country, Config config) {
    countryName = country.getCountryName();
    countryIso = country.getIsoCode();
    ip = config.getIp();
    login = config.getLogin();
    password = config.getPassword();
    remoteIdentifier = config.getRemoteId();
  }

  public String getCountryName() {
    return countryName;
  }

  public String getCountryIso() {
    return countryIso;
  }

  public String getIp() {
    return ip;
  }

  public String getLogin() {
    return login;
  }

  public String getPassword() {
    return password;
  }

  public String getRemoteIdentifier() {
    return remoteIdentifier;
  }
}
