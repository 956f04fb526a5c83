/*
 * Bottom-sheet dialog with a province wheel and a city wheel that lets the user pick a location
 * and hands the pair back through OnSwitchLocationListener. init wires a layout callback whose
 * initView registers with EventBus, copies the caller's lists and selections into fields and sets
 * up both wheels. When a scroll on the province wheel finishes, the city choice is cleared and the
 * service proxy is asked for that province's cities under "AreaCity". The reply reaches
 * onEventMainThread, which rebuilds the city wheel. OK is refused while no city is selected, and
 * onDestroy unregisters from EventBus.
 */
package com.fennovel.app.modules.rai;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.SuDaBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.dialog.BaseDialogFragment;
import com.fennovel.app.utils.dialog.DialogLayoutCallback;
import com.fennovel.app.views.wheelview.adapters.AbstractWheelTextAdapter;
import com.fennovel.app.views.wheelview.views.OnWheelScrollListener;
import com.fennovel.app.views.wheelview.views.WheelView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SwitchLocationDialog extends BaseDialogFragment implements OnWheelScrollListener, View.OnClickListener {
    private WheelView mWheelProvince, mWheelCity;
    private SwitchLocationAdapter provinceAdapter, cityAdapter;
    private ServiceProcessProxy mSProxy;
    /**
     * Current selection; selCityBean is null between a province change and the city reply, which
     * makes OK show a toast instead of closing.
     */
    private SuDaBean selProvinceBean, selCityBean;
    private int provincePosition, cityPosition;
    private OnSwitchLocationListener onSwitchLocationListener;
    /**
     * Latest city list, handed to the listener together with the positions when OK is pressed.
     */
    private List<SuDaBean> cityList;

    public interface OnSwitchLocationListener {
        void onSwitchLocation(SuDaBean provinceBean, SuDaBean cityBean, int provincePosition, int cityPosition, List<SuDaBean> cityList);
    }

    /**
     * Returns this for chaining; the arguments are only copied into fields when initView runs, so
     * selProvinceBean and selCityBean must be non-null (their names are read) and both positions
     * should be valid indexes into their lists.
     */
    public SwitchLocationDialog init(final BaseActivity activity, final List<SuDaBean> provinceList, final int provincePosition, final SuDaBean selProvinceBean, final List<SuDaBean> cityList, final int cityPosition, final SuDaBean selCityBean, final OnSwitchLocationListener onSwitchLocationListener) {
        super.init(activity, new DialogLayoutCallback() {

            @Override
            public void initView(BaseDialogFragment dialogFragment, View view) {
                // If getInstance throws, the trace is printed and mSProxy stays null, and getCity
                // later calls through it.
                try {
                    mSProxy = ServiceProcessProxy.getInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Registered here when the view is built and unregistered in onDestroy, so
                // AreaCity replies only arrive while the dialog exists.
                EventBus.getDefault().register(SwitchLocationDialog.this);
                mWheelProvince = view.findViewById(R.id.wheel_province);
                mWheelCity = view.findViewById(R.id.wheel_city);
                view.findViewById(R.id.views_left_cancel_text).setOnClickListener(SwitchLocationDialog.this);
                view.findViewById(R.id.id_right_ok_text).setOnClickListener(SwitchLocationDialog.this);

                SwitchLocationDialog.this.selProvinceBean = selProvinceBean;
                SwitchLocationDialog.this.selCityBean = selCityBean;
                SwitchLocationDialog.this.provincePosition = provincePosition;
                SwitchLocationDialog.this.cityPosition = cityPosition;
                SwitchLocationDialog.this.cityList = cityList;
                SwitchLocationDialog.this.onSwitchLocationListener = onSwitchLocationListener;
                // Each adapter copies its list and colours the row whose name equals the given
                // selected name dark, the rest grey.
                provinceAdapter = new SwitchLocationAdapter(activity, provinceList, selProvinceBean.name);
                cityAdapter = new SwitchLocationAdapter(activity, cityList, selCityBean.name);
                mWheelProvince.setVisibleItems(2);
                mWheelProvince.setShadowItems(2);
                mWheelProvince.setViewAdapter(provinceAdapter);
                mWheelProvince.setCurrentItem(provincePosition);
                // Both wheels report to this dialog; notifyAdapter tells them apart by view id.
                mWheelProvince.addScrollingListener(SwitchLocationDialog.this);

                mWheelCity.setVisibleItems(2);
                mWheelCity.setShadowItems(2);
                mWheelCity.setViewAdapter(cityAdapter);
                mWheelCity.setCurrentItem(cityPosition);
                mWheelCity.addScrollingListener(SwitchLocationDialog.this);
            }

            @Override
            public void onCancel(BaseDialogFragment dialogFragment) {

            }

            @Override
            public void onDismiss(BaseDialogFragment dialogFragment) {

            }

            @Override
            public int bindLayout() {
                return R.layout.dialog_switch_location;
            }

            @Override
            public void setWindowStyle(Window window) {
                // Anchors the window to the bottom edge at full width with no decor padding, so it
                // slides in as a bottom sheet whose height follows the layout.
                window.setWindowAnimations(R.style.views_date_select_dialog);
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams wl = window.getAttributes();
                wl.gravity = Gravity.BOTTOM;
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wl);
            }

            @Override
            public int bindTheme() {
                return R.style.SwitchLocationDialogStyle;
            }

        });
        return this;
    }

    /**
     * Only AreaCity replies whose caller contains "SwitchLocationDialog" are taken. On code 0 the
     * city list is replaced by a copy and the first city becomes the selection; an empty list
     * leaves none. A failure reply changes nothing, so selCityBean stays null and OK keeps
     * refusing.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("AreaCity")) && event.caller.contains("SwitchLocationDialog")) {
            if (event.getCode() == 0) {
                List<SuDaBean> list = (List<SuDaBean>) event.getData().getData();
                cityList = new ArrayList<>(list);
                cityPosition = 0;
                selCityBean = cityList.isEmpty() ? null : cityList.get(cityPosition);
                // With no city the adapter gets an empty name, and drawTextView then leaves row
                // colours alone.
                cityAdapter = new SwitchLocationAdapter(mActivity, cityList, selCityBean == null ? "" : selCityBean.name);
                mWheelCity.setCurrentItem(cityPosition);
                mWheelCity.setViewAdapter(cityAdapter);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("AreaCity"))) {
        }
    }


    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Clearing selName stops drawTextView from recolouring rows by the name passed in at init;
        // notifyAdapter then colours rows by the wheel's current item instead.
        if (wheel.getViewAdapter() instanceof SwitchLocationAdapter) {
            SwitchLocationAdapter sa = (SwitchLocationAdapter) wheel.getViewAdapter();
            sa.setSelName("");
            notifyAdapter(wheel, sa);
        }
    }

    private void notifyAdapter(WheelView wheel, SwitchLocationAdapter sa) {
        ArrayList<View> itemsView = sa.getTestViews();
        String currentItem = sa.getItemText(wheel.getCurrentItem()).toString();
        // Rows are matched by text, so if two rows share the current item's name both turn dark.
        for (int i = 0; i < itemsView.size(); i++) {
            View v = itemsView.get(i);
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                if (textView.getText().toString().equals(currentItem))
                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.color_3B3A3A));
                else
                    textView.setTextColor(ContextCompat.getColor(mActivity, R.color.color_929292));
            }
        }
        // Province change, e.g. scrolling to index 3: the city choice is cleared, provincePosition
        // becomes 3, selProvinceBean becomes list item 3, and its cities are requested by code.
        if (wheel.getId() == R.id.wheel_province) {
            selCityBean = null;
            provincePosition = wheel.getCurrentItem();
            selProvinceBean = sa.getList().get(provincePosition);
            getCity();
        } else {
            cityPosition = wheel.getCurrentItem();
            selCityBean = sa.getList().get(cityPosition);
        }

    }

    private void getCity() {
        // Asynchronous; the city list comes back as an EventBus event handled in
        // onEventMainThread, not as a return value.
        mSProxy.Method("AreaCity", selProvinceBean.code);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.views_left_cancel_text:
                dismiss();
                break;
            case R.id.id_right_ok_text:
                // Shows a toast and keeps the dialog open.
                if (selCityBean == null) {
                    ToastUtil.showToast("请选择城市！");
                    return;
                }

                // onSwitchLocationListener is called without a null check, so init must be given a
                // listener.
                onSwitchLocationListener.onSwitchLocation(selProvinceBean, selCityBean, provincePosition, cityPosition, cityList);
                dismiss();
                break;

        }
    }

    /**
     * Wheel adapter over a private copy of SuDaBean items whose text is each bean's name.
     */
    private static class SwitchLocationAdapter extends AbstractWheelTextAdapter {
        private ArrayList<SuDaBean> list;
        private String selName = "";

        protected SwitchLocationAdapter(Context context, List<SuDaBean> list, String selName) {
            super(context, R.layout.item_switch_location, 16);
            // A null list leaves the field null, and getItemsCount reads its size.
            if (list != null)
                this.list = new ArrayList<>(list);
            this.selName = selName;
            setItemTextResource(R.id.views_tempValue);
        }


        public void setSelName(String selName) {
            this.selName = selName;
        }

        public ArrayList<SuDaBean> getList() {
            return list;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected void drawTextView(TextView textView, CharSequence currentItem) {
            // An empty selName leaves the text colour untouched, so after a scroll only
            // notifyAdapter sets colours.
            if (TextUtils.isEmpty(selName))
                return;
            // contentEquals compares the stored name with the row's CharSequence text, e.g. a name
            // equal to the row text gives the dark colour.
            if (selName.contentEquals(currentItem))
                textView.setTextColor(ContextCompat.getColor(context, R.color.color_3B3A3A));
            else
                textView.setTextColor(ContextCompat.getColor(context, R.color.color_929292));
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index).name;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
