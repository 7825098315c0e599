package com.solrozo.app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VPN server of one country: its address, the account on it and its remote identity.
 */
public class Config {

  private int idCountry;
  private String ip;
  private String login;
  private String password;
  private String remoteId;

  /**
   * All four keys are required and a missing one throws JSONException. The country id comes from
   * the caller, not from this JSON.
   */
  public Config(int idCountry, JSONObject json) throws JSONException {
    this.idCountry = idCountry;
    ip = json.getString("ip");
    login = json.getString("login");
    password = json.getString("password");
    remoteId = json.getString("remoteId");
  }

  public int getIdCountry() {
    return idCountry;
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

  public String getRemoteId() {
    return remoteId;
  }
}
