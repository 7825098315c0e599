/*
 * Stand-in for the VPN engine's VpnStateService (the engine is not rebuilt here, no tunnel is
 * built): a bound service that keeps the connection state of one profile and tells its listeners
 * of every change on the main thread. Setting a connection up or down takes STEP_MILLIS, as an
 * engine's handshake would.
 */
package org.strongswan.guruvpn.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.strongswan.guruvpn.data.VpnProfile;
import org.strongswan.guruvpn.data.VpnProfileDataSource;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {

  public enum State {
    DISABLED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
  }

  public enum ErrorState {
    NO_ERROR,
    AUTH_FAILED,
    PEER_AUTH_FAILED,
    LOOKUP_FAILED,
    UNREACHABLE,
    GENERIC_ERROR
  }

  public interface VpnStateListener {
    void stateChanged();
  }

  public class LocalBinder extends Binder {
    public VpnStateService getService() {
      return VpnStateService.this;
    }
  }

  private static final long STEP_MILLIS = 2000;

  private final IBinder mBinder = new LocalBinder();
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final List<VpnStateListener> mListeners = new ArrayList<>();
  private State mState = State.DISABLED;
  private ErrorState mErrorState = ErrorState.NO_ERROR;
  private VpnProfile mProfile;

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  public void registerListener(VpnStateListener listener) {
    mListeners.add(listener);
  }

  public void unregisterListener(VpnStateListener listener) {
    mListeners.remove(listener);
  }

  public State getState() {
    return mState;
  }

  public ErrorState getErrorState() {
    return mErrorState;
  }

  public VpnProfile getProfile() {
    return mProfile;
  }

  /**
   * Loads the profile named by KEY_UUID and brings it up; an unknown profile ends in an error.
   */
  public void connect(Bundle profileInfo, boolean fromScratch) {
    VpnProfileDataSource dataSource = new VpnProfileDataSource(this).open();
    VpnProfile profile = dataSource.getVpnProfile(profileInfo.getString(VpnProfileDataSource.KEY_UUID));
    dataSource.close();
    if (profile == null) {
      setState(State.DISABLED, ErrorState.GENERIC_ERROR, 0);
      return;
    }
    mProfile = profile;
    setState(State.CONNECTING, ErrorState.NO_ERROR, 0);
    setState(State.CONNECTED, ErrorState.NO_ERROR, STEP_MILLIS);
  }

  public void disconnect() {
    setState(State.DISCONNECTING, ErrorState.NO_ERROR, 0);
    setState(State.DISABLED, ErrorState.NO_ERROR, STEP_MILLIS);
  }

  /**
   * Connects the current profile again, with its settings as stored now.
   */
  public void reconnect() {
    if (mProfile != null) {
      Bundle profileInfo = new Bundle();
      profileInfo.putString(VpnProfileDataSource.KEY_UUID, mProfile.getUUID().toString());
      connect(profileInfo, false);
    }
  }

  private void setState(State state, ErrorState errorState, long delayMillis) {
    mHandler.postDelayed(() -> {
      mState = state;
      mErrorState = errorState;
      for (VpnStateListener listener : new ArrayList<>(mListeners)) {
        listener.stateChanged();
      }
    }, delayMillis);
  }
}
