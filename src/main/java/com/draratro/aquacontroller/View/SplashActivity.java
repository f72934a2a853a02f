/*
 * Drives the app's startup screen: the user picks a controller address from a list, the screen
 * checks that the device answers, and it then walks a fixed chain of data requests, animating one
 * path view per answered request before opening DeviceActivity. onCreate builds the chain of
 * PackageRequest entries and wires the buttons. A list click (Event(String)) or the retry button
 * starts CheckAccessDevice, which leads to GetDataController, then StartAnimation, then
 * FinishAnimation, which moves on to the next entry. The attemptCount, isProcess and isConnected
 * fields are shared by these callbacks. Sticky EventBus events deliver DeviceInfo, which decides
 * which entries are skipped.
 */
package com.draratro.aquacontroller.View;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.DataHelper.ConnectionHelper;
import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.Email;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataListener.IDataIPEventListener;
import com.draratro.aquacontroller.Controller.DataProvider.RequestManager;
import com.draratro.aquacontroller.Controller.DataProvider.UDPBackGroundService;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempStats;
import com.draratro.aquacontroller.Model.DataModel.ManagerStats;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.Preference.DialogPreferences;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;
import com.draratro.aquacontroller.View.ViewAdapter.ListIPAdapter;
import com.draratro.aquacontroller.View.ViewHelper.Helpers;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.eftimoff.androipathview.PathView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Основная активити приложения Splash
 * Выполняет функции:
 * - инициализации запуска приложения при открытии
 * - сбора информации о подключении устройства
 * - изменении графики в соответствии с полученными данными
 * - переходе на DeviceActivity
 */
public class SplashActivity extends AppCompatActivity implements IDataIPEventListener
{
    private TextView version;
    private ImageView helpButton;
    private ImageButton settingsButton;
    private FloatingActionButton fab;
    private RecyclerView listIp;
    private ListIPAdapter adapterIPList;

    /**
     * Performance trace that is started only once the device answers the access check and stopped
     * in StartActivity, so it measures the request chain up to leaving this screen.
     */
    private Trace _splashTrace;

    // Значение количества попыток подключиться к устройству
    private  int attemptCount = Constants.ATTEMPT_COUNT;

    // Подключен или нет к устройству в данный момент?
    private boolean isConnected = false;

    // Список пакетов участвующих в процессе отображения
    private List<PackageRequest> packageRequestList = new ArrayList<>();

    // Информация об устройстве
    private DeviceInfo deviceInfo;

    // Указатель активити
    private SplashActivity currentActivity;

    // Флаг поиска устройства в данный момент
    private boolean isProcess = false;

    /**
     * Override onCreate
     * @param savedInstanceState - прошлое состояние
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Stored before super.onCreate so the lambdas below can reach the activity through this
        // field.
        currentActivity = this;
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);

        _splashTrace = FirebasePerformance.getInstance().newTrace("Splash_Load_Data");
        // The logger must be initialised before the DebugLogger.d calls that follow.
        DebugLogger.Init(this);
        // Запись версии и идентификатора в лог
        DebugLogger.d("versions = 2.0.736\r\n");
        // Reading the secure ID is wrapped so that a failure is only logged and does not stop
        // onCreate.
        try
        {
            DebugLogger.d("UserID = "+ Settings.Secure.getString(currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID) + "\r\n");

        } catch (Exception e)
        {
            DebugLogger.e(e.getMessage());
        }
        GetIdUser();

        // Ручная настройка статус бара
        initStatusBar();
        // Установить главное отображение окна
        setContentView(R.layout.activity_main);

        // Инициализируем хелпер отображения всплывающего окна
        ToastHelper.Initilized(getApplicationContext());

        // ! Base Functional
        packageRequestList.add(new PackageRequest(findViewById(R.id.deviceConnectPathView),   ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_INFO, ProtocolHelper.TaskResult.RESULT_DEVICE_INFO, 0, 1, ProtocolHelper.DEVICE_TYPE_ENUM.DEFAULT));
        // Each entry holds its path view, the request to send, the expected result, its own index
        // and the index of the next entry, so the list is a chain from index 0 up to the last
        // entry.
        packageRequestList.add(new PackageRequest(findViewById(R.id.deviceInfoPathView),      ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_CANAL_STATE,           ProtocolHelper.TaskResult.RESULT_DEVICE_CHANAL_STATE, 1, 2, ProtocolHelper.DEVICE_TYPE_ENUM.DEFAULT));
        packageRequestList.add(new PackageRequest(findViewById(R.id.deviceChanalPathView),    ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_DAILY_TIMER_SATE,      ProtocolHelper.TaskResult.RESULT_DEVICE_TIME_DAILY, 2, 3, ProtocolHelper.DEVICE_TYPE_ENUM.DEFAULT));
        packageRequestList.add(new PackageRequest(findViewById(R.id.deviceTimerPathView),     ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_HOURS_TIMER_SATE,      ProtocolHelper.TaskResult.RESULT_DEVICE_TIME_HOUR, 3, 4, ProtocolHelper.DEVICE_TYPE_ENUM.DEFAULT));
        packageRequestList.add(new PackageRequest(findViewById(R.id.deviceTimerHoursPathView), ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_SECOND_TIMER_SATE, ProtocolHelper.TaskResult.RESULT_DEVICE_TIME_SECOND, 4, 5, ProtocolHelper.DEVICE_TYPE_ENUM.DEFAULT));
        packageRequestList.add(new PackageRequest(findViewById(R.id.deviceTimerSecondPathView), ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_TEMP_STATE, ProtocolHelper.TaskResult.RESULT_DEVICE_TEMP, 5, 6, ProtocolHelper.DEVICE_TYPE_ENUM.DEFAULT));
        // A null view means no animation for this step; StartAnimation passes it straight to
        // FinishAnimation.
        packageRequestList.add(new PackageRequest(null, ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_TEMP_SENSOR, ProtocolHelper.TaskResult.RESULT_DEVICE_TEMP_SENSOR, 6, 7, ProtocolHelper.DEVICE_TYPE_ENUM.DEFAULT));
        packageRequestList.add(new PackageRequest(findViewById(R.id.deviceTempPathView),      ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_TEMP_STATS,            ProtocolHelper.TaskResult.RESULT_DEVICE_TEMP_STATS, 7, 8, ProtocolHelper.DEVICE_TYPE_ENUM.DEFAULT));

        // PH и PWM (только AQ_V2_ESP32)
        packageRequestList.add(new PackageRequest(findViewById(R.id.deviceRealTempPathView),  ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_PH_TIMER,         ProtocolHelper.TaskResult.RESULT_DEVICE_PH_TIMER, 8, 9, ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32));

        packageRequestList.add(new PackageRequest(null, ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_PH, ProtocolHelper.TaskResult.RESULT_DEVICE_PH, 9, 10, ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32));

        // Entries 8 to 11 are tagged AQ_V2_ESP32, so GetDataController skips them when the
        // reported device version names a different type.
        packageRequestList.add(new PackageRequest(findViewById(R.id.deviceTempStatsPathView),      ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_PWM_CANAL_STATE,            ProtocolHelper.TaskResult.RESULT_DEVICE_PWM_CANAL_STATE, 10, 11, ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32));
        // A next index of -1 marks the end of the chain; finishing this entry opens
        // DeviceActivity.
        packageRequestList.add(new PackageRequest(findViewById(R.id.devicePhPathView), ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_PWM_TIMER_STATE,         ProtocolHelper.TaskResult.RESULT_DEVICE_PWM_TIMER_STATE, 11, -1, ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32));

        fab = findViewById(R.id.fabSplash);

        // Set View IP
        listIp = findViewById(R.id.ip_list);
        // The address list scrolls vertically in normal (non-reversed) order.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listIp.setLayoutManager(llm);

        // Set Settings
        settingsButton = findViewById(R.id.add_button);
        // The settings button opens the DialogPreferences screen.
        settingsButton.setOnClickListener(v -> {
            Intent intent = new Intent(getBaseContext(), DialogPreferences.class);
            startActivity(intent);
        });

        version = findViewById(R.id.version);
        version.setText(getString(R.string.versioninfo) + "2.0.7.36");

        // Set Help
        helpButton = findViewById(R.id.help_button);
        // The help button hands Email.Send the app name, a support address, the help text and the
        // path of the external Downloads folder.
        helpButton.setOnClickListener(view ->
            Email.Send(this, getResources().getString(R.string.app_name),
                    "help@support.example", // address
                    getResources().getString(R.string.EmailText),
                    Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS));

        // Set Fab button
        fab.setVisibility(View.INVISIBLE);
        // The retry button is ignored while a search is running; otherwise it hides the buttons,
        // restores the full retry budget and starts the access check again for the current
        // address.
        fab.setOnClickListener(v -> {
            if(isProcess) return;
            isProcess = true;
            ClearPath();
            Snackbar.make(v, getString(R.string.dialog_try_again), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            fab.setVisibility(View.INVISIBLE);
            settingsButton.setVisibility(View.INVISIBLE);
            helpButton.setVisibility(View.INVISIBLE);
            // Restart search
            attemptCount = Constants.ATTEMPT_COUNT;
            ClearPath();
            CheckAccessDevice();
        });

        // Однократное удаление сохранённых IP адресов
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag in the default preferences makes the removal of saved addresses below run on
        // the first launch only; once it is set to true, the block is skipped.
        Boolean isUpdated = pref.getBoolean("update_20735",false);
        if(!isUpdated)
        {
            SharedPreferences sharedPref = getSharedPreferences(Constants.IP_PREF, Context.MODE_PRIVATE);
            // commit writes synchronously, so both keys are removed before the flag is stored as
            // true.
            sharedPref.edit().remove("all_ip_address").commit();
            sharedPref.edit().remove("ip_address").commit();
            pref.edit().putBoolean("update_20735", true).commit();
        }

        // The activity is passed as both context and listener, so list clicks come back through
        // Event(String).
        adapterIPList = new ListIPAdapter(this, this);
        listIp.setAdapter(adapterIPList);
        // запуск сервиса поиска UDP
        startService(new Intent(this, UDPBackGroundService.class));
    }

    /**
     * Override onStart
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // Подписка на события EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Override onResume
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        ClearPath();
        // The adapter is rebuilt only when saved addresses exist, so that it shows the current
        // saved list.
        if(ShareManager.getInstance(this).GetAllIP().size() > 0)
        {
            adapterIPList = new ListIPAdapter(this, this);
            listIp.setAdapter(adapterIPList);
        }
    }

    /**
     * Override onStop
     */
    @Override
    protected void onStop()
    {
        // Отписка от событий EventBus
        EventBus.getDefault().unregister(this);
        // Unregistering in onStop pairs with registering in onStart; when registration happens
        // again, EventBus delivers the latest sticky events anew.
        super.onStop();
    }

    /**
     * Проверка есть ли доступ к устройству
     */
    private void CheckAccessDevice()
    {
        // Without a selected address, no check is made.
        if(UdpHelper.ADDRESS.isEmpty()) return;
        new ConnectionHelper().getConnectedDevices(object -> {
            // On success, the chain starts at entry 0. On failure, the count drops by one and the
            // check is retried; with a count of 3, the values go 2, 1, 0, -1, so the fourth
            // failure stops the search.
            if(object.getSource() == ProtocolHelper.TaskResult.RESULT_SUCCESS)
            {
                //! Устройство доступно. Запускаем загрузку данных
                isConnected = true;
                _splashTrace.start();
                GetDataController(packageRequestList.get(0));
                return;
            }else if (--attemptCount < 0)
            {
                // The retry budget is used up: the buttons are shown again so the user can retry,
                // every path is reset and a new search is allowed.
                fab.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
                helpButton.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), ProtocolHelper.GetMessageToast(currentActivity, (ProtocolHelper.TaskResult)object.getSource()), Toast.LENGTH_LONG).show();
                ClearPath();
                isProcess = false;
                return;
            }
            // Retries by calling itself from the callback until success or until the budget runs
            // out.
            CheckAccessDevice();
        });
    }

    /**
     * Переход на DeviceActivity
     */
    private void StartActivity()
    {
        // Stops the trace, opens DeviceActivity and finishes this activity so that Back does not
        // return to it.
        _splashTrace.stop();
        startActivity(new Intent(currentActivity, DeviceActivity.class));
        currentActivity.finish();
    }

    /**
     * Считываем данные с устройства и отображаем анимацию
     * @param request - пакет запроса данных
     */
    private void GetDataController(final PackageRequest request)
    {
        // Пропускаем запросы, которые не поддерживает версия устройства
        if(deviceInfo != null)
        {
            // A tagged entry runs only if the device version string equals the enum constant's
            // name. Otherwise the chain jumps to the next entry without sending anything, or opens
            // DeviceActivity if this was the last entry.
            if(request.devices != ProtocolHelper.DEVICE_TYPE_ENUM.DEFAULT &&
               !deviceInfo.getVersion().equals(request.devices.toString()))
            {
                if(request.nextIndex < 0) StartActivity();
                else
                GetDataController(packageRequestList.get(request.nextIndex));
                return;
            }
        }else
        {
            // With no DeviceInfo received yet, no entry is filtered and every request is sent.
            DebugLogger.e("UDP", "deviceInfo = null");
        }

        RequestManager requestManager = new RequestManager();
        requestManager.SendGETRequest(request.taskProtocol, object -> {
            // A null reply counts as a failure, the same as an unsuccessful result.
            if(object != null && object.getSource() == ProtocolHelper.TaskResult.RESULT_SUCCESS)
            {
                StartAnimation(request);
                return;
            }else if (--attemptCount < 0)
            {
                fab.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);
                helpButton.setVisibility(View.VISIBLE);
                ClearPath();
                // The snackbar shows the result's name, or RESULT_DATA_CORRUPTED when no reply
                // object arrived.
                if(object != null)
                {
                    DebugLogger.e("GetDataController", object.getSource().toString());
                    ToastHelper.SnackBarShow(findViewById(R.id.main_activity_id), object.getSource().toString());
                }else
                ToastHelper.SnackBarShow(findViewById(R.id.main_activity_id), ProtocolHelper.TaskResult.RESULT_DATA_CORRUPTED );
                isProcess = false;
                return;
            }
            // Resends the same request. The budget is shared with earlier failures of this step
            // and is reset only when a step succeeds.
            GetDataController(request);
        });
    }

    /**
     * Первоначальная инициализация анимации
     * @param request - пакет запроса данных
     */
    private void StartAnimation(final PackageRequest request)
    {
        // Each successful step restores the full retry budget, so the limit applies per step, not
        // to the whole chain.
        attemptCount = Constants.ATTEMPT_COUNT;
        if (request.pathViewImage != null)
        {
            // The path is drawn after a 200 ms delay over 200 ms. FinishAnimation runs when
            // drawing ends, so the next request waits for the animation.
            request.pathViewImage.getPathAnimator()
                    .delay(200)
                    .duration(200)
                    .listenerEnd(() -> FinishAnimation(request)) // ссылка на событие завершения анимации
                    .interpolator(new AccelerateDecelerateInterpolator())
                    .start();
        } else
        {
            FinishAnimation(request);
        }
    }

    /**
     * Функция завершения анимации
     * @param request - пакет запроса данных
     */
    private void FinishAnimation(final PackageRequest request)
    {
        // For the last entry this opens DeviceActivity. The default branch below then does
        // nothing, because nextIndex is not greater than zero.
        if(request.nextIndex < 0) StartActivity();
        switch (request.taskQuery)
        {
            // An entry whose result is RESULT_INIT_LOGO starts the device access check instead of
            // moving along the chain.
            case RESULT_INIT_LOGO:
                CheckAccessDevice();
                break;
            default:
                // The chain moves on only after the access check has succeeded and while a later
                // entry exists.
                if(isConnected && request.nextIndex > 0)
                GetDataController(packageRequestList.get(request.nextIndex));
                break;
        }
    }

    /**
     * Override Event Update
     */
    @Override
    public void Event()
    {
        // Rebuilds the adapter so the list shows the current saved addresses.
        adapterIPList = new ListIPAdapter(this, this);
        listIp.setAdapter(adapterIPList);
    }

    /**
     * Override Even click Address
     */
    @Override
    public void Event(String address)
    {
        // Clicks are ignored while a search is in progress. isProcess stays true until the retry
        // budget runs out.
        if(isProcess) return;
        ClearPath();
        isProcess = true;
        // Initilized address connect
        attemptCount = Constants.ATTEMPT_COUNT;
        // The static address is what CheckAccessDevice and the later requests use, so it must be
        // set before the check starts.
        UdpHelper.ADDRESS = address;
        // Switching devices resets the stats manager and the shared preferences state before the
        // new device is contacted.
        ManagerStats.getInstance(this).OnChangeDevice();
        ShareManager.getInstance(this).Initilized();
        CheckAccessDevice();
        fab.setVisibility(View.INVISIBLE);
        settingsButton.setVisibility(View.INVISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Override Event Device Info
     * @param deviceInfo - текущая информация об устройстве
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo deviceInfo)
    {
        // Sticky delivery means a DeviceInfo posted before registration still arrives once onStart
        // registers this activity; it is handled on the main thread.
        if (deviceInfo != null)
        {
            // save version controller
            Helpers.DeviceVersion = deviceInfo.getVersion();
            this.deviceInfo = deviceInfo;

            // V2 devices get a UDP timeout of 1000, all others 5000.
            if(Helpers.IsVersionV2(deviceInfo))
            {
                UdpHelper.MAX_UDP_TIMEOUT = 1000;
            }else
            {
                UdpHelper.MAX_UDP_TIMEOUT = 5000;
            }

            // The list is rebuilt and redrawn so it reflects the device that answered.
            adapterIPList = new ListIPAdapter(this, this);
            listIp.setAdapter(adapterIPList);
            listIp.invalidate();

            // initlized data manager
            ManagerStats.getInstance(this).Initialized(deviceInfo);
        }
    }

    /**
     * Passes sticky temperature stats to the stats manager; any exception is printed rather than
     * thrown, so event delivery goes on.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceTempStats deviceTempStats)
    {
        try
        {
            ManagerStats.getInstance(this).SetDataTemp(deviceTempStats);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Настройка статус бара для Android 4.4
    private void initStatusBar()
    {
        // The flags are applied only on API levels 19 and 20; newer and older releases keep the
        // default status bar.
        Window window = getWindow();
        // Только для Android 4.4: полупрозрачный статус бар и полноэкранный режим
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Switch to immersive mode if needed
            runOnUiThread(() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // Combines the light status bar flag with the immersive, navigation-hiding
                    // flags from addHideNavigationFlags.
                    getWindow().getDecorView()
                            .setSystemUiVisibility(addHideNavigationFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                }
            });
        }
    }

    // Очищает все пути по точкам
    private void ClearPath()
    {
        // Sets every path view back to 0 percent drawn, running the pass twice.
        for (int i = 0; i < 2; i++)
        {
            for (PackageRequest item : packageRequestList)
            {
                // Entries without a view are skipped.
                if (item.pathViewImage != null)
                    item.pathViewImage.setPercentage(0f);
            }
        }
    }

    private void GetIdUser()
    {
    }
    
    /**
     * Hide toolbar flag
     */
    private static int addHideNavigationFlags(int flags) {
        // ORs the immersive-sticky and hide-navigation flags into the given value and returns it,
        // keeping any bits the caller passed.
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        return flags;
    }
}
