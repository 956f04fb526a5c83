/*
 * Lists the user's favourite gas stations with paged loading and starts route planning to a chosen
 * station. PageHelper drives paging: reset and nextPage lead to onNextPage, which sends a
 * "QueryLoveGasList" request through mSProxy. The reply comes back on the EventBus in
 * onEventMainThread, and doOnSucc or doOnFail report back with pageDone or pageFail. Pulling down
 * or a GAS_DATA_UPDATE event reloads from page 1; pulling up or scrolling to the last item fetches
 * the next page. A navigation tap sets the start and end points and asks NaviManager to plan a
 * route, whose outcome arrives in onNavi. The NaviOnDestroy flag in SharedPre acts as a lock that
 * blocks new route planning while one is pending.
 */
package com.fennovel.app.modules.oil.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.gas.GasStations;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.BaiduNavigationActivity;
import com.fennovel.app.modules.oil.adapter.GasCollectionAdpt;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.NaviManager;
import com.fennovel.map.listener.OnNaviErrorListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_gas_collection)
public class GasCollectionActivity extends BaseActivity implements
        PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener,
        LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, OnNaviErrorListener {

    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;

    @ViewInject(R.id.ll_no_date)
    LinearLayout llNoDate;

    /**
     * Holds only the page most recently received; the full list lives in the adapter.
     */
    private List<GasStations> mGasStationList;

    private GasCollectionAdpt mAdapter;
    private PageHelper mPageHelper;

    private SharedPre sharedPre;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.gas_collection_list));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scroll listener goes on the inner ListView; it drives the automatic next-page load
        // in onScrollStateChanged.
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        sharedPre = SharedPre.getInstance(this);
        // Registered here and unregistered in onDestroy. Every EventBusModel post reaches
        // onEventMainThread, which filters by flag.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        // The adapter starts with a null list; rows arrive later through setData and addData.
        mAdapter = new GasCollectionAdpt(this, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.getRefreshableView().setDividerHeight(Functions.dip2px(getBaseContext(), 10));

        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        // A BitmapDrawable with no bitmap draws nothing, so rows show no selection highlight.
        mRefreshView.getRefreshableView().setSelector(new BitmapDrawable());

        // reset followed by nextPage is the sequence used throughout to load page 1; the loading
        // view is shown first so it covers the wait.
        mPageHelper.reset();
        mPageHelper.nextPage();

        mAdapter.setOnClick(new GasCollectionAdpt.OnClick() {
            @Override
            public void OnNavClick(int position) {
                // A non-numeric lat or lng, or a bad index, throws here and the tap ends with the
                // same toast as a failed route planning.
                try {
                    GasStations gasStations = mAdapter.getList().get(position);
                    String lng = gasStations.getLng();
                    String lat = gasStations.getLat();

                    mStartLatlng = GlobalData.getLatLng();
                    // MyLatLng takes latitude first, then longitude.
                    mEndLatlng = new MyLatLng(Double.valueOf(lat), Double.valueOf(lng));
                    navigateToGas();
                } catch (Exception e) {
                    showToast(mLanguageUtil.getString("device_check_failed"));
                }
            }
        });

        // Created once per activity, with this activity as the error listener, so planning results
        // come back through onNavi.
        if (null == naviManager) {
            naviManager = new NaviManager(this);
            naviManager.setTTSAppID(Constant.TTSAppID);
            naviManager.setOnNaviErrorListener(this);
        }
    }


    // 地图数据
    private ArrayList<MapAppBean> mDatas = new ArrayList<MapAppBean>();
    /**
     * Set on each navigation tap and read again in onNavi, so they must still hold the tapped
     * station when planning finishes.
     */
    private MyLatLng mStartLatlng;
    private MyLatLng mEndLatlng;
    public static final String START_LOCATION = "start_location";
    public static final String MAP_TYPE_LIST = "map_type_list";
    private NaviManager naviManager;

    private void navigateToGas() {
        // With no network, the tap ends with a toast only. A null start or end point, or a map
        // type other than "baidu", ends silently.
        if (!OkHttp3Utils.isNetworkReachable(this)) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
        } else {
            if (mStartLatlng != null && mEndLatlng != null) {
                //导航
                if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
                    // The NaviOnDestroy flag acts as a lock. It is set false when routing starts
                    // and reset to true when routing fails or the navigation screen (or this one)
                    // is destroyed.
                    // While it is false, further taps only show a toast.
                    if (!SharedPre.getInstance(this).getNaviOnDestroy()) {
                        ToastUtil.showToast("操作频繁，请稍后再试！");
                        return;
                    }
                    // The lock is taken only when isNavi returns true; otherwise the tap does
                    // nothing and shows nothing.
                    if (naviManager.isNavi()) {
                        SharedPre.getInstance(this).setNaviOnDestroy(false);
                        showProgressDialog(mLanguageUtil.getString("navagation_go_to_navigation"));
                        //百度导航
                        routeplanToNavi();
                    }
                }
            }
        }
    }

    private void routeplanToNavi() {
        // Only the end point goes through convertHXToBaidu. The start point from GlobalData is
        // passed unchanged, while onNextPage runs the same point through convertBaiduToHX before
        // querying.
        MyLatLng baiduEndLatlng = mEndLatlng.convertHXToBaidu(mEndLatlng);
        naviManager.routeplanToNavi(mStartLatlng, baiduEndLatlng);
    }

    @Override
    public void onNextPage(int pageIndex, int pageSize) {
        // Without a user id, no request is sent, so no reply event follows.
        if (TextUtils.isEmpty(sharedPre.getUserID()))
            return;
        MyLatLng mLatLng = GlobalData.getLatLng();
        MyLatLng latLng = mLatLng.convertBaiduToHX(mLatLng);
        float lng = latLng.longitude;
        float lat = latLng.latitude;
        // Arguments go in this order as strings: user id, longitude, latitude, page index, page
        // size.
        mSProxy.Method("QueryLoveGasList",
                sharedPre.getUserID(),
                "" + lng,
                "" + lat,
                "" + pageIndex,
                "" + pageSize);
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        // The refresh indicator is stopped for every event received, even unrelated ones.
        mRefreshView.onRefreshComplete();
        // Success needs both the flag and this caller string. The failure branch below checks only
        // the flag.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("QueryLoveGasList")) && eventBusModel.caller.equals("GasCollectionActivity.onNextPage")) {
            if (eventBusModel.getCode() == 0) {
                PackageModel<List<GasStations>> model = eventBusModel.getData();
                // An empty-record reply goes through doOnFail with the model. That shows the
                // no-data view on page 1, and a "no more data" toast on later pages when the code
                // is 0.
                if (!model.isNullRecord) {
                    mGasStationList = model.getData();
                    doOnSucc();
                } else {
                    doOnFail(model);
                }
            } else {
                doOnFail(null);
            }
            mRefreshView.onRefreshComplete();
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("QueryLoveGasList"))) {
            mRefreshView.onRefreshComplete();
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }

        // Checked apart from the branches above. A station update posted from the detail screen
        // reloads the list from page 1.
        if (eventBusModel.flag.equals(GasDetailActivity.GAS_DATA_UPDATE)) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
    }

    /**
     * A null model means a failed request: page 1 shows the network-error view, later pages a
     * generic toast. A non-null model on page 1 shows llNoDate. On later pages it shows "no more
     * data" for code 0, or the server message otherwise.
     */
    private void doOnFail(PackageModel<List<GasStations>> model) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (model == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.setVisibility(View.GONE);
                llNoDate.setVisibility(View.VISIBLE);
            }
        } else {
            if (model == null)
                showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
            else {
                if (model.code == 0)
                    showToast(LanguageUtil.getInstance().getString("data_nomore"));
                else
                    showToast(model.msg);
            }
        }
        mPageHelper.pageFail();
    }

    private void doOnSucc() {

        // Page 1 replaces the adapter's rows and later pages append to them. An empty page 1 shows
        // the no-result view without calling setData.
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mGasStationList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                mAdapter.setData(mGasStationList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(mGasStationList);
        }

        // PageHelper is told how many rows this page returned.
        mPageHelper.pageDone(mGasStationList.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<GasStations> gasStationsList = mAdapter.getList();
        Intent intent = new Intent(this, GasDetailActivity.class);
        // The click position is one ahead of the adapter list, so position 1 opens the first
        // station.
        intent.putExtra("gas", gasStationsList.get(position - 1));
        startActivity(intent);
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The header reloads from page 1. The footer loads the next page, or stops the indicator
        // with a toast when there is none.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else
                mPageHelper.nextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on any scroll state change. When the last row is visible and more pages exist, the
        // next page is requested with the auto pull-up indicator shown.
        if (isLastItemVisible(view) && mPageHelper.hasNextPage()) {
            mRefreshView.setAutoPullUpLoading(true);
            mPageHelper.nextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private boolean isLastItemVisible(AbsListView listView) {
        // Compares against the ListView's own count, e.g. a count of 12 with last visible position
        // 11 gives true.
        return (listView.getLastVisiblePosition() == (listView.getCount() - 1));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        //重置导航
        SharedPre.getInstance(this).setNaviOnDestroy(true);
        naviManager = null;
    }

    @Override
    public void onNavi(int state) {
        // State 1 closes the dialog with a failure toast and releases the navigation lock. State 3
        // opens BaiduNavigationActivity with the start and end points.
        if (state == NaviManager.NAVI_FAILED) {
            SharedPre.getInstance(this).setNaviOnDestroy(true);
            closeProgressDialog();
            showToast(mLanguageUtil.getString("device_check_failed"));
            return;
        }
        if (state == NaviManager.NAVI_READY) {
            closeProgressDialog();
            //百度地图
            Intent intent = new Intent(this, BaiduNavigationActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putDouble("lat", mEndLatlng.latitude);
            mBundle.putDouble("lng", mEndLatlng.longitude);
            mBundle.putSerializable(MAP_TYPE_LIST, mDatas);
            // The start point is sent as its inner mLatLng, while the end point is split into
            // plain "lat" and "lng" doubles.
            mBundle.putParcelable(START_LOCATION, mStartLatlng.mLatLng);
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    }
}
