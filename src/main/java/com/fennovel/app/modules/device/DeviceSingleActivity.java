/*
 * Shows one tracked device on a map, with a slide-up bottom panel of its status, a paged grid of
 * feature menu entries and an optional street panorama above the map. A timer posts message 1 to
 * mHandler roughly every 20 seconds, which sends a "GetLocation" request through mSProxy; the
 * reply arrives in onEventMainThread, which redraws the marker in refreshMaker and then asks for
 * "GetCarDetail", whose reply fills the panel through setBottomText. The previous and next arrows
 * move mShowDevice through the device list passed in the intent extras and trigger the same
 * request chain for the new device. The timer runs between onResume and onPause, and the isPause
 * flag makes the event handler skip replies while the screen is paused. Whether the panorama is
 * open is kept in SharedPre and restored on the next launch.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MyAngleLatLng;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.RaiShowPageInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.HomeMenuViewPagerGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.setting.PayActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.utils.BuryingPointUtils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.app.views.slide.ViewPagerAdapter;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyCircleOverlay;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyProjection;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description :首页单个设备详细信息界面
 */

@ContentView(R.layout.device_single_page)
public class DeviceSingleActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
        OnGetAddressCallback, SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener,
        OnLocationListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner, CompoundButton.OnCheckedChangeListener,
        OnPanoramaReadyCallback, ShareHelper.ShareConfirmListener, ShareHelper.SharePlatformActionListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * What codes for mPanoramaHandler; only PANORAMA_END and PANORAMA_ERRO have a case there, so
     * PANORAMA_BEGIN arrives but changes nothing.
     */
    private static final int PANORAMA_BEGIN = 10;
    private static final int PANORAMA_END = 11;
    private static final int PANORAMA_ERRO = 12;

    /**
     * Slide-up panel; its title strip is shown or hidden through showPanelTitle and
     * hidePanelTitle, and isPanelTitleShowing decides whether location updates move the camera and
     * fetch details.
     */
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;

    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceNameTV;

    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;//状态

    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime; //gps 定位时间

    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime; //静止时间

    /**
     * Mirrors whether the panel is open: onSilideBottomPanel sets it, and its checked change in
     * onCheckedChanged swaps the up and down arrow animation.
     */
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp; //下翻箭头

    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress; //地址值

    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime; //最近心跳

    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr; //地址

    /**
     * Disabled by showDeviceInfo while the loading view covers the panel, and enabled again at the
     * end of setBottomText.
     */
    @ViewInject(R.id.main_home_foot_controller)
    RelativeLayout mFunctions; //底部添加显示控制面板

    @ViewInject(R.id.main_home_foot_track)
    TextView tvTrack;

    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;

    /**
     * Holds the panorama toggle and the locate buttons; its top padding is pushed below the
     * panorama view by rePaddingMapControlView and onSlidBottomPanelTitleHide.
     */
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;

    @ViewInject(R.id.notice_anim_image)
    ImageView imageNotice;

    @ViewInject(R.id.vehicle_info)
    TextView mVehicleInfo;

    @ViewInject(R.id.iv_main_home_foot_before_car)
    ImageView mBeforeDevice;

    @ViewInject(R.id.iv_main_home_foot_before_next)
    ImageView mNextDevice;

    /**
     * Covers the panel while details load; it shows a retry error, and its retry calls
     * onNetworkRetryEvent.
     */
    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;

    /**
     * Drawn with electQuantity divided by 100, so "45" gives 0.45.
     */
    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;

    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;

    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;

    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;

    /**
     * Its measured height is copied into mPanoramaheight once, in onGlobalLayout, and is used as
     * the map's top margin while the panorama is shown.
     */
    @ViewInject(R.id.panorama_view)
    PanoramaView mPanoramaView;

    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;

    /**
     * Full-screen switch for the panorama; handled in onCheckedChanged, where it also sets
     * isPanoramaFullScreen.
     */
    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox screenSwitch;

    /**
     * Shown for every model except TL310; for TL310 it is swapped for mLlBottomCommand3 in
     * setBottomText.
     */
    @ViewInject(R.id.ll_bottom_operate_3)
    private View mLlBottomOperate3;

    @ViewInject(R.id.ll_bottom_command_3)
    private View mLlBottomCommand3;

    @ViewInject(R.id.expiryTimeStr)
    TextView mExpiryTimeStr;

    /**
     * The device switch arrows; hidden in panorama full screen, and their top padding follows the
     * panorama height.
     */
    @ViewInject(R.id.rl_switch_device)
    View mRlSwitchDevice;

    @ViewInject(R.id.device_detail_battery_chongdian)
    ImageView device_detail_battery_chongdian;

    /**
     * View returned by Map.getMap; its top margin is set to mPanoramaheight while the panorama is
     * shown and to 0 when it is hidden.
     */
    public View mMapView;

    /**
     * While true, showDeviceInfo does not bring back the panel title, so it stays out of the
     * full-screen panorama.
     */
    private boolean isPanoramaFullScreen = false;

    /**
     * Starts empty and is replaced by each GetCarDetail reply; the menu handlers and the
     * locate-immediately callback read their flags and command text from it.
     */
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    private ShareHelper mShareHelper;
    private int buryingSource;
    private String buryingSourceStr;
    /**
     * Accuracy circle for LBS fixes; the old one is removed before setBottomText may draw a new
     * one.
     */
    private MyCircleOverlay mCircleOverlay;

    /**
     * Last GetLocation result; null until the first reply, and openPanorama refuses to open while
     * it is null.
     */
    private DeviceLocation mDeviceLocation;
    private Device mCurrentDevice;
    /**
     * Replaced in onCreate by the intent's "arraylist" extra, so after that it may be null if the
     * extra is missing.
     */
    private List<Device> mAllDevices = new ArrayList<>();

    private LayoutInflater inflater;
    private List<View> mPagerList;
    private String[] menuNames;
    private List<HashMap<String, Object>> mDatas;
    /**
     * One Timer for the activity's life; each countdown is a new TimerTask scheduled on it, and
     * onDestroy cancels the timer itself.
     */
    private Timer mTimer = new Timer();
    /**
     * Set when the countdown fires; rePaddingMapControlView does nothing while it is true, and the
     * panorama toggle callbacks clear it before they relayout.
     */
    private boolean isRefreshing;
    /**
     * True between onPause and onResume and after onDestroy; onEventMainThread returns at once
     * while it is set.
     */
    private boolean isPause = false;
    /**
     * Set when the user closes the panel; showDeviceInfo then neither brings back the title nor
     * requests details until a device switch or marker click clears it.
     */
    private boolean isHidden = false;
    /**
     * One-shot flag set by a marker click, so the next showDeviceInfo skips the loading view;
     * showDeviceInfo clears it.
     */
    private boolean isMarkerClick = false;
    /**
     * Index of mCurrentDevice in mAllDevices; the arrows step it and controlChangeButton uses it
     * to hide an arrow at either end.
     */
    private int mShowDevice = 0;
    /**
     * Seconds left before the next location request; the timer task counts it down once per second
     * on the UI thread.
     */
    private int mInterval = 20;
    private SharedPre mSp;
    /**
     * Hours a shared link stays valid; set from the share dialog result in onActivityResult and
     * sent with GetDeviceinfoDes.
     */
    private int mValidhour = 1;
    /**
     * Device description token returned by GetDeviceinfoDes and put into the share URL.
     */
    private String des = "";
    private int screenWidth;

    /**
     * Built from the last GetDeviceinfoDes reply and used by both the platform share and
     * onSystemShare.
     */
    private String shareUrl;
    private String isRemoteControlflag = "";
    private int pageCount;
    /**
     * With 8 entries per page, 13 menu entries give 2 pages: one of 8 and one of 5.
     */
    private int pageSize = 8;//每页显示的个数
    /**
     * Page shown in the pager; a tap at grid position p on this page maps to mDatas index p +
     * curIndex * pageSize.
     */
    private int curIndex = 0;//当前页面index,从0开始
    /**
     * Page to restore when the menu is rebuilt after each detail reply; -1 means open on the first
     * page, and device switches and marker clicks set it back to -1.
     */
    private int curPageIndex = -1;//当前页码
    /**
     * One-shot: the next showDeviceInfo centers the camera on the device; set again each time the
     * arrows switch device.
     */
    private boolean isCenterDevice = true;
    /**
     * True until the first successful GetLocation reply; while true, hidePanoramaView runs even if
     * the panorama is already marked hidden.
     */
    private boolean isFirtIn = true;
    /**
     * Read from SharedPre in onCreate; when set, the first location reply opens the panorama and
     * then clears it.
     */
    private boolean isFirstShowPanorama;

    /**
     * Message codes: 0 requests the current device's location if a device and a logged-in user id
     * exist; 1 requests at once and restarts the countdown; 2 is the address lookup timeout; 3
     * finds the current device's index in the list.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Without a device or a user id there is nothing to request, so the message is
                    // dropped.
                    if (mCurrentDevice == null) return;
                    if (GlobalData.getUser() == null) return;
                    if (GlobalData.getUser().id == null) return;
                    getDeviceListInfo();
                    break;
                case 1:
                    // Message 0 is only queued here, so initTask runs first and the request goes
                    // out right after this message is handled.
                    mHandler.sendEmptyMessage(0);
                    initTask();
                    break;
                case 2:
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case 3:
                    // No break: if the same imei appears twice the last match wins, and if nothing
                    // matches mShowDevice keeps its old value.
                    for (int i = 0; i < mAllDevices.size(); i++) {
                        if (mCurrentDevice.imei.equalsIgnoreCase(mAllDevices.get(i).imei)) {
                            mShowDevice = i;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 开启定时器
     */
    private void initTask() {
        // The timer thread only posts to the UI thread, so mInterval and mTask are read and
        // written on one thread. Counting from 20, the 21st tick (about 20 s) sees 0, cancels this
        // task, resets to 20 and then drops to 19, so later cycles fire after about 19 s.
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterval <= 0) {
                            mTask.cancel();
                            mInterval = 20;
                            mHandler.sendEmptyMessage(1);
                            isRefreshing = true;
                        }
                        mInterval--;
                    }
                });
            }
        };
        // First tick at once, then one every 1000 ms.
        mTimer.schedule(mTask, 0, 1000);
    }

    private TimerTask mTask;

    /**
     * Resetting to 20 makes the next initTask count a full cycle from onResume.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            mInterval = 20;
            mTask.cancel();
        }
    }

    /**
     * Slides the panorama off to the right by the screen width and lets the map fill the frame
     * again with a zero top margin.
     */
    private void hidePanoramaView() {
        if (!isFirtIn && !isShowPanoramaView) {
            return;
        }
        isShowPanoramaView = false;
        Functions.moveAnimatorView(mPanoramaView, 0, screenWidth, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = 0;
        mMapView.setLayoutParams(params);
    }

    /**
     * mPanoramaheight is still 0 before onGlobalLayout has run, so a call that early leaves the
     * map at the top.
     */
    private void showPanoramaView() {
        isShowPanoramaView = true;
        Functions.moveAnimatorView(mPanoramaView, screenWidth, 0, true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = mPanoramaheight;
        mMapView.setLayoutParams(params);
    }

    private Map mMap;

    /**
     * The intent is expected to carry "type", "device" and "arraylist" extras. The panorama shown
     * here when the preference is on is hidden again by onGlobalLayout on the first layout pass;
     * isFirstShowPanorama then reopens it once the first location arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request goes out, so the replies to the first requests reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        mSp = SharedPre.getInstance(this);
        screenWidth = Functions.getScreenWidth(this);
        isFirstShowPanorama = mSp.getSingleShowpanorama();
        Bundle bundle = getIntent().getExtras();
        buryingSource = bundle.getInt("type");
        initBuryingSourceStr();
        mCurrentDevice = (Device) bundle.getSerializable("device");
        mAllDevices = (List<Device>) bundle.getSerializable("arraylist");

        // With one device or fewer there is nothing to switch to, so both arrows are hidden.
        if (mAllDevices != null && mAllDevices.size() <= 1) {
            mNextDevice.setVisibility(View.GONE);
            mBeforeDevice.setVisibility(View.GONE);
        }

        if (mCurrentDevice != null && mCurrentDevice.deviceName != null) {
            getNavigation().setNavTitle(mCurrentDevice.deviceName);
        }
        // Queued rather than run now, so the index lookup runs after onCreate returns.
        mHandler.sendEmptyMessage(3);

        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);

        // The panorama callbacks route through mPanoramaHandler and drive the toggle state.
        mMap.initPanorama(this, mPanoramaView, savedInstanceState);
        mMap.setOnPanoramaReadyCallback(this);
        initView();
        if (!isFirstShowPanorama) {
            hidePanoramaView();
            rePaddingMapControlView(false);
        } else {
            showPanoramaView();
            rePaddingMapControlView(true);
        }
    }

    /**
     * Maps the "type" extra, values 1 to 5, to the source code passed with analytics events; any
     * other value leaves buryingSourceStr null.
     */
    private void initBuryingSourceStr() {
        switch (buryingSource) {
            case 1:
                buryingSourceStr = "dwsbxqy";
                break;
            case 2:
                buryingSourceStr = "dwsbssy";
                break;
            case 3:
                buryingSourceStr = "lbsbssy";
                break;
            case 4:
                buryingSourceStr = "lbsbxqy";
                break;
            case 5:
                buryingSourceStr = "lbsbgdczy";
                break;
        }
    }

    /**
     * Needs mDeviceLocation when isShow is true. The device's GPS coordinates go through
     * gpsConversion before the availability check, and showPanorama takes longitude first.
     */
    private void showPanorama(boolean isShow) {
        if (isShow) {
            MyLatLng innerLatLng = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
            MyLatLng gcjLatLng = innerLatLng.gpsConversion(innerLatLng);
            if (mMap.isHavePanorama(gcjLatLng)) {
                mMapControlView.getPanoramaControl().setChecked(true);
                showPanoramaView();
                mMap.showPanorama(gcjLatLng.longitude, gcjLatLng.latitude);
                mIsShowPanoramaing = true;
                rePaddingMapControlView(true);
            } else {
                hidePanoramaView();
                mMapControlView.getPanoramaControl().setChecked(false);
                mIsShowPanoramaing = false;
                // With no panorama at this point, the toggle is unchecked and the view hidden
                // again, so the switch never stays on over an empty view.
                showToast(mLanguageUtil.getString("no_fullview"));
            }
        } else {
            hidePanoramaView();
            mMapControlView.getPanoramaControl().setChecked(false);
            mIsShowPanoramaing = false;
        }
    }

    private MyMarker carMarker;

    /**
     * Wires listeners, styles the address link, fills the menu names and hooks up the map control
     * callbacks; onCreate calls it after the map and panorama exist.
     */
    private void initView() {
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        // Underlined, link-coloured text so the address prompt reads as tappable.
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSearchAddr.getPaint().setAntiAlias(true);
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));

        mSearchAddr.setText(mLanguageUtil.getString("main_device_detail_search_addr"));
        tvTrace.setText(mLanguageUtil.getString("common_trace"));
        tvTrack.setText(mLanguageUtil.getString("common_track"));

        // Order matters: setBottomText removes entries by fixed position (2 fence, 5 recharge, 6
        // record, 7 controller, 9 vehicle condition, 10 remote control, 11 achieve car, 12 risk
        // management), and initDatas pairs each position with C.MenuIcon at the same index.
        menuNames = new String[]{
                mLanguageUtil.getString("common_commond"),
                mLanguageUtil.getString("common_alarm"),
                mLanguageUtil.getString("common_fence"),
                mLanguageUtil.getString("common_navagation"),
                mLanguageUtil.getString("common_info"),
                mLanguageUtil.getString("common_recharge"),
                mLanguageUtil.getString("common_redio"),
                mLanguageUtil.getString("common_controller"),
                mLanguageUtil.getString("common_share"),
                mLanguageUtil.getString("common_vehicle_condition"),
                mLanguageUtil.getString("home_menu_remote_control"),
                getString(R.string.achieve_car),
                getString(R.string.risk_management_rai)
        };

        mMapControlView.getPanoramaControl().setVisibility(View.VISIBLE);
        // Hidden until a detail reply sets isPromptlyPos to "Y".
        mMapControlView.getLocateImmediatelyImageview().setVisibility(View.GONE);

        //全景控件触发事件
        mMapControlView.setPanoramaCallback(new MapControlView.PanoramaCallback() {
            @Override
            public void openPanorama() {
                // Without a location there is no point to look up, so the toggle is turned back
                // off.
                if (mDeviceLocation == null) {
                    mMapControlView.getPanoramaControl().setChecked(false);
                    return;
                }
                isRefreshing = false;
                mIsShowPanoramaing = true;
                if (Functions.getNetworkState(DeviceSingleActivity.this) == 0) {
                    showToast(mLanguageUtil.getString("protocol_network_none"));
                    return;
                }
                showPanorama(true);
                // Stored as on once showPanorama has run, whatever the lookup found, so the next
                // launch tries again.
                mSp.setSingleShowpanorama(true);
            }

            @Override
            public void closePanorama() {
                isRefreshing = false;
                mIsShowPanoramaing = false;
                showPanorama(false);
                rePaddingMapControlView(false);
                mSp.setSingleShowpanorama(false);
            }
        });

        //定位监听
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                // Alternates targets: even counts go to the user's own location and odd counts to
                // the device, or to the user if the device has none. The first tap (count 0) goes
                // to the user, the second to the device.
                if (locationClickCount % 2 == 0)
                    mMap.location(GlobalData.getLatLng());
                else {
                    if (mCurrentDevice.getMyLatLng() != null)
                        setMarkerCenter(mCurrentDevice.latLng);
                    else
                        setMarkerCenter(GlobalData.getLatLng());
                }
                locationClickCount++;
            }
        });

        //立即定位监听
        mMapControlView.setLocationImmediatelyCallback(new MapControlView.LocationImmediatelyCallback() {
            @Override
            public void locationImmediately() {
                // The instruction text comes from the last detail reply; the
                // "send_Custom_Instruct" branch of onEventMainThread closes this dialog and treats
                // code 255 as success.
                showProgressDialog(mLanguageUtil.getString("activity_single_device_Positioning"));
                mSProxy.Method("send_Custom_Instruct", mCurrentDevice.imei, mDeviceDetail.getPromptlyPosInsContent());
            }
        });

        mBottomPanel.setOnSilideBottomPanelListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
        screenSwitch.setOnCheckedChangeListener(this);
        mPanoramaView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void initNavigationBar() {
        // The title is capped at 180 dp of width, so at density 3 it is 540 px and longer names
        // are cut to one line.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getNavigation().getNavTitleView().setMaxWidth((int) (dm.density * 180));
        getNavigation().getNavTitleView().setMaxLines(1);
        getNavigation().setHiddenSysLeftButton();
        getNavigation().setShowRightButton(false);
        mNavigation.setShowBackButton(false);
    }

    /**
     * Called by Map once the map is usable; zoom controls are hidden only when the map exists, and
     * the camera starts on the device or falls back to the user's last known location.
     */
    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.setOnLocationListener(this);
        if (mCurrentDevice.getMyLatLng() != null)
            mMap.location(mCurrentDevice.getMyLatLng());
        else
            mMap.location(GlobalData.getLatLng());
        mMap.setOverlookingGesturesEnabled(false);
        mMap.setIsShowPhone(true);
        mMap.locationString = mLanguageUtil.getString("map_mark_my_location");
        // Shows the user's own position on the map, labelled with the string set on the line
        // above.
        mMap.myLocation();
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker marker) {
                BuryingPointUtils.onEvent(DeviceSingleActivity.this, "c_app_tqzx_lb_djsb");
                // refreshMaker stores the device imei under "marker" in each device marker's
                // extras.
                String imei = marker.getExtraInfo().getString("marker");
                // Acts only on the current device's marker and only while the panel title is
                // hidden, so a click brings the panel back without a reload.
                if (imei != null && !imei.equals("1") && mCurrentDevice != null && imei.equalsIgnoreCase(mCurrentDevice.imei) && !mBottomPanel.isPanelTitleShowing()) {
                    for (int i = 0; i < mAllDevices.size(); i++) {
                        Device device = mAllDevices.get(i);
                        if (imei != null && device.imei.equals(imei)) {
                            mShowDevice = i;
                            isHidden = false;
                            isMarkerClick = true;
                            curPageIndex = -1;
                            controlChangeButton();
                            showDeviceInfo(mCurrentDevice);
                        }
                    }
                }
                // Returning false leaves the click to the map's own handling as well.
                return false;
            }
        });
    }

    /**
     * At index 0 the previous arrow is hidden, and at the last index the next arrow is hidden;
     * with one device both are hidden.
     */
    private void controlChangeButton() {
        if (mShowDevice == 0) {
            mBeforeDevice.setEnabled(false);
            mBeforeDevice.setVisibility(View.GONE);
        } else {
            mBeforeDevice.setEnabled(true);
            mBeforeDevice.setVisibility(View.VISIBLE);
        }
        if (mShowDevice == mAllDevices.size() - 1) {
            mNextDevice.setEnabled(false);
            mNextDevice.setVisibility(View.GONE);
        } else {
            mNextDevice.setEnabled(true);
            mNextDevice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the panel header from the device and decides what to load: with a valid location it
     * only shows the title, since the GetLocation handler asks for details next; without one it
     * shows a network error or requests details itself.
     */
    private void showDeviceInfo(Device device) {
        if (isMarkerClick) {
            isMarkerClick = false;
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoadingView();
            mFunctions.setEnabled(false);
        }

        controlChangeButton();

        if (isCenterDevice) {
            isCenterDevice = false;
            setMarkerCenter(mCurrentDevice.latLng);
        }

        // When a SIM warning is shown, the name is held to 3 ems to leave room for it; otherwise
        // it gets 7.
        if (!TextUtils.isEmpty(device.simAlarmStr) && GlobalData.getPermitted()) {
            mExpiryTimeStr.setVisibility(View.VISIBLE);
            mExpiryTimeStr.setText("(" + device.simAlarmStr + ")");
            mDeviceNameTV.setMaxEms(3);
        } else {
            mExpiryTimeStr.setVisibility(View.GONE);
            mExpiryTimeStr.setText("");
            mDeviceNameTV.setMaxEms(7);
        }
        mDeviceNameTV.setText(mCurrentDevice.deviceName == null || mCurrentDevice.deviceName.isEmpty() ? mCurrentDevice.imei : mCurrentDevice.deviceName);
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);
        // locDesc is cleared by refreshMaker when the position changes, so the tap-to-see-address
        // link comes back for each new position.
        if (TextUtils.isEmpty(device.locDesc)) {
            mSearchAddr.setVisibility(View.VISIBLE);
            mAddress.setVisibility(View.GONE);
        }
        // lng is checked only for length, so a location with lat set but lng null throws here.
        if (!isHidden && !(mDeviceLocation == null || mDeviceLocation.lat == null || mDeviceLocation.lat.length() == 0 || mDeviceLocation.lng.length() == 0)) {
            if (!isPanoramaFullScreen) mBottomPanel.showPanelTitle(); //当前是全景模式不显示
        } else if (Functions.getNetworkState(DeviceSingleActivity.this) == 0) {
            mLoadingView.showNetworkError();
        } else if (!isHidden)
            mSProxy.Method("GetCarDetail", device.imei);
    }

    /**
     * Parts of the vehicle info line: setBottomText sets each one from the detail reply and
     * setVehicleInfo joins the non-empty ones.
     */
    private String locateType;
    private String accstatus;
    private String deviceSpeed;
    private String main_home_foot_voltage;
    private String main_home_foot_power_state;
    private String oilAndElectricity;

    /**
     * All three flags must be non-null. activationFlag "0" means not activated and expireFlag "0"
     * means expired; an expired device hides the panel title and leaves the status text empty.
     */
    private void refreshDeviceStatus(String activationFlag, String expireFlag, String status, String speedType, DeviceDetail deviceDetail) {
        // An unactivated device shows its status in grey. Otherwise status "0", "1" and "2" choose
        // offline (or dormant when sleeping), static or running, with matching colours. Any
        // speedType other than "0" then replaces the text with normal, fast or no-speed and hides
        // the idle time. For example, status "2" with speedType "2" shows the fast text in the
        // running colour.
        String replaceDeviceStatus = "";
        boolean notActivated = activationFlag.equals("0");//设备未被激活
        if (notActivated) { // 设备未激活
            replaceDeviceStatus = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else {
            if (expireFlag.equals("0")) { // 设备已过期
                mBottomPanel.hidePanelTitle();
            } else {
                mStaticTime.setVisibility(View.VISIBLE);
                int position = -1;
                switch (status) {
                    case "0": // 离线
                        position = 0;
                        break;
                    case "1": // 静止
                        position = 1;
                        break;
                    case "2": // 行驶
                        position = 2;
                        break;
                }

                switch (position) {
                    case 0:
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        String staticStatus = LanguageUtil.getInstance().getString("main_device_status_offline");
                        if (deviceDetail.isSleep()) staticStatus = getString(R.string.main_device_status_dormancy);
                        replaceDeviceStatus = staticStatus;
                        break;
                    case 1:
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        replaceDeviceStatus = mLanguageUtil.getString("main_device_status_static");
                        break;
                    case 2:
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                        mStaticTime.setVisibility(View.GONE);
                        replaceDeviceStatus = mLanguageUtil.getString("main_device_status_running");
                        break;
                    default:
                }

                position = -1;
                if (!speedType.equalsIgnoreCase("0")) {
                    switch (speedType) {
                        case "1": //正常
                            position = 0;
                            break;
                        case "2": //超速
                            position = 1;
                            break;
                        case "3": //无GPS信号
                            position = 2;
                            break;
                    }

                    switch (position) {
                        case 0:
                            replaceDeviceStatus = getResources().getString(R.string.main_device_status_normal);
                            break;
                        case 1:
                            replaceDeviceStatus = getResources().getString(R.string.main_device_status_fast);
                            break;
                        case 2:
                            replaceDeviceStatus = getResources().getString(R.string.main_device_status_no_speed);
                            break;
                        default:
                    }

                    mStaticTime.setVisibility(View.GONE);
                }
            }
        }

        // On the expired path the text stays empty but the view is still made visible.
        setTextOrEmpty(mDviceStatus, replaceDeviceStatus);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Before the map has a projection, this only zooms to the point at level 17. With one, the
     * point is moved down on screen by half the panel content height and the camera goes there, so
     * the marker sits above the panel: with a 400 px panel, a marker at y 800 gives a camera
     * center at y 1000, 200 px below it.
     */
    private void setMarkerCenter(MyLatLng latLng) {
        MyProjection projection = mMap.getProjection();
        if (latLng != null && projection.mProjection == null) mMap.animateCamera(new MyCameraUpdate().newLatLng(latLng), 17);
        if (projection.mProjection != null && latLng != null) {
            Point point = projection.toScreenLocation(latLng);
            View infoWindow = mBottomPanel.findViewById(R.id.main_home_foot_show_content);
            int measuredHeight = infoWindow.getHeight();
            // Before its first layout the panel content reports height 0, so it is measured
            // unconstrained to get a usable height.
            if (measuredHeight == 0) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                infoWindow.measure(widthSpec, heightSpec);
                measuredHeight = infoWindow.getMeasuredHeight();
            }

            point.y = point.y + measuredHeight / 2;//Y轴方向实际偏移大小
            MyLatLng newLatLng = projection.fromScreenLocation(point);//通过Y轴方向实际偏移大小,计算出Y偏移后新点的坐标
            mMap.animateCamera(new MyCameraUpdate().newLatLng(newLatLng));
        }
    }

    /**
     * Builds mDatas from C.MenuIcon and menuNames, skipping each given position; -1 skips nothing,
     * so it matches no index.
     */
    private List<HashMap<String, Object>> initDatas(DeviceDetail deviceDetail, int removeAlarmIndex, int removeRecordIndex, int removeFenceIndex, int obdIndex,
                                                    int removeRemoteControlIndex, int removeRechargeIndex, int removeUBIIndex, int removeRAIIndex) {
        mDatas = new ArrayList<>();
        for (int i = 0; i < C.MenuIcon.length; i++) {
            if (i == removeAlarmIndex) continue;
            if (i == removeRecordIndex) continue;
            if (i == removeFenceIndex) continue;
            if (i == obdIndex) continue;
            if (i == removeRemoteControlIndex) continue;
            if (i == removeRechargeIndex) continue;
            if (i == removeUBIIndex) continue;
            if (i == removeRAIIndex) continue;
            HashMap<String, Object> map = new HashMap<>();
            // GX08 and GT300C show the record entry under the recording-file label;
            // dealWithOnItemClick accepts either label.
            if (deviceDetail.mcType.equalsIgnoreCase("GX08") || deviceDetail.mcType.equalsIgnoreCase("GT300C")) {
                if (menuNames[i].equals(mLanguageUtil.getString("common_redio"))) {
                    map.put("icon", C.MenuIcon[i]);
                    map.put("text", mLanguageUtil.getString("common_redio_file"));
                    mDatas.add(map);
                    continue;
                }
            }
            map.put("icon", C.MenuIcon[i]);
            map.put("text", menuNames[i]);
            mDatas.add(map);
        }
        return mDatas;
    }

    /**
     * Stores the detail, rebuilds the menu, redraws the LBS circle, and fills the status, times,
     * battery and info line; it then hides the loading view and enables the controls that
     * showDeviceInfo disabled.
     */
    private void setBottomText(DeviceDetail deviceDetail) {
        mDeviceDetail = deviceDetail;
        if (mDeviceDetail.isPromptlyPos != null && !mDeviceDetail.isPromptlyPos.isEmpty() && mDeviceDetail.isPromptlyPos.equalsIgnoreCase("Y")) {
            mMapControlView.getLocateImmediatelyImageview().setVisibility(View.VISIBLE);
        }

        int removeAlarmIndex = -1;
        // consoleFlag "0" removes position 7, the controller entry in menuNames.
        if (deviceDetail.consoleFlag.equalsIgnoreCase("0")) removeAlarmIndex = 7;

        int removeRecordIndex = -1;
        if (deviceDetail.recordFlag.equalsIgnoreCase("0")) removeRecordIndex = 6;

        int removeFenceIndex = -1;
        int removeRechargeIndex = -1;
        // Recharge is dropped when the SIM is not to be shown, and always for one particular
        // application id.
        if (getPackageName().equalsIgnoreCase("com.fennovel.tuqiang.beijixing") || !deviceDetail.isShowSim())
            removeRechargeIndex = 5;

        if (!GlobalData.isNormalUser) removeFenceIndex = 2;

        int obdIndex = -1;
        // Decided from the current device's OBD flag, not from the detail reply.
        if (!"1".equals(mCurrentDevice.isOBDflag)) obdIndex = 9;

        int removeRemoteControlIndex = -1;//rmon
        if (!deviceDetail.rmonFlag) {
            removeRemoteControlIndex = 10;
            LogUtil.d("=======不显示远程监控");
        }

        int removeUBIIndex = -1;
        if (!deviceDetail.getIsSupportUBI()) removeUBIIndex = 11;

        int removeRAIIndex = -1;
        if (!deviceDetail.getIsRai()) removeRAIIndex = 12;

        initDatas(deviceDetail, removeAlarmIndex, removeRecordIndex, removeFenceIndex, obdIndex, removeRemoteControlIndex, removeRechargeIndex, removeUBIIndex, removeRAIIndex);
        initBottomSlideMenu(mDatas);

        if (mCircleOverlay != null) mCircleOverlay.remove();
        // An accuracy circle is drawn only for LBS fixes of devices that are not offline (status
        // "0").
        if (!mDeviceDetail.status.equals("0") && mDeviceDetail.posType.equalsIgnoreCase("LBS"))
            mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);

        if (!TextUtils.isEmpty(mDeviceDetail.simAlarmStr) && GlobalData.getPermitted()) {
            mExpiryTimeStr.setVisibility(View.VISIBLE);
            mExpiryTimeStr.setText("(" + mDeviceDetail.simAlarmStr + ")");
            mDeviceNameTV.setMaxEms(3);
        } else {
            mExpiryTimeStr.setVisibility(View.GONE);
            mExpiryTimeStr.setText("");
            mDeviceNameTV.setMaxEms(7);
        }
        // Falls back to the imei only when the name is null; showDeviceInfo also falls back when
        // it is empty.
        String deviceName = mDeviceDetail.deviceName == null ? mDeviceDetail.imei : mDeviceDetail.deviceName;
        mDeviceNameTV.setText(deviceName);

        refreshDeviceStatus(mDeviceDetail.activationFlag, mDeviceDetail.expireFlag, mDeviceDetail.status, mDeviceDetail.speedType, mDeviceDetail);

        if (mDeviceDetail.posType.equalsIgnoreCase("GPS")) {
            // gpsNum must be a decimal integer string or Integer.valueOf throws; a negative count
            // is shown as "0".
            int gpsNum = Integer.valueOf(mDeviceDetail.gpsNum);
            locateType = String.format("%s:%s", mLanguageUtil.getString("main_device_list_locate_gps"), gpsNum < 0 ? "0" : mDeviceDetail.gpsNum);
        } else if (mDeviceDetail.posType.equalsIgnoreCase("WIFI"))
            locateType = mLanguageUtil.getString("main_device_list_locate_wifi");
        else if (mDeviceDetail.posType.equalsIgnoreCase("LBS"))
            locateType = mLanguageUtil.getString("main_device_list_locate_lbs");
        else if (mDeviceDetail.posType.equalsIgnoreCase("BEACON"))
            locateType = mLanguageUtil.getString("main_device_list_locate_bluetooth");
        else locateType = "";

        // ACC text appears only when accFlag is "0"; if acc is neither "0" nor "1", accstatus
        // keeps its earlier text.
        if (mDeviceDetail.accFlag != null && mDeviceDetail.accFlag.equalsIgnoreCase("0")) {
            if (mDeviceDetail.acc.equalsIgnoreCase("0"))
                accstatus = mLanguageUtil.getString("main_device_detail_acc_off");
            else if (mDeviceDetail.acc.equalsIgnoreCase("1"))
                accstatus = mLanguageUtil.getString("main_device_detail_acc_on");
        } else accstatus = "";

        deviceSpeed = mDeviceDetail.getSpeed();

        if (mDeviceDetail.idelTiem.isEmpty()) setTextOrEmpty(mStaticTime, "");
        else setTextOrEmpty(mStaticTime, Functions.getIdelTiem(mDeviceDetail.idelTiem));

        setTextOrEmpty(mLocateTime, mDeviceDetail.gpsTime);
        setTextOrEmpty(mCommunicateTime, mDeviceDetail.hbTime);

        device_detail_battery_chongdian.setVisibility(View.GONE);
        // Stays 100 when no charge level is reported, so the charging icon cannot show then.
        int capacityInt = 100;
        if (mDeviceDetail.powerValue != null && !"".equals(mDeviceDetail.powerValue)) {
            main_home_foot_voltage = String.format("电压 %sV", mDeviceDetail.powerValue);
        } else main_home_foot_voltage = "";
        if (mDeviceDetail.electQuantity != null && !"".equals(mDeviceDetail.electQuantity)) {
            mBatteryLayout.setVisibility(View.VISIBLE);
            capacityInt = Integer.parseInt(mDeviceDetail.electQuantity);
            mBatteryView.setPower(capacityInt / 100.0f);
            mBatteryText.setText(capacityInt + "%");
        } else mBatteryLayout.setVisibility(View.GONE);

        if (TextUtils.isEmpty(mDeviceDetail.powerStatus)) {
            main_home_foot_power_state = "";
        } else if (!TextUtils.isEmpty(mDeviceDetail.powerStatus) && "0".equals(mDeviceDetail.powerStatus)) {
            main_home_foot_power_state = String.format("%s:%s", mLanguageUtil.getString("main_device_power_state"), mLanguageUtil.getString("main_device_power_state_disconnected"));
        } else {
            // When power is connected, the charging icon shows only while the battery is below
            // full; for example, 80 shows it and 100 does not.
            if (capacityInt < 100)
                device_detail_battery_chongdian.setVisibility(View.VISIBLE);

            main_home_foot_power_state = String.format("%s:%s", mLanguageUtil.getString("main_device_power_state"), mLanguageUtil.getString("main_device_power_state_connected"));
        }
        if (!TextUtils.isEmpty(mDeviceDetail.oilEleStatus) && "0".equals(mDeviceDetail.oilEleStatus)) {
            oilAndElectricity = getString(R.string.oil_and_electricity, mLanguageUtil.getString("main_device_power_state_connected"));
        } else if (!TextUtils.isEmpty(mDeviceDetail.oilEleStatus) && "1".equals(mDeviceDetail.oilEleStatus)) {
            oilAndElectricity = getString(R.string.oil_and_electricity, mLanguageUtil.getString("main_device_power_state_disconnected"));
        } else oilAndElectricity = "";

        // TL310 gets the row of fixed command buttons in place of the usual operate row.
        if (!mDeviceDetail.mcType.equals("") && mDeviceDetail.mcType.equalsIgnoreCase("TL310")) {
            mLlBottomCommand3.setVisibility(View.VISIBLE);
            mLlBottomOperate3.setVisibility(View.GONE);
        } else {
            mLlBottomCommand3.setVisibility(View.GONE);
            mLlBottomOperate3.setVisibility(View.VISIBLE);
        }

        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
        setVehicleInfo();
    }

    /**
     * Joins the non-empty parts with the separator and drops the trailing one, so parts A and B
     * give "A  |  B". The oil and electricity text comes last with no separator, on a new line
     * when all five earlier parts are present.
     */
    private void setVehicleInfo() {
        StringBuilder appendStr = new StringBuilder();
        int count = 0;
        if (!TextUtils.isEmpty(accstatus)) {
            appendStr.append(accstatus);
            addEmpty(appendStr);
            count++;
        }
        if (!TextUtils.isEmpty(deviceSpeed)) {
            appendStr.append(deviceSpeed);
            addEmpty(appendStr);
            count++;
        }
        if (!TextUtils.isEmpty(locateType)) {
            appendStr.append(locateType);
            addEmpty(appendStr);
            count++;
        }
        if (!TextUtils.isEmpty(main_home_foot_power_state)) {
            appendStr.append(main_home_foot_power_state);
            addEmpty(appendStr);
            count++;

        }
        if (!TextUtils.isEmpty(main_home_foot_voltage)) {
            appendStr.append(main_home_foot_voltage);
            addEmpty(appendStr);
            count++;
        }
        boolean shouldTrim = true;
        if (!TextUtils.isEmpty(oilAndElectricity)) {
            if (count >= 5) {
                appendStr.append("\n");
            }
            appendStr.append(oilAndElectricity);
            shouldTrim = false;
        }
        if (shouldTrim && appendStr.length() > 0) {
            // Cuts exactly getEmpty().length(), 5 characters, which is the separator that addEmpty
            // added after the last part.
            mVehicleInfo.setText(appendStr.substring(0, appendStr.length() - getEmpty().length()));
        } else {
            mVehicleInfo.setText(appendStr);
        }
        // When the panel is open it is shown again after the text change is laid out, so its
        // height fits the new info line.
        if (mBottomPanel.getIsShowingPanel()) {
            mBottomPanel.post(new Runnable() {
                @Override
                public void run() {
                    mBottomPanel.showPanel();
                }
            });
        }
    }

    private String getEmpty() {
        return "  |  ";
    }

    private void addEmpty(StringBuilder appendStr) {
        appendStr.append(getEmpty());
    }

    /**
     * 判断是否给控件设置值
     *
     * @param text
     * @param value
     */
    public void setTextOrEmpty(TextView text, String value) {
        // Null becomes "", so a missing value clears the old text instead of leaving it.
        value = value == null ? "" : value;
        text.setText(value);
    }

    @Override
    public void onResume() {
        mMap.onResume();
        // Requests the location at once and restarts the countdown each time the screen comes
        // back.
        mHandler.sendEmptyMessage(1);
        isPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        mMap.onPause();
        // Stops the countdown so no requests are sent while the screen is in the background.
        stopTimeTask();
        isPause = true;
        super.onPause();
    }

    /**
     * 接收协议状态跟新消息
     *
     * @param eventBusModel
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        if (isPause) return;
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetLocation"))) { //获取设备位置信息
            PackageModel packageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                // A successful reply with no record clears the map and the panel title.
                if (packageModel.isNullRecord) {
                    showToast(mLanguageUtil.getString("common_not_result"));
                    mMap.clear();
                    mBottomPanel.hidePanelTitle();
                } else {
                    mDeviceLocation = (DeviceLocation) packageModel.getData();
                    // The panorama control is enabled only when it is not visible.
                    if (mMapControlView.getPanoramaControl().getVisibility() != View.VISIBLE)
                        mMapControlView.getPanoramaControl().setEnabled(true);
                    if (isFirstShowPanorama) {
                        showPanorama(true);
                        isFirstShowPanorama = false;
                    } else if (mIsShowPanoramaing) {
                        MyLatLng innerLatLng = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
                        MyLatLng gcjLatLng = innerLatLng.gpsConversion(innerLatLng);
                        mMap.showPanorama(gcjLatLng.longitude, gcjLatLng.latitude);
                    }
                    refreshMaker();
                    showDeviceInfo(mCurrentDevice);
                    // Details are fetched with each location only while the title is up; otherwise
                    // showDeviceInfo has already decided whether to fetch them.
                    if (mBottomPanel.isPanelTitleShowing())
                        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
                }
                isFirtIn = false;
            } else {
                showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
                mMap.clear();
                mBottomPanel.hidePanelTitle();
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }

        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            PackageModel packageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                if (!packageModel.isNullRecord) {
                    DeviceDetail deviceDetail = (DeviceDetail) packageModel.getData();
                    setBottomText(deviceDetail);
                } else {
                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                }
            } else {
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
        }

        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel packageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                des = (String) packageModel.getData();
                // Without a description token no link can be built, so the share stops here.
                if (des == null || des.isEmpty()) return;

                // The URL form depends on the configured map type; any other type leaves shareUrl
                // as it was.
                if (Constant.MAP_TYPE.equalsIgnoreCase("google"))
                    shareUrl = Constant.SHARE_TRACK_URL + "/api/share?ver=2&method=" + Constant.MEATHD_NAME + "&deviceinfo=" + des;
                else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu"))
                    shareUrl = Constant.API_HOST + "api/share?ver=2&method=trackDevice&deviceinfo=" + des;
                mShareHelper.contorlShareStyle(shareUrl);
            } else {
                showToast(RetCode.getCodeMsg(this, packageModel.code));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct"))) {
            closeProgressDialog();
            PackageModel packageModel = eventBusModel.getData();
            // 255 is the code this screen treats as the instruction having been accepted.
            if (packageModel.code == 255)
                showToast(mLanguageUtil.getString("activity_single_device_location_success"));
            else
                showToast(RetCode.getCodeMsg(this, packageModel.code));
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("raiShowPage"))) {
            closeProgressDialog();
            PackageModel packageModel = eventBusModel.getData();
            if (packageModel.code == 0) {
                Bundle bundle = new Bundle();
                // The target screen comes from RaiShowPageInfo.getPageStatus, given the reply and
                // the current device's fields.
                bundle.putString("imei", ((RaiShowPageInfo) packageModel.getData()).imei);
                bundle.putString("devicename", mCurrentDevice.deviceName);
                bundle.putString("icon", mCurrentDevice.icon);
                bundle.putString("tripflag", mCurrentDevice.tripFlag);
                bundle.putString("isobd", mCurrentDevice.isOBDflag);
                bundle.putString("defPosType", mCurrentDevice.getDefPosType());
                bundle.putInt("supportPosType", mCurrentDevice.getSupportPosType());
                startActivity(((RaiShowPageInfo) packageModel.getData()).getPageStatus(this, bundle));
            } else
                showToast(RetCode.getCodeMsg(this, packageModel.code));
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("raiShowPage"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    @Override
    public void onDestroy() {
        isPause = true;
        // Timer.cancel ends the timer thread for good, which is why it is done here and not in
        // onPause.
        mTimer.cancel();
        mMap.onDestroy();
        mShareHelper.stopSDK();
        // Drops any queued location request or address timeout so nothing runs against the
        // destroyed views.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 获取设备信息
     */
    public void getDeviceListInfo() {

        if (Functions.getNetworkState(this) == 0) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
            return;
        }

        // Expects a logged-in user; mHandler checks for one before calling this.
        mSProxy.Method("GetLocation", GlobalData.getUser().id, mCurrentDevice.imei, "", "");

    }

    private int locationClickCount = 0;


    /**
     * 刷新地图上的marker
     */
    private void refreshMaker() {
        mMap.clear();

        // With no usable coordinates nothing is drawn and the panel title is hidden.
        if (mDeviceLocation == null || mDeviceLocation.lat == null || mDeviceLocation.lat.length() == 0 || mDeviceLocation.lng.length() == 0) {
            showToast(mLanguageUtil.getString("main_device_no_addr"));
            mBottomPanel.hidePanelTitle();
            return;
        }
        MyLatLng innerLatLng = new MyLatLng(mDeviceLocation.latitudeAsDouble(), mDeviceLocation.longitudeAsDouble());
        MyLatLng gcjLatLng = innerLatLng.gpsConversion(innerLatLng);

        // The cached address is dropped when the converted position changes at all, since these
        // are exact double comparisons.
        if (mCurrentDevice.latLng == null || mCurrentDevice.latLng.latitude != gcjLatLng.latitude || mCurrentDevice.latLng.longitude != gcjLatLng.longitude) {
            mCurrentDevice.locDesc = "";
        }

        mCurrentDevice.latLng = gcjLatLng;
        mCurrentDevice.lat = mDeviceLocation.lat;
        mCurrentDevice.lng = mDeviceLocation.lng;
        mCurrentDevice.icon = mDeviceLocation.icon;
        mCurrentDevice.status = mDeviceLocation.status;

        String deviceName = mCurrentDevice.deviceName == null ? mCurrentDevice.imei : mCurrentDevice.deviceName;
        Bundle bundle = new Bundle();
        String pngName = null;
        /** 图标改变 **/
        final MarkerView vMarkerView = new MarkerView(DeviceSingleActivity.this);
        // Status "0" draws the offline marker, "1" the static one, and any other value the online
        // one.
        if (mCurrentDevice.status.equalsIgnoreCase("0")) { //Marker 离线状态
            pngName = getPngName(mCurrentDevice, "offline");
            vMarkerView.setIcon(MarkerView.mOffineDevice);
            vMarkerView.setMarkerContent(deviceName, R.drawable.device_home_mark_bg_offline, R.color.common_color_919191);
            vMarkerView.setDegree(mDeviceLocation.getDirection());
        } else if (mCurrentDevice.status.equalsIgnoreCase("1")) { //Marker静止状态
            pngName = getPngName(mCurrentDevice, "static");
            vMarkerView.setIcon(MarkerView.mStaticDevice);
            vMarkerView.setMarkerContent(deviceName, R.drawable.device_home_mark_bg_static, R.color.common_color_ff4151);
            vMarkerView.setDegree(mDeviceLocation.getDirection());
        } else { //Marker在线状态
            pngName = getPngName(mCurrentDevice, "online");
            vMarkerView.setIcon(MarkerView.mOnlineDevice);
            vMarkerView.setMarkerContent(deviceName, R.drawable.device_home_mark_bg_online, R.color.common_color_56c332);
            // For a moving device the first draw uses the reported direction; later draws use the
            // bearing from the last drawn point to the new one, or the reported direction when the
            // point has not moved. Device switches reset oldDeviceAngle.
            if (oldDeviceAngle == null) {
                vMarkerView.setDegree(mDeviceLocation.getDirection());
                oldDeviceAngle = new MyAngleLatLng(gcjLatLng.longitude, gcjLatLng.latitude);
            } else {
                if (oldDeviceAngle.getLat() != gcjLatLng.latitude || oldDeviceAngle.getLng() != gcjLatLng.longitude) {
                    MyAngleLatLng newAngleLatLng = new MyAngleLatLng(gcjLatLng.longitude, gcjLatLng.latitude);
                    int angle = (int) oldDeviceAngle.getAngle(oldDeviceAngle, newAngleLatLng);
                    vMarkerView.setDegree(angle);
                    oldDeviceAngle = newAngleLatLng;
                } else {
                    vMarkerView.setDegree(mDeviceLocation.getDirection());
                }
            }
        }

        // The built-in icon is drawn first; when the remote icon finishes loading it replaces the
        // icon on the marker already added.
        vMarkerView.setIcon(pngName, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                vMarkerView.setIcon(loadedImage);
                if (carMarker != null) {
                    carMarker.setIcon(new MyBitmapDescriptor(vMarkerView));
                }
            }
        });
        MyBitmapDescriptor descriptor = new MyBitmapDescriptor(vMarkerView);
        MyMarkerOptions myMarkerOptions = new MyMarkerOptions().position(gcjLatLng).icon(descriptor);
        // Anchored at the horizontal center, and vertically at 1 minus the marker view's anchor.
        myMarkerOptions.anchor(0.5f, 1 - vMarkerView.getAnchor());
        carMarker = mMap.addMarker(myMarkerOptions);

        if (carMarker != null) {
            // The imei stored here is what the marker click listener compares with the current
            // device.
            bundle.putString("marker", mCurrentDevice.imei);
            carMarker.setExtraInfo(bundle);
            mCurrentDevice.marker = carMarker;
            mCurrentDevice.markerView = vMarkerView;
        }
        // The camera follows the device only while the panel title is showing.
        if (mBottomPanel.isPanelTitleShowing()) mMap.location(gcjLatLng);
    }

    private MyAngleLatLng oldDeviceAngle;

    /**
     * Builds the remote icon URL from the device icon and status, using "other" when the icon is
     * empty. For example, icon "car" and status "online" on a screen wider than 720 px give
     * ICON_HOST + "new_car_online_3.png"; at exactly 720 px the suffix is "_2.png".
     */
    private String getPngName(Device device, String status) {
        StringBuilder sb = new StringBuilder(Constant.ICON_HOST);
        sb.append("new_");
        sb.append(device.icon.isEmpty() ? "other" : device.icon);
        sb.append("_");
        sb.append(status);
        if (GlobalData.mScreenWidth > 720) {
            sb.append("_3.png");
        } else {
            sb.append("_2.png");
        }
        return sb.toString();
    }

    @Override
    @OnClick({R.id.bottom_panel_close, R.id.main_home_foot_see_addr, R.id.main_home_foot_arrow_down, R.id.main_home_foot_orbit, R.id.main_home_foot_track,
            R.id.iv_main_home_foot_before_car, R.id.iv_main_home_foot_before_next, R.id.tv_command_1, R.id.tv_command_2, R.id.tv_command_3, R.id.tv_command_4})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) mBottomPanel.hidePanel();
                else mBottomPanel.displayPanel();
                break;
            case R.id.bottom_panel_close:
                mBottomPanel.hidePanelTitle();
                isHidden = true;
                break;
            case R.id.iv_main_home_foot_before_car:
                BuryingPointUtils.onEvent(this, "c_app_tqzx_lb_sbxqym_sbqh");
                // The battery is hidden until the new device's detail reply shows it again.
                if (mBatteryLayout.getVisibility() == View.VISIBLE)
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                // Stays in the list's bounds. Only a location request is sent here; the marker and
                // panel change when its reply arrives.
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                    isCenterDevice = true;
                    mShowDevice = mShowDevice - 1;
                    oldDeviceAngle = null;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    String deviceName = mCurrentDevice.deviceName == null || mCurrentDevice.deviceName.isEmpty() ? mCurrentDevice.imei : mCurrentDevice.deviceName;
                    getNavigation().setNavTitle(deviceName);
                    mHandler.sendEmptyMessage(0);
                }
                isHidden = false;
                curPageIndex = -1;
                controlChangeButton();
                // Hidden until the new device's detail says it supports immediate positioning.
                mMapControlView.getLocateImmediatelyImageview().setVisibility(View.GONE);
                break;
            case R.id.iv_main_home_foot_before_next:
                BuryingPointUtils.onEvent(this, "c_app_tqzx_lb_sbxqym_sbqh");
                if (mBatteryLayout.getVisibility() == View.VISIBLE)
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()) {
                    isCenterDevice = true;
                    mShowDevice = mShowDevice + 1;
                    mCurrentDevice = mAllDevices.get(mShowDevice);
                    oldDeviceAngle = null;
                    Log.e("MainActivity", "点击了：" + mCurrentDevice.imei);
                    String deviceName = mCurrentDevice.deviceName == null || mCurrentDevice.deviceName.isEmpty() ? mCurrentDevice.imei : mCurrentDevice.deviceName;
                    getNavigation().setNavTitle(deviceName);
                    mHandler.sendEmptyMessage(0);
                }
                isHidden = false;
                curPageIndex = -1;
                controlChangeButton();
                mMapControlView.getLocateImmediatelyImageview().setVisibility(View.GONE);
                break;
            case R.id.main_home_foot_see_addr:
                mSearchAddr.setVisibility(View.INVISIBLE);
                // Without raw coordinates there is nothing to look up, so the no-address text is
                // shown instead.
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                    return;
                }
                if (mCurrentDevice.latLng == null) {
                    mCurrentDevice.latLng = new MyLatLng(mCurrentDevice.latitudeAsDouble(), mCurrentDevice.longitudeAsDouble());
                    mCurrentDevice.latLng = mCurrentDevice.latLng.gpsConversion(mCurrentDevice.latLng);
                }
                mAddress.setVisibility(View.VISIBLE);
                if (mCurrentDevice.locDesc.isEmpty()) {
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    // Message 2 shows the no-address text after 10 s unless onGetAddress removes
                    // it first.
                    mHandler.sendEmptyMessageDelayed(2, 10000);
                    // The "lat,lng" string sent here is what onGetAddress compares to decide
                    // whether a reply still belongs to the current device.
                    ConnectServiceImpl.geocoderForGoogle(mCurrentDevice.lat + "," + mCurrentDevice.lng, this);
                } else {
                    mAddress.setText(mCurrentDevice.locDesc);
                }
                break;
            case R.id.main_home_foot_orbit:
                BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "gj");
                Bundle orbitBundle = new Bundle();
                orbitBundle.putString("imei", mCurrentDevice.imei);
                orbitBundle.putString("devicename", mCurrentDevice.deviceName);
                orbitBundle.putString("icon", mCurrentDevice.icon);
                orbitBundle.putString("tripflag", mCurrentDevice.tripFlag);
                orbitBundle.putString("isobd", mCurrentDevice.isOBDflag);
                orbitBundle.putString("defPosType", mCurrentDevice.getDefPosType());
                orbitBundle.putInt("supportPosType", mCurrentDevice.getSupportPosType());
                startActivity(DevicePointActivity.class, orbitBundle);
                break;
            case R.id.main_home_foot_track:
                BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "zz");
                Bundle trackBundle = new Bundle();
                trackBundle.putString("imei", mCurrentDevice.imei);
                trackBundle.putString("devicename", mCurrentDevice.deviceName);
                trackBundle.putString("speedType", mCurrentDevice.speedType);
                trackBundle.putString("ActivationFlag", mCurrentDevice.activationFlag);
                trackBundle.putString("ExpireFlag", mCurrentDevice.expireFlag);
                // The list passed on is a set of copies with map objects cleared; see
                // getDeviceList.
                trackBundle.putSerializable("arraylist", getDeviceList());
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    trackBundle.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackActivity.class, trackBundle);
                break;
            case R.id.tv_command_1:
                // Each of the three command buttons sends a fixed instruction string for the
                // current device; the reply is handled in the send_Custom_Instruct branch.
                showProgressDialog("发送指令");
                mSProxy.Method("send_Custom_Instruct", mCurrentDevice.imei, "UART1TC,c20100c3#");
                break;
            case R.id.tv_command_2:
                showProgressDialog("发送指令");
                mSProxy.Method("send_Custom_Instruct", mCurrentDevice.imei, "UART1TC,c20200c0#");
                break;
            case R.id.tv_command_3:
                showProgressDialog("发送指令");
                mSProxy.Method("send_Custom_Instruct", mCurrentDevice.imei, "UART1TC,c20500c7#");
                break;
            case R.id.tv_command_4:
                // Opens the same point screen as the orbit button, with the same extras.
                Bundle commandBundle = new Bundle();
                commandBundle.putString("imei", mCurrentDevice.imei);
                commandBundle.putString("devicename", mCurrentDevice.deviceName);
                commandBundle.putString("icon", mCurrentDevice.icon);
                commandBundle.putString("tripflag", mCurrentDevice.tripFlag);
                commandBundle.putString("isobd", mCurrentDevice.isOBDflag);
                commandBundle.putString("defPosType", mCurrentDevice.getDefPosType());
                commandBundle.putInt("supportPosType", mCurrentDevice.getSupportPosType());
                startActivity(DevicePointActivity.class, commandBundle);
                break;
        }
    }

    /**
     * Copies of the Device objects held in mAllDevices are put in the list, with their latLng,
     * marker and markerView cleared, so the devices shown keep theirs.
     */
    private Serializable getDeviceList() {
        List<Device> list = new ArrayList<>();
        // An empty list gives an empty result, never null.
        if (mAllDevices.size() > 0) {
            for (Device device : mAllDevices) {
                device = device.copy();
                device.latLng = null;
                device.marker = null;
                device.markerView = null;
                list.add(device);
            }
        }
        return (Serializable) list;
    }

    /**
     * Shows share result toasts for codes 2, 4 and 6; codes 1, 3 and 5 are also sent here but show
     * nothing.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://微信分享成功
                    showToast(mLanguageUtil.getString("wechat_share_succ"));
                    break;
                case 4://qq分享成功
                    showToast(mLanguageUtil.getString("qq_share_succ"));
                    break;
                case 6://分享失败
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
            }
        }
    };

    @Override
    public void onGetAddress(String content, String latlng) {
        String myLatlng = "";
        if (mCurrentDevice != null && mCurrentDevice.latLng != null) {
            myLatlng = mCurrentDevice.lat + "," + mCurrentDevice.lng;
        }
        if (content.isEmpty() || !myLatlng.equals(latlng)) return;
        if (mCurrentDevice != null) mCurrentDevice.locDesc = content;
        mHandler.removeMessages(2);
        mSearchAddr.setVisibility(View.GONE);
        mAddress.setVisibility(View.VISIBLE);
        mAddress.setText(content);
    }

    @Override
    public void onSilideBottomPanel(boolean showPanel) {
        // Keeps the arrow checkbox in step when the panel is opened or closed by dragging.
        mFootArrowDownUp.setChecked(showPanel);
    }

    @Override
    public void onNetworkRetryEvent() {
        // Retries only the detail request, since the location is already on the map.
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    @Override
    public void onLocationResult(MyLatLng latlng, String addr) {
        // Stored globally so the locate button and onMapReady can fall back to the user's own
        // position.
        GlobalData.setLatLng(latlng);
    }

    @Override
    public void onSlidBottomPanelTitleShow(int height) {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable ad = (AnimationDrawable) imageNotice.getDrawable();
        ad.start();
    }

    @Override
    public void onSlidBottomPanelTitleHide() {
        // Control padding sits 6 px below the panorama when it is shown, or 6 px from the top
        // otherwise.
        if (isShowPanoramaView)
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mPanoramaheight + 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
        else
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.main_home_foot_arrow_down:
                BuryingPointUtils.onEvent(this, "c_app_tqzx_lb_sbxqym_zkss");
                if (isChecked) {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
                    AnimationDrawable ad = (AnimationDrawable) imageNotice.getDrawable();
                    ad.start();
                } else {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
                    AnimationDrawable ad = (AnimationDrawable) imageNotice.getDrawable();
                    ad.start();
                }
                break;
            case R.id.panorama_full_screen_switch:
                isPanoramaFullScreen = isChecked;
                if (isChecked) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    mPanoramaView.setLayoutParams(params);
                    mBottomPanel.hidePanelTitle();
                    mMapControlView.setVisibility(View.GONE);
                    mRlSwitchDevice.setVisibility(View.GONE);
                } else {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMapControlView.getPaddingTop() - 6);
                    mPanoramaView.setLayoutParams(params);
                    mBottomPanel.showPanelTitle();
                    mMapControlView.setVisibility(View.VISIBLE);
                    mRlSwitchDevice.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Whether the user wants the panorama open; while true, each location reply moves the panorama
     * to the new position.
     */
    private boolean mIsShowPanoramaing = false;
    /**
     * Whether the panorama view is slid in; hidePanoramaView returns early when it is false,
     * except on the first load.
     */
    private boolean isShowPanoramaView = true;
    private boolean isErroPanoramaOpen = false;

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onMessage(String s, int i) {

    }

    /**
     * The panorama callbacks are passed to mPanoramaHandler, which was created on the main thread,
     * so its view changes run on the UI thread.
     */
    @Override
    public void onLoadPanoramaBegin() {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    @Override
    public void onLoadPanoramaEnd(String s) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);
    }

    @Override
    public void onLoadPanoramaError(String s) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);
    }

    Handler mPanoramaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PANORAMA_END:
                    isErroPanoramaOpen = false;
                    break;
                // The toggle is turned off and the view hidden; the toast is skipped while paused
                // so it does not show over another screen.
                case PANORAMA_ERRO:
                    //全景控件关闭
                    mMapControlView.getPanoramaControl().setChecked(false);
                    isErroPanoramaOpen = true;
                    closeProgressDialog();
                    mIsShowPanoramaing = false;
                    hidePanoramaView();
                    if (!isPause) showToast(mLanguageUtil.getString("no_fullview"));
                    break;
            }
        }
    };
    /**
     * 0 until onGlobalLayout measures the panorama view.
     */
    private int mPanoramaheight;


    private void rePaddingMapControlView(boolean isShowPanoramaView) {
        // Skipped once the refresh countdown has fired, so the layout does not jump on a timed
        // refresh.
        if (isRefreshing) return;
        if (isShowPanoramaView) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mPanoramaheight + 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
            // The device arrows sit 150 dp below the panorama. For a 600 px panorama at density 3
            // that is 600 + 450 = 1050 px of top padding.
            mRlSwitchDevice.setPadding(0, mPanoramaheight + Functions.dip2px(this, 150), 0, 0);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, MapControlView.DEFAULTPADDINGBOTTOM);
            mRlSwitchDevice.setPadding(0, Functions.dip2px(this, 150), 0, 0);
        }
    }

    @Override
    public void onConfirmShare() { //分享确定
        // The reply sets shareUrl in onEventMainThread and passes it to ShareHelper.
        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, mValidhour + "");
    }

    @Override
    public void onSystemShare() { //分享系统
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
        // Uses the shareUrl built from the last GetDeviceinfoDes reply.
        shareIntent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, mLanguageUtil.getString("my_share")));
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (platform.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(3);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        // Code 6 shows the failure toast; the throwable's message rides along in obj.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one passed to showShareWindow in dealWithOnItemClick. Dialog
        // positions 0 to 5 map to 1, 3, 6, 12, 24 and 720 hours; any other position keeps the last
        // value.
        if (requestCode == 2) {
            if (data == null) return;
            try {
                int position = data.getIntExtra("dialogPosition", 0);
                mShareHelper.setSelectTiem(position);
                switch (position) {
                    case 0:
                        mValidhour = 1;
                        break;
                    case 1:
                        mValidhour = 3;
                        break;
                    case 2:
                        mValidhour = 6;
                        break;
                    case 3:
                        mValidhour = 12;
                        break;
                    case 4:
                        mValidhour = 24;
                        break;
                    case 5:
                        mValidhour = 720;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share window and only leaves the screen when none is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mShareHelper != null && mShareHelper.isShow()) {
                mShareHelper.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the pager after each detail reply: pageCount is ceil(entries / 8), so 10 entries
     * give 2 pages. Each grid adapter gets the whole list and its page index, and taps are turned
     * back into list indexes with curIndex.
     */
    private void initBottomSlideMenu(List<HashMap<String, Object>> mList) {
        mPager.removeAllViews();
        curIndex = 0;//每次重新初始化底部菜单滑动控件viewPager设置为0
        inflater = LayoutInflater.from(this);
        //总的页数=总数/每页数量，并取整
        pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);
        mPagerList = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) inflater.inflate(R.layout.main_home_menu_gridview, mPager, false);
            gridView.setAdapter(new HomeMenuViewPagerGridAdapter(mList, DeviceSingleActivity.this, gridView, i, pageSize));
            mPagerList.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    position = position + (curIndex * pageSize);
                    dealWithOnItemClick(position);
                }
            });
        }
        mPager.setAdapter(new ViewPagerAdapter(mPagerList));
        // With more than one page, the remembered page is restored and dots are drawn; with one
        // page the dots are removed and the remembered page is dropped.
        if (pageCount > 1) {
            if (curPageIndex != -1) {
                mPager.setCurrentItem(curPageIndex);
            }
            setOvalLayout();//设置圆点
        } else {
            curPageIndex = -1;
            if (mLlDot.getChildCount() > 0)
                mLlDot.removeAllViews();
        }
    }

    /**
     * Dispatches on the entry's text, not its position, because removed entries shift the
     * positions. Every branch starts another screen or a request for the current device.
     */
    private void dealWithOnItemClick(int position) {
        Bundle bundle = new Bundle();
        String text = (String) mDatas.get(position).get("text");
        if (text.equals(mLanguageUtil.getString("common_commond"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "zl");
            // Trial accounts cannot send commands, and an activated device whose service has
            // expired is refused too.
            if (Functions.isTasteAccount(this)) { //体验账号
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
            } else if (mDeviceDetail.activationFlag.equalsIgnoreCase("1") && mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                showToast(mLanguageUtil.getString("device_expired"));
            } else {
                bundle.putString("imei", mCurrentDevice.imei);
                bundle.putString("icon", mCurrentDevice.icon);
                startActivity(CommandActivity.class, bundle);
            }
        } else if (text.equals(mLanguageUtil.getString("common_alarm"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "gaoj");
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_fence"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "wl");
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            if (mCurrentDevice.latLng != null) {
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            startActivity(FenceApplyActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_navagation"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "dh");
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_info"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "xq");
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceDetailActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_redio")) || text.equals(mLanguageUtil.getString("common_redio_file"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, text.equals(mLanguageUtil.getString("common_redio")) ? "ly" : "skwj");
            bundle.putString("mctype", mDeviceDetail.mcType);
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceRecordActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_controller"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "kzt");

            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.deviceName);
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("isobd", mDeviceDetail.isOBDflag);
            if (mCurrentDevice.latLng != null) {
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundle.putSerializable("userid", GlobalData.getUser().id);
            }
            bundle.putSerializable("arraylist", getDeviceList());
            // The control screen is chosen by model: V50+ and TL310 have their own screens, and
            // the rest get the generic one with position type extras.
            if (mCurrentDevice.mcType.equalsIgnoreCase("V50+")) {
                startActivity(V50ControlActivity.class, bundle);
            } else if (mCurrentDevice.mcType.equalsIgnoreCase("TL310")) {
                startActivity(TLDeviceControlActivity.class, bundle);
            } else {
                bundle.putString("defPosType", mCurrentDevice.getDefPosType());
                bundle.putInt("supportPosType", mCurrentDevice.getSupportPosType());
                startActivity(DeviceControlActivity.class, bundle);
            }
        } else if (text.equals(mLanguageUtil.getString("common_share"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "xcfx");
            mValidhour = 1;
            // Resets the validity to 1 hour each time the share window opens; request code 2
            // brings the chosen duration back through onActivityResult.
            mShareHelper.showShareWindow(null, mBottomPanel, 2);
        } else if (text.equals(mLanguageUtil.getString("common_vehicle_condition"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "ck");
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("devicename", mCurrentDevice.deviceName);
            startActivity(DeviceConditionActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("home_menu_remote_control"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "yckz");
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putBoolean("rvcFlag", mDeviceDetail.rvcFlag);
            bundle.putBoolean("photoFlag", mDeviceDetail.photoFlag);
            bundle.putBoolean("cameraFlag", mDeviceDetail.cameraFlag);
            bundle.putBoolean("videoFlag", mDeviceDetail.videoFlag);
            bundle.putBoolean("c18",mDeviceDetail.getType18());
            LogUtil.d("csy===远程监控rvcFlag:" + mDeviceDetail.rvcFlag + "=photoFlag:" + mDeviceDetail.photoFlag + "==Camera flag:" + mDeviceDetail.cameraFlag + "==V:" + mDeviceDetail.videoFlag);
            startActivity(RemoteControlActivity.class, bundle);
        } else if (text.equals(mLanguageUtil.getString("common_recharge"))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "llk");
            // Parsed as a float first so a value like "2.0" still gives 2.
            int simTypeInt = (int) Float.parseFloat(mDeviceDetail.simType);//为了兼容sim卡小数类型
            bundle.putString("simNo", mDeviceDetail.iccid);
            bundle.putInt("sim_type", simTypeInt);
            startActivity(PayActivity.class, bundle);
        } else if (text.equals(getString(R.string.achieve_car))) {
            BuryingPointUtils.onDeviceEvent(this, buryingSourceStr, "jscj");
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AchieveCarActivity.class, bundle);
        } else if (text.equals(getString(R.string.risk_management_rai))) {
            // The dialog is closed by the raiShowPage branch of onEventMainThread.
            showProgressDialog("");
            raiShowPage();
        }
    }

    private void raiShowPage() {
        mSProxy.Method("raiShowPage", mCurrentDevice.imei);
    }

    /**
     * 将导航小圆点加进布局中
     */
    public void setOvalLayout() {
        mLlDot.removeAllViews();
        //这里是一个循环，用来向LinearLayout中添加一堆点
        //准备若干个点
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.main_home_menu_dot, null));
        }
        //默认选中第一个点，有记录的页码时选中该页对应的点
        int position = 0;
        if (curPageIndex != -1)
            position = curPageIndex;
        mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.main_home_menu_dot_selected);
        //给ViewPager设置滑动监听事件
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            //页面切换后调用
            @Override
            public void onPageSelected(int position) {
                //把上一个点设置为未选中状态
                mLlDot.getChildAt(curIndex)
                        .findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.main_home_menu_dot_normal);
                //把当前点设置为选中状态
                mLlDot.getChildAt(position)
                        .findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.main_home_menu_dot_selected);
                curIndex = position;
                curPageIndex = position;
            }

            //页面滚动
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            //页面滚动状态改变时调用
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        // One-shot: the listener removes itself so the height is read on the first layout only.
        mPanoramaView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mPanoramaheight = mPanoramaView.getHeight();
        // Starts with the panorama hidden whatever onCreate did; a stored preference reopens it on
        // the first location.
        showPanorama(false);
    }

    @Override
    public void onCustomMarkerClick(String imei) {
    }

    @Override
    public void onDescriptionLoadEnd(String mFloorDescription) {
    }
}
