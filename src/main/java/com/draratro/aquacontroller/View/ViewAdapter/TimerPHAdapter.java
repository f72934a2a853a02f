/*
 * Presents a device's pH timers as a RecyclerView list and turns taps into updates of one shared
 * DevicePhTimers. getItemViewType and getItemCount split the positions. Indexes below ph_state's
 * size are timer rows, which index the ph_state, ph_canal, ph_start and ph_end lists in parallel;
 * the next sensorCount positions are calibration rows. A timer row's spinner, switch and limit
 * dialog each write into those lists and then call the listener, while FormatPh turns stored steps
 * into text for both the row and the dialog. The expanded set carries which rows are open across
 * view reuse and rebinding.
 */
package com.draratro.aquacontroller.View.ViewAdapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IDataPhTimerListener;
import com.draratro.aquacontroller.Controller.DataProvider.RequestManager;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DevicePhSettings;
import com.draratro.aquacontroller.Model.DataModel.DevicePhTimers;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;
import com.draratro.aquacontroller.View.ViewHelper.Helpers;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Binds one row per pH timer, then one calibration row per enabled sensor. Edits change the
 * phTimers lists in place (the caller passes a clone) and pass that same object to the listener.
 * Calibration is sent to the device at once as ph_set; its reply is the setting applied, as
 * DevicePhSettings.
 */
public class TimerPHAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: timer rows always come first, calibration rows after them.
     */
    private static final int TYPE_TIMER = 0;
    private static final int TYPE_CALIBRATION = 1;
    /**
     * Calibration buffers, pH × 100, as the device expects them in ph_point.
     */
    private static final int POINT_401 = 401;
    private static final int POINT_686 = 686;

    private Context context;
    private DeviceInfo deviceInfo;
    /**
     * Shared with the listener: each edit mutates this object, and it is the argument of every
     * onEvent call.
     */
    private DevicePhTimers phTimers;
    private final IDataPhTimerListener eventListner;
    /**
     * Sensor 2 is calibrated only on a version 2 device with the sensor enabled in settings.
     */
    private final int sensorCount;
    /**
     * Indexed by channel number for the collapsed row icon and the spinner entries, so a ph_canal
     * value outside 0 to 7 makes the lookup throw.
     */
    private final int imagesID[] = new int[]{
            R.drawable.ic_numeric_1_box,R.drawable.ic_numeric_2_box,R.drawable.ic_numeric_3_box,R.drawable.ic_numeric_4_box,
            R.drawable.ic_numeric_5_box,R.drawable.ic_numeric_6_box,R.drawable.ic_numeric_7_box,R.drawable.ic_numeric_8_box};
    /** Positions whose controls are open; kept here because a row view is reused for others. */
    private final Set<Integer> expanded = new HashSet<>();

    /**
     * The listener is called on each edit without a null check, so callers must pass one.
     */
    public TimerPHAdapter(Context context, DevicePhTimers phTimers, DeviceInfo deviceInfo, final IDataPhTimerListener eventListner) {
        super();
        this.phTimers = phTimers;
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.eventListner = eventListner;
        // Fixed at construction, so a later change of the device version or the second-sensor
        // preference takes effect only with a new adapter.
        this.sensorCount = (Helpers.IsVersionV2(deviceInfo) && ShareManager.getInstance(context).GetEnablePH2()) ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 timers and two sensors, positions 0 to 3 are timers and 4 and 5 are calibration
        // rows.
        return position < phTimers.getPh_state().size() ? TYPE_TIMER : TYPE_CALIBRATION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_CALIBRATION)
            return new CalibrationViewHolder(inflater.inflate(R.layout.ph_calibration_item, viewGroup, false));
        return new TimerViewHolder(inflater.inflate(R.layout.ph_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        try{
            // Stripes alternate by absolute position across both row types, so the first
            // calibration row continues the pattern of the timers.
            if (position % 2 != 0)
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorList1));
            else
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorList2));

            if (viewHolder instanceof CalibrationViewHolder) {
                // The offset maps calibration rows to sensor indexes 0 and 1, which then index
                // ph_value.
                BindCalibration((CalibrationViewHolder) viewHolder, position - phTimers.getPh_state().size());
                return;
            }
            TimerViewHolder holder = (TimerViewHolder) viewHolder;

            // A new spinner adapter is set on every bind; its entry count comes from the device's
            // channel count.
            SpinnerAdapter adapter = new SpinnerAdapter(context, imagesID, deviceInfo.GetMaxCanal());
            holder.spChannel.setAdapter(adapter);
            holder.spChannel.setSelection(phTimers.getPh_canal().get(position));
            // A spinner can report its current selection after layout, not only on a user pick;
            // the comparison inside keeps that from sending an unchanged timer.
            holder.spChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int in_position, long id) {
                    // Only a real change is stored and sent.
                    if(phTimers.getPh_canal().get(position) != in_position){
                        // The index is written into ph_canal before sending, so the listener
                        // receives the timers with the change applied.
                        phTimers.getPh_canal().set(position, in_position);
                        eventListner.onEvent(phTimers);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Visibility comes from expanded rather than from the reused view, so a recycled view
            // shows the open state of its new position.
            holder.controlsView.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);
            // A collapsed row shows its channel icon and an expanded row shows the arrow.
            if(holder.controlsView.getVisibility() == View.GONE){
                holder.chanalImage.setImageResource(imagesID[phTimers.getPh_canal().get(position)]);
            }
            else
                holder.chanalImage.setImageResource(R.drawable.ic_up_arrow_angle);

            holder.timerStart.setText(FormatPh(phTimers.getPh_start().get(position)));
            holder.timerEnd.setText(FormatPh(phTimers.getPh_end().get(position)));

            // Each limit button passes a setter for its own list, so one dialog method serves both
            // the start and the end limit.
            holder.timerStartChild.setOnClickListener(view -> ShowPhDialog(holder.timerStart, phTimers.getPh_start().get(position), value -> phTimers.getPh_start().set(position, value)));
            holder.timerEndChild.setOnClickListener(view -> ShowPhDialog(holder.timerEnd, phTimers.getPh_end().get(position), value -> phTimers.getPh_end().set(position, value)));

            // setChecked fires no click listener, so binding the switch state sends nothing to the
            // listener.
            holder.switchTimer.setChecked(phTimers.getPh_state().get(position) == ProtocolHelper.TIMER_ON);
            holder.switchTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0 becomes 1, and any other value becomes 0.
                    if(phTimers.getPh_state().get(position) == ProtocolHelper.TIMER_OFF )
                        phTimers.getPh_state().set(position, ProtocolHelper.TIMER_ON);
                    else
                        phTimers.getPh_state().set(position, ProtocolHelper.TIMER_OFF);

                    // The label follows the stored state rather than the switch, so the two agree
                    // after each toggle.
                    if(phTimers.getPh_state().get(position) == ProtocolHelper.TIMER_OFF ){
                        holder.timerEnable.setText(context.getString(R.string.OFF));
                    }
                    else{
                        holder.timerEnable.setText(context.getString(R.string.ON));
                    }

                    eventListner.onEvent(phTimers);
                    DebugLogger.d(getClass().getName(),  phTimers.getPh_state().toString());
                }
            });

            // The label is set on bind as well as in the click handler, since a reused view keeps
            // the text of its previous row.
            if(phTimers.getPh_state().get(position) == ProtocolHelper.TIMER_OFF ){
                holder.timerEnable.setText(context.getString(R.string.OFF));
            }
            else{
                holder.timerEnable.setText(context.getString(R.string.ON));
            }
        }catch (Exception e){
            // Any failure while binding is logged and reported as a non-fatal error, and the row
            // stays as far as it was bound.
            DebugLogger.e(e.getMessage());
            DebugLogger.SendNonFatal(e);
        }
    }

    @Override
    public int getItemCount() {
        // Timer rows follow ph_state, then one calibration row per sensor.
        return phTimers.getPh_state().size() + sensorCount;
    }

    /**
     * Raw limits are steps of RANK_PH above min_ph, which is in hundredths of pH: raw 56 with
     * min_ph 400 gives (280 + 400) / 100 = 6.80.
     */
    private String FormatPh(int raw) {
        // %02.02f prints two decimals, as in 6.80; Locale.ENGLISH keeps a point as separator
        // whatever the device locale.
        return String.format(Locale.ENGLISH, "%02.02f", (raw * ProtocolHelper.RANK_PH + deviceInfo.getMin_ph()) / 100f);
    }

    private interface IStepListener {
        void onStep(int value);
    }

    /**
     * Number dialog for one pH limit. Steps change only the shown value; the button stores it
     * through stepListener, refreshes the row text and sends the timers.
     */
    private void ShowPhDialog(TextView rowText, int startValue, IStepListener stepListener) {
        // Each tap builds a new dialog from number_dialog, starting at the limit's stored step.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.number_dialog);
        ImageButton minusButton = dialog.findViewById(R.id.btnMinus);
        ImageButton plusButton =  dialog.findViewById(R.id.btnPlus);
        EditText editText =  dialog.findViewById(R.id.editTemp);
        // Disabled so the value changes only through the step buttons and always stays a whole
        // step count.
        editText.setEnabled(false);
        Button button =  dialog.findViewById(R.id.button1);
        // The button reads cancel until a step is pressed and ok after that, but in either state
        // pressing it stores the value and sends the timers.
        button.setText(context.getString(R.string.button_cancel));
        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        dialogTitle.setText(context.getString(R.string.PH));
        // A one-element array lets the click lambdas change the value, since captured locals must
        // be effectively final.
        final int[] value = { startValue };
        editText.setText(FormatPh(value[0]));

        minusButton.setOnClickListener((v) -> {
            button.setText(context.getString(R.string.button_ok));
            // Step 0 is min_ph itself, the lowest value allowed.
            if(value[0] > 0) {
                value[0] = value[0] - 1;
                editText.setText(FormatPh(value[0]));
            }
        });

        // With max_ph 900, min_ph 400 and a rank of 5, plus stops at step 100; integer division
        // drops any partial step at the top.
        plusButton.setOnClickListener((v) -> {
            button.setText(context.getString(R.string.button_ok));
            // The top step is (max_ph - min_ph) / RANK_PH, so the shown value never passes max_ph.
            if(value[0] < (deviceInfo.getMax_ph() - deviceInfo.getMin_ph()) / ProtocolHelper.RANK_PH) {
                value[0] = value[0] + 1;
                editText.setText(FormatPh(value[0]));
            }
        });

        button.setOnClickListener((v) -> {
            stepListener.onStep(value[0]);
            rowText.setText(FormatPh(value[0]));
            eventListner.onEvent(phTimers);
            dialog.dismiss();
        });

        dialog.show();
    }

    private void BindCalibration(CalibrationViewHolder holder, int sensor) {
        // The label numbers sensors from 1 and shows the reading ph_value held when the row was
        // bound; it does not refresh by itself.
        holder.sensorText.setText(context.getString(R.string.deviceTempSensor) + " " + (sensor + 1) + ": " + phTimers.getPh_value().get(sensor));
        holder.calibrate401.setOnClickListener(view -> SendCalibration(sensor, POINT_401));
        holder.calibrate686.setOnClickListener(view -> SendCalibration(sensor, POINT_686));
    }

    /**
     * Posts ph_set with the sensor's current reading as the value for the chosen buffer, and shows
     * the result.
     */
    private void SendCalibration(int sensor, int point) {
        // A new settings object and RequestManager are made per tap; ph_index is the zero-based
        // sensor and ph_point one of the two buffer constants.
        DevicePhSettings phSettings = new DevicePhSettings();
        phSettings.setPh_index(sensor);
        phSettings.setPh_point(point);
        phSettings.setPh_value(phTimers.getPh_value().get(sensor));

        RequestManager requestManager = new RequestManager();
        // The callback casts the event source to a TaskResult for the toast, so the request must
        // deliver that type as the source.
        requestManager.SendPOSTRequest(ProtocolHelper.REQUEST_TYPE.REQUEST_DEVICE_PH_SETTINGS, phSettings, eventObject ->
                ToastHelper.ToastDeviceLog(context, (ProtocolHelper.TaskResult) eventObject.getSource()));
    }


    /**
     * Holds the views of one timer row; tapping its header view toggles the controls panel and
     * records the change in the adapter's expanded set.
     */
    class TimerViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView chanalImage;
        TextView timerStart;
        TextView timerEnd;
        TextView timerEnable;
        ImageButton timerStartChild;
        ImageButton timerEndChild;
        View controlsView;
        SwitchCompat switchTimer;
        Spinner spChannel;

        void onTimerViewClicked() {
            if (controlsView.getVisibility() == View.VISIBLE) {
                // Collapsing rebinds every row, which also puts the channel icon back in place of
                // the arrow; expanding only shows the panel.
                expanded.remove(getAdapterPosition());
                TimerPHAdapter.this.notifyDataSetChanged();
                controlsView.setVisibility(View.GONE);
            } else {
                expanded.add(getAdapterPosition());
                controlsView.setVisibility(View.VISIBLE);
            }
        }

        TimerViewHolder(View v) {
            super(v);
            view = v.findViewById(R.id.timer_view);
            chanalImage = v.findViewById(R.id.group_timer_daily_chanal);
            timerStart = v.findViewById(R.id.group_timer_daily_start);
            timerEnd = v.findViewById(R.id.group_timer_daily_end);
            timerEnable = v.findViewById(R.id.group_timer_daily_enable);
            timerStartChild = v.findViewById(R.id.child_timer_start);
            timerEndChild = v.findViewById(R.id.child_timer_end);
            controlsView = v.findViewById(R.id.controls_view);
            switchTimer = v.findViewById(R.id.child_timer_swith);
            spChannel = v.findViewById(R.id.spinner_chanal_timer);
            view.setOnClickListener(clicked -> onTimerViewClicked());
        }
    }

    /**
     * Holds one calibration row, a sensor label and one button per buffer point; BindCalibration
     * sets all three on each bind.
     */
    class CalibrationViewHolder extends RecyclerView.ViewHolder {
        TextView sensorText;
        Button calibrate401;
        Button calibrate686;

        CalibrationViewHolder(View v) {
            super(v);
            sensorText = v.findViewById(R.id.calibration_sensor);
            calibrate401 = v.findViewById(R.id.calibrate_401);
            calibrate686 = v.findViewById(R.id.calibrate_686);
        }
    }

}
