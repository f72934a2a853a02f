/*
 * Shows one RecyclerView row per temperature sensor, with the current reading, an optional history
 * chart and controls for a per-sensor timer: output channel, start and end temperatures, and an
 * on/off switch. Each edit is written in place into the DeviceTempState given to the constructor,
 * at the row's index, and the whole state is then handed to the listener. Raw sensor and timer
 * values are step counts, turned into degrees with RANK_TEMP and the device's min_temp. Which rows
 * are open is tracked by position in the adapter, and the holder's row tap toggles it.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draratro.aquacontroller.Controller.Chart.ChartController;
import com.draratro.aquacontroller.Controller.Chart.HelperLineChartView;
import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IDataTempStateListener;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempSensors;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempState;
import com.draratro.aquacontroller.Model.DataModel.ManagerStats;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.ViewHelper.ToastHelper;
import com.github.mikephil.charting.charts.LineChart;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TempStateAdapter extends RecyclerView.Adapter<TempStateAdapter.TimerViewHolder> {
    private Context context;
    private DeviceInfo deviceInfo;
    private final DeviceTempSensors deviceTempSensors;
    /**
     * The row controls change this object in place, so the caller's instance sees every edit
     * before the listener is called.
     */
    private DeviceTempState tempState;
    private final IDataTempStateListener eventListner;
    /**
     * One icon per channel index. A stored channel must lie in 0 through 7, because the bind code
     * uses it to index this array.
     */
    private final int imagesID[] = new int[]{
            R.drawable.ic_numeric_1_box,R.drawable.ic_numeric_2_box,R.drawable.ic_numeric_3_box,R.drawable.ic_numeric_4_box,
            R.drawable.ic_numeric_5_box,R.drawable.ic_numeric_6_box,R.drawable.ic_numeric_7_box,R.drawable.ic_numeric_8_box};
    private boolean isSpinnerTouched = false;
    /** Positions whose controls are open; kept here because a row view is reused for others. */
    private final Set<Integer> expanded = new HashSet<>();

    public TempStateAdapter(Context context,  DeviceTempState tempState, DeviceInfo deviceInfo, DeviceTempSensors deviceTempSensors, final IDataTempStateListener eventListner) {
        super();
        this.tempState = tempState;
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.deviceTempSensors = deviceTempSensors;
        this.eventListner = eventListner;
    }


    @NonNull
    @Override
    public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new TimerViewHolder(inflater.inflate(R.layout.temp_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TimerViewHolder holder, int position) {
        try{
            // Odd positions get colorList1 and even ones colorList2, so rows alternate in colour.
            if (position % 2 != 0)
                holder.view.setBackgroundColor(context.getResources().getColor(R.color.colorList1));
            else
                holder.view.setBackgroundColor(context.getResources().getColor(R.color.colorList2));

            // The placeholder reading is what a disconnected sensor's row keeps, because binding
            // stops early for it.
            holder.textTemp.setText("--C°");
            // Visibility comes from the expanded set, not from the reused view. A row opened at
            // position 3 therefore does not appear open when its view is rebound to position 7.
            holder.controlsView.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);
            // A raw sensor value of 0 means the sensor is disconnected. The row is disabled and a
            // tap shows the disconnected toast. Binding returns early, so the spinner, chart and
            // timer fields keep whatever the view had before; a connected sensor's row is enabled,
            // shown and given its expand tap again below, as a recycled view may come from here.
            if(deviceTempSensors.getSensors().get(position) == 0){
                holder.spChannel.setEnabled(false);
                holder.timerStart.setEnabled(false);
                holder.switchTimer.setEnabled(false);
                holder.timerStartChild.setEnabled(false);
                holder.timerEndChild.setEnabled(false);
                holder.timerEnd.setEnabled(false);
                holder.chanalImage.setVisibility(View.INVISIBLE);
                holder.view.setOnClickListener((view1 -> {
                    ToastHelper.ToastDeviceLog(context, ProtocolHelper.TaskResult.RESULT_SENSOR_DISCONNECTED);
                }));
                holder.chartTemp.setVisibility(View.INVISIBLE);
                return;
            }
            holder.spChannel.setEnabled(true);
            holder.timerStart.setEnabled(true);
            holder.switchTimer.setEnabled(true);
            holder.timerStartChild.setEnabled(true);
            holder.timerEndChild.setEnabled(true);
            holder.timerEnd.setEnabled(true);
            holder.chanalImage.setVisibility(View.VISIBLE);
            holder.view.setOnClickListener(view1 -> holder.onTimerViewClicked());
            holder.chartTemp.setVisibility(View.VISIBLE);
            // Raw values are steps of 0.25 °C above min_temp, which is in hundredths of a degree
            float temp_value = (float)(( ( deviceTempSensors.getSensors().get(position)* ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) / 100;
            holder.textTemp.setText(temp_value + "C°");
            // Builds a new spinner adapter on each bind, listing GetMaxCanal channel entries drawn
            // from imagesID.
            SpinnerAdapter adapter = new SpinnerAdapter(context, imagesID, deviceInfo.GetMaxCanal());
            holder.spChannel.setAdapter(adapter);
            holder.spChannel.setSelection(tempState.getTemp_timer_chanal().get(position));
            holder.spChannel.setOnTouchListener((view, motionEvent) -> {
                isSpinnerTouched = true;
                return false;
            });
            holder.spChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int in_position, long id) {
                    // Only a real change is stored and sent. A reported selection equal to the
                    // stored channel, such as the spinner's initial one, sends nothing.
                    if(tempState.getTemp_timer_chanal().get(position) != in_position){
                        tempState.getTemp_timer_chanal().set(position, in_position);
                        eventListner.onEvent(tempState);
                        if(isSpinnerTouched){
                            isSpinnerTouched = false;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The chart is drawn only when stats exist. A device whose version equals AQ_CH08W
            // gets the chart hidden instead.
            if(holder.statsTempSensor != null && deviceInfo != null){
                if(!deviceInfo.getVersion().equals
                        (ProtocolHelper.DEVICE_TYPE_ENUM.AQ_CH08W.toString())){
                    ChartController controller = new ChartController(context, deviceInfo, holder.statsTempSensor);
                    HelperLineChartView.Builder builder = new HelperLineChartView.Builder(new LineChart[]{holder.chartTemp},
                            HelperLineChartView.ChartView.CHART_VIEW_BUTTON, this.context);
                    try {
                        // Fetches this row's history by position. If that throws, the stack trace
                        // is printed and the remaining builder steps below still run.
                        builder.SetChatLineDataSet(new List[]{controller.GetEntriesForTemp(position)},new int[]{R.drawable.fade_list_green, R.drawable.fade_list_yellow},0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    builder.SetChatView();
                    builder.SetXAxis();
                    builder.SetYAxis();
                    builder.Build();
                }
                else{
                    holder.chartTemp.setVisibility(View.INVISIBLE);
                }
            }

            // A collapsed row shows its channel's number icon and an open row shows an up arrow.
            // Collapsing calls notifyDataSetChanged, and the rebind swaps the icon back here.
            if(holder.controlsView.getVisibility() == View.GONE){
                holder.chanalImage.setImageResource(imagesID[tempState.getTemp_timer_chanal().get(position)]);
            }
            else
                holder.chanalImage.setImageResource(R.drawable.ic_up_arrow_angle);

            // The format "%05.02f" pads to five characters with two decimals, so 5.5 prints as
            // 05.50 and 20.25 as 20.25. Locale.ENGLISH keeps the dot as the decimal separator.
            holder.timerStart.setText( String.format(Locale.ENGLISH,"%05.02fC°", ((float)(( ( tempState.getTemp_timer_min_start().get(position)* ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) / 100)));
            holder.timerEnd.setText(String.format(Locale.ENGLISH,"%05.02fC°", ((float)(( (tempState.getTemp_timer_max_end().get(position) * ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) /100)));

            holder.timerStartChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a fresh dialog. Its edit field is disabled, so the value
                    // changes only through minus and plus. The button reads Cancel until a step is
                    // taken and OK after, and either way pressing it stores steps[0] and sends the
                    // state.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.number_dialog);
                    ImageButton minusButton = dialog.findViewById(R.id.btnMinus);
                    ImageButton plusButton =  dialog.findViewById(R.id.btnPlus);
                    EditText editText =  dialog.findViewById(R.id.editTemp);
                    editText.setEnabled(false);
                    Button button =  dialog.findViewById(R.id.button1);
                    button.setText(context.getString(R.string.button_cancel));
                    TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
                    dialogTitle.setText(context.getString(R.string.dialog_title_temp));
                    editText.setText( String.format(Locale.ENGLISH,"%05.02fC°", ((float)(( ( tempState.getTemp_timer_min_start().get(position)* ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) / 100)));

                    // Each step changes only the shown value in steps[0]; tempState keeps its
                    // value if the dialog is closed without the button. The button stores it,
                    // refreshes the row and sends the state.
                    final int[] steps = { tempState.getTemp_timer_min_start().get(position) };
                    minusButton.setOnClickListener((v) -> {
                        button.setText(context.getString(R.string.button_ok));
                        int step = steps[0];
                        // Step 0 is the floor, and it shows min_temp itself.
                        if(step > 0) {
                            step = step - 1;
                            steps[0] = step;
                            editText.setText( String.format(Locale.ENGLISH,"%05.02fC°", ((float)(( ( steps[0]* ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) / 100)));
                        }
                    });

                    plusButton.setOnClickListener((v) -> {
                        button.setText(context.getString(R.string.button_ok));
                        int step = steps[0];
                        // The ceiling is the number of steps spanning min_temp to max_temp, found
                        // by integer division. For example, with min 1000, max 4000 and RANK_TEMP
                        // 25 the limit is 120, so the highest shown value is 40.00.
                        if(step < (deviceInfo.getMax_temp() - deviceInfo.getMin_temp()) / ProtocolHelper.RANK_TEMP) {
                            step = step + 1;
                            steps[0] = step;
                            editText.setText( String.format(Locale.ENGLISH,"%05.02fC°", ((float)(( ( steps[0]* ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) / 100)));
                        }
                    });

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tempState.getTemp_timer_min_start().set(position, steps[0]);
                            holder.timerStart.setText(String.format(Locale.ENGLISH,"%05.02fC°", ((float)(( ( tempState.getTemp_timer_min_start().get(position)* ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) / 100)));
                            eventListner.onEvent(tempState);
                            DebugLogger.d(getClass().getName(), tempState.getTemp_timer_min_start().toString());
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

            });

            // Uses the same dialog flow for the end value, reading and writing
            // getTemp_timer_max_end within the same 0-to-limit range. Start and end are each
            // edited on their own.
            holder.timerEndChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.number_dialog);
                    ImageButton minusButton = dialog.findViewById(R.id.btnMinus);
                    ImageButton plusButton =  dialog.findViewById(R.id.btnPlus);
                    EditText editText =  dialog.findViewById(R.id.editTemp);
                    editText.setEnabled(false);
                    Button button =  dialog.findViewById(R.id.button1);
                    button.setText(context.getString(R.string.button_cancel));
                    TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
                    dialogTitle.setText(context.getString(R.string.dialog_title_temp));
                    editText.setText( String.format(Locale.ENGLISH,"%05.02fC°", ((float)(( ( tempState.getTemp_timer_max_end().get(position)* ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) / 100)));

                    // As for the start value, steps change only steps[0] until the button.
                    final int[] steps = { tempState.getTemp_timer_max_end().get(position) };
                    minusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            button.setText(context.getString(R.string.button_ok));
                            int step = steps[0];
                            if(step > 0) {
                                step = step - 1;
                                steps[0] = step;
                                editText.setText( String.format(Locale.ENGLISH,"%05.02fC°", ((float)(( ( steps[0]* ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) / 100)));
                            }
                        }
                    });

                    plusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            button.setText(context.getString(R.string.button_ok));
                            int step = steps[0];
                            // Uses the same step ceiling as the start dialog.
                            if(step < (deviceInfo.getMax_temp() - deviceInfo.getMin_temp()) / ProtocolHelper.RANK_TEMP) {
                                step = step + 1;
                                steps[0] = step;
                                editText.setText( String.format(Locale.ENGLISH,"%05.02fC°", ((float)(( ( steps[0]* ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) / 100)));
                            }
                        }
                    });

                    // Only the button stores the end value, updates the row and sends the state.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tempState.getTemp_timer_max_end().set(position, steps[0]);
                            holder.timerEnd.setText(String.format(Locale.ENGLISH,"%05.02fC°", ((float)(( ( tempState.getTemp_timer_max_end().get(position)* ProtocolHelper.RANK_TEMP) + deviceInfo.getMin_temp())) / 100)));
                            eventListner.onEvent(tempState);
                            DebugLogger.d(getClass().getName(), tempState.getTemp_timer_max_end().toString());
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            // The switch is checked only when the stored value equals TIMER_ON.
            holder.switchTimer.setChecked(tempState.getTemp_timer_state().get(position) == ProtocolHelper.TIMER_ON);
            holder.switchTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only TIMER_OFF turns on. Any other stored value, TIMER_ON included, becomes
                    // TIMER_OFF. The label is then updated directly, without a rebind, and the
                    // whole state is sent.
                    if(tempState.getTemp_timer_state().get(position) == ProtocolHelper.TIMER_OFF )
                        tempState.getTemp_timer_state().set(position, ProtocolHelper.TIMER_ON);
                    else
                        tempState.getTemp_timer_state().set(position, ProtocolHelper.TIMER_OFF);

                    if(tempState.getTemp_timer_state().get(position) == ProtocolHelper.TIMER_OFF ){
                        holder.timerEnable.setText(context.getString(R.string.OFF));
                    }
                    else{
                        holder.timerEnable.setText(context.getString(R.string.ON));
                    }

                    eventListner.onEvent(tempState);
                    DebugLogger.d(getClass().getName(),  tempState.getTemp_timer_state().toString());
                }
            });

            // Any value other than TIMER_OFF reads as ON here, while the switch above is checked
            // only for TIMER_ON.
            if(tempState.getTemp_timer_state().get(position) == ProtocolHelper.TIMER_OFF ){
                holder.timerEnable.setText(context.getString(R.string.OFF));
            }
            else{
                holder.timerEnable.setText(context.getString(R.string.ON));
            }
        }catch (Exception e){
            DebugLogger.e(e.getMessage());
            DebugLogger.SendNonFatal(e);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the timer state list. The sensor, channel, start and end lists are
        // read at the same position, so each must be at least this long.
        return tempState.getTemp_timer_state().size();
    }



    /**
     * Holds one row. ButterKnife.bind fills its view fields in the constructor, and
     * statsTempSensor comes from ManagerStats.getInstance.
     */
    class TimerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.timer_view)
        View view;
        ManagerStats statsTempSensor;

        @BindView(R.id.group_timer_daily_chanal)
        ImageView chanalImage;
        @BindView(R.id.group_timer_daily_start)
        TextView timerStart;
        @BindView(R.id.group_timer_daily_end)
        TextView timerEnd;
        @BindView(R.id.group_timer_daily_enable)
        TextView timerEnable;
        @BindView(R.id.child_timer_start)
        ImageButton timerStartChild;
        @BindView(R.id.child_timer_end)
        ImageButton timerEndChild;
        @BindView(R.id.controls_view)
        View controlsView;
        @BindView(R.id.child_timer_swith)
        SwitchCompat switchTimer;
        @BindView(R.id.spinner_chanal_timer)
        Spinner spChannel;
        @BindView(R.id.chartTempList)
        LineChart chartTemp;
        @BindView(R.id.chartTempListView)
        RelativeLayout chartTempListView;
        @BindView(R.id.textTemp)
        TextView textTemp;
        /**
         * Toggles the row's controls and records the change in expanded by adapter position.
         * Collapsing also rebinds every row through notifyDataSetChanged, which restores the
         * channel icon, while expanding only shows the controls. Bind sets a listener that calls
         * this method as well.
         */
        @OnClick(R.id.timer_view)
        void onTimerViewClicked() {
            if (controlsView.getVisibility() == View.VISIBLE) {
                expanded.remove(getAdapterPosition());
                TempStateAdapter.this.notifyDataSetChanged();
                controlsView.setVisibility(View.GONE);
            } else {
                expanded.add(getAdapterPosition());
                controlsView.setVisibility(View.VISIBLE);
            }
        }

        TimerViewHolder(View v) {
            super(v);
            // Binding must happen here, before any bind reads the view fields.
            ButterKnife.bind(this, v);
            statsTempSensor = ManagerStats.getInstance(context);
        }
    }

}
