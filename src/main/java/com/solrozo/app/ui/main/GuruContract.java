/*
 * Declares the three roles of the main VPN screen: a Router that launches other activities and the
 * support chat, a View that shows tunnel states and alerts about countries, devices and VPN
 * errors, and a Presenter that takes lifecycle callbacks and user actions. The presenter drives
 * both the view and the router. The view hands user choices back through presenter methods, such
 * as a confirmed country change.
 */
package com.solrozo.app.ui.main;

import android.content.Intent;
import android.os.Bundle;

import com.solrozo.app.BaseContracts;
import com.solrozo.app.model.Country;
import com.solrozo.app.model.Device;

import java.util.List;

public interface GuruContract {

    interface Router {
        void startActivity(Class activityClass);

        /**
         * Two overloads: this one lets the router build an explicit intent for the class, while
         * the next one launches an intent the caller has already prepared, such as the system VPN
         * consent screen.
         */
        void startActivityForResult(Class activityClass, int requestCode);

        void startActivityForResult(Intent intent, int requestCode);

        void startFreshChat();
    }

    interface View extends BaseContracts.View {
        void setSelectedCountry(String countryName, String countryIso);

        void showVPNNotSupportedAlert(int messageId);

        void showVPNDisconnectAlert();

        /**
         * The country id is passed back to Presenter.changeCountry if the user confirms.
         */
        void showVPNChangeCountryReconnectAlert(int countryId);

        /**
         * The bundle is built by the presenter and holds the profile UUID, username, password,
         * name, a password-required flag and a flag saying whether the running profile is the same
         * one.
         */
        void showVPNReconnectAlert(Bundle profileInfo);

        void serverDisconnected(String countryName, String countryIso);

        void serverConnected(String countryName, String countryIso);

        void serverConnecting();

        void serverDisconnecting();

        void serverError();

        void showEnterDeviceTokenAlert();

        void showAddingDeviceStatusAlert(int messageId);

        void showDeviceListAlert(List<Device> devices);

        void showDeleteDeviceStatusAlert(int messageId);

        /**
         * The position is carried through unchanged from the presenter's deviceAction call.
         */
        void showConfirmDeleteDeviceAlert(int deviceId, int position);

        void showSelectCountryAlert(List<Country> countries);
    }

    interface Presenter {
        /**
         * The bundle must not be null, because it is read directly. A missing key gives false.
         */
        void setWaitingForResult(Bundle savedInstanceState);

        void initVPN();

        void onSaveInstanceState(Bundle outState);

        void onDestroy();

        void onNewIntent(Intent intent);

        void onActivityResult(int requestCode, int resultCode, Intent intent);

        void onVPNButtonAction();

        void connect();

        void disconnect();

        void approveToken(String token);

        void navigationDrawerAction(int itemId);

        void deleteDevice(int deviceId, int position);

        void deviceAction(Device device, int position);

        void startVpnProfile(Bundle profileInfo);

        void selectCountry(int countryId);

        void selectCountryAction();

        void changeCountry(int countryId);
    }
}
