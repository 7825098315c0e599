/*
 * Reads one country's id, display name and ISO code from a JSON object; a missing key makes the
 * constructor throw JSONException.
 */
package com.solrozo.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Country {

  private int id;
  private String name;
  private String isoCode;

  public Country(JSONObject json) throws JSONException {
    id = json.getInt("id");
    name = json.getString("name");
    isoCode = json.getString("isoCode");
  }

  public int getId() {
    return id;
  }

  public String getCountryName() {
    return name;
  }

  public String getIsoCode() {
    return isoCode;
  }
}
