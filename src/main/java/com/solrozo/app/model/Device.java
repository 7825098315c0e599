/*
 * One device on the account, read from JSON as an id, a name and the flag marking the running
 * device; any missing key throws JSONException.
 */
package com.solrozo.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

  private int id;
  private String name;
  private boolean current;

  public Device(JSONObject json) throws JSONException {
    id = json.getInt("id");
    name = json.getString("name");
    current = json.getBoolean("current");
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * True for the device this app runs on.
   */
  public boolean getCurrent() {
    return current;
  }
}
