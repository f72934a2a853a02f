/*
 * Binds a device's PWM channels to list rows. Each row shows a number or fan icon, the stored PWM
 * channel name, a label for the channel's mode code and a seek bar holding its timer value. The
 * row count comes from deviceInfo.GetMaxPWMCanal(), while icons, modes and timers are read by
 * position, so the twelve-entry icon array and the lists in DeviceCanalStatePWM must cover that
 * count. Moving a seek bar writes into the shared timer list and passes the whole state object to
 * the listener. Row binding otherwise matches the power channel list, apart from the name source.
 */
package com.draratro.aquacontroller.View.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draratro.aquacontroller.Controller.DataHelper.DebugLogger;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IDataPWMCanalEventListener;
import com.draratro.aquacontroller.Model.DataModel.DeviceCanalStatePWM;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;

import java.util.ArrayList;

public class ListPWMCanalsAdapter extends BaseAdapter {




    private final Context                   context;
    /**
     * The same list as deviceCanalState.getCanal(), taken at construction. getItem reads from it
     * by position.
     */
    private       ArrayList<Integer>        objects;
    private final DeviceCanalStatePWM       deviceCanalState;
    private       DeviceInfo                deviceInfo;
    private IDataPWMCanalEventListener listner;



    /**
     * Positions 0 to 9 use number icons and positions 10 and 11 use the two fan icons, so the PWM
     * channel count must not exceed twelve.
     */
    private final int[] imagesID = new int[]{

            R.mipmap.number1,
            R.mipmap.number2,
            R.mipmap.number3,
            R.mipmap.number4,
            R.mipmap.number5,
            R.mipmap.number6,
            R.mipmap.number7,
            R.mipmap.number8,
            R.mipmap.number9,
            R.mipmap.number10,
            R.mipmap.number_fan_1,
            R.mipmap.number_fan_2,
    };

    public ListPWMCanalsAdapter(Context context, DeviceCanalStatePWM deviceCanalState, DeviceInfo deviceInfo, IDataPWMCanalEventListener listner ) {
        this.context = context;
        this.deviceCanalState = deviceCanalState;
        this.deviceInfo = deviceInfo;
        this.listner = listner;
        objects = deviceCanalState.getCanal();
    }

    @Override
    public int getCount() {
        // The count comes from the device info, not from the size of any list held here.
        return deviceInfo.GetMaxPWMCanal();
    }

    @Override
    public Object getItem(int position) {

        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so each view gets its
        // own seek bar listener tied to its position.
        View view = inflater.inflate(R.layout.chanal_list_item, parent,false);


        // Rows alternate shades. Odd positions such as 1 get colorList1, and even positions get
        // colorList2.
        if(position%2 != 0)
            view.setBackgroundColor(context.getResources().getColor(R.color.colorList1));
        else
            view.setBackgroundColor(context.getResources().getColor(R.color.colorList2));




         TextView stateText  =    view.findViewById(R.id.chanalDeviceStateText);
         TextView nameText   =    view.findViewById(R.id.canalName);
        ImageView imageView  =    view.findViewById(R.id.chanalDeviceImage);
          SeekBar seekBar    =    view.findViewById(R.id.chanalDeviceSeekBar);




                imageView.setImageResource(imagesID[position]);
                 // Stored timer values are 1-based and progress is 0-based. A stored 1 shows as
                 // progress 0, and the listener adds the 1 back when writing.
                 seekBar.setProgress(deviceCanalState.getCanal_timer().get(position) - 1);
                // Names come from the PWM name store, not from the power channel names.
                nameText.setText(ShareManager.getInstance(context).GetPowerPWMCanalName(position));


                // The channel's mode code picks the label. Any unmatched code shows DataErrorText.
                switch (deviceCanalState.getCanal().get(position)) {
                    case ProtocolHelper.CHANAL_TIMER_OFF: {
                        stateText.setText(context.getString(R.string.OFF));

                        break;
                    }
                    case ProtocolHelper.CHANAL_TIMER_ON: {
                        stateText.setText(context.getString(R.string.ON));

                        break;
                    }
                    case ProtocolHelper.CHANAL_TIMER_MIN: {

                        stateText.setText(context.getString(R.string.MIN));

                        break;
                    }
                    case ProtocolHelper.CHANAL_TIMER_OTHER: {

                        stateText.setText(context.getString(R.string.OTHER));

                        break;
                    }
                    case ProtocolHelper.CHANAL_TIMER_SEC: {

                        stateText.setText(context.getString(R.string.SEC));

                        break;
                    }
                    case ProtocolHelper.CHANAL_TIMER_TEMP: {

                        stateText.setText(context.getString(R.string.TEMP));

                        break;
                    }
                    case ProtocolHelper.CHANAL_TIMER_PWM: {
                        stateText.setText(context.getString(R.string.PWM));

                        break;
                    }
                    case ProtocolHelper.CHANAL_TIMER_PH: {

                        stateText.setText(context.getString(R.string.PH));

                        break;
                    }
                    default:{


                        stateText.setText(context.getString(R.string.DataErrorText));

                        break;
                    }


                }
        // The listener is set after setProgress, so the initial value is neither written back nor
        // reported.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                // This fires for every progress step, including ones not made by the user. The
                // shared list is changed in place and the full state object goes to the listener.
                deviceCanalState.getCanal_timer().set(position, (progress + 1));
                DebugLogger.d(getClass().getName(), deviceCanalState.getCanal_timer().toString());
                listner.onEvent(deviceCanalState);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        return view;
    }
}
