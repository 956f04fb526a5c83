/*
 * Base of the four device-list pages; each subclass's getNetData asks for one state. A page
 * answers only replies whose caller equals its own simple class name plus ".getNetData", so one
 * page's reply never fills another. A reply keeps the server's order, writes the counts into
 * ListFragment's shared tab and total, and then shows the list sorted or not as
 * ListFragment.isSortByName says. A type 6 "devicename" event sorts again without asking the
 * server. Data may arrive before the view exists; it waits in mDevices until onActivityCreated
 * shows it.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * One page of the device list. Each page's getNetData sends GetOrganizeForDevList for its state; the
 * reply fills the page and the four tabs' counts. A tap opens the device on its own screen.
 */
public abstract class ListItemFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        LoadingView.onNetworkRetryListener {
    @ViewInject(R.id.device_list)
    private ListView mListView;
    @ViewInject(R.id.device_list_loadingview)
    private LoadingView mLoadingView;
    /**
     * The reply's order, kept apart from mDevices so that turning name sorting off can bring it
     * back.
     */
    private final List<Device> mServerOrder = new ArrayList<>();
    /**
     * The shown and tappable devices, in the adapter's order.
     */
    private final ArrayList<Device> mDevices = new ArrayList<>();
    private RowAdapter mAdapter;

    /** Asks the server for this page's devices. */
    public abstract void getNetData();

    protected String userId() {
        // Without a logged-in user the request carries an empty id.
        return GlobalData.getUser() == null ? "" : GlobalData.getUser().id;
    }

    /** Loads the page again. */
    public void refresh() {
        // The spinner shows only when nothing is on screen, so a refresh does not hide rows
        // already shown; before injection the view is still null.
        if (mLoadingView != null && mDevices.isEmpty()) {
            mLoadingView.showLoadingView();
        }
        getNetData();
    }

    /** Listens from the start: the list asks for a page's data before the pager has shown the page. */
    public ListItemFragment() {
        // onDestroy has the matching unregister, so each instance listens from construction until
        // it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_item_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here because it needs the host activity; devices that arrived
        // earlier are shown at once.
        mAdapter = new RowAdapter();
        mAdapter.setData(mDevices);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoadingView.setNetworkRetryListener(this);
        if (mDevices.isEmpty()) {
            mLoadingView.showLoadingView();
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(EventBusModel event) {
        // For ListItemFragmentOnline this is "ListItemFragmentOnline.getNetData".
        String caller = getClass().getSimpleName() + ".getNetData";
        if (event.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList")) && event.caller.equals(caller)) {
            PackageModel model = event.getData();
            mServerOrder.clear();
            // A failed code leaves the tab counts as they were and empties the page, which then
            // shows the no-result view.
            if (model.code == 0 && model.getData() != null) {
                DevListData data = (DevListData) model.getData();
                showCounts(data);
                if (data.list != null) {
                    mServerOrder.addAll(data.list);
                }
            }
            sortAndShow(ListFragment.isSortByName);
        } else if (event.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList")) && event.caller.equals(caller)) {
            if (mLoadingView != null) {
                mLoadingView.showNetworkError();
            }
        } else if (event.type == 6 && event.flag.equals("devicename")) {
            // A caller of "1" means sort by name; any other caller means server order.
            sortAndShow("1".equals(event.caller));
        }
    }

    private void showCounts(DevListData data) {
        // Until ListFragment has built its tab, the counts are skipped.
        if (ListFragment.mTab == null) {
            return;
        }
        // Each title is a format string filled with its count, for example a total of 12. The
        // indexes are 0 all, 1 online, 2 offline and 3 inactive.
        ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), data.total));
        ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), data.onlineCount));
        ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), data.offlineCount));
        ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), data.inactiveCount));
        // Set by whichever page replied last.
        ListFragment.mDevTotal = data.total;
    }

    /** Shows the devices by name when sortByName, else in the server's order. */
    private void sortAndShow(boolean sortByName) {
        mDevices.clear();
        // The list starts from the server's order each time, so switching name sorting off brings
        // that order back.
        mDevices.addAll(mServerOrder);
        if (sortByName) {
            Collections.sort(mDevices, new Comparator<Device>() {
                @Override
                public int compare(Device a, Device b) {
                    // String.compareTo goes by character code, so "Zed" comes before "alpha".
                    return nameOf(a).compareTo(nameOf(b));
                }
            });
        }
        // Before onActivityCreated there is no adapter; the sorted devices wait in mDevices.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setData(mDevices);
        if (mDevices.isEmpty()) {
            mLoadingView.showNoResultData();
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private static String nameOf(Device device) {
        return device.deviceName == null ? device.imei : device.deviceName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The list always sends type 4, while the search screen passes on its own type.
        bundle.putInt("type", 4);
        bundle.putSerializable("device", mDevices.get(position));
        // A copy, so the next screen gets the page as it was at the tap.
        bundle.putSerializable("arraylist", new ArrayList<>(mDevices));
        startActivity(DeviceSingleActivity.class, bundle);
    }

    @Override
    public void onNetworkRetryEvent() {
        // The reply handler then replaces the error view with the rows, the no-result view, or the
        // error again.
        getNetData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The device rows: name, IMEI and state. */
    private class RowAdapter extends BaseViewHolderAdapter<Device, TextView[]> {

        RowAdapter() {
            // Starts empty; rows arrive through setData.
            super(getActivity(), null);
        }

        @Override
        public View createItemView(LayoutInflater inflater, ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching keeps the row layout's own size
            // parameters.
            return inflater.inflate(R.layout.item_device_list, parent, false);
        }

        @Override
        public View createItemView(LayoutInflater inflater, int viewType) {
            return null;
        }

        @Override
        public TextView[] createAndBindViewHolder(View view, int viewType) {
            // The array's order, name then IMEI then state, is what bindDataToView indexes.
            return new TextView[]{view.findViewById(R.id.device_row_name), view.findViewById(R.id.device_row_imei),
                    view.findViewById(R.id.device_row_status)};
        }

        @Override
        public void bindDataToView(TextView[] holder, Device device, int position) {
            holder[0].setText(nameOf(device));
            holder[1].setText(device.imei);
            String key;
            int color;
            // Activation is checked first. A device with activationFlag "0" shows as unactivated
            // in grey, whatever its status. Otherwise status "2" is running in green, "1" is
            // static in red, and anything else is offline in grey.
            if ("0".equals(device.activationFlag)) {
                key = "main_device_status_unactivated";
                color = R.color.common_color_919191;
            } else if ("2".equals(device.status)) {
                key = "main_device_status_running";
                color = R.color.common_color_56c332;
            } else if ("1".equals(device.status)) {
                key = "main_device_status_static";
                color = R.color.common_color_ff4151;
            } else {
                key = "main_device_status_offline";
                color = R.color.common_color_919191;
            }
            holder[2].setText(mLanguageUtil.getString(key));
            // The colour id is turned into a colour value through the adapter's context.
            holder[2].setTextColor(ContextCompat.getColor(mCtx, color));
        }
    }
}
