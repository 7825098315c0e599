/*
 * Delegates device list storage to DeviceCache, so every repository built on the same cache shares
 * one list; getDevices returns that live list.
 */
package com.solrozo.app.data.repository.device;

import com.solrozo.app.model.Device;

import java.util.List;

public class DevicesRepository {

  private final DeviceCache mDeviceCache;

  public DevicesRepository(DeviceCache deviceCache) {
    mDeviceCache = deviceCache;
  }

  public void replace(List<Device> devices) {
    mDeviceCache.replace(devices);
  }

  public void clear() {
    mDeviceCache.clear();
  }

  public List<Device> getDevices() {
    return mDeviceCache.getDevices();
  }
}
