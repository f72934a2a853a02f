/*
 * Lists saved devices in a RecyclerView. The entries are copied once from ShareManager.GetAllIP()
 * at construction, and each JSON entry is parsed when its row is bound to set the type icon, the
 * address and the firmware label. Tapping a row passes its ip to the listener through
 * Event(String). A long press reveals the delete button; tapping it removes the raw entry from
 * ShareManager and calls Event() with no argument. The adapter's own copy is never changed here,
 * and nothing in this class notifies the RecyclerView of a removal.
 */
package com.draratro.aquacontroller.View.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataListener.IDataIPEventListener;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.Preference.ShareManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ListIPAdapter extends RecyclerView.Adapter<ListIPAdapter.ListIPAdapterHolder> {

        private final Context _context;
        /**
         * Snapshot of the stored entries. Positions index into this copy, not into ShareManager.
         */
        private ArrayList<String> data;
        private ShareManager shareManager;
        private IDataIPEventListener listener;


        class ListIPAdapterHolder extends RecyclerView.ViewHolder {


            public  TextView                  mTextView;
            public  TextView                  mFirmView;
            public ImageButton               ipDeleteButton;

            public  LinearLayout layout;
            public ConstraintLayout iplistback;
            public ImageView  imageView;

            public ListIPAdapterHolder(View v) {
                super(v);
                ipDeleteButton = v.findViewById(R.id.ip_delete);
                mTextView      = v.findViewById(R.id.ip_text_view);
                mFirmView      = v.findViewById(R.id.firm_text);
                layout         = v.findViewById(R.id.device_layout);
                iplistback     = v.findViewById(R.id.iplistback);

                // Hidden when the view is created. onBindViewHolder hides it again for reused
                // views.
                ipDeleteButton.setVisibility(View.INVISIBLE);

                imageView   = v.findViewById(R.id.iconip);
            }
        }

        public ListIPAdapter(Context context, IDataIPEventListener listener) {
            this._context = context;

            shareManager = ShareManager.getInstance(context);
            // Copied into a new list, so later changes in ShareManager do not change the rows.
            data = new ArrayList<>(shareManager.GetAllIP());

            this.listener = listener;
        }

        // Create new views (invoked by the layout manager)
    @Override
    public ListIPAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.iplist_item, parent, false);
            ListIPAdapterHolder vh = new ListIPAdapterHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ListIPAdapterHolder holder, int position) {
            // each stored entry is a JSON string with "type", "ip" and optional "firm"
            JsonObject jsonObject = (new Gson().fromJson(data.get(position), JsonObject.class));

            // AQ_CH08WP gets the 32 icon and every other type gets the 364 one. Each entry needs
            // "type" and "ip", because Gson's get returns null for a missing key and getAsString
            // would then throw.
            if(jsonObject.get("type").getAsString().equals(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_CH08WP.toString())) {
                  holder.imageView.setImageResource(R.mipmap.ic_baseline_access_cpu_32_foreground);
            }else
                 holder.imageView.setImageResource(R.mipmap.ic_baseline_access_cpu_364_foreground);


            holder.mTextView.setText(jsonObject.get("ip").getAsString());

            // A missing or empty "firm" leaves mFirmView empty.
            holder.mFirmView.setText("");
            if(jsonObject.has("firm")){
                if(jsonObject.get("firm").getAsString().length() > 0){

                    // firmware digits are shown as "[d.d.d]"
                    holder.mFirmView.setText("[");

                    String firm = jsonObject.get("firm").getAsString();

                    // Every character except the last is followed by "." and the last by "]". For
                    // example, "123" becomes "[1.2.3]" and "5" becomes "[5]".
                    for(int i = 0; i < firm.length(); i++){
                        if(i < firm.length() - 1){
                            holder.mFirmView.setText(holder.mFirmView.getText() + Character.toString(firm.charAt(i)) +".");
                        }else{
                            holder.mFirmView.setText(holder.mFirmView.getText() + Character.toString(firm.charAt(i)) +"]");
                        }
                    }

                }
            }

            // Even rows set colorPrimary2. Odd rows have no background, as the layout gives them.
            if(position%2 == 0)
                holder.iplistback.setBackgroundColor(_context.getResources().getColor(R.color.colorPrimary2));
            else
                holder.iplistback.setBackground(null);


            // A reused view shows no delete button until this row is long-pressed.
            holder.ipDeleteButton.setVisibility(View.INVISIBLE);
            holder.ipDeleteButton
                    .setOnClickListener(v -> {
                        // The position captured at bind time selects the raw JSON string, and that
                        // string, not the ip, is what RemoveIPDevices receives.
                        shareManager.RemoveIPDevices(data.get(position));
                        listener.Event();

                    });

            holder.layout.setOnClickListener(v -> {

                // Uses the jsonObject parsed for this bind, so the reported ip matches the text
                // shown.
                listener.Event(jsonObject.get("ip").getAsString());

            });

            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            holder.layout.setOnLongClickListener(v -> {
                holder.ipDeleteButton.setVisibility(View.VISIBLE);
                return true;
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return data.size();
        }
}
