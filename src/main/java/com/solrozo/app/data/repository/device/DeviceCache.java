/*
 * Holds one process-wide device list, created lazily by double-checked locking on a volatile
 * field.
 */
package com.solrozo.app.data.repository.device;

import com.solrozo.app.model.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceCache {

  private List<Device> devices = new ArrayList<>();

  private static volatile DeviceCache instance;

  private DeviceCache() {
  }

  public static DeviceCache getInstance() {
    if (instance == null) {
      synchronized (DeviceCache.class) {
        if (instance == null) {
          instance = new DeviceCache();
        }
      }
    }
    return instance;
  }

  public void replace(List<Device> devices) {
    // Stores the caller's list by reference rather than copying it, so clear() later empties that
    // same list.
    this.devices = devices;
  }

  public void clear() {
    devices.clear();
  }

  public List<Device> getDevices() {
    return devices;
  }
}
