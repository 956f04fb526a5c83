/*
 * Lists discounted gas stations and lets the user change how they are sorted and which fuel grade
 * is shown, then start navigation to a station. getData sends "QueryGasStationList" with the sort
 * index and fuel grade from SharedPre and the current location converted to HX coordinates. The
 * reply arrives in onEventMainThread, which refills mGasStationsList in place for the adapter.
 * Both popups write the new choice to SharedPre and call getData again. A navigation tap stores
 * the start and end points and starts route planning, and NaviManager reports back through onNavi,
 * which opens BaiduNavigationActivity when the route is ready.
 */
package com.fennovel.app.modules.oil.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.gas.GasStations;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.BaiduNavigationActivity;
import com.fennovel.app.modules.oil.adapter.ChooseType2GasStationsAdpt;
import com.fennovel.app.modules.oil.adapter.GasStationAdpt;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.NaviManager;
import com.fennovel.map.listener.OnNaviErrorListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠加油页面
 */

@ContentView(R.layout.activity_gas_stations)
public class GasStationsActivity extends BaseActivity implements OnNaviErrorListener {

    @ViewInject(R.id.rv_gas_station)
    RecyclerView rvGasStations;
    @ViewInject(R.id.common_loadingview)
    LoadingView loadingView;
    @ViewInject(R.id.tv_gas_type)
    TextView tvGasType;
    @ViewInject(R.id.iv_gas_condition)
    ImageView ivGasCondition;
    @ViewInject(R.id.tv_oil_no)
    TextView tvOilNo;
    @ViewInject(R.id.iv_oil_no)
    ImageView ivOilNo;

    /**
     * The same instance is given to GasStationAdpt in initView, so it is only ever cleared and
     * refilled, never replaced; the adapter is then told the data changed.
     */
    private List<GasStations> mGasStationsList;

    /**
     * Indexed by the gasSort value kept in SharedPre, which is also sent as the sort parameter, so
     * a stored value outside 0..1 makes getData throw on the label lookup.
     */
    private String[] mGasStationsType = {"距离最近", "价格最低"};
    /**
     * Choices in the fuel-grade popup; the selection is stored without "#" (for example "95#" is
     * saved as "95") and getData adds "#" back for the label.
     */
    private String[] mOilNoType = {"92#", "95#", "98#", "0#"};

    private SharedPre sharedPre;

    /**
     * One window shared by both popups, so whichever show method runs first dismisses an open
     * popup and returns, and a tap while one is open only closes it.
     */
    private PopupWindow mPopupWindow;

    private GasStationAdpt mGasStationAdpt;
    private ChooseType2GasStationsAdpt mChooseType2GasStationsAdpt;

    private NaviManager naviManager;
    /**
     * Start and end are set on a navigation tap and read later in onNavi, which runs when route
     * planning reports back.
     */
    private MyLatLng mStartLatlng;
    private MyLatLng mEndLatlng;

    /**
     * Rebuilt by getMapAppDatas just before each launch of the navigation screen and passed to it
     * as a serializable extra.
     */
    private ArrayList<MapAppBean> mDatas = new ArrayList<>();
    // 地图类型列表
    public static final String MAP_TYPE_LIST = "map_type_list";
    // 起点位置
    public static final String START_LOCATION = "start_location";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPre = SharedPre.getInstance(this);
        // Registration comes before getData, so the first list response already has a subscriber.
        EventBus.getDefault().register(this);
        initView();
        getData();
    }

    private void initView() {
        mGasStationsList = new ArrayList<>();
        // Built before any data arrives; it shows the empty list until the first response fills
        // it.
        mGasStationAdpt = new GasStationAdpt(this, mGasStationsList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        rvGasStations.setAdapter(mGasStationAdpt);
        rvGasStations.setLayoutManager(linearLayoutManager);

        mGasStationAdpt.setOnClick(new GasStationAdpt.OnClick() {
            @Override
            public void OnNavClick(int position) {
                // A bad position or a lat/lng string that fails to parse ends here without
                // navigating, with the same toast as a failed route planning.
                try {
                    // The position comes from the adapter and indexes the current list; an index
                    // outside it throws and is caught below.
                    GasStations gasStations = mGasStationsList.get(position);
                    String lng = gasStations.getLng();
                    String lat = gasStations.getLat();
                    mStartLatlng = GlobalData.getLatLng();
                    // MyLatLng takes latitude first; a null or non-numeric string from the station
                    // makes Double.valueOf throw, which lands in the catch.
                    mEndLatlng = new MyLatLng(Double.valueOf(lat), Double.valueOf(lng));
                    navigateToGas();
                } catch (Exception e) {
                    showToast(mLanguageUtil.getString("device_check_failed"));
                }
            }
        });

        loadingView.setNetworkRetryListener(new LoadingView.onNetworkRetryListener() {
            @Override
            public void onNetworkRetryEvent() {
                getData();
            }
        });

        // The manager is created once and reports planning results to this activity through
        // onNavi.
        if (naviManager == null) {
            naviManager = new NaviManager(this);
            naviManager.setTTSAppID(Constant.TTSAppID);
            naviManager.setOnNaviErrorListener(this);
        }
    }

    /**
     * 去加油
     */
    private void navigateToGas() {
        if (!OkHttp3Utils.isNetworkReachable(this)) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
            return;
        }

        // Both points must be set, and GlobalData may return no start location; in that case the
        // tap does nothing.
        if (mStartLatlng == null || mEndLatlng == null){
            return;
        }

        // Only the "baidu" map type leads to route planning; with any other type the tap shows
        // nothing.
        if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")){
            // The NaviOnDestroy flag works as a guard: it is set to false when planning starts
            // and back to true when planning fails or the navigation screen (or this one) is
            // destroyed. Until then, every later tap shows the "too frequent" toast.
            if (!SharedPre.getInstance(this).getNaviOnDestroy()) {
                ToastUtil.showToast("操作频繁，请稍后再试！");
            } else {
                // If the manager is not ready to navigate, nothing happens and the guard flag
                // keeps its value.
                if (naviManager.isNavi()) {
                    // The guard is cleared before planning starts, so a second tap during planning
                    // is refused; onNavi or onDestroy sets it back.
                    SharedPre.getInstance(this).setNaviOnDestroy(false);
                    showProgressDialog(mLanguageUtil.getString("navagation_go_to_navigation"));
                    routeplanToNavi();
                }
            }
        }

    }

    private void routeplanToNavi() {
        // The end point is stored in HX coordinates, as the list query uses them, and is converted
        // to Baidu coordinates before planning; the start point is used as GlobalData returns it.
        MyLatLng baiduEndLatlng = mEndLatlng.convertHXToBaidu(mEndLatlng);
        naviManager.routeplanToNavi(mStartLatlng, baiduEndLatlng);
    }

    /*
    * 获取列表数据
    * */
    private void getData() {
        MyLatLng latLng = GlobalData.getLatLng();
        // The location is converted from Baidu to HX coordinates for the query, so station
        // coordinates in the reply are handled as HX.
        MyLatLng hxLatLng = latLng.convertBaiduToHX(latLng);
        float longitude = hxLatLng.longitude;
        float latitude = hxLatLng.latitude;
        int gasSort = sharedPre.getGasSort();
        String oilNo = sharedPre.getOilNo();
        String userID = sharedPre.getUserID();
        // Labels are refreshed from the stored choices on each call, so they match what is being
        // fetched.
        tvGasType.setText(mGasStationsType[gasSort]);
        tvOilNo.setText(oilNo + "#");
        // The loading view stays over the list until a response hides it or switches it to
        // no-result or error.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoadingView();
        // All parameters are sent as strings; the response comes back as an EventBusModel flagged
        // with the success or failure flag for this method name.
        mSProxy.Method("QueryGasStationList",gasSort+"",oilNo,userID,longitude+"",latitude+"");
    }

    /**
     * EventBus calls this on the main thread for every EventBusModel posted while the activity is
     * registered, so each branch filters by flag.
     */
    public void onEventMainThread(EventBusModel model) {
        //加油站列表返回
        if (model.flag.equals(C.message.getSuccessFlag("QueryGasStationList"))) {
            if (model.getCode() == 0){
                PackageModel packageModel = model.getData();
                List<GasStations> newData = (List<GasStations>) packageModel.getData();
                // An empty or null-record reply clears the old rows first, so results from a
                // previous sort or grade are not left on screen.
                if (packageModel.isNullRecord || newData.size() <= 0) {
                    mGasStationsList.clear();
                    mGasStationAdpt.notifyDataSetChanged();
                    loadingView.showNoResultData();
                } else {
                    loadingView.setVisibility(View.GONE);
                    mGasStationsList.clear();
                    mGasStationsList.addAll(newData);
                    mGasStationAdpt.notifyDataSetChanged();
                }
            } else {
                // A non-zero code shows the error view but leaves the current list unchanged.
                loadingView.showNetworkError();
            }

        }else if (model.flag.equals(C.message.getFailureFlag("QueryGasStationList"))){
            loadingView.showNetworkError();
        }

        // 更新单个加油站数据
        if (model.flag.equals(GasDetailActivity.GAS_DATA_UPDATE)) {
            GasStations gasStation = (GasStations) model.data;
            String gasId = gasStation.getGasId();
            // Only the first station whose id matches is replaced; an id not in the list is
            // ignored.
            for (int i = 0; i < mGasStationsList.size(); i++) {
                GasStations listGasStation = mGasStationsList.get(i);
                if (listGasStation.getGasId().equals(gasId)) {
                    mGasStationsList.set(i, gasStation);
                    mGasStationAdpt.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /*
    * 显示优惠加油条件弹出窗
    * */
    private void showGasStationTypePop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        }
        // The current sort index picks which entry the popup adapter marks as selected.
        int gasSort = sharedPre.getGasSort();
        ivGasCondition.setImageResource(R.drawable.ic_oil_type_arrow_up);
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = mLayoutInflater.inflate(R.layout.popupwindow_oil_type, null);
        RecyclerView rv = (RecyclerView) popView.findViewById(R.id.rv_choose_type);
        // A new adapter is made on every show, so it always reflects the choice just read from
        // SharedPre.
        mChooseType2GasStationsAdpt = new ChooseType2GasStationsAdpt(getBaseContext(), mGasStationsType, mGasStationsType[gasSort]);
        rv.setAdapter(mChooseType2GasStationsAdpt);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        mChooseType2GasStationsAdpt.setOnItemClick(new ChooseType2GasStationsAdpt.OnClick() {
            @Override
            public void OnItemClick(int position) {
                // The list position is saved as the sort index, matching the order of
                // mGasStationsType, before the data is fetched again.
                sharedPre.setGasSort(position);
                tvGasType.setText(mGasStationsType[position]);
                mPopupWindow.dismiss();
                //重新获取数据
                getData();
            }
        });

        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable at first; on Android N and up it becomes focusable once its height is
        // fixed below.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        // The arrow is flipped back on any dismiss, whether by item choice, outside touch or the
        // ll_share view.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivGasCondition.setImageResource(R.drawable.ic_oil_type_arrow_down);
            }
        });

        popView.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        View llSelectType = findViewById(R.id.ll_select_type);

        // On Android N and up the height is the visible frame bottom minus the selector bar
        // bottom, so the popup fills only the space under the bar; for example 1920 − 400 gives a
        // height of 1520. Older versions keep MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            llSelectType.getWindowVisibleDisplayFrame(rect);

            Rect barRect = new Rect();
            llSelectType.getGlobalVisibleRect(barRect);

            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(rect.bottom - barRect.bottom);
            mPopupWindow.setFocusable(true);
        }
        mPopupWindow.showAsDropDown(llSelectType);
    }
    /*
    * 显示油号条件弹出窗
    * */
    private void showOilNoTypePop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        }
        // The stored grade has no "#", while the popup items do, as in mOilNoType.
        String oilNo = sharedPre.getOilNo();
        ivOilNo.setImageResource(R.drawable.ic_oil_type_arrow_up);
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatView = mLayoutInflater.inflate(R.layout.popupwindow_oil_type, null);
        RecyclerView rv = (RecyclerView) inflatView.findViewById(R.id.rv_choose_type);
        mChooseType2GasStationsAdpt = new ChooseType2GasStationsAdpt(getBaseContext(), mOilNoType, oilNo);
        rv.setAdapter(mChooseType2GasStationsAdpt);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        mChooseType2GasStationsAdpt.setOnItemClick(new ChooseType2GasStationsAdpt.OnClick() {
            @Override
            public void OnItemClick(int position) {
                // "#" is removed before saving because getData sends the stored grade as the
                // request parameter and adds "#" itself for the label.
                sharedPre.setOilNo(mOilNoType[position].replace("#",""));
                tvOilNo.setText(mOilNoType[position]);
                mPopupWindow.dismiss();
                //重新获取数据
                getData();
            }
        });

        mPopupWindow = new PopupWindow(inflatView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivOilNo.setImageResource(R.drawable.ic_oil_type_arrow_down);
            }
        });

        inflatView.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // Both popups drop down from the same ll_select_type bar, not from the view that was
        // tapped.
        View parent = findViewById(R.id.ll_select_type);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            parent.getWindowVisibleDisplayFrame(rect);

            Rect barRect = new Rect();
            parent.getGlobalVisibleRect(barRect);

            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(rect.bottom - barRect.bottom);
            mPopupWindow.setFocusable(true);
        }
        mPopupWindow.showAsDropDown(parent);
    }

    @OnClick({R.id.ll_gas_station_type, R.id.ll_oil_no_type})
    public void onClick(View view) {
        // The two ids are the only ones bound by the annotation, so no default case is needed.
        switch (view.getId()) {
            case R.id.ll_gas_station_type:
                showGasStationTypePop();
                break;
            case R.id.ll_oil_no_type:
                showOilNoTypePop();
                break;

        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("优惠加油");
        getNavigation().getRightButton().setVisibility(View.VISIBLE);
        // The right navigation button opens GasCollectionActivity.
        getNavigation().getRightButton().setText("收藏列表");
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GasCollectionActivity.class);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Leaving this screen releases the navigation guard, so a planning run that never reported
        // back cannot block later taps.
        SharedPre.getInstance(this).setNaviOnDestroy(true);
        super.onDestroy();
    }
    /**
     * Lists installed map apps by package name, in a fixed order with fixed ids (3, 1, 2, 4), and
     * the first entry is added only when MAP_TYPE is "google"; apps that are not installed are
     * left out.
     */
    private void getMapAppDatas(){
        mDatas.clear();

        //检测本地的第三方地图
        if (Constant.MAP_TYPE.equalsIgnoreCase("google")){
            boolean google = isAvilible(GasStationsActivity.this, "com.google.android.apps.maps");
            if(google) {
                MapAppBean mapAppBean = new MapAppBean();
                mapAppBean.name = mLanguageUtil.getString("navagation_google_map");
                mapAppBean.drawable = R.drawable.navigation_google_map_icon;
                mapAppBean.id = 3;
                mDatas.add(mapAppBean);
            }
        }
        boolean baidu = isAvilible(GasStationsActivity.this, "com.baidu.BaiduMap");
        if(baidu){
            MapAppBean mapAppBean = new MapAppBean();
            mapAppBean.name = mLanguageUtil.getString("navagation_baidu_map");
            mapAppBean.drawable = R.drawable.baidu_map_icon;
            mapAppBean.id = 1;
            mDatas.add(mapAppBean);
        }
        boolean gaode= isAvilible(GasStationsActivity.this, "com.autonavi.minimap");
        if(gaode) {
            MapAppBean mapAppBean = new MapAppBean();
            mapAppBean.name = mLanguageUtil.getString("navagation_gaode_map");
            mapAppBean.drawable = R.drawable.gaode_map_icon;
            mapAppBean.id = 2;
            mDatas.add(mapAppBean);
        }
        boolean tencent = isAvilible(GasStationsActivity.this, "com.tencent.map");
        if(tencent) {
            MapAppBean mapAppBean = new MapAppBean();
            mapAppBean.name = mLanguageUtil.getString("navagation_tenxun_map");
            mapAppBean.drawable = R.drawable.tencent_map_icon;
            mapAppBean.id = 4;
            mDatas.add(mapAppBean);
        }
    }

    /**
     * State 1 closes the progress dialog with a failure toast and releases the navigation guard,
     * and state 3 opens BaiduNavigationActivity. Any other value is ignored here, so the dialog
     * stays open.
     */
    @Override
    public void onNavi(int state) {
        if(state == NaviManager.NAVI_FAILED){
            SharedPre.getInstance(this).setNaviOnDestroy(true);
            closeProgressDialog();
            showToast(mLanguageUtil.getString("device_check_failed"));
            return;
        }
        // The HX end point, not the Baidu one used for planning, is passed as lat and lng,
        // together with the installed map apps and the start point's mLatLng.
        if (state == NaviManager.NAVI_READY){
            getMapAppDatas();
            closeProgressDialog();
            Intent intent = new Intent(this,BaiduNavigationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putDouble("lat", mEndLatlng.latitude);
            bundle.putDouble("lng", mEndLatlng.longitude);
            bundle.putSerializable(MAP_TYPE_LIST,mDatas);
            bundle.putParcelable(START_LOCATION,mStartLatlng.mLatLng);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Collects the name of every installed package and checks whether the given name is among
     * them; a null package list gives false.
     */
    private boolean isAvilible(Context context, String packageName){
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //逐一取出包名，存入packageNames中
        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }
}
