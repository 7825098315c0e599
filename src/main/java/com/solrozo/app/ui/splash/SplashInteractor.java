/*
 * Performs the splash loading as one synchronous chain of blocking Api calls, which is why
 * SplashPresenter runs it on a background queue. It checks connectivity, refreshes the API domain,
 * and checks the subscription with the stored purchase token. If the subscription is active, it
 * then loads the active package, the countries, one config per country and the devices, storing
 * each result in its repository. Login, token and package id are saved in fields by earlier steps
 * for later ones to use. Each failure branch reports through one Callback method and stops the
 * chain.
 */
package com.solrozo.app.ui.splash;

import com.solrozo.app.R;
import com.solrozo.app.Utils;
import com.solrozo.app.data.network.Api;
import com.solrozo.app.data.repository.config.ConfigsRepository;
import com.solrozo.app.data.repository.country.CountriesRepository;
import com.solrozo.app.data.repository.device.DevicesRepository;
import com.solrozo.app.data.repository.user.UserRepository;
import com.solrozo.app.model.Config;
import com.solrozo.app.model.Country;
import com.solrozo.app.model.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashInteractor {
	private Api mApi;
	private CountriesRepository mCountriesRepository;
	private ConfigsRepository mConfigsRepository;
	private DevicesRepository mDevicesRepository;
	private UserRepository mUserRepository;

	/**
	 * These hold the session values returned by the subscription check, not the purchase token.
	 * checkSubscriptionStatus uses a local variable that shadows this token field.
	 */
	private String login = "";
	private String token = "";
	private int idPackage = 0;

	SplashInteractor(Api api,
					 CountriesRepository countriesRepository,
					 ConfigsRepository configsRepository,
					 DevicesRepository devicesRepository,
					 UserRepository userRepository) {
		mApi = api;
		mCountriesRepository = countriesRepository;
		mConfigsRepository = configsRepository;
		mDevicesRepository = devicesRepository;
		mUserRepository = userRepository;
	}

	public void init(Callback callback) {
		// When there is no connection, no request is made and only connectionError is reported.
		if (Utils.isConnected()) {
			mApi.updateDomain();
			checkSubscriptionStatus(callback);
		} else {
			callback.connectionError(R.string.error_internet_connection);
		}
	}

	private void checkSubscriptionStatus(Callback callback) {
		String token = mUserRepository.getPurchaseToken();
		// On first run there is no stored token, so a random UUID is saved and sent. Later runs
		// send the same value until a real purchase token replaces it.
		if (token == null) {
			token = UUID.randomUUID().toString();
			mUserRepository.savePurchaseToken(token);
		}

		byte[] response = mApi.checkSubscriptionStatus(token);

		// A null response is treated as a failed request and reported as serverError.
		if (response != null) {
			try {
				// Decoded using the platform's default charset.
				String value = new String(response);
				JSONObject responseParams = new JSONObject(value);

				// A missing key, or a value of the wrong type, throws JSONException and becomes
				// undefinedError rather than subscriptionError.
				boolean result = responseParams.getBoolean("result");
				if (result) {
					JSONObject data = responseParams.getJSONObject("data");

					boolean isActive = data.getBoolean("isActive");

					// Login and token are both kept in fields for the next requests and persisted
					// in the user repository.
					if (isActive) {
						login = data.getString("login");
						this.token = data.getString("token");

						mUserRepository.saveLogin(login);
						mUserRepository.saveToken(this.token);

						getActivePackages(callback);
					} else {
						callback.subscriptionExpired();
					}
				} else {
					callback.subscriptionError();
				}
			} catch (JSONException e) {
				callback.undefinedError(R.string.undefined_error_check_subscription);
			}
		} else {
			callback.serverError(R.string.server_error_check_subscription);
		}
	}

	private void getActivePackages(Callback callback) {
		byte[] response = mApi.getActivePackages(login, token);

		if (response != null) {
			try {
				String json = new String(response);
				JSONObject packages = new JSONObject(json);

				boolean result = packages.getBoolean("result");
				if (result) {
					JSONObject data = packages.getJSONObject("data");
					JSONObject goldPackage = data.getJSONObject("package");
					// Only the id of the "package" object is kept. It is needed for the country
					// and config requests.
					idPackage = goldPackage.getInt("id");

					getAvailableCountries(callback);
				} else {
					callback.failed(R.string.error_load_active_packages);
				}
			} catch (JSONException e) {
				callback.undefinedError(R.string.undefined_error_load_active_packages);
			}
		} else {
			callback.serverError(R.string.server_error_load_active_packages);
		}
	}

	private void getAvailableCountries(Callback callback) {
		byte[] response = mApi.getAvailableCountries(login, token, idPackage);

		if (response != null) {
			try {
				String json = new String(response);
				JSONObject object = new JSONObject(json);

				boolean result = object.getBoolean("result");
				if (result) {
					// An empty array is valid. It clears the stored countries, after which
					// getConfigs makes no requests.
					JSONArray arr = object.getJSONArray("data");

					int count = arr.length();
					List<Country> countries = new ArrayList<>(count);

					for (int i = 0; i < count; i++) {
						JSONObject jsonCountry = arr.getJSONObject(i);
						Country country = new Country(jsonCountry);
						countries.add(country);
					}

					// Countries are stored before configs are loaded, so they stay replaced even
					// if a later step fails.
					mCountriesRepository.replace(countries);
					getConfigs(callback);
				} else {
					callback.failed(R.string.error_load_countries);
				}
			} catch (JSONException e) {
				callback.undefinedError(R.string.undefined_error_load_countries);
			}
		} else {
			callback.serverError(R.string.server_error_load_countries);
		}
	}

	private void getConfigs(Callback callback) {
		// The list is read back from the repository rather than passed along, so it holds whatever
		// replace stored.
		List<Country> countries = mCountriesRepository.getCountries();
		List<Config> configs = new ArrayList<>(countries.size());

		// Makes one request per country, in list order. Example: with three countries where the
		// second returns result false, the first config is discarded, failed is reported, and the
		// third is never requested.
		for (int i = 0; i < countries.size(); i++) {
			Country country = countries.get(i);
			int id = country.getId();

			byte[] response = mApi.getConfig(login, token, idPackage, id);

			if (response != null) {
				try {
					String json = new String(response);
					JSONObject object = new JSONObject(json);

					boolean result = object.getBoolean("result");
					if (result) {
						JSONObject data = object.getJSONObject("data");
						Config c = new Config(id, data);
						configs.add(c);
					} else {
						callback.failed(R.string.error_load_configs);
						// A failed config ends the chain: nothing is saved and getDevices does not
						// run.
						return;
					}
				} catch (JSONException e) {
					callback.undefinedError(R.string.undefined_error_load_configs);
					return;
				}
			} else {
				callback.serverError(R.string.server_error_load_configs);
				return;
			}
		}

		// Reached only when every config loaded.
		mConfigsRepository.replace(configs);
		getDevices(callback);
	}

	private void getDevices(Callback callback) {
		byte[] response = mApi.getDevices(login, token);

		if (response != null) {
			try {
				String json = new String(response);
				JSONObject object = new JSONObject(json);

				boolean result = object.getBoolean("result");
				if (result) {
					JSONArray arr = object.getJSONArray("data");

					int count = arr.length();
					List<Device> devices = new ArrayList<>(count);

					for (int i = 0; i < count; i++) {
						JSONObject jsonDevice = arr.getJSONObject(i);
						Device device = new Device(jsonDevice);
						devices.add(device);
					}

					mDevicesRepository.replace(devices);
					// successful is reached only after every step has stored its data.
					callback.successful();
				} else {
					callback.failed(R.string.error_load_devices);
				}
			} catch (JSONException e) {
				callback.undefinedError(R.string.undefined_error_load_devices);
			}
		} else {
			callback.serverError(R.string.server_error_load_devices);
		}
	}

	/**
	 * Message ids are string resources that the presenter shows in an alert. Every outcome of init
	 * is delivered through one of these methods.
	 */
	public interface Callback {
		void successful();

		void failed(int messageId);

		void undefinedError(int messageId);

		void serverError(int messageId);

		void subscriptionNotFound();

		void subscriptionExpired();

		void subscriptionError();

		void connectionError(int messageId);
	}
}
