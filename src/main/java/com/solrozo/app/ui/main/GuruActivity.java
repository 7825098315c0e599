/*
 * Main screen of the app, acting as the passive view of a presenter. It builds the toolbar, the
 * navigation drawer and the controls, and passes their clicks and several lifecycle events to the
 * presenter. It then draws whatever the presenter asks for: pickers, confirmation dialogs and
 * state scenes. GuruConfigurator must inject mPresenter in onCreate before any presenter call.
 * Drawer picks wait in actionId until the drawer has closed. The four server* callbacks share one
 * animation scheme: the light fades out, the background, cloud and state images cross-fade, and
 * 1.5 s later the light returns, with settled states also restoring the controls.
 */
package com.solrozo.app.ui.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.solrozo.app.R;
import com.solrozo.app.model.Country;
import com.solrozo.app.model.Device;

import de.mrapp.android.bottomsheet.BottomSheet;

import java.util.List;
import java.util.Locale;

public class GuruActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, GuruContract.View {
    /**
     * Set once by GuruConfigurator.configure during onCreate. Every listener and lifecycle hook
     * below dereferences it, so it is null before that point.
     */
    private GuruContract.Presenter mPresenter;

    /**
     * Injection point used by GuruConfigurator. Calling it again swaps the presenter that all
     * existing click listeners reach, because they read the field rather than capture it.
     */
    public void setPresenter(GuruContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Looked up once in prepareUI. The state callbacks replace their drawables and animations, so
     * they hold whatever the last state change left on them.
     */
    ImageView messageImage;
    ImageView lightImage;
    ImageView countryImage;
    ImageView backgroundImage;
    ImageView mountImage;
    ImageView stateImage;
    TextView messageText;
    Button selectCountryButton;
    Button actionVPNButton;

    /**
     * Drawer menu item id waiting to be acted on, where 0 means nothing is pending.
     * onNavigationItemSelected writes it, and onDrawerClosed consumes it and resets it.
     */
    private int actionId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guru);
        prepareUI();
        // Creates the presenter and injects it. This must come before the two presenter calls
        // below, which would otherwise find mPresenter still null.
        GuruConfigurator.configure(this, this);
        // Saved state exists only when the activity is re-created. It is handed over before
        // initVPN so the presenter can restore its waiting flag first.
        if (savedInstanceState != null) {
            mPresenter.setWaitingForResult(savedInstanceState);
        }
        mPresenter.initVPN();
    }

    private void prepareUI() {
        // Raises the app bar above its siblings in the layout's drawing order, so the full-screen
        // images do not cover it.
        findViewById(R.id.appBar).bringToFront();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        messageText = findViewById(R.id.message_text);
        lightImage = findViewById(R.id.light_image);
        countryImage = findViewById(R.id.country_image);
        // The flag image and the country button open the same country picker through one presenter
        // call.
        countryImage.setOnClickListener(v -> mPresenter.selectCountryAction());
        backgroundImage = findViewById(R.id.back_image);
        messageImage = findViewById(R.id.message_image);
        mountImage = findViewById(R.id.mount_image);
        stateImage = findViewById(R.id.state_image);
        selectCountryButton = findViewById(R.id.button_country);
        selectCountryButton.setOnClickListener(v -> mPresenter.selectCountryAction());
        actionVPNButton = findViewById(R.id.button_vpn_action);
        actionVPNButton.setOnClickListener(v -> mPresenter.onVPNButtonAction());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            // The presenter acts only after the close animation has finished. Resetting actionId
            // makes a later close without a new pick do nothing.
            public void onDrawerClosed(View view) {
                if (actionId != 0) {
                    mPresenter.navigationDrawerAction(actionId);
                    actionId = 0;
                }
            }

            public void onDrawerOpened(View drawerView) {}
        };
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and only otherwise falls through to the default
        // behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Only records the pick and starts closing the drawer; onDrawerClosed runs the action.
        // Unchecking leaves no item highlighted, and returning true marks the event as handled.
        actionId = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        item.setChecked(false);
        return true;
    }

    @Override
    public void showSelectCountryAlert(List<Country> countries) {
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.setTitle(R.string.choose_country);
        for(Country country : countries){
            // Each row shows the country name with its flag. The flag is null when no drawable
            // matches the ISO code.
            builder.addItem(countries.indexOf(country), country.getCountryName(),
                    getCountryDrawable(country.getIsoCode()));
        }
        // position indexes the passed list, so the list has to keep the order the rows were added
        // in. The presenter gets the country's own id, not the row position.
        builder.setOnItemClickListener((dialog, item, position, id) ->
                mPresenter.selectCountry(countries.get(position).getId()));
        BottomSheet bottomSheet = builder.create();
        bottomSheet.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPresenter.onNewIntent(intent);
    }

    @Override
    public void showVPNChangeCountryReconnectAlert(int countryId) {
        // Non-cancelable, so the user has to choose. Only Yes calls changeCountry with the given
        // id, and Cancel just dismisses the dialog.
        new AlertDialog.Builder(this).setCancelable(false)
            .setTitle(R.string.attention)
            .setMessage(R.string.reconnect_alert_message)
            .setPositiveButton(R.string.yes, (dialog, which) -> {
                mPresenter.changeCountry(countryId);
            }).setNegativeButton(R.string.cancel, (dialog, which) -> {
        }).show();
    }

    @Override
    public void showVPNReconnectAlert(Bundle profileInfo) {
        // Same confirmation as the country reconnect, but Yes starts the profile described by the
        // given bundle.
        new AlertDialog.Builder(this).setCancelable(false)
            .setTitle(R.string.attention)
            .setMessage(R.string.reconnect_alert_message)
            .setPositiveButton(R.string.yes, (dialog, which) -> {
                mPresenter.startVpnProfile(profileInfo);
            }).setNegativeButton(R.string.cancel, (dialog, which) -> {
        }).show();
    }

    @Override
    public void showVPNDisconnectAlert() {
        // Yes asks the presenter to disconnect; Cancel leaves the connection as it is.
        new AlertDialog.Builder(this).setCancelable(false)
            .setTitle(R.string.attention)
            .setMessage(R.string.disconnect_alert_message)
            .setPositiveButton(R.string.yes, (dialog, which) -> {
                mPresenter.disconnect();
            }).setNegativeButton(R.string.cancel, (dialog, which) -> {
        }).show();
    }

    @Override
    public void showVPNNotSupportedAlert(int messageId) {
        // The message resource comes from the presenter, and the single button only closes the
        // dialog.
        new AlertDialog.Builder(this).setCancelable(false)
            .setTitle(R.string.vpn_not_supported_title)
            .setMessage(messageId)
            .setPositiveButton(R.string.close, (dialog, which) -> {
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter unfiltered; no request code is checked here.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showDeviceListAlert(List<Device> devices) {
        // Rows carry names only, without icons. A click gives the presenter both the Device object
        // and its row position.
        BottomSheet.Builder builder = new BottomSheet.Builder(this);
        builder.setTitle(R.string.my_devices);
        for(Device device : devices){
            builder.addItem(devices.indexOf(device), device.getName());
        }
        builder.setOnItemClickListener((dialog, item, position, id) ->
                mPresenter.deviceAction(devices.get(position), position));
        BottomSheet bottomSheet = builder.create();
        bottomSheet.show();
    }

    @Override
    public void showConfirmDeleteDeviceAlert(int deviceId, int deviceListPosition) {
        // Yes forwards both the device id and its list position to deleteDevice.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(R.string.attention)
                .setMessage(R.string.delete_device_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    mPresenter.deleteDevice(deviceId, deviceListPosition);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                }).show();
    }

    @Override
    public void showEnterDeviceTokenAlert() {
        // Unlike the other dialogs this one is cancelable, so back or an outside tap dismisses it.
        // The field is read only when Confirm is pressed, and its text goes to approveToken as
        // typed, including an empty string.
        View viewInflated = LayoutInflater.from(this)
                .inflate(R.layout.dialog_device_token, null);
        new AlertDialog.Builder(this).setTitle(R.string.attention)
                .setMessage(R.string.enter_token_device_message).setView(viewInflated)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    EditText editToken = viewInflated.findViewById(R.id.edit_device_token);
                    String token = editToken.getText().toString();
                    mPresenter.approveToken(token);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                }).show();
    }

    @Override
    public void showDeleteDeviceStatusAlert(int messageId) {
        // Non-cancelable status report whose text resource is chosen by the presenter.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(R.string.attention)
                .setMessage(messageId)
                .setPositiveButton(R.string.close, (dialog, which) -> {
                }).show();
    }

    @Override
    public void showAddingDeviceStatusAlert(int messageId) {
        // Skipped once the activity is finishing, so a late status report does not try to open a
        // dialog on a closing screen.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.close, (dialog, which) -> {
                    }).show();
        }
    }

    @Override
    public void setSelectedCountry(String name, String isoCode) {
        // Sets the name and flag at once, without the fades used by the state callbacks.
        selectCountryButton.setText(name);
        countryImage.setImageDrawable(getCountryDrawable(isoCode));
    }

    /**
     * Looks up the flag drawable whose name is the lowercased ISO code, e.g. "DE" becomes
     * R.drawable.de. The package name is fixed here. An unknown code gives an id of 0, and so no
     * flag.
     */
    final Drawable getCountryDrawable(String isoCode){
        // Locale.ROOT keeps the lowercasing independent of the device language. For example, "IT"
        // becomes "it" even under a Turkish locale, where the default rules would give a dotless
        // i.
        int id = getResources().getIdentifier(isoCode.toLowerCase(Locale.ROOT),
                "drawable", "com.solrozo.app");
        return id == 0 ? null : getDrawable(id);
    }

    @Override
    public void serverError() {}

    @Override
    public void serverConnecting() {
        // Controls stay locked while connecting. They are unlocked again only in the delayed task
        // of serverConnected or serverDisconnected.
        actionVPNButton.setClickable(false);
        selectCountryButton.setClickable(false);
        countryImage.setClickable(false);
        // The light's fade-out drives the scene change, because the drawable swaps in
        // onAnimationEnd wait until the light is transparent. fillAfter holds it at alpha 0 until
        // fadeInAnimation replaces this animation.
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs 1.5 s after the fade-out ends, about 2.5 s after this method was called. By
                // then the 1000 ms transitions below have finished.
                new Handler().postDelayed(() -> {
                    mountImage.setVisibility(View.VISIBLE);
                    fadeInAnimation(lightImage);
                }, 1500);
                // The transition fades from the current image (layer 0) to the new one (layer 1)
                // over 1000 ms. It then stays as the view's drawable, so the next state change
                // starts from it.
                TransitionDrawable backTransition = new TransitionDrawable(new Drawable[]{
                        backgroundImage.getDrawable(),
                        getDrawable(R.drawable.back_connecting)});
                backgroundImage.setImageDrawable(backTransition);
                backTransition.startTransition(1000);
                TransitionDrawable cloudTransition = new TransitionDrawable(new Drawable[]{
                        messageImage.getDrawable(),
                        getDrawable(R.drawable.cloud_connecting)});
                // With cross-fade on, the old layer fades out while the new one fades in. The
                // background transition leaves it off, so the old background stays drawn beneath
                // the new one.
                cloudTransition.setCrossFadeEnabled(true);
                messageImage.setImageDrawable(cloudTransition);
                cloudTransition.startTransition(1000);
                // The mount is hidden and swapped without a transition. The delayed task above
                // makes it visible again with the new image.
                mountImage.setVisibility(View.INVISIBLE);
                mountImage.setImageDrawable(getDrawable(R.drawable.mount_connecting));
                TransitionDrawable mainTransition = new TransitionDrawable(new Drawable[]{
                        stateImage.getDrawable(),
                        getDrawable(R.drawable.state_connecting)});
                mainTransition.setCrossFadeEnabled(true);
                stateImage.setImageDrawable(mainTransition);
                mainTransition.startTransition(1000);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Starts the chain. The views below fade in parallel and do not wait for the light.
        lightImage.startAnimation(fadeOutAnimation);
        fadeOutAnimation(countryImage);
        fadeOutAnimation(messageText);
        messageText.setText(R.string.message_two_text);
        // This fade-in replaces the fade-out started two lines earlier, so the new text fades in
        // from transparent.
        fadeInAnimation(messageText);
        // The buttons stay at alpha 0 through fillAfter until a settled state fades them back in.
        // They are also unclickable until then.
        fadeOutAnimation(actionVPNButton);
        fadeOutAnimation(selectCountryButton);
    }

    @Override
    public void serverConnected(String countryName, String isoCode) {
        // Unlike serverConnecting, this rebuilds the controls inside the delayed task. After about
        // 2.5 s the button turns green with the disconnect label, and the flag and name show the
        // given country. Clicking is re-enabled last.
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(() -> {
                    mountImage.setVisibility(View.VISIBLE);
                    fadeInAnimation(lightImage);
                    actionVPNButton.setText(R.string.disconnect_vpn);
                    actionVPNButton.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    fadeInAnimation(actionVPNButton);
                    countryImage.setImageDrawable(getCountryDrawable(isoCode));
                    fadeInAnimation(countryImage);
                    selectCountryButton.setText(countryName);
                    fadeInAnimation(selectCountryButton);
                    // As in serverConnecting, the fade-in replaces this fade-out, so the fourth
                    // message fades in from transparent.
                    fadeOutAnimation(messageText);
                    messageText.setText(R.string.message_four_text);
                    fadeInAnimation(messageText);
                    actionVPNButton.setClickable(true);
                    selectCountryButton.setClickable(true);
                    countryImage.setClickable(true);
                }, 1500);
                TransitionDrawable backTransition = new TransitionDrawable(new Drawable[]{
                        backgroundImage.getDrawable(),
                        getDrawable(R.drawable.back_connected)});
                backgroundImage.setImageDrawable(backTransition);
                backTransition.startTransition(1000);
                TransitionDrawable cloudTransition = new TransitionDrawable(new Drawable[]{
                        messageImage.getDrawable(),
                        getDrawable(R.drawable.cloud_connected)});
                cloudTransition.setCrossFadeEnabled(true);
                messageImage.setImageDrawable(cloudTransition);
                cloudTransition.startTransition(1000);
                mountImage.setVisibility(View.INVISIBLE);
                mountImage.setImageDrawable(getDrawable(R.drawable.mount_connected));
                TransitionDrawable mainTransition = new TransitionDrawable(new Drawable[]{
                        stateImage.getDrawable(),
                        getDrawable(R.drawable.state_connected)});
                mainTransition.setCrossFadeEnabled(true);
                stateImage.setImageDrawable(mainTransition);
                mainTransition.startTransition(1000);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        lightImage.startAnimation(fadeOutAnimation);
    }

    @Override
    public void serverDisconnecting() {
        // Same sequence as serverConnecting, reusing the connecting images; only the message text
        // differs.
        actionVPNButton.setClickable(false);
        selectCountryButton.setClickable(false);
        countryImage.setClickable(false);
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(() -> {
                    mountImage.setVisibility(View.VISIBLE);
                    fadeInAnimation(lightImage);
                }, 1500);
                TransitionDrawable backTransition = new TransitionDrawable(new Drawable[]{
                        backgroundImage.getDrawable(),
                        getDrawable(R.drawable.back_connecting)});
                backgroundImage.setImageDrawable(backTransition);
                backTransition.startTransition(1000);
                TransitionDrawable cloudTransition = new TransitionDrawable(new Drawable[]{
                        messageImage.getDrawable(),
                        getDrawable(R.drawable.cloud_connecting)});
                cloudTransition.setCrossFadeEnabled(true);
                messageImage.setImageDrawable(cloudTransition);
                cloudTransition.startTransition(1000);
                mountImage.setVisibility(View.INVISIBLE);
                mountImage.setImageDrawable(getDrawable(R.drawable.mount_connecting));
                TransitionDrawable mainTransition = new TransitionDrawable(new Drawable[]{
                        stateImage.getDrawable(),
                        getDrawable(R.drawable.state_connecting)});
                mainTransition.setCrossFadeEnabled(true);
                stateImage.setImageDrawable(mainTransition);
                mainTransition.startTransition(1000);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        lightImage.startAnimation(fadeOutAnimation);
        fadeOutAnimation(countryImage);
        fadeOutAnimation(messageText);
        messageText.setText(R.string.message_three_text);
        fadeInAnimation(messageText);
        fadeOutAnimation(actionVPNButton);
        fadeOutAnimation(selectCountryButton);
    }

    @Override
    public void serverDisconnected(String countryName, String isoCode) {
        // Mirror of serverConnected using the disconnected images, an accent-coloured connect
        // label and the first message. It is also where the controls are unlocked after a
        // disconnect.
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(() -> {
                    mountImage.setVisibility(View.VISIBLE);
                    fadeInAnimation(lightImage);
                    actionVPNButton.setText(R.string.connect_vpn);
                    actionVPNButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    fadeInAnimation(actionVPNButton);
                    countryImage.setImageDrawable(getCountryDrawable(isoCode));
                    fadeInAnimation(countryImage);
                    selectCountryButton.setText(countryName);
                    fadeInAnimation(selectCountryButton);
                    fadeOutAnimation(messageText);
                    messageText.setText(R.string.message_one_text);
                    fadeInAnimation(messageText);
                    actionVPNButton.setClickable(true);
                    selectCountryButton.setClickable(true);
                    countryImage.setClickable(true);
                }, 1500);
                TransitionDrawable backTransition = new TransitionDrawable(new Drawable[]{
                        backgroundImage.getDrawable(),
                        getDrawable(R.drawable.back_disconnected)});
                backgroundImage.setImageDrawable(backTransition);
                backTransition.startTransition(1000);
                TransitionDrawable cloudTransition = new TransitionDrawable(new Drawable[]{
                        messageImage.getDrawable(),
                        getDrawable(R.drawable.cloud_disconnected)});
                cloudTransition.setCrossFadeEnabled(true);
                messageImage.setImageDrawable(cloudTransition);
                cloudTransition.startTransition(1000);
                mountImage.setVisibility(View.INVISIBLE);
                mountImage.setImageDrawable(getDrawable(R.drawable.mount_disconnected));
                TransitionDrawable mainTransition = new TransitionDrawable(new Drawable[]{
                        stateImage.getDrawable(),
                        getDrawable(R.drawable.state_disconnected)});
                mainTransition.setCrossFadeEnabled(true);
                stateImage.setImageDrawable(mainTransition);
                mainTransition.startTransition(1000);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        lightImage.startAnimation(fadeOutAnimation);
    }

    /**
     * Fades a view from transparent to opaque over 1 s. Starting it replaces any animation already
     * on the view, and fillAfter keeps the final alpha.
     */
    final void fadeInAnimation(View view){
        AlphaAnimation animation =
                new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(1000);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Counterpart of fadeInAnimation. The view keeps its layout space and, unless made unclickable
     * elsewhere, still receives clicks while it looks invisible.
     */
    final void fadeOutAnimation(View view){
        AlphaAnimation animation =
                new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(1000);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

}
