/*
 * Shows one row per seconds timer in a RecyclerView and lets the user edit each row's channel,
 * start time, duration in seconds and on/off state. Every editor writes into the
 * DeviceSecondsTimer held by the adapter, which stores each timer as parallel lists indexed by row
 * position. After each change the editor passes that whole object to the
 * IDataSecondsTimerListener. onBindViewHolder fills a row and attaches the editors, and tapping a
 * row opens or closes its controls panel. The adapter keeps the open positions itself, because row
 * views are reused for other positions.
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

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IDataSecondsTimerListener;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceSecondsTimer;
import com.draratro.aquacontroller.R;

import java.util.HashSet;
import java.util.Set;

public class TimerSecondListAdapter extends RecyclerView.Adapter<TimerSecondListAdapter.TimerViewHolder> {
    /**
     * Receives the whole timer object after each edit made with the spinner, the time picker, the
     * duration dialog or the switch.
     */
    private final IDataSecondsTimerListener eventListner;
    /**
     * Channel images indexed by channel number, so only channels 0 to 9 have an image. A larger
     * channel value makes the lookup throw, and the catch in onBindViewHolder logs that exception.
     */
    private final int[] imagesID = new int[]
            {R.mipmap.number1, R.mipmap.number2, R.mipmap.number3, R.mipmap.number4, R.mipmap.number5,
                    R.mipmap.number6, R.mipmap.number7, R.mipmap.number8, R.mipmap.number9, R.mipmap.number10};
    /**
     * Set from mTimer.clone() in the constructor. If cloning throws, this stays null and
     * getItemCount fails.
     */
    private DeviceSecondsTimer timers;
    private Context mContext;
    private DeviceInfo deviceInfo;
    private boolean isSpinnerTouched;
    /** Positions whose controls are open; kept here because a row view is reused for others. */
    private final Set<Integer> expanded = new HashSet<>();

    public TimerSecondListAdapter(Context context, DeviceSecondsTimer mTimer, DeviceInfo deviceInfo,
                                  IDataSecondsTimerListener listener) {
        super();
        try {
            // If clone throws, the exception is only printed and construction continues.
            this.timers = mTimer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        this.mContext = context;
        this.deviceInfo = deviceInfo;
        this.eventListner = listener;
    }

    @Override
    public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The row is inflated against parent so that its layout params apply, but it is not
        // attached, because RecyclerView attaches row views itself.
        return new TimerViewHolder(inflater.inflate(R.layout.timer_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TimerViewHolder holder, final int position) {
        // Any exception while binding, such as an index past the end of one of the lists, is
        // logged and reported as non-fatal. The row is then left partly bound.
        try {
            //position - это номер строки в списке
            if (position % 2 != 0)
                holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorList1));
            else
                holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorList2));

            // A new spinner adapter is made on every bind and limited to the device's channel
            // count from GetMaxCanal.
            SpinnerAdapter ad = new SpinnerAdapter(mContext, imagesID, deviceInfo.GetMaxCanal());
            holder.spChannel.setAdapter(ad);
            // The spinner index equals the stored channel number.
            holder.spChannel.setSelection(timers.getSecond_timer_canal().get(position));
            holder.spChannel.setOnTouchListener((v, event) -> {
                isSpinnerTouched = true;
                return false;
            });
            holder.spChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The new selection is compared with the stored one, so a callback that
                    // reports the already stored channel changes nothing and sends no event. For
                    // example, with stored channel 2, a callback with pos 2 is ignored, while
                    // picking 4 stores 4 and notifies the listener.
                    int number = timers.getSecond_timer_canal().get(position);
                    if (number != pos) {
                        timers.getSecond_timer_canal().set(position, pos);
                        DebugLogger.d(this.getClass().getName(), timers.getSecond_timer_canal().toString());
                        eventListner.onEvent(timers);
                        if (isSpinnerTouched)
                            isSpinnerTouched = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Visibility comes from the expanded set rather than from the reused view's previous
            // state.
            holder.controlsView.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);
            // A closed row shows its channel image and an open row shows an up arrow.
            if (holder.controlsView.getVisibility() == View.GONE)
                holder.chanalImage.setImageResource(imagesID[timers.getSecond_timer_canal().get(position)]);
            else
                holder.chanalImage.setImageResource(R.drawable.ic_up_arrow_angle);


            // The start time is shown as zero-padded hours and minutes, so hour 7 and minute 5
            // give 07:05.
            holder.timerStart.setText(String.format("%02d:%02d", timers.getSecond_timer_hour_start().get(position),
                    timers.getSecond_timer_min_start().get(position)));
            // The duration is padded to three digits, so 45 shows as 045, followed by the seconds
            // label.
            holder.timerEnd.setText(String.format("%03d", timers.getSecond_timer_duration().get(position)) + " " +
                    mContext.getString(R.string.sec_item_list));


            holder.timerStartChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The 24-hour picker starts at the stored time. The chosen hour and minute are
                    // written to the lists at the position captured at bind time, shown in the row
                    // and sent to the listener.
                    TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                            timers.getSecond_timer_hour_start().set(position, selectedHour);
                            timers.getSecond_timer_min_start().set(position, selectedMinute);

                            holder.timerStart.setText(String.format("%02d:%02d", timers.getSecond_timer_hour_start().get(position),
                                    timers.getSecond_timer_min_start().get(position)));
                            DebugLogger.d(this.getClass().getName(), timers.getSecond_timer_min_start().toString());
                            eventListner.onEvent(timers);
                        }
                    }, timers.getSecond_timer_hour_start().get(position), timers.getSecond_timer_min_start().get(position), true);
                    mTimePicker.show();

                }
            });


            holder.timerEndChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A dialog with minus and plus steppers for the duration; it starts at the
                    // stored value for this position.
                    final Dialog d = new Dialog(mContext);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.number_dialog);
                    ImageButton minusButton = d.findViewById(R.id.btnMinus);
                    ImageButton plusButton = d.findViewById(R.id.btnPlus);
                    final EditText et = d.findViewById(R.id.editTemp);
                    // The field is disabled so that only the minus and plus buttons change it,
                    // which keeps the text numeric for parseInt.
                    et.setEnabled(false);
                    final Button button = d.findViewById(R.id.button1);
                    // The label starts as cancel and changes to ok after the first minus or plus
                    // press. The click handler below is the same for both labels.
                    button.setText(mContext.getString(R.string.button_cancel));
                    final TextView dialog_title = d.findViewById(R.id.dialog_title);
                    dialog_title.setText(mContext.getString(R.string.dialog_title_seconds));
                    et.setText(timers.getSecond_timer_duration().get(position).toString());

                    // Minus steps the shown value down by 1 and stops at 0. The list keeps its
                    // value until the dialog is confirmed.
                    minusButton.setOnClickListener(view -> {
                        Integer val;
                        button.setText(mContext.getString(R.string.button_ok));
                        val = Integer.parseInt(et.getText().toString());

                        if (val > 0) {
                            val--;
                            et.setText(val.toString());
                        }
                    });
                    plusButton.setOnClickListener(view -> {
                        Integer val;
                        button.setText(mContext.getString(R.string.button_ok));
                        val = Integer.parseInt(et.getText().toString());
                        // Plus adds 10 but never goes above 255. For example, 100 becomes 110, 250
                        // becomes 255 because only 255 - 250 = 5 is added, and 255 stays at 255.
                        if (val < 255) {
                            if (255 - val >= 10)
                                val += 10;
                            else
                                val += (255 - val);

                            et.setText(val.toString());
                        }
                    });

                    // Only this button stores the shown value in the list, refreshes the row text,
                    // notifies the listener and closes the dialog. Closing the dialog otherwise
                    // drops the steps.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            timers.getSecond_timer_duration().set(position, Integer.parseInt(et.getText().toString()));
                            holder.timerEnd.setText(String.format("%03d", timers.getSecond_timer_duration().get(position)) + " " +
                                    mContext.getString(R.string.sec_item_list));
                            eventListner.onEvent(timers);
                            DebugLogger.d(this.getClass().getName(), timers.getSecond_timer_duration().toString());
                            d.dismiss();
                        }
                    });
                    d.show();
                }
            });

            // The switch is checked only when the state equals TIMER_ON; any other value shows it
            // unchecked.
            holder.switchTimer.setChecked(timers.getSecond_timer_state().get(position) == ProtocolHelper.TIMER_ON);

            // A click listener is used rather than a checked-change listener, so the setChecked
            // call during binding sends no event.
            holder.switchTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored state: TIMER_OFF becomes TIMER_ON and any other value
                    // becomes TIMER_OFF. The label is then redrawn from the new value.
                    int val = timers.getSecond_timer_state().get(position);
                    if (val == ProtocolHelper.TIMER_OFF)
                        timers.getSecond_timer_state().set(position, ProtocolHelper.TIMER_ON);
                    else
                        timers.getSecond_timer_state().set(position, ProtocolHelper.TIMER_OFF);

                    val = timers.getSecond_timer_state().get(position);
                    if (val == ProtocolHelper.TIMER_OFF)
                        holder.timerEnable.setText(mContext.getString(R.string.OFF));
                    else
                        holder.timerEnable.setText(mContext.getString(R.string.ON));

                    DebugLogger.d(this.getClass().getName(), timers.getSecond_timer_state().toString());
                    eventListner.onEvent(timers);
                }
            });

            // The label reads OFF only for TIMER_OFF; every other value reads ON.
            int val = timers.getSecond_timer_state().get(position);
            if (val == ProtocolHelper.TIMER_OFF)
                holder.timerEnable.setText(mContext.getString(R.string.OFF));
            else
                holder.timerEnable.setText(mContext.getString(R.string.ON));
        } catch (Exception ex) {
            DebugLogger.e(ex.getMessage());
            DebugLogger.SendNonFatal(ex);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the state list. The other lists are read at the same positions,
        // so each must be at least as long.
        return timers.getSecond_timer_state().size();
    }

    /**
     * Holds one row's views. ButterKnife.bind fills the annotated fields in the constructor.
     */
    class TimerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.spinner_chanal_timer)
        Spinner spChannel;
        @BindView(R.id.child_timer_swith)
        SwitchCompat switchTimer;
        @BindView(R.id.child_timer_end)
        ImageButton timerEndChild;
        @BindView(R.id.child_timer_start)
        ImageButton timerStartChild;
        @BindView(R.id.group_timer_daily_enable)
        TextView timerEnable;
        @BindView(R.id.group_timer_daily_end)
        TextView timerEnd;
        @BindView(R.id.group_timer_daily_start)
        TextView timerStart;
        @BindView(R.id.group_timer_daily_chanal)
        ImageView chanalImage;
        @BindView(R.id.controls_view)
        View controlsView;
        @BindView(R.id.timer_view)
        View view;

        TimerViewHolder(View view) {
            super(view);
            // Fills the BindView fields from the row view and sends clicks on timer_view to
            // onTimerViewClicked.
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.timer_view)
        void onTimerViewClicked(View v) {
            // Closing removes the position from expanded and rebinds the whole list, so
            // onBindViewHolder restores the channel image. Opening adds the position and changes
            // only this row's view, so the arrow is set below.
            if (controlsView.getVisibility() == View.VISIBLE) {
                expanded.remove(getAdapterPosition());
                notifyDataSetChanged();
                controlsView.setVisibility(View.GONE);
            } else {
                expanded.add(getAdapterPosition());
                controlsView.setVisibility(View.VISIBLE);
            }
            // After opening, the up arrow replaces the channel image. After closing, the rebind
            // sets the image instead.
            if (controlsView.getVisibility() != View.GONE)
                chanalImage.setImageResource(R.drawable.ic_up_arrow_angle);
        }
    }
}
