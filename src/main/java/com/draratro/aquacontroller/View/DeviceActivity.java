/*
 * Runs the device screen: a toolbar, a navigation drawer whose items swap fragments into
 * fragmentContent, and a drawer header showing the device version, IP and time. onCreate builds
 * the views and starts on StateFragment, and onNavigationItemSelected picks a fragment for each
 * drawer item. Device info arrives as a sticky EventBus event while the activity is between
 * onStart and onStop, and fills the header. The time-update menu action sends an NTP update
 * request with this activity as listener. onEvent(EventObject) ends the wait on success, or
 * re-sends the same request until attemptCount drops below zero, with snackbar and isWait marking
 * the pending request.
 */
package com.draratro.aquacontroller.View;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;
import com.draratro.aquacontroller.Controller.DataProvider.RequestManager;
import com.draratro.aquacontroller.Model.DataModel.DeviceEpochTime;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.BaseFragment;
import com.draratro.aquacontroller.View.Fragments.Canal.BaseCanalFragment;
import com.draratro.aquacontroller.View.Fragments.Chart.ChartTempFragment;
import com.draratro.aquacontroller.View.Fragments.NotifyFragment;
import com.draratro.aquacontroller.View.Fragments.PHFragment;
import com.draratro.aquacontroller.View.Fragments.Preference.SettingsFragment;
import com.draratro.aquacontroller.View.Fragments.StateFragment;
import com.draratro.aquacontroller.View.Fragments.TemperaturaFragment;
import com.draratro.aquacontroller.View.Fragments.timers.TimersFragment;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceActivity
        extends
            AppCompatActivity
        implements
            NavigationView.OnNavigationItemSelectedListener,
            ChartTempFragment.OnFragmentInteractionListener,
            BaseFragment.OnFragmentInteractionListener,
            IRequestListener {

    private TextView textVertion;
    private TextView textTime;
    private TextView textIp;
    /**
     * Epoch time captured when a time update starts, kept so that every retry in
     * onEvent(EventObject) re-sends the same value.
     */
    private DeviceEpochTime time;

    /**
     * Both are rebuilt on each DeviceInfo event and are only used there.
     */
    Calendar cal;
    DateFormat formatter;

    /**
     * Indefinite snackbar shown while a time update is pending, dismissed on success or once the
     * retries run out.
     */
    private Snackbar snackbar;
    private FloatingActionButton fab;
    /**
     * Retries left: reset to Constants.ATTEMPT_COUNT per update and decremented on each failed
     * result. If it were 3, failures take it to 2, 1, 0 (re-sending each time) and then -1, where
     * the update gives up.
     */
    private int attemptCount;

    /**
     * Set true when a time update starts and false when it succeeds or gives up.
     */
    public boolean isWait =false;
    /**
     * pH drawer item, kept so a DeviceInfo event can hide it for devices other than AQ_V2_ESP32.
     */
    private MenuItem _phItemMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets vector drawables load from resources through AppCompat; set before the layout is
        // inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Window flags are applied before setContentView inflates the content.
        initStatusBar();

        setContentView(R.layout.activity_device);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

       fab = findViewById(R.id.fab);
       // The hidden button is still the view the time-update snackbar is built from.
       fab.hide();


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation icon; syncState makes the icon match the
        // drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        _phItemMenu = navigationView.getMenu().findItem(R.id.nav_ph);


        // First header view; its three text views are filled by onEvent(DeviceInfo).
        View header = navigationView.getHeaderView(0);
        textVertion = header.findViewById(R.id.textVertion2);
        textTime = header.findViewById(R.id.text_time2);
        textIp = header.findViewById(R.id.text_ip);
        navigationView.setNavigationItemSelectedListener(this);

        // Not added to the back stack, so back from this first screen closes the drawer or leaves
        // the activity.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContent, new StateFragment())
                .commit();

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.device, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Starts a time update: shows the waiting snackbar, resets the retry budget, captures the
        // epoch time and sends it.
        if (id == R.id.action_time_update) {
            isWait = true;
            // Indefinite, so it stays until onEvent(EventObject) dismisses it.
            snackbar = Snackbar.make(getWindow().getDecorView().findViewById(R.id.fab), getString(R.string.SendDataMessage), Snackbar.LENGTH_INDEFINITE)
                    .setAction("Action", null);
            snackbar.show();
           attemptCount = Constants.ATTEMPT_COUNT;
            time = UdpHelper.GetEpochTime(this);
            // This activity is passed as the request listener.
            new RequestManager().SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_NTP_UPDATE, time, this);
            return true;
        } else if (id == R.id.action_exit) {
            // Returns to SplashActivity and finishes this one, so back from the splash screen does
            // not land here.
            startActivity(new Intent(this, SplashActivity.class));
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The support manager's replace leaves an open Settings or Notify in fragmentContent, so
        // that screen is popped first.
        if (id != R.id.nav_settings && id != R.id.nav_notify)
            getFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Every fragment case except the default adds a back stack entry named "StateFragment", so
        // back returns to the screen shown before.
        switch (id) {
            // Settings and Notify go through the platform fragment manager, not the support one
            // used by the BaseFragment cases.
            case R.id.nav_settings: {
                String fragmentName = "SettingsFragment";
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContent, new SettingsFragment(), fragmentName)
                        .addToBackStack("StateFragment")
                        .commit();
                break;
            }
            case R.id.nav_timers: {
                // Timers, temperature, canal and pH screens are BaseFragment subclasses managed by
                // the support fragment manager.
                BaseFragment fragment = new TimersFragment();
                String fragmentName = "TimersFragment";
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContent, fragment, fragmentName)
                        .addToBackStack("StateFragment")
                        .commit();
                break;
            }
            case R.id.nav_temperature: {
                BaseFragment fragment = new TemperaturaFragment();
                String fragmentName = "TemperaturaFragment";
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContent, fragment, fragmentName)
                        .addToBackStack("StateFragment")
                        .commit();
                break;
            }

            case R.id.nav_chanal: {
                BaseFragment fragment = new BaseCanalFragment();
                String fragmentName = "BaseCanalFragment";
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContent, fragment, fragmentName)
                        .addToBackStack("StateFragment")
                        .commit();
                break;
            }
            case R.id.nav_notify: {
                String fragmentName = "NotifyFragment";
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContent, new NotifyFragment(), fragmentName)
                        .addToBackStack("StateFragment")
                        .commit();
                break;
            }
            case R.id.nav_ph: {
                BaseFragment fragment = new PHFragment();
                String fragmentName = "PHFragment";
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContent, fragment, fragmentName)
                        .addToBackStack("StateFragment")
                        .commit();
                break;
            }
            // Same exit path as the action_exit menu item.
            case R.id.nav_exit: {
                startActivity(new Intent(this, SplashActivity.class));
                this.finish();
                break;
            }
            default: { // если нет такой команды
                // Like onCreate: no tag and no back stack entry.
                BaseFragment fragment = new StateFragment();
                String fragmentName = null;
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContent, fragment, fragmentName)
                        .commit();
                break;
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Runs for every item, exit included: marks it checked, uses its title as the screen
        // title, then closes the drawer.
        item.setChecked(true);
        setTitle(item.getTitle());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Interaction callbacks from the fragments are accepted and ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers the last sticky DeviceInfo at once; unregistering in onStop
        // means no events reach a stopped activity.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, so the header views can be changed directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo event) {
        // The version string doubles as the device type; any value other than AQ_V2_ESP32 hides
        // the pH item.
        if(!event.getVersion().equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32.toString())) {
            _phItemMenu.setVisible(false);
        }

        textVertion.setText(event.getVersion());
        textIp.setText(UdpHelper.ADDRESS);
        try {
            // Only the hours and minutes of the parsed "HH:mm:ss" text are shown, e.g. "14:25:09"
            // becomes "14:25".
            formatter = new SimpleDateFormat("HH:mm:ss");
            cal = Calendar.getInstance();
            try {
                // On a ParseException the trace is printed and the header time keeps its old text;
                // any other exception is swallowed by the outer catch.
                Date timeTmp = formatter.parse(event.getTime());
                cal.setTime(timeTmp);

                int hours = cal.get(Calendar.HOUR_OF_DAY);
                int minutes = cal.get(Calendar.MINUTE);

                textTime.setText(hours + ":" + minutes);
            } catch (ParseException e) {
                e.printStackTrace();

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Success is an identity match of the event source with RESULT_SUCCESS; a null event or any
     * other result counts as a failure.
     */
    @Override
    public void onEvent(EventObject event) {
        if(event != null && event.getSource() == ProtocolHelper.TaskResult.RESULT_SUCCESS) {
            isWait = false;
            snackbar.dismiss();
            ToastHelper.ToastDeviceLog(getApplicationContext(), (ProtocolHelper.TaskResult) event.getSource());
        }else {
            // Decrements before checking, so a failure at 0 re-sends once more and the next one
            // gives up.
            attemptCount--;
            if (attemptCount < 0) {
                snackbar.dismiss();
                isWait = false;
                // With no event to report, the failure is shown as RESULT_DATA_CORRUPTED.
                if(event != null)
                    ToastHelper.ToastDeviceLog(getApplicationContext(), (ProtocolHelper.TaskResult) event.getSource());
                else
                    ToastHelper.ToastDeviceLog(getApplicationContext(), ProtocolHelper.TaskResult.RESULT_DATA_CORRUPTED);
                return;
            }else
            new RequestManager().SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_NTP_UPDATE, time, this);
        }
    }

    /**
     * Only API 19 and 20 get changes: fullscreen is added with the translucent status bar, and
     * from Lollipop on the window keeps its defaults.
     */
    private void initStatusBar() {

        Window window = getWindow();

        // Translucent status bar on KitKat only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

}
