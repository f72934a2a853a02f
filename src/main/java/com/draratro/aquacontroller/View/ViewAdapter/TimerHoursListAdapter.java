/*
 * Shows one row per hours-timer entry in a RecyclerView and lets the user edit that entry's
 * channel, start minute, stop minute and on/off state in place. The adapter keeps a clone of the
 * DeviceHoursTimer and indexes its parallel lists (channel, start minute, stop minute, state) by
 * row position. Each edit writes into that clone and then passes the whole clone to the listener.
 * Tapping a row opens or closes its controls. Open positions are kept in the expanded set, so a
 * recycled view gets the right state again when onBindViewHolder runs. getItemCount follows the
 * state list, so the other lists must be at least that long.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IDataHoursTimerListener;
import com.draratro.aquacontroller.Model.DataModel.DeviceHoursTimer;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.R;

import java.util.HashSet;
import java.util.Set;

public class TimerHoursListAdapter extends RecyclerView.Adapter<TimerHoursListAdapter.TimerViewHolder> {

    /**
     * A stored channel value is used directly as the index here, so channel 0 shows number1 and
     * channel 9 shows number10.
     */
    private final int[] imagesID = new int[] {R.mipmap.number1, R.mipmap.number2, R.mipmap.number3, R.mipmap.number4,
            R.mipmap.number5, R.mipmap.number6, R.mipmap.number7, R.mipmap.number8, R.mipmap.number9, R.mipmap.number10};
    /**
     * This is the clone made in the constructor. If clone throws, the exception is printed and
     * this field stays null.
     */
    private DeviceHoursTimer timers;
    private Context mContext;
    private DeviceInfo deviceInfo;
    private final IDataHoursTimerListener eventListner;
    /**
     * Shared by all rows: a touch on any row's spinner sets it, and the next changed selection
     * clears it.
     */
    private boolean isSpinnerTouched;
    /** Positions whose controls are open; kept here because a row view is reused for others. */
    private final Set<Integer> expanded = new HashSet<>();

    public TimerHoursListAdapter(Context mContext,DeviceHoursTimer timer,DeviceInfo deviceInfo,IDataHoursTimerListener eventListner) {


        // The adapter keeps the clone rather than the passed object, and it is the clone that
        // later goes to eventListner.
        try {
            timers = timer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        this.mContext = mContext;
        this.deviceInfo=deviceInfo;
        this.eventListner=eventListner;
    }

    /**
     * This is an inner (non-static) class, so its click handler can reach the adapter's expanded
     * set and notifyDataSetChanged.
     */
    class TimerViewHolder extends RecyclerView.ViewHolder {
        @BindView (R.id.timer_view)  View view;
        @BindView(R.id.controls_view) View controlsView;
        @BindView(R.id.group_timer_daily_chanal) ImageView chanalImage;
        @BindView(R.id.group_timer_daily_start) TextView timerStart;
        @BindView(R.id.group_timer_daily_end) TextView timerEnd;
        @BindView(R.id.group_timer_daily_enable) TextView timerEnable;
        @BindView(R.id.child_timer_start) ImageButton timerStartChild;
        @BindView(R.id.child_timer_end) ImageButton timerEndChild;
        @BindView(R.id.child_timer_swith) SwitchCompat switchTimer;
        @BindView(R.id.spinner_chanal_timer) Spinner spChannel;


        TimerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
        /**
         * getAdapterPosition is read at click time. Closing the row removes that position from
         * expanded and asks for a full rebind. Opening it adds the position and shows the
         * controls.
         */
        @OnClick(R.id.timer_view)
        void onTimerViewClicked(View view) {
            if (controlsView.getVisibility() == View.VISIBLE) {

                expanded.remove(getAdapterPosition());
                // The full rebind lets onBindViewHolder put the channel image back on the closed
                // row. This handler only sets the arrow icon and never restores the channel image.
                notifyDataSetChanged();

                controlsView.setVisibility(View.GONE);
            } else {
                expanded.add(getAdapterPosition());
                controlsView.setVisibility(View.VISIBLE);
            }
            // The row is now open, so the up arrow replaces the channel image.
            if (controlsView.getVisibility() != View.GONE){
                chanalImage.setImageResource(R.drawable.ic_up_arrow_angle);
            }

        }

    }

    @NonNull
    @Override
    public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {


        LayoutInflater inflater = LayoutInflater.from(mContext);

        return new TimerViewHolder(inflater.inflate(R.layout.timer_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TimerViewHolder holder, int position) {
        // The listeners below capture this bound position and use it to index timers whenever they
        // fire later.
        final int repPosition = position;
        try {


            // Rows alternate colours: position 0 gets colorList2 and position 1 gets colorList1.
            if (position % 2 != 0) {
                holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorList1));
            } else {

                holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorList2));
            }

            // Each bind builds a new spinner adapter sized by the device's maximum channel count.
            SpinnerAdapter spAdapter = new SpinnerAdapter(mContext,imagesID,deviceInfo.GetMaxCanal());
            holder.spChannel.setAdapter(spAdapter);
            // The stored channel is selected before the selection listener is attached.
            holder.spChannel.setSelection(timers.getHours_timer_canal().get(position));
            // Returning false lets the spinner handle the touch normally; the flag only records
            // that a touch happened.
            holder.spChannel.setOnTouchListener((v, event) -> {
                isSpinnerTouched = true;
                return false;
            });
            holder.spChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Only a real change is stored and sent. A callback that repeats the stored
                    // channel, for example the value set during bind, does nothing.
                    if (timers.getHours_timer_canal().get(repPosition) != i) {
                        timers.getHours_timer_canal().set(repPosition, i);
                        eventListner.onEvent(timers);

                        DebugLogger.d(getClass().getName(), timers.getHours_timer_canal().toString());
                        if (isSpinnerTouched) {
                            isSpinnerTouched = false;

                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Expansion comes from the set, not from whatever state the recycled view last had.
            holder.controlsView.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);
            if (holder.controlsView.getVisibility() == View.GONE){
                // When collapsed, the row shows its channel image; for example, channel 2 shows
                // number3.
                holder.chanalImage.setImageResource(imagesID[timers.getHours_timer_canal().get(position)]);
            } else {
                holder.chanalImage.setImageResource(R.drawable.ic_up_arrow_angle);
            }

            // %02d pads to two digits, so 5 becomes "05", followed by the minutes label.
            holder.timerStart.setText(String.format("%02d",timers.getHours_timer_min_start().get(position)) + " " + mContext.getString(R.string.min_item_list));
            holder.timerEnd.setText(String.format("%02d",timers.getHours_timer_min_stop().get(position)) + " " + mContext.getString(R.string.min_item_list));
            holder.timerStartChild.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {

                            // Each tap builds a new dialog that edits this row's start minute.
                            final Dialog d = new Dialog(mContext);
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(R.layout.number_dialog);
                            ImageButton btnDown = d.findViewById(R.id.btnMinus);
                            ImageButton btnUp = d.findViewById(R.id.btnPlus);
                            EditText input = d.findViewById(R.id.editTemp);
                            // The field is disabled, so only the plus and minus buttons can change
                            // it, and its text stays a plain integer.
                            input.setEnabled(false);
                            Button button = d.findViewById(R.id.button1);
                            button.setText(mContext.getString(R.string.button_cancel));
                            TextView dialog_title = d.findViewById(R.id.dialog_title);
                            dialog_title.setText(mContext.getString(R.string.dialog_title_min_start));
                            // The dialog starts from the stored start minute.
                            input.setText(timers.getHours_timer_min_start().get(repPosition).toString());
                            // Minus steps the shown value down by 1 and stops at 0. timers keeps
                            // its value until the button is pressed.
                            btnDown.setOnClickListener(v1 -> {

                                button.setText(mContext.getString(R.string.button_ok));
                                Integer min_start = Integer.parseInt(input.getText().toString());

                                if (min_start > 0) {
                                    min_start -= 1;
                                    input.setText(min_start.toString());
                                }
                            });
                            btnUp.setOnClickListener(v1 -> {

                                button.setText(mContext.getString(R.string.button_ok));
                                Integer min_start = Integer.parseInt(input.getText().toString());

                                // Example: 45 becomes 55, and 52 becomes 59 because the gap of 7
                                // is under 10. At 59 nothing changes.
                                if (min_start < 59) {
                                    // step up by 10, capped at 59
                                    min_start = (59 - min_start)>=10?min_start+10:min_start+(59-min_start);
                                    input.setText(min_start.toString());
                                }

                            });
                            // Once + or - is pressed, the button reads OK instead of Cancel. Either way,
                            // pressing it stores the shown value, refreshes the row text, sends the
                            // whole copy and closes the dialog. Closing the dialog otherwise drops
                            // the steps.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The parsed text was set only by the seed value or the step
                                    // buttons, so it always holds a number from 0 to 59 or the
                                    // stored value.
                                    timers.getHours_timer_min_start().set(repPosition, Integer.parseInt(input.getText().toString()));
                                    holder.timerStart.setText( String.format("%02d",timers.getHours_timer_min_start().get(repPosition)) + " " + mContext.getString(R.string.min_item_list));
                                    DebugLogger.d(this.getClass().getName(),timers.getHours_timer_min_start().toString());
                                    eventListner.onEvent(timers);
                                    d.dismiss();

                                }
                            });

                            d.show();


                        }
                    });
            holder.timerEndChild.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {

                            // Works the same way as the start-minute dialog, but reads and writes
                            // the stop-minute list and updates timerEnd.
                            final Dialog d = new Dialog(mContext);
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(R.layout.number_dialog);
                            ImageButton btnDown = d.findViewById(R.id.btnMinus);
                            ImageButton btnUp = d.findViewById(R.id.btnPlus);
                            EditText input = d.findViewById(R.id.editTemp);
                            input.setEnabled(false);
                            Button button = d.findViewById(R.id.button1);
                            button.setText(mContext.getString(R.string.button_cancel));
                            TextView dialog_title = d.findViewById(R.id.dialog_title);
                            dialog_title.setText(mContext.getString(R.string.dialog_title_min_end));
                            input.setText(timers.getHours_timer_min_stop().get(repPosition).toString());
                            // Minus steps the shown value down by 1 and stops at 0. The stored
                            // stop minute does not change until the dialog button is pressed.
                            btnDown.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    button.setText(mContext.getString(R.string.button_ok));
                                    Integer min_stop = Integer.parseInt(input.getText().toString());

                                    if (min_stop > 0) {
                                        min_stop -= 1;
                                        input.setText(min_stop.toString());
                                    }
                                }
                            });
                            btnUp.setOnClickListener(v1 -> {

                                button.setText(mContext.getString(R.string.button_ok));
                                Integer min_stop = Integer.parseInt(input.getText().toString());

                                // Same step rule as for the start minute: 50 becomes 59, and 40
                                // becomes 50.
                                if (min_stop < 59) {
                                    // step up by 10, capped at 59
                                    min_stop = (59 - min_stop)>=10?min_stop+10:min_stop+(59-min_stop);
                                    input.setText(min_stop.toString());
                                }

                            });
                            // Stores the shown stop minute, refreshes the row text, sends the
                            // whole copy and closes the dialog.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timers.getHours_timer_min_stop().set(repPosition, Integer.parseInt(input.getText().toString()));
                                    holder.timerEnd.setText( String.format("%02d",timers.getHours_timer_min_stop().get(repPosition)) + " " + mContext.getString(R.string.min_item_list));
                                    DebugLogger.d(this.getClass().getName(),timers.getHours_timer_min_stop().toString());
                                    eventListner.onEvent(timers);
                                    d.dismiss();

                                }
                            });

                            d.show();


                        }
                    });
            // The switch is checked only when the stored state equals TIMER_ON.
            holder.switchTimer.setChecked((timers.getHours_timer_state().get(position) == ProtocolHelper.TIMER_ON));
            // A click listener is used instead of a checked-change listener, so the setChecked
            // call during bind never counts as an edit.
            holder.switchTimer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {

                            // The stored state is flipped without reading the switch. TIMER_OFF
                            // becomes TIMER_ON, and any other value becomes TIMER_OFF.
                            if (timers.getHours_timer_state().get(repPosition) == ProtocolHelper.TIMER_OFF){
                                timers.getHours_timer_state().set(repPosition, ProtocolHelper.TIMER_ON);
                            } else {
                                timers.getHours_timer_state().set(repPosition, ProtocolHelper.TIMER_OFF);
                            }
                            // The label follows the newly stored state, not the switch.
                            if (timers.getHours_timer_state().get(repPosition) == ProtocolHelper.TIMER_OFF){
                                holder.timerEnable.setText(mContext.getString(R.string.OFF));
                            } else {
                                holder.timerEnable.setText(mContext.getString(R.string.ON));
                            }
                            DebugLogger.d(this.getClass().getName(),timers.getHours_timer_state().toString());
                            eventListner.onEvent(timers);


                        }
                    });
            // Any state other than TIMER_OFF is labelled ON.
            if (timers.getHours_timer_state().get(position) == ProtocolHelper.TIMER_OFF){
                holder.timerEnable.setText(mContext.getString(R.string.OFF));
            } else {
                holder.timerEnable.setText(mContext.getString(R.string.ON));
            }
        }catch (Exception ex){

            // Any exception during binding is logged and reported as non-fatal, and the row keeps
            // whatever was bound before the failure.
            DebugLogger.e(ex.getMessage());
            DebugLogger.SendNonFatal(ex);

        }
    }



    @Override
    public int getItemCount() {
        // The row count is the size of the state list, so a row for position n also reads the
        // other lists at index n.
        return timers.getHours_timer_state().size();
    }



}
