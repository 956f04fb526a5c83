/*
 * Searches the user's devices as text is typed. onCreate asks the server proxy for GetCarList. The
 * EventBus reply is taken only when its caller starts with "DeviceSearchActivity"; it fills
 * mAllDevices and runs the filter again. Every text change also filters, so the rows follow the
 * input both before and after the reply arrives. The registration made in onCreate is undone in
 * onDestroy.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * Finds the user's devices whose name or IMEI holds the typed text; a tap opens DeviceSingleActivity
 * with "type" as the caller passed it, the "device" and the found devices as "arraylist".
 */
@ContentView(R.layout.activity_device_search)
public class DeviceSearchActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
    @ViewInject(R.id.search_input)
    private EditText mInput;
    @ViewInject(R.id.search_list)
    private ListView mList;
    private final List<Device> mAllDevices = new ArrayList<>();
    /**
     * Kept in the same order as the adapter's rows, so a tapped position picks its device.
     */
    private final ArrayList<Device> mFound = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mInput.setHint(mLanguageUtil.getString("search_hint"));
        mInput.addTextChangedListener(this);
        // Until the reply arrives, mAllDevices is empty and no text finds anything.
        mSProxy.Method("GetCarList", GlobalData.getUser().id, "0", "0", "0", "0", "0");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("search_title"));
    }

    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("GetCarList")) && event.caller.startsWith("DeviceSearchActivity")) {
            PackageModel model = event.getData();
            mAllDevices.clear();
            // A failed code or an empty record still clears the list and filters again, so old
            // rows disappear.
            if (model.code == 0 && !model.isNullRecord) {
                mAllDevices.addAll((List<Device>) model.getData());
            }
            filter();
        } else if (event.flag.equals(C.message.getFailureFlag("GetCarList")) && event.caller.startsWith("DeviceSearchActivity")) {
            // A failed request only shows a toast; the devices already loaded stay.
            showToast(mLanguageUtil.getString("common_check_net_hint"));
        }
    }

    private void filter() {
        // The text is trimmed and lower-cased with Locale.ROOT, so " car " matches "MyCAR".
        String text = mInput.getText().toString().trim().toLowerCase(Locale.ROOT);
        mFound.clear();
        List<String> names = new ArrayList<>();
        for (Device device : mAllDevices) {
            String name = device.deviceName == null ? device.imei : device.deviceName;
            // Empty text matches nothing, so the list fills only once something is typed. The IMEI
            // is matched against the lower-cased text as it stands.
            if (!text.isEmpty() && (name.toLowerCase(Locale.ROOT).contains(text) || device.imei.contains(text))) {
                mFound.add(device);
                // The row shows the name and the IMEI, with two spaces between them.
                names.add(name + "  " + device.imei);
            }
        }
        mAdapter.clear();
        mAdapter.addAll(names);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Passes on the type this screen was opened with, or 2 when the intent has none.
        bundle.putInt("type", getIntent().getIntExtra("type", 2));
        bundle.putSerializable("device", mFound.get(position));
        // Hands over a copy, so the next screen gets the results as they were at the tap.
        bundle.putSerializable("arraylist", new ArrayList<>(mFound));
        startActivity(DeviceSingleActivity.class, bundle);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this text callback filters; the other two do nothing.
        filter();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
