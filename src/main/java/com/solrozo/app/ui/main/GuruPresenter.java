/*
 * Drives the main VPN screen. It keeps one strongSwan VPN profile in step with the chosen country
 * connection, starts and stops the tunnel through the bound VpnStateService, and runs
 * device-management requests against the Api on the background queue. initVPN must run first,
 * because it binds the service and opens the profile data source that setConnection, changeCountry
 * and onDestroy use. Once the service binds, this presenter is registered as its listener, so
 * state changes reach the view through updateView, and any START_PROFILE or DISCONNECT intent is
 * handled. A connect runs through connect(profile), startVpnProfile and prepareVpnService, and may
 * detour through the system consent activity before finishing in onActivityResult.
 */
package com.solrozo.app.ui.main;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.solrozo.app.BackgroundQueue;
import com.solrozo.app.R;
import com.solrozo.app.data.network.Api;
import com.solrozo.app.data.repository.config.ConfigsRepository;
import com.solrozo.app.data.repository.country.CountriesRepository;
import com.solrozo.app.data.repository.device.DevicesRepository;
import com.solrozo.app.data.repository.user.UserRepository;
import com.solrozo.app.model.Connection;
import com.solrozo.app.model.Country;
import com.solrozo.app.model.Device;
import com.solrozo.app.ui.QRActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.guruvpn.data.VpnProfile;
import org.strongswan.guruvpn.data.VpnProfileDataSource;
import org.strongswan.guruvpn.data.VpnType;
import org.strongswan.guruvpn.logic.VpnStateService;

public class GuruPresenter implements GuruContract.Presenter, VpnStateService.VpnStateListener {

    /**
     * The key under which mWaitingForResult survives activity recreation, written in
     * onSaveInstanceState and read back in setWaitingForResult.
     */
    private static final String WAITING_FOR_RESULT = "WAITING_FOR_RESULT";

    /**
     * Request codes that onActivityResult switches on: this one for the system VPN consent screen,
     * and QR_READER for the scanner activity.
     */
    private static final int PREPARE_VPN_SERVICE = 0;

    private static final int QR_READER = 2;

    private Activity mActivity;

    private GuruContract.View mView;

    private GuruContract.Router mRouter;

    private CountriesRepository mCountriesRepository;

    private ConfigsRepository mConfigsRepository;

    private UserRepository mUserRepository;

    private VpnProfileDataSource mDataSource;

    /**
     * True while the consent activity is open. A further prepareVpnService call during that time
     * only replaces mProfileInfo instead of launching a second consent screen.
     */
    private boolean mWaitingForResult;

    /**
     * Null until setConnection first runs. Until then connect(VpnProfile) returns at once, so the
     * VPN button does nothing.
     */
    private VpnProfile mProfile;

    private Connection mConnection;

    /**
     * The last bundle given to prepareVpnService. onActivityResult connects with it once consent
     * is granted.
     */
    private Bundle mProfileInfo;

    private DevicesRepository mDevicesRepository;

    private Api mApi;

    private BackgroundQueue mBackgroundQueue;

    /**
     * Keys for the profile-info bundle built in connect(VpnProfile). RECONNECT is only put when a
     * tunnel is already up or connecting.
     */
    private static final String PROFILE_NAME = "PROFILE_NAME";
    private static final String PROFILE_RECONNECT = "RECONNECT";
    private static final String PROFILE_REQUIRES_PASSWORD = "REQUIRES_PASSWORD";

    /**
     * Intent actions and the profile extra that handleIntent and its helpers compare against.
     */
    public static final String START_PROFILE = "org.strongswan.guruvpn.action.START_PROFILE";
    public static final String DISCONNECT = "org.strongswan.guruvpn.action.DISCONNECT";
    public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.guruvpn.VPN_PROFILE_ID";

    /**
     * Only stores its collaborators; nothing is bound or opened until initVPN.
     */
    GuruPresenter(Activity activity,
                  GuruContract.View view,
                  GuruContract.Router router,
                  CountriesRepository countriesRepository,
                  ConfigsRepository configsRepository,
                  UserRepository userRepository,
                  DevicesRepository devicesRepository,
                  Api api,
                  BackgroundQueue backgroundQueue) {
        mActivity = activity;
        mView = view;
        mRouter = router;
        mCountriesRepository = countriesRepository;
        mConfigsRepository = configsRepository;
        mUserRepository = userRepository;
        mDevicesRepository = devicesRepository;
        mApi = api;
        mBackgroundQueue = backgroundQueue;
    }

    @Override
    public void setWaitingForResult(Bundle savedInstanceState) {
        mWaitingForResult = savedInstanceState.getBoolean(WAITING_FOR_RESULT, false);
    }

    @Override
    public void initVPN() {
        Intent serviceIntent = new Intent(mActivity, VpnStateService.class);
        // Binding is asynchronous, so mService stays null until onServiceConnected runs. Until
        // then the connect and disconnect paths do nothing.
        mActivity.bindService(serviceIntent, mServiceConnection, Service.BIND_AUTO_CREATE);
        mDataSource = new VpnProfileDataSource(mActivity);
        // The data source has to be open before setConnection below inserts or updates the
        // profile.
        mDataSource.open();
        // A saved connection is preferred; a random country is used only when none is stored.
        mConnection = mUserRepository.getConnection();
        if (mConnection == null) {
            // Can still be null when the countries repository has no countries; then no profile
            // is written and the screen stays idle.
            mConnection = getRandomConnection();
        }
        if (mConnection != null) {
            setConnection();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(WAITING_FOR_RESULT, mWaitingForResult);
    }

    @Override
    public void onDestroy() {
        // The binding made in initVPN is released whether or not the service is connected now.
        // The listener goes too, so a destroyed screen is told of no more state changes.
        mDataSource.close();
        if (mService != null) {
            mService.unregisterListener(this);
        }
        mActivity.unbindService(mServiceConnection);
    }

    @Override
    public void stateChanged() {
        // The service calls this on every state change, and only after registerListener in
        // onServiceConnected, so mService is set here.
        updateView();
    }

    /**
     * updateView reads mService without a null check, so it is only reached from stateChanged and
     * onServiceConnected, where the service is bound.
     */
    private void updateView() {

        VpnStateService.State state = mService.getState();
        // The error state is checked before the connection, so an error is shown even when there
        // is no connection yet.
        if (mService.getErrorState() != VpnStateService.ErrorState.NO_ERROR) {
            mView.serverError();
            return;
        }
        if (mConnection == null) {
            return;
        }

        // CONNECTING and DISCONNECTING are shown at once. CONNECTED is shown after 2000 ms and
        // DISABLED after 4000 ms, and the country is read from mConnection when the delayed task
        // runs, not when it is posted. Other states leave the view as it is.
        switch (state) {
            case CONNECTING:
                mView.serverConnecting();
                break;
            case DISCONNECTING:
                mView.serverDisconnecting();
                break;
            case CONNECTED:
                new Handler().postDelayed(() -> mView.serverConnected(
                        mConnection.getCountryName(), mConnection.getCountryIso()
                ), 2000);
                break;
            case DISABLED:
                new Handler().postDelayed(() -> mView.serverDisconnected(
                        mConnection.getCountryName(), mConnection.getCountryIso()
                ), 4000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The intent is stored first because handleIntent reads it back from the activity. If the
        // service is not bound yet, onServiceConnected handles it later.
        mActivity.setIntent(intent);
        if (mService != null) {
            handleIntent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The waiting flag is cleared whatever the result. A tunnel starts only on RESULT_OK
            // with a stored bundle and a bound service. A cancelled consent shows the
            // no-permission alert.
            case PREPARE_VPN_SERVICE:
                mWaitingForResult = false;
                if (resultCode == Activity.RESULT_OK && mProfileInfo != null) {
                    if (mService != null) {
                        mService.connect(mProfileInfo, true);
                    }
                } else {
                    mView.showVPNNotSupportedAlert(R.string.vpn_not_supported_no_permission);
                }
                break;
            case QR_READER:
                // A cancelled scan or a missing result intent is ignored. Otherwise the scanned
                // "token" extra is approved like a typed code.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String token = data.getStringExtra("token");
                    approveToken(token);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void approveToken(String token) {
        // Runs on the background queue. A null response shows the server error; JSON that fails to
        // parse shows the undefined error; a false "result" shows the plain error. A true "result"
        // queues a device-list refresh and shows success. View calls are posted back with
        // runOnUiThread.
        mBackgroundQueue.execute(() -> {
            byte[] result = mApi.approveDeviceToken(mUserRepository.getLogin(), mUserRepository.getToken(), token);
            if (result != null) {
                try {
                    String resultMessage = new String(result);
                    JSONObject resultObject = new JSONObject(resultMessage);
                    if (resultObject.getBoolean("result")) {
                        // The refresh is queued as a separate task, so the success alert can
                        // appear before the repository is updated.
                        updateDeviceList();
                        if (mView != null) {
                            mView.runOnUiThread(() -> mView.showAddingDeviceStatusAlert(R.string.added_device_successful_message));
                        }
                    } else {
                        if (mView != null) {
                            mView.runOnUiThread(() -> mView.showAddingDeviceStatusAlert(R.string.added_device_error_message));
                        }
                    }
                } catch (JSONException e) {
                    if (mView != null) {
                        mView.runOnUiThread(() -> mView.showAddingDeviceStatusAlert(R.string.added_device_undefined_error_message));
                    }
                }
            } else {
                if (mView != null) {
                    mView.runOnUiThread(() -> mView.showAddingDeviceStatusAlert(R.string.added_device_server_error_message));
                }
            }
        });
    }

    private void updateDeviceList() {
        mBackgroundQueue.execute(() -> {
            // The repository is replaced only when "result" is true. For example, a "data" array
            // of 3 objects becomes 3 Device entries in the same order. A null response or a JSON
            // error leaves the stored list unchanged.
            byte[] result = mApi.getDevices(mUserRepository.getLogin(), mUserRepository.getToken());
            if (result != null) {
                try {
                    String resultStr = new String(result);
                    JSONObject resultObj = new JSONObject(resultStr);
                    if (resultObj.getBoolean("result")) {
                        JSONArray data = resultObj.getJSONArray("data");
                        int itemsCount = data.length();
                        List<Device> devices = new ArrayList<>(itemsCount);

                        for (int i = 0; i < itemsCount; i++) {
                            devices.add(new Device(data.getJSONObject(i)));
                        }
                        mDevicesRepository.replace(devices);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    @Override
    public void onVPNButtonAction() {
        // isConnected also counts CONNECTING, so pressing the button while a tunnel is still
        // coming up disconnects it.
        if (isConnected()) {
            disconnect();
        } else {
            connect(mProfile);
        }
    }

    @Override
    public void connect() {
        connect(mProfile);
    }

    @Override
    public void disconnect() {
        if (mService != null) {
            mService.disconnect();
        }
    }

    /**
     * There is no null check here; the only caller, changeCountry, reaches this after isConnected
     * returned true, which requires a bound service.
     */
    private void reconnect() {
        mService.reconnect();
    }

    @Override
    public void navigationDrawerAction(int itemId) {
        // Maps navigation-drawer item ids to actions. Unknown ids are ignored.
        switch (itemId) {
            case R.id.nav_enter_code:
                mView.showEnterDeviceTokenAlert();
                break;
            case R.id.nav_scan_qr:
                mRouter.startActivityForResult(QRActivity.class, QR_READER);
                break;
            case R.id.nav_my_devices:
                mView.showDeviceListAlert(mDevicesRepository.getDevices());
                break;
            case R.id.nav_support:
                mRouter.startFreshChat();
                break;
            default:
                break;
        }
    }

    @Override
    public void deleteDevice(int deviceId, int position) {
        // Follows the same four-outcome handling as approveToken, with delete messages; success
        // also queues a device-list refresh.
        mBackgroundQueue.execute(() -> {

            byte[] result = mApi.deleteDevice(mUserRepository.getLogin(), mUserRepository.getToken(), deviceId);
            if (result != null) {
                try {
                    String resultMessage = new String(result);
                    JSONObject resultObject = new JSONObject(resultMessage);
                    if (resultObject.getBoolean("result")) {
                        updateDeviceList();
                        if (mView != null) {
                            mView.runOnUiThread(() -> mView.showDeleteDeviceStatusAlert(R.string.delete_device_successful_message));
                        }
                    } else {
                        if (mView != null) {
                            mView.runOnUiThread(() -> mView.showDeleteDeviceStatusAlert(R.string.delete_device_error_message));
                        }
                    }
                } catch (JSONException e) {
                    if (mView != null) {
                        mView.runOnUiThread(() -> mView.showDeleteDeviceStatusAlert(R.string.delete_device_undefined_error_message));
                    }
                }
            } else {
                if (mView != null) {
                    mView.runOnUiThread(() -> mView.showDeleteDeviceStatusAlert(R.string.delete_device_server_error_message));
                }
            }
        });
    }

    @Override
    public void deviceAction(Device device, int position) {
        // The device this app runs on is never offered for deletion; tapping it does nothing.
        if (!device.getCurrent()) {
            mView.showConfirmDeleteDeviceAlert(device.getId(), position);
        }
    }

    @Override
    public void startVpnProfile(Bundle profileInfo) {
        // The bundle goes on unless it is flagged as needing a password and has no "password"
        // string; in that case it is dropped silently.
        if (!profileInfo.getBoolean(PROFILE_REQUIRES_PASSWORD) || profileInfo.getString("password") != null) {
            prepareVpnService(profileInfo);
        }
    }

    private void prepareVpnService(Bundle profileInfo) {
        Intent intent;
        // While consent is pending, only the newest bundle is kept, so the pending result connects
        // with the last request.
        if (mWaitingForResult) {
            mProfileInfo = profileInfo;
            return;
        }
        try {
            // prepare returns null when permission is already granted, or an intent for the system
            // consent screen. Its exceptions are mapped to the lockdown alert or the generic
            // unsupported alert.
            intent = VpnService.prepare(mActivity);
        } catch (IllegalStateException ex) {
            mView.showVPNNotSupportedAlert(R.string.vpn_not_supported_during_lockdown);
            return;
        } catch (NullPointerException ex) {
            mView.showVPNNotSupportedAlert(R.string.vpn_not_supported);
            return;
        }
        // Stored before launching, so onActivityResult can find the bundle when consent returns.
        mProfileInfo = profileInfo;
        if (intent != null) {
            try {
                // The flag is set before launching so that requests made meanwhile are queued. It
                // is reset if no activity can handle the intent.
                mWaitingForResult = true;
                mRouter.startActivityForResult(intent, PREPARE_VPN_SERVICE);
            } catch (ActivityNotFoundException ex) {
                mView.showVPNNotSupportedAlert(R.string.vpn_not_supported);
                mWaitingForResult = false;
            }
        } else {
            // Permission is already held, so the same result path is used as after a granted
            // consent.
            onActivityResult(PREPARE_VPN_SERVICE, Activity.RESULT_OK, null);
        }
    }

    @Override
    public void selectCountry(int countryId) {
        // Switching while a tunnel is up or connecting forces a reconnect, so the user is asked
        // first.
        if (isConnected()) {
            mView.showVPNChangeCountryReconnectAlert(countryId);
        } else {
            changeCountry(countryId);
        }
    }

    @Override
    public void selectCountryAction() {
        mView.showSelectCountryAlert(mCountriesRepository.getCountries());
    }

    @Override
    public void changeCountry(int countryId) {
        Country country = mCountriesRepository.getCountry(countryId);
        // The id must name a country in the repository. The new connection is persisted and
        // written into the profile before any reconnect.
        mConnection = new Connection(country, mConfigsRepository.getConfig(country.getId()));
        setConnection();
        // When connected, the reconnect uses the profile just rewritten, and the view is updated
        // through later state changes. Otherwise only the selection shown is updated.
        if (isConnected()) {
            reconnect();
        } else {
            mView.setSelectedCountry(country.getCountryName(), country.getIsoCode());
        }
    }

    /**
     * The first call creates and inserts a new VpnProfile. Later calls rewrite the same object,
     * give it a random UUID if it has none, and update the stored row. The data source opened in
     * initVPN must still be open.
     */
    private void setConnection() {

        mUserRepository.saveConnection(mConnection);

        if (mProfile != null) {
            updateProfileData(mConnection);
            if (mProfile.getUUID() == null) {
                mProfile.setUUID(UUID.randomUUID());
            }
            mDataSource.updateVpnProfile(mProfile);
        } else {
            mProfile = new VpnProfile();
            updateProfileData(mConnection);
            mDataSource.insertProfile(mProfile);
        }
    }

    /**
     * Returns null when the countries repository yields no country.
     */
    private Connection getRandomConnection() {
        Country randomCountry = mCountriesRepository.getRandomCountry();
        if (randomCountry != null) {
            return new Connection(randomCountry, mConfigsRepository.getConfig(randomCountry.getId()));
        }
        return null;
    }

    /**
     * Overwrites every profile setting from the connection: IKEv2 EAP with the connection's
     * gateway, login, password and remote id, no certificate, null MTU, port, NAT keep-alive,
     * subnets and split tunnelling, no per-app selection, and fixed flags and proposal strings.
     */
    private void updateProfileData(Connection connection) {
        mProfile.setName(connection.getCountryName());
        mProfile.setGateway(connection.getIp());
        mProfile.setVpnType(VpnType.IKEV2_EAP);
        mProfile.setUsername(connection.getLogin());
        mProfile.setPassword(connection.getPassword());
        mProfile.setCertificateAlias(null);
        mProfile.setRemoteId(connection.getRemoteIdentifier());
        mProfile.setMTU(null);
        mProfile.setPort(null);
        mProfile.setNATKeepAlive(null);
        mProfile.setFlags(1);
        mProfile.setIncludedSubnets(null);
        mProfile.setExcludedSubnets(null);
        mProfile.setSplitTunneling(null);
        mProfile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE);
        mProfile.setSelectedApps(new TreeSet<>());
        mProfile.setIkeProposal("aes256");
        mProfile.setEspProposal("sha256");
    }

    /**
     * general private methods
     */
    private boolean isConnected() {
        // An unbound service or any error state counts as not connected. CONNECTING counts as
        // connected.
        if (mService == null) {
            return false;
        }
        return mService.getErrorState() == VpnStateService.ErrorState.NO_ERROR &&
                (mService.getState() == VpnStateService.State.CONNECTED ||
                        mService.getState() == VpnStateService.State.CONNECTING);
    }

    /**
     * A null profile, before any connection is set, is ignored. The bundle takes the profile's
     * UUID, so the profile must already have one.
     */
    private void connect(VpnProfile profile) {
        if (profile == null) {
            return;
        }
        Bundle profileInfo = new Bundle();
        profileInfo.putString(VpnProfileDataSource.KEY_UUID, profile.getUUID().toString());
        profileInfo.putString(VpnProfileDataSource.KEY_USERNAME, profile.getUsername());
        profileInfo.putString(VpnProfileDataSource.KEY_PASSWORD, profile.getPassword());
        profileInfo.putBoolean(PROFILE_REQUIRES_PASSWORD,
                profile.getVpnType().has(VpnType.VpnTypeFeature.USER_PASS));
        profileInfo.putString(PROFILE_NAME, profile.getName());

        // When a tunnel is up, the user confirms first. The reconnect flag is true only when the
        // running profile has the same UUID as the one requested.
        if (isConnected()) {
            profileInfo.putBoolean(PROFILE_RECONNECT,
                    mService.getProfile().getUUID().equals(profile.getUUID()));
            mView.showVPNReconnectAlert(profileInfo);
        } else {
            startVpnProfile(profileInfo);
        }
    }

    /**
     * Looks the profile up by UUID string extra first, otherwise by a positive long id, using its
     * own short-lived data source. The default id of 0 means "absent". If neither lookup finds a
     * profile, a toast is shown instead.
     */
    private void startVpnProfile(Intent intent) {
        VpnProfile profile = null;
        VpnProfileDataSource dataSource = new VpnProfileDataSource(mActivity);
        dataSource.open();

        String uuid = intent.getStringExtra(EXTRA_VPN_PROFILE_ID);
        if (uuid != null) {
            profile = dataSource.getVpnProfile(uuid);
        } else {
            long id = intent.getLongExtra(EXTRA_VPN_PROFILE_ID, 0);
            if (id > 0) {
                profile = dataSource.getVpnProfile(id);
            }
        }
        dataSource.close();

        if (profile != null) {
            connect(profile);
        } else {
            Toast.makeText(mActivity, R.string.profile_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The tunnel is stopped only when the intent names the profile now running. When another
     * profile, or none, is named while a tunnel is up or connecting, the disconnect alert asks the
     * user. When no tunnel is up, nothing happens.
     */
    private void disconnect(Intent intent) {
        VpnProfile profile = null;
        String uuid = intent.getStringExtra(EXTRA_VPN_PROFILE_ID);
        if (uuid != null) {
            VpnProfileDataSource dataSource = new VpnProfileDataSource(mActivity);
            dataSource.open();
            profile = dataSource.getVpnProfile(uuid);
            dataSource.close();
        }

        if (mService != null) {
            if (mService.getState() == VpnStateService.State.CONNECTED
                    || mService.getState() == VpnStateService.State.CONNECTING) {
                if (profile == null || !profile.equals(mService.getProfile())) {
                    mView.showVPNDisconnectAlert();
                    return;
                }
                mService.disconnect();
            }
        }
    }

    /**
     * Any action other than START_PROFILE and DISCONNECT is ignored.
     */
    private void handleIntent() {
        Intent intent = mActivity.getIntent();
        if (START_PROFILE.equals(intent.getAction())) {
            startVpnProfile(intent);
        } else if (DISCONNECT.equals(intent.getAction())) {
            disconnect(intent);
        }
    }

    /**
     * Create service connection
     */
    private VpnStateService mService;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        // The order matters: the listener is registered, the view is brought up to date with the
        // current state, and then the current activity intent is handled, including one that
        // onNewIntent skipped while unbound.
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            mService.registerListener(GuruPresenter.this);
            updateView();
            handleIntent();
        }
    };
}
