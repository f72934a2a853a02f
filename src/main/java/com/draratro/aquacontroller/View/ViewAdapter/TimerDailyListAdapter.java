/*
 * Binds one expandable row per daily timer, showing the channel icon, the start and end times and
 * an on/off label. The user can change the channel, the times and the state. A row's position is
 * its index into the parallel lists of DeviceTimer, and the item count is the length of the state
 * list, so all lists are read at the same indexes. Each control writes into the adapter's own
 * DeviceTimer and then passes that whole object to the listener, so the receiver gets every timer,
 * not only the changed one. Open rows are kept in a set by position, read on every bind and
 * changed by the row tap in the view holder.
 */
package com.draratro.aquacontroller.View.ViewAdapter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.draratro.aquacontroller.Controller.DataListener.IDataDailyTimerListener;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceTimer;
import com.draratro.aquacontroller.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Row adapter for the daily timers. Each timer is one index shared across the parallel lists in
 * DeviceTimer. Every edit changes the adapter's copy and passes the whole object to the listener.
 */
public class TimerDailyListAdapter extends RecyclerView.Adapter<TimerDailyListAdapter.TimerViewHolder> {
    /**
     * Indexed by the stored channel value to choose the row icon, so a channel must be 0 to 9.
     */
    private final int[] imagesID = {R.mipmap.number1, R.mipmap.number2, R.mipmap.number3, R.mipmap.number4, R.mipmap.number5, R.mipmap.number6, R.mipmap.number7, R.mipmap.number8, R.mipmap.number9, R.mipmap.number10};
    /**
     * Holds the result of timer.clone() from the constructor. Every edit writes here, and this
     * same object is passed on each listener call.
     */
    private DeviceTimer timers;
    private Context mContext;
    private final IDataDailyTimerListener eventListner;
    /**
     * Set when the spinner is touched and cleared after a channel change has been stored.
     */
    private boolean isSpinnerTouched = false;
    /** Positions whose controls are open; kept here because a row view is reused for others. */
    private final Set<Integer> expanded = new HashSet<>();
    /**
     * Supplies GetMaxCanal for the size of the channel spinner.
     */
    private DeviceInfo deviceInfo;

    public TimerDailyListAdapter(Context context, DeviceTimer timer, DeviceInfo deviceInfo, IDataDailyTimerListener eventListner) {
        try {
            // The adapter edits the clone, not the object passed in. A CloneNotSupportedException
            // is only printed.
            this.timers = timer.clone();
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
        return new TimerViewHolder(inflater.inflate(R.layout.timer_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TimerViewHolder holder, final int position) {
        try {
            // Row colors alternate: odd positions get colorList1 and even ones get colorList2, so
            // position 0 uses colorList2.
            if (position % 2 != 0) {
                holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorList1));
            } else {
                holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorList2));
            }
            // A new spinner adapter is built on every bind, from the same icon table and
            // GetMaxCanal.
            SpinnerAdapter adapter = new SpinnerAdapter(mContext, imagesID, deviceInfo.GetMaxCanal());
            holder.spChannel.setAdapter(adapter);
            // The spinner position is the stored channel value, so channel 0 selects the first
            // item.
            holder.spChannel.setSelection(timers.getDaily_timer_canal().get(position));
            // Returning false leaves the touch to the spinner's own handling; only the flag is
            // set.
            holder.spChannel.setOnTouchListener(((view, event) -> {
                isSpinnerTouched = true;
                return false;
            }));
            // A new listener is set on each bind, so it writes to the position of the row
            // currently bound to this reused view.
            holder.spChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // get returns an Integer that is unboxed against pos, so this compares values.
                    // A stored 2 and a picked 2 count as no change, so the selection made by
                    // setSelection above does not report an edit.
                    if (timers.getDaily_timer_canal().get(position) != pos) {
                        timers.getDaily_timer_canal().set(position, pos);
                        eventListner.onEvent(timers);
                        DebugLogger.d(getClass().getName(), timers.getDaily_timer_canal().toString());
                        if (isSpinnerTouched)
                            isSpinnerTouched = false;

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Visibility is read from expanded, not from the reused view's previous state, so a
            // row scrolled back into view keeps whether it was open.
            holder.controlsView.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);
            // A closed row shows its channel icon, indexed by the channel value (channel 0 shows
            // imagesID[0]). An open row shows the up arrow instead.
            if (holder.controlsView.getVisibility() == View.GONE)
                holder.chanalImage.setImageResource(imagesID[timers.getDaily_timer_canal().get(position)]);
            else
                holder.chanalImage.setImageResource(R.drawable.ic_up_arrow_angle);
            // Hours and minutes are zero-padded, so 7 and 5 give 07:05.
            holder.timerStart.setText(String.format("%02d:%02d", timers.getDaily_timer_hour_start().get(position), timers.getDaily_timer_min_start().get(position)));
            holder.timerEnd.setText(String.format("%02d:%02d", timers.getDaily_timer_hour_end().get(position), timers.getDaily_timer_min_end().get(position)));
            holder.timerStartChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens at the stored start time in 24-hour mode. On set, both
                    // start fields and the label change before the listener is called.
                    TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            timers.getDaily_timer_hour_start().set(position, hour);
                            timers.getDaily_timer_min_start().set(position, minute);
                            holder.timerStart.setText(String.format("%02d:%02d", timers.getDaily_timer_hour_start().get(position), timers.getDaily_timer_min_start().get(position)));
                            eventListner.onEvent(timers);
                            DebugLogger.d(getClass().getName(), timers.getDaily_timer_hour_start().toString());
                            DebugLogger.d(getClass().getName(), timers.getDaily_timer_min_start().toString());
                        }
                    }, timers.getDaily_timer_hour_start().get(position), timers.getDaily_timer_min_start().get(position), true);
                    mTimePicker.show();
                }
            });
            holder.timerEndChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Works like the start picker but on the end fields, and here the listener is
                    // called after the debug logs.
                    TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            timers.getDaily_timer_hour_end().set(position, hour);
                            timers.getDaily_timer_min_end().set(position, minute);
                            holder.timerEnd.setText(String.format("%02d:%02d", timers.getDaily_timer_hour_end().get(position), timers.getDaily_timer_min_end().get(position)));
                            DebugLogger.d(getClass().getName(), timers.getDaily_timer_hour_end().toString());
                            DebugLogger.d(getClass().getName(), timers.getDaily_timer_min_end().toString());
                            eventListner.onEvent(timers);
                        }
                    }, timers.getDaily_timer_hour_end().get(position), timers.getDaily_timer_min_end().get(position), true);
                    mTimePicker.show();
                }
            });
            // The switch is checked only when the state equals TIMER_ON.
            holder.switchTimer.setChecked(timers.getDaily_timer_state().get(position) == ProtocolHelper.TIMER_ON);
            holder.switchTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // TIMER_OFF becomes TIMER_ON, and any other value becomes TIMER_OFF. The label
                    // is then set from the new value.
                    if (timers.getDaily_timer_state().get(position) == ProtocolHelper.TIMER_OFF)
                        timers.getDaily_timer_state().set(position, ProtocolHelper.TIMER_ON);
                    else
                        timers.getDaily_timer_state().set(position, ProtocolHelper.TIMER_OFF);
                    if (timers.getDaily_timer_state().get(position) == ProtocolHelper.TIMER_OFF)
                        holder.timerEnable.setText(mContext.getString(R.string.OFF));
                    else
                        holder.timerEnable.setText(mContext.getString(R.string.ON));
                    eventListner.onEvent(timers);
                    DebugLogger.d(getClass().getName(), timers.getDaily_timer_state().toString());
                }
            });
            // The label reads OFF only for TIMER_OFF and ON for any other value.
            if (timers.getDaily_timer_state().get(position) == ProtocolHelper.TIMER_OFF)
                holder.timerEnable.setText(mContext.getString(R.string.OFF));
            else
                holder.timerEnable.setText(mContext.getString(R.string.ON));
        } catch (Exception e) {
            // Any failure while binding, such as a channel value outside imagesID, is logged and
            // reported as non-fatal. The row stays partly bound and the app keeps running.
            DebugLogger.e(e.getMessage());
            DebugLogger.SendNonFatal(e);
        }
    }

    @Override
    public int getItemCount() {
        // The length of the state list sets the row count, and the other lists are read at the
        // same positions.
        return timers.getDaily_timer_state().size();
    }

    class TimerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.timer_view)
        View view;
        @BindView(R.id.group_timer_daily_start)
        TextView timerStart;
        @BindView(R.id.group_timer_daily_end)
        TextView timerEnd;
        @BindView(R.id.child_timer_start)
        ImageButton timerStartChild;
        @BindView(R.id.child_timer_end)
        ImageButton timerEndChild;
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
            // ButterKnife fills the annotated views and wires the @OnClick row tap.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.timer_view)
        void onTimerViewClicked(View view) {
            // Tapping an open row removes its position from expanded and rebinds every row, which
            // puts the channel icon back. Tapping a closed row adds its position and shows its
            // controls.
            if (controlsView.getVisibility() == View.VISIBLE) {
                expanded.remove(getAdapterPosition());
                controlsView.setVisibility(View.GONE);
                notifyDataSetChanged();
            } else {
                expanded.add(getAdapterPosition());
                controlsView.setVisibility(View.VISIBLE);
            }
            // The arrow is set here only for the open case; a closed row gets its icon from the
            // rebind.
            if (controlsView.getVisibility() != View.GONE) {
                chanalImage.setImageResource(R.drawable.ic_up_arrow_angle);
            }
        }


    }
}
