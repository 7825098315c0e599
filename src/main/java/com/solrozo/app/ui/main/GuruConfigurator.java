/*
 * Builds the main screen's presenter and injects it into the activity. The presenter gets the
 * activity, a router, country, config, user and device repositories, an HTTP API client and a
 * background queue. The caches and the queue come from getInstance and are shared, while the
 * repositories, router and HTTP client are created anew on each call.
 */
package com.solrozo.app.ui.main;

import android.app.Activity;
import android.content.Context;

import com.solrozo.app.BackgroundQueue;
import com.solrozo.app.data.network.Api;
import com.solrozo.app.data.network.Query;
import com.solrozo.app.data.repository.config.ConfigCache;
import com.solrozo.app.data.repository.config.ConfigsRepository;
import com.solrozo.app.data.repository.country.CountriesRepository;
import com.solrozo.app.data.repository.country.CountryCache;
import com.solrozo.app.data.repository.device.DeviceCache;
import com.solrozo.app.data.repository.device.DevicesRepository;
import com.solrozo.app.data.repository.user.UserRepository;

import okhttp3.OkHttpClient;

public class GuruConfigurator {

    /**
     * GuruActivity.onCreate passes itself as both arguments: once as the context for the router
     * and repositories, and once as the view the presenter drives.
     */
    public static void configure(Activity activityContext, GuruActivity guruActivity) {
        GuruPresenter presenter = new GuruPresenter(
                activityContext,
                guruActivity,
                new GuruRouter(activityContext),
                new CountriesRepository(CountryCache.getInstance()),
                new ConfigsRepository(
                        ConfigCache.getInstance()),
                new UserRepository(
                        activityContext.getSharedPreferences(
                                "Preferences", Context.MODE_PRIVATE),
                        activityContext),
                new DevicesRepository(DeviceCache.getInstance()),
                new Api(new Query(), new OkHttpClient()),
                BackgroundQueue.getInstance());
        guruActivity.setPresenter(presenter);
    }
}
