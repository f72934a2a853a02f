/*
 * Supplies a spinner with PWM channel images. The closed spinner shows only the image for the
 * selected position, while each drop-down row also shows the stored PWM channel name. The item
 * count is the maxChannel given at construction, not the length of the image array.
 */
package com.draratro.aquacontroller.View.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;

public class SpinnerAdapterPWM extends BaseAdapter {

    /**
     * Image resources by position. The array may hold fewer entries than maxChannel.
     */
    private int[]   list;
    private int     maxChannel;
    private Context context;



    public SpinnerAdapterPWM(Context context, int[] list, int maxChannel) {
        this.context = context;
        this.list = list;
        this.maxChannel = maxChannel;
    }

    @Override
    public int getCount() {
        return maxChannel;
    }

    @Override
    public Object getItem(int position) {
        // No data object or id is provided, so only the position identifies a selection.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_layout, parent,false);
        ImageView imageView = view.findViewById(R.id.spinner_chanal_image);

        // Positions beyond the array are left with the layout's default image. For example, with
        // two images and maxChannel 4, positions 2 and 3 set none.
        if(list.length > position)
            imageView.setImageResource(list[position]);


        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_item, parent,false);

        ImageView imageView = view.findViewById(R.id.spinner_chanal_image);
        TextView  textView  = view.findViewById(R.id.canalNameSpinner);
        // Names come from the PWM name store, unlike SpinnerAdapter, which reads power channel
        // names.
        textView.setText(ShareManager.getInstance(context).GetPowerPWMCanalName(position));

        if(list.length > position)
            imageView.setImageResource(list[position]);

        return view;
    }
}
