/*
 * Sends edited settings to the device and reports the outcome, with a snackbar that stays up while
 * the send is pending and a spinner dialog that cannot be cancelled. The fragment listens on
 * EventBus from onStart to onStop. Each result reaches onEvent, which either finishes the send or
 * asks the subclass to resend through SendPostData until attemptCount runs out. The wait flag is
 * kept on the host DeviceActivity, so every fragment in that activity sees the same flag.
 * Subclasses supply the list building, result check, resend, temp clearing and FAB hooks.
 */
package com.draratro.aquacontroller.View.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.draratro.aquacontroller.Controller.DataHelper.Constants;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IRequestListener;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.DeviceActivity;
import com.draratro.aquacontroller.View.Fragments.Base.IBaseFragment;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.EventObject;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment implements IBaseFragment, IRequestListener {
    /**
     * Counts down by one on each failed or unconfirmed result in onEvent; once it reaches zero the
     * fragment stops resending.
     */
    protected int attemptCount = Constants.ATTEMPT_COUNT;
    protected Snackbar snackbar;
    protected ProgressDialog progressDialog;


    protected OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Инициализация всплывающего сообщения
        snackbar = Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                getString(R.string.SendDataMessage),
                Snackbar.LENGTH_INDEFINITE
        )
                .setAction("Action", null);

        // Инициализация прогресса загрузки данных
        progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        progressDialog.setMessage(getString(R.string.progress_message));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Задний фон для всех фрагментов
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other activity makes
        // attachment fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from calling back into the activity.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The FAB starts hidden; subclasses show it again once the user has edited something.
        SetFabVisible(View.INVISIBLE);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unsent edits are thrown away on stop, and unregistering stops events from reaching a
        // fragment that is not visible.
        ClearTempData(); // Очистка temp объекта
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Функция обратного вызова с результатом отправки данных на устройство
     */
    @Override
    public void onEvent(EventObject eventObject) {
        // Не активировано ожидание результата
        if (!IsWait()) {
            // No send is pending, so the result is stale; only close whatever UI is still showing.
            if (snackbar != null)
                snackbar.dismiss();
            if (progressDialog != null)
                progressDialog.dismiss();
            return; // Уход отсюда
        }

        // Результат получен успешно и совпадает с отправленными данными
        if (eventObject != null && eventObject.getSource() == ProtocolHelper.TaskResult.RESULT_SUCCESS && onCheckValidResult()) {
            // Ошибки построения списка игнорируются
            try {
                // Reached only when the event source is the RESULT_SUCCESS constant (compared with
                // ==) and the subclass confirms the device now holds the sent values; list build
                // errors are only printed so the dialogs still close.
                CreateListAdapter();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (snackbar != null)
                snackbar.dismiss();

            if (progressDialog != null)
                progressDialog.dismiss();
            // Ожидание завершено
            IsWait(false);
            ToastHelper.ToastDeviceLog(eventObject);

            // Temp data is cleared only on success, after the confirmed values have been rebuilt
            // into the list.
            ClearTempData();

            return;
        }

        // Повторное отправление если не нудачно
        attemptCount--;
        // With ATTEMPT_COUNT of 3, the first failure leaves 2 and resends, the second leaves 1 and
        // resends, the third leaves 0 and gives up, so at most ATTEMPT_COUNT - 1 resends follow
        // the first send.
        if (attemptCount > 0) {
            // Снова отправляем запрос
            SendPostData();
        } else {
            // Все обнуляем
            IsWait(false);

            if (snackbar != null)
                snackbar.dismiss();

            if (progressDialog != null)
                progressDialog.dismiss();

            // The temp data is kept on this path, so showing the FAB lets the user send the same
            // edit again.
            SetFabVisible(View.VISIBLE);
            // Все отправили но не удачно
            ToastHelper.ToastDeviceLog(eventObject);
        }
    }

    /**
     * Reads the shared flag from the host, cast to DeviceActivity; returns false while the
     * fragment has no activity.
     */
    public boolean IsWait() {
        if (getActivity() != null) {
            return ((DeviceActivity) getActivity()).isWait;
        }
        return false;
    }

    /**
     * Does nothing while the fragment has no activity.
     */
    public void IsWait(boolean value) {
        if (getActivity() != null) {
            ((DeviceActivity) getActivity()).isWait = value;
        }
    }

    @Override
    public abstract void CreateListAdapter() throws CloneNotSupportedException;

    @Override
    public abstract void OnFabClick();

    @Override
    public abstract void SendPostData();

    @Override
    public abstract void ClearTempData();

    @Override
    public abstract void SetFabVisible(int visible);

    /**
     * Subclasses compare the values they sent with the values the device now reports; false makes
     * onEvent treat the result as a failure.
     */
    @Override
    public abstract boolean onCheckValidResult();

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
