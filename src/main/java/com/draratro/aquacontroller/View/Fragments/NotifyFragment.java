/*
 * Shows the notification settings screen, loaded from R.xml.notification and stored in the shared
 * preferences file named by UdpHelper.ADDRESS. While the fragment lives, it listens for changes to
 * that file. When the water level switch changes, its value is copied into the activity's
 * preferences under the same file name and key. The fragment sends no device requests, so its
 * request callback is empty.
 */
package com.draratro.aquacontroller.View.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragment;

import com.draratro.aquacontroller.Controller.DataHelper.UdpHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;
import com.draratro.aquacontroller.R;

import java.util.EventObject;

// Данный фрагмент не является Base, так как является наследием от PreferenceFragment
public class NotifyFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, IRequestListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Установка файла с префиренциями для текущего фрагмента
        getPreferenceManager().setSharedPreferencesName(UdpHelper.ADDRESS);
        // Подключение xml для отображения префиренции
        addPreferencesFromResource(R.xml.notification);
        // Registered here and removed in onDestroy, so changes are only handled between those two
        // calls.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Left empty because the preferences are already loaded in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Отображение на дисплей фрагмента
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Белый фон и заголовок фрагмента
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Needs an attached activity to set the screen title.
        getActivity().setTitle(getResources().getString(R.string.notify));
        return view;
    }

    /**
     * Сохранение настройки уведомления об уровне воды
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the water level switch is handled. Its value is read from the changed preferences,
        // defaulting to false, and written to the activity's file of the same name; apply writes
        // it in the background.
        if (key.equals("notify_water_level")) {
            SharedPreferences sharedPref = getActivity().getSharedPreferences(UdpHelper.ADDRESS, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("notify_water_level", sharedPreferences.getBoolean("notify_water_level", false));
            editor.apply();
        }
    }

    /**
     * This screen never sends requests, so it has no results to handle.
     */
    @Override
    public void onEvent(EventObject eventObject) { }
}
