/*
 * Hosts the timer pages in a ViewPager driven by a TabLayout and keeps the activity title in step
 * with the selected tab. Three tabs are always added, and a fourth PWM tab only for one device
 * type. The pager adapter is sized from the resulting tab count. The inherited BaseFragment hooks
 * are empty here, since this container has no list, button or request of its own.
 */
package com.draratro.aquacontroller.View.Fragments.timers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.R;
import com.draratro.aquacontroller.View.Fragments.BaseFragment;
import com.draratro.aquacontroller.View.ViewAdapter.PagerAdapter;
import com.draratro.aquacontroller.View.ViewHelper.Helpers;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimersFragment  extends BaseFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_base_canal, container, false);
        final TabLayout tabLayout = root.findViewById(R.id.tab_layout);
        // Tab 0 is selected first, so the title starts as the daily label.
        getActivity().setTitle(getResources().getString(R.string.tab_item_daily));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_item_daily)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_item_hours)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_item_second)));
        // The PWM tab is added only when Helpers.DeviceVersion equals the AQ_V2_ESP32 entry of
        // DEVICE_TYPE, giving four tabs instead of three.
        if (Helpers.DeviceVersion.equals(ProtocolHelper.DEVICE_TYPE.get(ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32)))
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_item_daily_PWM)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        final ViewPager viewPager = root.findViewById(R.id.pager);
        // The adapter receives the final tab count, which is three or four.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(),  tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping selects the matching tab, which in turn runs onTabSelected below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit equal to the tab count keeps every page alive, so each page keeps its received
        // data across tab switches.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Positions 0 to 2 map to fixed titles; any other position, which can only be 3
                // when the PWM tab exists, gets the PWM title.
                if(tab.getPosition()==0) {
                   requireActivity().setTitle(getResources().getString(R.string.tab_item_daily));
                }else if(tab.getPosition() == 1){
                   requireActivity().setTitle(getResources().getString(R.string.tab_item_hours));
                } else if(tab.getPosition() == 2){
                    requireActivity().setTitle(getResources().getString(R.string.tab_item_second));
                }else {
                    requireActivity().setTitle(getResources().getString(R.string.tab_item_daily_PWM));
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return root;
    }

    /**
     * This page has no button, so visibility codes are ignored.
     */
    @Override
    public void SetFabVisible(int code) {

    }

    @Override
    public boolean onCheckValidResult() {
        // Always false; this container never compares device data.
        return false;
    }

    /**
     * Subscribes to DeviceInfo but ignores every delivery.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceInfo result) {

    }

    @Override
    public void CreateListAdapter() throws CloneNotSupportedException {

    }

    @Override
    public void OnFabClick() {

    }

    @Override
    public void SendPostData() {

    }

    @Override
    public void ClearTempData() {

    }
}
