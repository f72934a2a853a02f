/*
 * Shows the daily PWM timers as a RecyclerView list, one row per timer index, with start and end
 * time, delay in minutes, level in percent, on/off state and channel. The data lives in parallel
 * lists inside timers, and a row's position indexes every list. Each edit in a row writes into
 * those lists at that position, refreshes the row label, and passes the whole timers object to
 * eventListner.onEvent. Whether a row's controls are open is stored in expanded by position:
 * onBindViewHolder reads it and the holder's onTimerViewClicked changes it. The item count comes
 * from the state list, so every parallel list must be at least that long.
 */
package com.draratro.aquacontroller.View.ViewAdapter;

import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IDataPWMTimerListener;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimerPWM;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;

import java.util.HashSet;
import java.util.Set;

public class TimerPWMDailyListAdapter extends RecyclerView.Adapter<TimerPWMDailyListAdapter.TimerViewHolder> {
    /**
     * Channel icons, indexed directly by a stored channel value, so a channel outside 0..11 has no
     * image.
     */
    private final int[] imagesID = {R.mipmap.number1, R.mipmap.number2, R.mipmap.number3, R.mipmap.number4, R.mipmap.number5, R.mipmap.number6, R.mipmap.number7, R.mipmap.number8, R.mipmap.number9, R.mipmap.number10, R.mipmap.number_fan_1, R.mipmap.number_fan_2};
    /**
     * Clone of the object given to the constructor; every edit in the list is written here.
     */
    private DeviceTimerPWM timers;
    private Context mContext;
    private final IDataPWMTimerListener eventListner;
    private boolean isSpinnerTouched = false;
    /** Positions whose controls are open; kept here because a row view is reused for others. */
    private final Set<Integer> expanded = new HashSet<>();
    private DeviceInfo deviceInfo;

    /**
     * Copies pwmTimer with clone() and keeps the context for inflating rows, resolving resources
     * and opening dialogs.
     */
    public TimerPWMDailyListAdapter(Context context, DeviceTimerPWM pwmTimer, DeviceInfo deviceInfo, IDataPWMTimerListener eventListner) {
        try {
            this.timers = pwmTimer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        mContext = context;
        this.deviceInfo = deviceInfo;
        this.eventListner = eventListner;
    }

    @NonNull
    @Override
    public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new TimerViewHolder(inflater.inflate(R.layout.timer_list_pwm_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TimerViewHolder holder, final int position) {
        try {
            // Alternates row colours by index, so position 0 gets colorList2 and position 1 gets
            // colorList1.
            if (position % 2 != 0) {
                holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorList1));
            } else {
                holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorList2));
            }
            // A new channel adapter is built on each bind, sized by the device's maximum PWM
            // channel count from deviceInfo.
            SpinnerAdapterPWM adapter = new SpinnerAdapterPWM(mContext, imagesID, deviceInfo.GetMaxPWMCanal());
            holder.spChannel.setAdapter(adapter);
            // The stored channel value is used as the spinner index, so channel numbers and
            // spinner positions must line up.
            holder.spChannel.setSelection(timers.getPwm_daily_timer_canal().get(position));
            holder.spChannel.setOnTouchListener(((view, event) -> {
                isSpinnerTouched = true;
                return false;
            }));
            // The listener captures this bind's position, and it is replaced each time the holder
            // is rebound to another row.
            holder.spChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Only a choice that differs from the stored channel is saved and sent. A
                    // selection event raised by setSelection during bind then matches the stored
                    // value and sends nothing.
                    if (timers.getPwm_daily_timer_canal().get(position) != pos) {
                        timers.getPwm_daily_timer_canal().set(position, pos);
                        eventListner.onEvent(timers);
                        DebugLogger.d(getClass().getName(), timers.getPwm_daily_timer_canal().toString());
                        if (isSpinnerTouched)
                            isSpinnerTouched = false;

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Visibility comes from the expanded set, not from the recycled view, so a reused row
            // does not inherit another row's open state.
            holder.controlsView.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);
            // A collapsed row shows the channel icon in this slot; an open row shows the up arrow
            // instead.
            if (holder.controlsView.getVisibility() == View.GONE)
                holder.chanalImage.setImageResource(imagesID[timers.getPwm_daily_timer_canal().get(position)]);
            else
                holder.chanalImage.setImageResource(R.drawable.ic_up_arrow_angle);
            // Times are zero-padded, so hour 7 and minute 5 show as "07:05".
            holder.timerStart.setText(String.format("%02d:%02d", timers.getPwm_daily_timer_hour_start().get(position), timers.getPwm_daily_timer_min_start().get(position)));
            holder.timerEnd.setText(String.format("%02d:%02d", timers.getPwm_daily_timer_hour_end().get(position), timers.getPwm_daily_timer_min_end().get(position)));
            holder.timerStartChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a 24-hour picker at the stored start time. On confirm it stores hour
                    // and minute, updates the label, then notifies the listener.
                    TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            timers.getPwm_daily_timer_hour_start().set(position, hour);
                            timers.getPwm_daily_timer_min_start().set(position, minute);
                            holder.timerStart.setText(String.format("%02d:%02d", timers.getPwm_daily_timer_hour_start().get(position), timers.getPwm_daily_timer_min_start().get(position)));
                            eventListner.onEvent(timers);
                            DebugLogger.d(getClass().getName(), timers.getPwm_daily_timer_hour_start().toString());
                            DebugLogger.d(getClass().getName(), timers.getPwm_daily_timer_min_start().toString());
                        }
                    }, timers.getPwm_daily_timer_hour_start().get(position), timers.getPwm_daily_timer_min_start().get(position), true);
                    mTimePicker.show();
                }
            });
            holder.timerEndChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow for the end time, except the listener is notified after the lists
                    // are logged.
                    TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            timers.getPwm_daily_timer_hour_end().set(position, hour);
                            timers.getPwm_daily_timer_min_end().set(position, minute);
                            holder.timerEnd.setText(String.format("%02d:%02d", timers.getPwm_daily_timer_hour_end().get(position), timers.getPwm_daily_timer_min_end().get(position)));
                            DebugLogger.d(getClass().getName(), timers.getPwm_daily_timer_hour_end().toString());
                            DebugLogger.d(getClass().getName(), timers.getPwm_daily_timer_min_end().toString());
                            eventListner.onEvent(timers);
                        }
                    }, timers.getPwm_daily_timer_hour_end().get(position), timers.getPwm_daily_timer_min_end().get(position), true);
                    mTimePicker.show();
                }
            });
            // Delay is padded to three digits, so 5 shows as "005" followed by the minutes string.
            holder.timerDelay.setText(String.format("%03d", timers.getPwm_daily_timer_delay().get(position)) + " " + mContext.getString(R.string.min_item_list));
            holder.timerDelayChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Delay dialog: the text field can be edited, and the buttons step the shown
                    // value without touching the model until OK.
                    final Dialog d = new Dialog(mContext);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.number_dialog);

                    final ImageButton minus = d.findViewById(R.id.btnMinus);
                    final ImageButton plus = d.findViewById(R.id.btnPlus);
                    final EditText tempText = d.findViewById(R.id.editTemp);
                    tempText.setEnabled(true);
                    final Button ok = d.findViewById(R.id.button1);
                    ok.setText(mContext.getString(R.string.button_ok));

                    final TextView titleText = d.findViewById(R.id.dialog_title);
                    titleText.setText(mContext.getString(R.string.dialog_title_minuts));
                    tempText.setText(timers.getPwm_daily_timer_delay().get(position).toString());
                    minus.setOnClickListener(v -> {
                        ok.setText(mContext.getString(R.string.button_ok));
                        // If the text is not a number, stepping starts from the stored delay.
                        // Minus stops at 0.
                        Integer tempValue = 0;
                        try {
                            tempValue = Integer.parseInt(tempText.getText().toString());
                        } catch (Exception e) {
                            tempValue = timers.getPwm_daily_timer_delay().get(position);
                        }
                        if (tempValue > 0)
                            tempText.setText(Integer.valueOf(tempValue - 1).toString());
                    });
                    plus.setOnClickListener(v -> {
                        ok.setText(mContext.getString(R.string.button_ok));
                        Integer tempValue = 0;
                        try {
                            tempValue = Integer.parseInt(tempText.getText().toString());
                        } catch (Exception e) {
                            tempValue = timers.getPwm_daily_timer_delay().get(position);
                        }
                        // Plus adds 10 but never goes past 120. For example, 115 has only 5 left
                        // and becomes 120, while 100 becomes 110.
                        if (tempValue < 120)
                            tempText.setText((120 - tempValue) >= 10 ? Integer.valueOf(tempValue + 10).toString() : Integer.valueOf(tempValue + (120 - tempValue)).toString());
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // OK stores only whole numbers from 0 to 120 and closes only then. A
                            // value such as 150, or non-numeric text, resets the field to the
                            // stored delay and shows a toast while the dialog stays open.
                            try {
                                Integer tempValue = Integer.parseInt(tempText.getText().toString());
                                if (tempValue >= 0 && tempValue <= 120) {
                                    timers.getPwm_daily_timer_delay().set(position, tempValue);
                                    holder.timerDelay.setText(String.format("%03d", timers.getPwm_daily_timer_delay().get(position)) + " " + mContext.getString(R.string.min_item_list));
                                    eventListner.onEvent(timers);
                                    DebugLogger.d(getClass().getName(), timers.getPwm_daily_timer_delay().toString());
                                    d.dismiss();
                                } else {
                                    tempText.setText(timers.getPwm_daily_timer_delay().get(position).toString());
                                    ToastHelper.ToastDeviceLog(mContext.getString(R.string.DataErrorText) + ": 0 - 120");
                                }
                            } catch (Exception e) {
                                tempText.setText(timers.getPwm_daily_timer_delay().get(position).toString());
                                ToastHelper.ToastDeviceLog(mContext.getString(R.string.DataErrorText));
                            }
                        }
                    });
                    d.show();
                }
            });
            holder.timerLevel.setText(String.format("%3d", timers.getPwm_daily_timer_level().get(position)) + "%");
            holder.timerLevelChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Level dialog: the text field is disabled, so the value changes only through
                    // minus and plus.
                    final Dialog d = new Dialog(mContext);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.number_dialog);

                    final ImageButton minus = d.findViewById(R.id.btnMinus);
                    final ImageButton plus = d.findViewById(R.id.btnPlus);
                    final EditText tempText = d.findViewById(R.id.editTemp);
                    tempText.setEnabled(false);
                    final Button ok = d.findViewById(R.id.button1);
                    // The button starts out reading cancel, and the first step relabels it OK.
                    // Pressing it before any step still stores the unchanged level and notifies
                    // the listener.
                    ok.setText(mContext.getString(R.string.button_cancel));

                    final TextView titleText = d.findViewById(R.id.dialog_title);
                    titleText.setText(mContext.getString(R.string.dialog_title_level));
                    tempText.setText(timers.getPwm_daily_timer_level().get(position).toString());
                    // Minus steps the shown value down, one step at a time, and stops at 0. The
                    // model keeps its level until OK.
                    minus.setOnClickListener(v -> {
                        ok.setText(mContext.getString(R.string.button_ok));
                        Integer tempValue = 0;
                        tempValue = Integer.parseInt(tempText.getText().toString());
                        if (tempValue > 0) {
                            tempValue -= 1;
                            tempText.setText(tempValue.toString());
                        }
                    });
                    // Plus adds 10 but never goes past 100. For example, 95 becomes 100 and 40
                    // becomes 50.
                    plus.setOnClickListener(v -> {
                        ok.setText(mContext.getString(R.string.button_ok));
                        Integer tempValue = 0;
                        tempValue = Integer.parseInt(tempText.getText().toString());

                        if (tempValue < 100) {
                            tempValue = (100 - tempValue) >= 10 ? tempValue + 10 : tempValue + (100 - tempValue);
                            tempText.setText(tempValue.toString());
                        }
                    });
                    // Only OK stores the shown level, refreshes the row label and notifies the
                    // listener. Closing the dialog otherwise drops the steps.
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text can only hold values set by this dialog, so it is parsed
                            // without a fallback.
                            timers.getPwm_daily_timer_level().set(position, Integer.parseInt(tempText.getText().toString()));
                            holder.timerLevel.setText(String.format("%3d", timers.getPwm_daily_timer_level().get(position)) + "%");
                            eventListner.onEvent(timers);
                            DebugLogger.d(getClass().getName(), timers.getPwm_daily_timer_level().toString());
                            d.dismiss();
                        }
                    });

                    d.show();
                }
            });
            // The switch is checked only when the stored state equals TIMER_ON.
            holder.switchTimer.setChecked(timers.getPwm_daily_timer_state().get(position) == ProtocolHelper.TIMER_ON);
            holder.switchTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the stored state: TIMER_OFF becomes TIMER_ON, and any other value
                    // becomes TIMER_OFF. The label then follows the new state.
                    if (timers.getPwm_daily_timer_state().get(position) == ProtocolHelper.TIMER_OFF)
                        timers.getPwm_daily_timer_state().set(position, ProtocolHelper.TIMER_ON);
                    else
                        timers.getPwm_daily_timer_state().set(position, ProtocolHelper.TIMER_OFF);
                    if (timers.getPwm_daily_timer_state().get(position) == ProtocolHelper.TIMER_OFF)
                        holder.timerEnable.setText(mContext.getString(R.string.OFF));
                    else
                        holder.timerEnable.setText(mContext.getString(R.string.ON));
                    eventListner.onEvent(timers);
                    DebugLogger.d(getClass().getName(), timers.getPwm_daily_timer_state().toString());
                }
            });
            // The enable label is set on every bind because the click handler above updates it
            // only after a toggle.
            if (timers.getPwm_daily_timer_state().get(position) == ProtocolHelper.TIMER_OFF)
                holder.timerEnable.setText(mContext.getString(R.string.OFF));
            else
                holder.timerEnable.setText(mContext.getString(R.string.ON));
        } catch (Exception e) {
            // Any failure while binding, such as a channel beyond imagesID, is logged and reported
            // as non-fatal. The row stays partly bound and the list does not crash.
            DebugLogger.e(e.getMessage());
            DebugLogger.SendNonFatal(e);
        }
    }

    @Override
    public int getItemCount() {
        // The number of rows is the size of the state list; the other parallel lists are read at
        // the same positions.
        return timers.getPwm_daily_timer_state().size();
    }

    /**
     * Inner class, so its click handler can reach the adapter's expanded set and
     * notifyDataSetChanged.
     */
    class TimerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.timer_view)
        View view;
        @BindView(R.id.group_timer_daily_start)
        TextView timerStart;
        @BindView(R.id.group_timer_daily_end)
        TextView timerEnd;
        @BindView(R.id.group_timer_daily_delay)
        TextView timerDelay;
        @BindView(R.id.group_timer_daily_level)
        TextView timerLevel;
        @BindView(R.id.child_timer_start)
        ImageButton timerStartChild;
        @BindView(R.id.child_timer_end)
        ImageButton timerEndChild;
        @BindView(R.id.child_timer_delay)
        ImageButton timerDelayChild;
        @BindView(R.id.child_timer_level)
        ImageButton timerLevelChild;
        @BindView(R.id.group_timer_daily_enable)
        TextView timerEnable;
        @BindView(R.id.child_timer_swith)
        SwitchCompat switchTimer;
        @BindView(R.id.controls_view)
        View controlsView;
        @BindView(R.id.group_timer_daily_chanal)
        ImageView chanalImage;
        @BindView(R.id.spinner_chanal_timer)
        Spinner spChannel;

        TimerViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView and hooks up the click on timer_view.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.timer_view)
        void onTimerViewClicked(View view) {
            // Closing removes the position from expanded and rebinds all rows, which restores this
            // row's channel icon. Opening only records the position and shows the controls,
            // without rebinding.
            if (controlsView.getVisibility() == View.VISIBLE) {
                expanded.remove(getAdapterPosition());
                controlsView.setVisibility(View.GONE);
                notifyDataSetChanged();
            } else {
                expanded.add(getAdapterPosition());
                controlsView.setVisibility(View.VISIBLE);
            }
            // After opening, the channel slot shows the up arrow, as onBindViewHolder does for
            // open rows.
            if (controlsView.getVisibility() != View.GONE) {
                chanalImage.setImageResource(R.drawable.ic_up_arrow_angle);
            }
        }


    }
}
