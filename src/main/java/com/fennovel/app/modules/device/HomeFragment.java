/*
 * Drives the home map screen: it keeps a list of tracked devices, draws one marker per located
 * device, and fills a sliding bottom panel with the selected device's status and a paged menu of
 * device actions. Server requests go out through mSProxy.Method, and their results come back as
 * EventBus events in onEventMainThread, which updates the shared lists mAllDevices,
 * mCopyAllDevices, mPoints and mCopyPoints and the selection mCurrentDevice. A one-second Timer
 * counts mInterval down and, through mHandler, triggers a device-list refresh that asks either
 * with zero bounds or for the widened visible map area. Selecting a device (marker tap, arrows, or
 * a lone device) calls showDeviceInfo, which sends GetCarDetail; the reply reaches setBottomText,
 * which builds the menu and the vehicle info line. Side features are a street panorama above the
 * map, location sharing, a gas-station entry gated on a valid phone number, and rotating home ads.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.ADbean;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MyAngleLatLng;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.RaiShowPageInfo;
import com.fennovel.app.entitys.gas.GasActivity;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.adapter.HomeMenuViewPagerGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.oil.view.GasActivityH5Activity;
import com.fennovel.app.modules.oil.view.GasStationsActivity;
import com.fennovel.app.modules.setting.PayActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.utils.BuryingPointUtils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.app.views.slide.ViewPagerAdapter;
import com.fennovel.map.Map;
import com.fennovel.map.MapChange;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyCircleOverlay;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for map, panel, panorama, share, checkbox and layout callbacks,
 * so the many overrides below are entry points registered in onActivityCreated, initView and
 * onMapReady.
 */
public class HomeFragment extends BaseFragment
        implements OnMapReadyCallback, View.OnClickListener, OnGetAddressCallback,
        SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, OnMapStatusChangeCallBack,
        OnLocationListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner, ShareHelper.SharePlatformActionListener,
        ShareHelper.ShareConfirmListener,
        CompoundButton.OnCheckedChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        OnPanoramaReadyCallback {

    /**
     * Message codes for mPanoramaHandler, sent from the panorama load callbacks so their handling
     * runs on that handler's looper.
     */
    private static final int PANORAMA_BEGIN = 10;
    private static final int PANORAMA_END = 11;

    private static final int PANORAMA_ERRO = 12;

    private AnimationDrawable animaition;
    /**
     * Compared with the user's parent flag in initView and the account button click;
     * USER_CAN_ADD_DEVICE is compared with the user type and takes precedence.
     */
    public static final String USER_CAN_CHANGE_ACCOUNT = "1";
    public static final String USER_CAN_ADD_DEVICE = "3";


    @ViewInject(R.id.iv_oiling)
    private ImageView ivOiling;
    @ViewInject(R.id.main_home_oil_activity)
    private RelativeLayout llOilH5Activity;
    @ViewInject(R.id.tv_oil_h5_activity)
    private TextView tvOilH5Activity;
    @ViewInject(R.id.iv_close_oil_activity)
    private ImageView ivCloseOilActivity;
    /**
     * Number typed in the phone dialog, kept so the EditUserPhone success event can store it on
     * the user.
     */
    private String improvePhone;

    /**
     * Receives the vertical center of the account button, posted from initView once the button has
     * been laid out.
     */
    public interface OnSetTopNumListener {
        void setTopNum(double topNum);
    }

    /**
     * Share link lifetime in hours sent with GetDeviceinfoDes; set to 1 when the share menu opens
     * and changed by the duration picker result in onActivityResult.
     */
    private int validhour = 1;
    private SharedPre sharedPre;
    /**
     * REQUESTCODE opens SwitchUserActivity; only that request finishing with RESULTCODE makes
     * onActivityResult drop the device state for the new account.
     */
    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;
    @ViewInject(R.id.account_swich)
    private ImageButton mAccountSwich;
    @ViewInject(R.id.control_view)
    private MapControlView mMapControlView;
    private View mEmptView;
    private OnSetTopNumListener onSetTopNumListener;
    private ShareHelper mShareHelper;
    MainActivity mMainActivity;
    public static final String TAG_EMPT = "EMPT";
    /**
     * True only when the app runs under one fixed package name; that build shows the user's
     * company in mRefresh instead of the countdown text.
     */
    private boolean isAppointedPackageName = false;
    @ViewInject(R.id.main_home_foot_title)
    private TextView mDeviceName;
    @ViewInject(R.id.expiryTimeStr)
    private TextView mExpiryTimeStr;
    @ViewInject(R.id.main_home_refresh_text)
    private TextView mRefresh;
    @ViewInject(R.id.main_home_foot_see_addr)
    private TextView mSearchAddr;
    @ViewInject(R.id.vehicle_info)
    private TextView mVehicleInfo;
    @ViewInject(R.id.main_home_foot_stitic_time)
    private TextView mStaticTime;
    @ViewInject(R.id.main_home_foot_locate_time)
    private TextView mLocateTime;
    @ViewInject(R.id.main_home_foot_communicate_time)
    private TextView mCommunicateTime;
    @ViewInject(R.id.main_home_foot_drive_status)
    private TextView mDviceStatus;
    @ViewInject(R.id.main_home_foot_addr)
    private TextView mAddress;
    @ViewInject(R.id.device_detail_batteryView_tv)
    private TextView mBatteryText;
    @ViewInject(R.id.main_home_foot_track)
    private TextView tvTrack;
    @ViewInject(R.id.main_home_foot_orbit)
    private TextView tvTrace;
    @ViewInject(R.id.ll_top_view)
    private View mLlTopView;
    @ViewInject(R.id.rl_switch_device)
    private View mRlSwitchDevice;
    @ViewInject(R.id.main_home_slideView)
    private SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.iv_main_home_foot_before_next)
    private ImageView mNextDevice;
    @ViewInject(R.id.iv_main_home_foot_before_car)
    private ImageView mBeforeDevice;
    @ViewInject(R.id.iv_refresh)
    private ImageView mIvRefresh;
    @ViewInject(R.id.notice_anim_image)
    private ImageView imageNotice;
    @ViewInject(R.id.main_home_foot_arrow_down)
    private CheckBox mFootArrowDownUp;
    @ViewInject(R.id.device_detail_battery_layout)
    private LinearLayout mBatteryLayout;
    @ViewInject(R.id.linear_ad_click)
    private LinearLayout lineADClick;
    @ViewInject(R.id.main_home_line_ad_layout)
    private LinearLayout lineADLayout;
    @ViewInject(R.id.device_detail_battery_chongdian)
    private ImageView mDeviceDetailBatteryChongdian;
    @ViewInject(R.id.home_close_top_ad)
    private ImageView mIvLineADClose;
    @ViewInject(R.id.iv_sousuo)
    private ImageView mIvSousuo;
    @ViewInject(R.id.home_text_top_ad_content)
    private TextView mTvLineADcontent;
    @ViewInject(R.id.device_detail_batteryView)
    private BatteryView mBatteryView;
    @ViewInject(R.id.main_home_foot_controller)
    private RelativeLayout mFunctions;
    @ViewInject(R.id.device_home_foot_loadingview)
    private LoadingView mLoadingView;
    public View mMapView;
    @ViewInject(R.id.ll_dot)
    private LinearLayout mLlDot;
    /**
     * Copied from the last device detail; only the value "1" keeps the vehicle-condition menu
     * entry.
     */
    private String isOBDflag = "", isRemoteControlflag = "";
    /**
     * Last detail received for the current device; the controller, command and risk pages read its
     * mcType, tripFlag and OBD flag, so they need a GetCarDetail reply first.
     */
    private DeviceDetail mDevice;
    /**
     * True when the last device list reported more than 50 rows. In that mode the list is fetched
     * per visible area after each pan or zoom, the prev/next arrows stay hidden, and a full copy
     * of all devices is kept in mCopyAllDevices.
     */
    private boolean mIsNeedChangeMapListen = true;
    /**
     * Map positions for the devices in mAllDevices, rebuilt by refreshMaker; mCopyPoints holds the
     * positions of the full copy list that the locate button fits in many-devices mode.
     */
    List<MyLatLng> mPoints = new ArrayList<>();
    List<MyLatLng> mCopyPoints = new ArrayList<>();
    /**
     * Devices currently drawn, in the order that mShowDevice and the prev/next arrows walk
     * through.
     */
    private List<Device> mAllDevices = new ArrayList<>();
    /**
     * Full device list kept in many-devices mode; replaced once when isCopyAllDevice is set and
     * afterwards merged with each area reply by mRunnable.
     */
    private List<Device> mCopyAllDevices = new ArrayList<>();
    /**
     * Markers added by the last refreshMaker, searched by imei when a device image finishes
     * loading.
     */
    private List<MyMarker> allMarkerList = new ArrayList<>();
    /**
     * One timer shared by every countdown task; after onDestroy cancels it, scheduling on it
     * throws IllegalStateException.
     */
    private Timer mTimer = new Timer();
    /**
     * The selected device. refreshMaker swaps in the matching object from each new list, so it is
     * matched against lists by imei.
     */
    private Device mCurrentDevice;
    /**
     * Reused holders for the visible map corners before getDeviceListInfo widens them.
     */
    private MyLatLng mNortheast = new MyLatLng(0.0, 0.0);
    private MyLatLng mSouthwest = new MyLatLng(0.0, 0.0);
    /**
     * Detail of the current device as last given to setBottomText; starts as a new DeviceDetail,
     * which the menu handlers read until a reply arrives.
     */
    private DeviceDetail mDeviceDetail = new DeviceDetail();

    /**
     * Circle drawn around an LBS position; removed and redrawn on every detail update.
     */
    private MyCircleOverlay mCircleOverlay;

    private Map mMap;
    /**
     * True while other markers are dimmed around a selection; refreshMaker applies MARKER_ALPHA to
     * new markers of unselected devices while it is set.
     */
    private boolean isAlpha = false;
    /**
     * Mirrors onHiddenChanged so onResume only restarts the refresh while the fragment is visible.
     */
    private boolean isHidden = true;
    private boolean isPause = false;
    /**
     * isFirst makes the next marker draw fit all points and auto-select a lone device; isFirstShow
     * makes the next refresh ask for the list with all bounds "0".
     */
    private boolean isFirst = true, isFirstShow = false;
    private boolean isMapLoaded = false;
    /**
     * When set, the next many-devices reply replaces mCopyAllDevices instead of being merged into
     * it.
     */
    private boolean isCopyAllDevice = true;
    /**
     * Set by getCarList so a merge still running in mRunnable stops its inner matching loop.
     */
    private boolean isInterruptThread = false;
    /**
     * True from a manual refresh tap until the list reply; stopRefreshRotate only acts while it is
     * set, and rePaddingMapControlView does nothing while it is set.
     */
    private boolean isRefreshing = false;
    /**
     * showDeviceInfo opens the panel only while this is true; it is set again when the panel title
     * hides.
     */
    private boolean isFirstDisplayPanel = true;
    /**
     * Index of the current device in mAllDevices.
     */
    private int mShowDevice = 0;
    /**
     * Seconds left before the next automatic refresh; counted down by the task from initTask and
     * reset to 20.
     */
    private int mInterval = 20;
    /**
     * Opacity given to the markers of unselected devices.
     */
    private float MARKER_ALPHA = 0.6f;
    /**
     * Time of the last locate press, used for the 500 ms debounce.
     */
    private long mLastClickTime = 0;
    /**
     * Parts of the vehicle info line, built in setBottomText and joined by setVehicleInfo.
     */
    private String locateType;
    private String main_home_foot_power_state;
    private String main_home_foot_voltage;
    private String oilAndElectricity;
    private String accstatus;
    /**
     * des holds the share description from the GetDeviceinfoDes reply.
     */
    private String deviceSpeed, des = "";
    TimerTask mTask;
    @ViewInject(R.id.homeViewpPager)
    private ViewPager mPager;
    /**
     * Menu entries per grid page; an entry's index in mDatas is the page index times this plus its
     * grid position.
     */
    private int pageSize = 8;
    /**
     * curIndex maps grid clicks to mDatas; curPageIndex is the page to restore when the menu is
     * rebuilt, and -1 means start at the first page.
     */
    private int curIndex = 0;
    private int pageCount = 0;
    private int curPageIndex = -1;
    LayoutInflater inflater;
    private List<HashMap<String, Object>> mDatas;
    private List<View> mPagerList;
    private String[] menuNames;
    /**
     * Flips the locate button between fitting the devices and centering on the user.
     */
    private boolean switchFlag;
    /**
     * Source tag passed with the device analytics events.
     */
    private String buryingSourceStr = "dwsbxqy";

    /**
     * Restarts the countdown: a previous task is cancelled (rewinding mInterval to 20) and a new
     * one runs every second from now. Each tick hops to the UI thread, shows the seconds left, and
     * when mInterval reaches 0 cancels itself and posts message 0 (refresh) and message 3, which
     * calls initTask again. Starting at 20, the ticks at 0 s to 19 s show 20 down to 1 and the
     * tick at 20 s fires the refresh, so the list reloads about every 20 seconds while visible.
     */
    private void initTask() {
        if (mTask != null) {
            stopTimeTask();
            mTask = null;
        }
        mTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so all view work is moved to the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks that arrive after the fragment was detached are dropped.
                        if (HomeFragment.this.isDetached()) {
                            return;
                        }
                        if (mInterval <= 0) {
                            // mTask still refers to this tick's task because the new one is only
                            // built later, when message 3 runs.
                            mTask.cancel();
                            mInterval = 20;
                            // The countdown text is written only for other packages; the special
                            // package keeps its company label.
                            if (isAdded() && !isAppointedPackageName) {
                                mRefresh.setText(String.format(mLanguageUtil.getString("main_refresh_time"), mInterval));
                            }
                            log("TimerTask" + mInterval);
                            // Message 0 performs the refresh and message 3 starts a new countdown;
                            // both run after this tick returns.
                            mHandler.sendEmptyMessage(0);
                            mHandler.sendEmptyMessageDelayed(3, 0);
                        } else {
                            if (isAdded() && !isAppointedPackageName) {
                                mRefresh.setText(String.format(mLanguageUtil.getString("main_refresh_time"), mInterval));
                            }
                        }
                        // Runs in both branches; after a reset it leaves 19, but message 3 rewinds
                        // it to 20 when it builds the new task.
                        mInterval--;
                    }
                });
            }
        };
        // Delay 0 and period 1000 ms, so the first tick shows the full value at once.
        mTimer.schedule(mTask, 0, 1000);
    }

    public void setOnSetTopNumListener(OnSetTopNumListener onSetTopNumListener) {
        this.onSetTopNumListener = onSetTopNumListener;
    }

    /**
     * Cancels the running countdown and rewinds mInterval to 20. mTask is kept, and cancelling an
     * already cancelled TimerTask has no effect, so initTask may call this again.
     */
    private void stopTimeTask() {
        if (mTask != null) {
            mInterval = 20;
            mTask.cancel();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Without a logged-in user there is nothing to fetch; only a spinner started
                    // by a manual refresh is stopped.
                    if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                        // The first refresh after showing, an account switch or an isAlpha event
                        // sends all four bounds as "0" and marks the reply to be copied whole;
                        // later ones ask for the visible area.
                        if (isFirstShow) {
                            isCopyAllDevice = true;
                            getCarList("0", "0", "0", "0");
                            isFirstShow = false;
                        } else {
                            getDeviceListInfo();
                        }
                    } else {
                        if (isRefreshing) {
                            stopRefreshRotate();
                        }
                    }
                    break;
                case 1:
                    // A lone device on the first draw is centered and selected at once; if it
                    // lacks a latitude, handling ends here and no markers are drawn.
                    if (mAllDevices != null && mAllDevices.size() == 1 && isFirst) {
                        if (mAllDevices.get(0) == null || (mAllDevices.get(0).lat == null || mAllDevices.get(0).lat.isEmpty())) {
                            return;
                        }
                        mMap.location(mAllDevices.get(0).latLng);
                        showDeviceInfo(mAllDevices.get(0), true);
                        mShowDevice = 0;
                    }
                    // Markers are rebuilt from mAllDevices on every successful list reply, 1 s
                    // after it arrived.
                    refreshMaker(mPoints, mAllDevices);
                    // Only the first draw after a reset fits the camera to all points;
                    // setAllinVisibleRange then clears isFirst.
                    if (isFirst && !mMap.isNull()) {
                        setAllinVisibleRange(mPoints);
                    }
                    break;
                case 2:
                    // Posted 10 s after an address lookup starts; onGetAddress removes it when an
                    // answer arrives in time.
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case 3:
                    initTask();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mMainActivity = (MainActivity) activity;
        }
        sharedPre = SharedPre.getInstance(activity);
        // This one package name switches the refresh label from a countdown to the company name.
        if ("com.fennovel.tuqiang.ecar".equals(activity.getPackageName())) {
            isAppointedPackageName = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_home_menu_viewpager_page, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        mShareHelper = mMainActivity.mShareHelper;
        mSp = SharedPre.getInstance(getContext());
        // Makes the first refresh send zero bounds and copy the reply whole.
        isFirstShow = true;
        // Status bar height, added below to the top margins and paddings so the overlays clear the
        // bar.
        statusBarNum = ImmersionBar.getStatusBarHeight(this);
        initView();
        if (isAppointedPackageName) {
            mRefresh.setVisibility(View.VISIBLE);
        }
        // For that package mRefresh shows the stored company name, is hidden when none is stored,
        // and is moved below the status bar.
        if (isAppointedPackageName) {
            if ("".equals(sharedPre.getUserCompany())) {
                mRefresh.setVisibility(View.GONE);
            } else {
                mRefresh.setText(sharedPre.getUserCompany());
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRefresh.getLayoutParams();
            params.topMargin += statusBarNum;
            mRefresh.setLayoutParams(params);
        }
        mMap = new Map();
        // The map view is created inside R.id.map; the panorama is prepared now but stays hidden
        // until opened.
        mMapView = mMap.getMap(mMainActivity,findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mMap.initPanorama(getActivity(), mPanoramaView, savedInstanceState);
        mMap.setOnPanoramaReadyCallback(this);
        mFootArrowDownUp.setOnCheckedChangeListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        initTask();
        isRefreshing = false;
        mIsShowPanoramaing = false;
        // Starts the map controls and top bar at the no-panorama padding.
        rePaddingMapControlView(false);
        mLlTopView.setPadding(0, statusBarNum, 0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMapControlView.getLayoutParams();
        params.topMargin += statusBarNum;
        mMapControlView.setLayoutParams(params);
        getGasShow();
    }

    /**
     * Asks whether the gas feature applies; the IsShowGas reply is handled in onEventMainThread.
     * The request is skipped for one fixed user id.
     */
    private void getGasShow() {
        if (!sharedPre.getUserID().equals("13100")) {
            mSProxy.Method("IsShowGas");
        }
    }



    /**
     * Shows or hides the gas campaign banner. The close and click listeners are set again on each
     * call, and a banner click opens the campaign page at titleUrl.
     */
    private void showOilH5Activity(boolean isShow, String title, String titleUrl) {
        tvOilH5Activity.setSelected(true);
        int visibility = isShow ? View.VISIBLE : View.GONE;
        llOilH5Activity.setVisibility(visibility);
        if (isShow) {
            tvOilH5Activity.setText(title);
        }
        ivCloseOilActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llOilH5Activity.setVisibility(View.GONE);
            }
        });
        llOilH5Activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_jy_hd_hurk");
                Intent intent = new Intent(getContext(), GasActivityH5Activity.class);
                intent.putExtra("mUrl", titleUrl);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows or hides the animated gas entry. A tap opens the gas station list only when the user's
     * phone matches the mobile pattern (11 digits: 1, then any digit but 2, then nine more);
     * otherwise the improve-phone dialog opens first.
     */
    private void showOilFun(boolean isShow) {

        int visibility = isShow ? View.VISIBLE : View.GONE;

        if (isShow) {
            ivOiling.setBackgroundResource(R.drawable.gas_gif);

            // The background is read back as an AnimationDrawable and started on the next pass of
            // the handler's queue, looping.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    animaition = (AnimationDrawable) ivOiling.getBackground();
                    animaition.setOneShot(false);
                    animaition.start();
                }
            });
        }

        ivOiling.setVisibility(visibility);
        ivOiling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = GlobalData.getUser().phone;
                if (!phone.matches("1[013-9][0-9]{9}")) {
                    showImprovePhoneDialog();
                    return;
                }
                startActivity(GasStationsActivity.class);
            }
        });


    }

    private AlertDialog boxAddialog;

    /**
     * Builds a non-cancelable dialog for a phone number and SMS code. The send button starts a
     * 60-second countdown kept in the time field and requests SendSmsValidCode; the confirm button
     * checks both fields and sends EditUserPhone, whose success event stores the number, closes
     * the dialog and opens the gas stations.
     */
    private void showImprovePhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);

        View view = getLayoutInflater().inflate(R.layout.dialog_improve_phone, null);
        EditText etPhone = (EditText) view.findViewById(R.id.et_phone);
        EditText etVerCode = (EditText) view.findViewById(R.id.et_verification_code);
        TextView tvSendVerCode = (TextView) view.findViewById(R.id.tv_send_ver_code);
        view.findViewById(R.id.iv_close_dlg_improve_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stops a running countdown and resets time, so the send button of the
                // next dialog can be enabled again.
                if (improvePhoneDialog != null && improvePhoneDialog.isShowing()) {
                    if (timer != null) {
                        timer.cancel();
                        time = 60;
                    }

                    improvePhoneDialog.dismiss();
                }
            }
        });


        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm_improve_phone);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only at exactly 11 characters. The full pattern is
                // checked on click. While a countdown runs (time is below 60) it stays disabled.
                if (etPhone.getText().length() == 11 && time == 60) {
                    tvSendVerCode.setEnabled(true);
                    tvSendVerCode.setTextColor(getResources().getColor(R.color.color_3E7FFF));
                } else {
                    tvSendVerCode.setEnabled(false);
                    tvSendVerCode.setTextColor(getResources().getColor(R.color.color_BCC4D4));
                }

            }
        });

        tvSendVerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                if (!phone.matches("1[013-9][0-9]{9}")) {
                    showToast("请输入正确手机号");
                    return;
                }
                // Disabled at once so a second tap cannot start another countdown; the task
                // enables it again when time reaches 0.
                tvSendVerCode.setEnabled(false);
                timer = new Timer();
                mSendVerCodeTask = new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: time 60 is shown at the tap and drops by one each
                                // second; at the tick where it is 0, about 60 s later, the button
                                // returns and time goes back to 60.
                                if (time <= 0) {
                                    tvSendVerCode.setEnabled(true);
                                    tvSendVerCode.setText(getString(R.string.get_ver_code));
                                    mSendVerCodeTask.cancel();
                                    timer.cancel();
                                    time = 60;
                                    GlobalData.mTime = 60;
                                } else {
                                    tvSendVerCode.setText(time + "s后重获");
                                    time--;
                                }
                            }
                        });
                    }
                };

                timer.schedule(mSendVerCodeTask, 0, 1000);
                // While GlobalData.mTime is below 60 the SMS request is not sent, though the
                // countdown above still runs.
                if (GlobalData.mTime < 60) {


                    return;

                }
                // The countdown has already started, so the button stays locked for the full
                // period whatever the reply.
                mSProxy.Method("SendSmsValidCode", phone);
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                improvePhone = etPhone.getText().toString();
                if (!improvePhone.matches("1[013-9][0-9]{9}")) {
                    showToast("请输入正确手机号");
                    return;
                }
                // Whitespace-only codes count as empty after trim.
                String verCode = etVerCode.getText().toString().trim();
                if (verCode.equals("")) {
                    ToastUtil.showToastInCenter(getContext(),"验证码不能为空");
                    return;
                }

                // The progress dialog is closed by the EditUserPhone success event for any result
                // code.
                showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                improvePhone(improvePhone, verCode);
            }
        });
        builder.setView(view);
        builder.setCancelable(false);
        // Kept in improvePhoneDialog so the close button and the EditUserPhone success can dismiss
        // it.
        improvePhoneDialog = builder.create();
        improvePhoneDialog.getWindow().setBackgroundDrawable(null);
        improvePhoneDialog.show();
    }

    private void improvePhone(String improvePhone, String verCode) {
        mSProxy.Method("EditUserPhone", improvePhone, verCode);
    }

    /**
     * Animates the camera to the point and marks it; a null point, as for a device never given a
     * position, is ignored.
     */
    private void setMarkerCenter(MyLatLng latLng) {
        if (latLng != null) {
            mMap.animateCamera(new MyCameraUpdate().newLatLng(latLng));
            mMap.location(latLng);
        }
    }

    /**
     * State of the SMS countdown: time runs from 60 down to 0, and 60 means no countdown is
     * active, which afterTextChanged checks.
     */
    private Timer timer;
    private TimerTask mSendVerCodeTask;
    private AlertDialog improvePhoneDialog = null;
    private int time = 60;


    @Override
    public void onMapReady() {
        mMapControlView.setMap(mMap, false);
        mMapControlView.setBuryingSource(1);
        mMap.setOnMapStatusChangeCallBack(this);
        mMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                log("onMapLoaded" + mInterval);
                isMapLoaded = true;
            }
        });
        mMap.setOverlookingGesturesEnabled(false);
        onHiddenChanged(false);
        // A cached own position is reused; otherwise a one-shot lookup stores it in GlobalData and
        // shows it.
        if (GlobalData.getLatLng() != null) {
            mMap.location(GlobalData.getLatLng());
        } else {
            new MyLocation(getActivity(), new OnLocationListener() {
                @Override
                public void onLocationResult(MyLatLng latLng, String address) {
                    latLng.address = address;
                    GlobalData.setLatLng(latLng);
                    mMap.location(GlobalData.getLatLng());
                }
            }).onLocation();
        }
        // The label text is set before myLocation() places the user's position.
        mMap.locationString= LanguageUtil.getInstance().getString("map_mark_my_location");
        mMap.myLocation();
        mMap.setOnLocationListener(this);
        // Street view control starts unchecked.
        mMapControlView.getPanoramaControl().setChecked(false);
        mMap.setIsShowPhone(true);
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker marker) {
                // Every device marker carries its imei under "marker"; a marker whose value is "1"
                // is left to the map's default handling.
                String markerPosition = marker.getExtraInfo().getString("marker");
                if (markerPosition != null && !markerPosition.equals("1")) {
                    BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_sbxq_djsb");
                    // Tapping the device already shown in the panel title changes nothing.
                    if (mCurrentDevice != null && mBottomPanel.isPanelTitleShowing()) {
                        if (markerPosition.equalsIgnoreCase(mCurrentDevice.imei)) {
                            return false;
                        }
                    }
                    // Selects the tapped device and dims every other marker; the selected index
                    // also drives the prev/next arrows.
                    for (int i = 0; i < mAllDevices.size(); i++) {
                        Device device = mAllDevices.get(i);
                        if (markerPosition != null && device.imei.equals(markerPosition)) {
                            mShowDevice = i;
                            controlChangeButton();
                            showDeviceInfo(device, true);
                            // With street view open it is moved to the new device, whose GPS
                            // position is first converted with gpsConversion.
                            if (mIsShowPanoramaing) {
                                MyLatLng gpsLatLng = new MyLatLng(mCurrentDevice.latitudeAsDouble(), mCurrentDevice.longitudeAsDouble());
                                MyLatLng baiduLatLng = gpsLatLng.gpsConversion(gpsLatLng);
                                mMap.showPanorama(baiduLatLng.longitude, baiduLatLng.latitude);

                            }
                        } else {
                            if (device.marker != null) {
                                device.marker.setAlpha(MARKER_ALPHA);
                                device.marker.removeToTop();
                            }
                        }
                    }
                    isAlpha = true;
                }
                return false;
            }
        });
        if (!mMap.isNull()) {
            mMap.hideZoomControls();
        }
    }

    /**
     * Restores full opacity on every marker when the panel is closed.
     */
    private void resetMarkerAlpha() {
        for (Device device : mAllDevices) {
            if (device != null && device.marker != null) {
                device.marker.setAlpha(1.0f);
            }
        }
    }

    /**
     * Called after the arrows are used. In many-devices mode both arrows are hidden and disabled;
     * otherwise visibility follows the index as in controlChangeButton().
     */
    private void controlChangeButton(boolean change) {
        if (mIsNeedChangeMapListen) {
            mBeforeDevice.setEnabled(false);
            mNextDevice.setEnabled(false);
            mBeforeDevice.setVisibility(View.GONE);
            mNextDevice.setVisibility(View.GONE);
        } else {
            controlChangeButton();
        }
    }

    /**
     * Shows the previous arrow unless at index 0 and the next arrow unless at the last index.
     * Example: 3 devices at index 2 show only the previous arrow; a single device hides both.
     * Resetting curPageIndex makes the next menu build start on its first page.
     */
    public void controlChangeButton() {
        curPageIndex = -1;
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
     * Runs after every marker rebuild: finds the current device's new index by imei, ignoring
     * case. The index is updated even while the panel title is hidden; if the selected device is
     * missing from the new list, the panel title closes.
     */
    private void controlChangeButtonInRefresh() {
        if (mAllDevices == null || mCurrentDevice == null) {
            return;
        }
        boolean containsSelected = false;
        for (int i = 0; i < mAllDevices.size(); i++) {
            if (mCurrentDevice.imei.equalsIgnoreCase(mAllDevices.get(i).imei)) {
                mShowDevice = i;
                containsSelected = true;
                break;
            }
        }
        if (!mBottomPanel.isPanelTitleShowing()) {
            return;
        }
        if (!containsSelected) {
            mBottomPanel.hidePanelTitle();
            return;
        }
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
     * Selects a device: shows the loading view, centers and highlights it, publishes it through
     * GlobalData, clears the detail fields and sends GetCarDetail. The panel is filled later, when
     * the reply reaches setBottomText through onEventMainThread.
     */
    private void showDeviceInfo(Device pDevice, boolean isShowPanel) {
        mLlDot.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mFunctions.setEnabled(false);
        setMarkerCenter(pDevice.latLng);
        changeMarkerAlpha(pDevice);
        if (mCurrentDevice != null) {
            // A known address is carried over only when the new object has exactly the same
            // coordinates as the previous selection.
            if (mCurrentDevice.longitudeAsDouble() == pDevice.longitudeAsDouble() && mCurrentDevice.latitudeAsDouble() == pDevice.latitudeAsDouble()) {
                pDevice.locDesc = mCurrentDevice.locDesc;
            }
        }
        mCurrentDevice = pDevice;
        LogUtil.d("csy==赋值mCurrentDevice");
        LogUtil.d("csy===赋值pDevice:"+pDevice.rvcFlag+"=photoFlag:"+pDevice.photoFlag+"==Camera flag:"+pDevice.cameraFlag+"==V:"+pDevice.videoFlag);
        LogUtil.d("csy===赋值mCurrentDevice:"+mCurrentDevice.rvcFlag+"=photoFlag:"+mCurrentDevice.photoFlag+"==Camera flag:"+mCurrentDevice.cameraFlag+"==V:"+mCurrentDevice.videoFlag);
        GlobalData.setDevice(mCurrentDevice);
        // A SIM warning takes room in the title, so the name is limited to 3 ems instead of 7.
        if (!TextUtils.isEmpty(pDevice.simAlarmStr) && GlobalData.getPermitted()) {
            mExpiryTimeStr.setVisibility(View.VISIBLE);
            mExpiryTimeStr.setText("(" + pDevice.simAlarmStr + ")");
            mDeviceName.setMaxEms(3);
        } else {
            mExpiryTimeStr.setVisibility(View.GONE);
            mExpiryTimeStr.setText("");
            mDeviceName.setMaxEms(7);
        }
        String deviceName = pDevice.deviceName == null ? pDevice.imei : pDevice.deviceName;
        mDeviceName.setText(deviceName);
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);
        // With no cached address the "see address" link is offered instead of the address text.
        if (TextUtils.isEmpty(mCurrentDevice.locDesc)) {
            mSearchAddr.setVisibility(View.VISIBLE);
            mAddress.setVisibility(View.GONE);
        }
        // Only the first selection after the panel title was hidden opens the panel; isShowPanel
        // picks the full panel or just its title.
        if (isFirstDisplayPanel) {
            if (isShowPanel) {
                mBottomPanel.displayPanel();
            } else {
                mBottomPanel.showPanelTitle();
            }
        }
        isFirstDisplayPanel = false;
        mStaticTime.setText("");
        accstatus = "";
        deviceSpeed = "";
        mStaticTime.setText("");
        mLocateTime.setText("");
        mCommunicateTime.setText("");

        // Menu paging starts again for the new device.
        curIndex = 0;
        pageCount = 0;
        // Network state 0 means no connection; the loading view then offers a retry, which calls
        // getDeviceDetail.
        if (Functions.getNetworkState(getMainActivity()) != 0) {
            mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
        } else {
            mLoadingView.showNetworkError();
        }
    }

    /**
     * Picks the status text and colors. Unactivated devices ("0") show that state; expired ones
     * hide the panel title and leave the text empty. Otherwise status "0" is offline, or dormant
     * when the detail says sleeping, "1" is static with idle time, "2" is running. A speed type
     * other than "0" then replaces the text with normal, fast or no-speed (types "1", "2", "3")
     * and hides the idle time. Example: status "2" with speed type "2" shows the fast text.
     */
    private void refreshDeviceStatus(String pActivationFlag, String pExpireFlag, String pStatus, String pSpeedType, DeviceDetail pDetail) {
        String statusText = "";
        if (pActivationFlag.equals("0")) {
            statusText = mLanguageUtil.getString("main_device_status_unactivated");
            mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
            mStaticTime.setVisibility(View.GONE);
        } else {
            if (pExpireFlag.equals("0")) {
                mBottomPanel.hidePanelTitle();
            } else {
                mStaticTime.setVisibility(View.VISIBLE);
                switch (pStatus) {
                    case "0":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                        statusText = pDetail.isSleep() ? getString(R.string.main_device_status_dormancy) : LanguageUtil.getInstance().getString("main_device_status_offline");
                        break;
                    case "1":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        mStaticTime.setVisibility(View.VISIBLE);
                        mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                        statusText = mLanguageUtil.getString("main_device_status_static");
                        break;
                    case "2":
                        mDviceStatus.setTextColor(getResources().getColorStateList(R.color.common_item_state_going));
                        mStaticTime.setVisibility(View.GONE);
                        statusText = mLanguageUtil.getString("main_device_status_running");
                        break;
                }
                if (!pSpeedType.equalsIgnoreCase("0")) {
                    switch (pSpeedType) {
                        case "1":
                            statusText = getResources().getString(R.string.main_device_status_normal);
                            break;

                        case "2":
                            statusText = getResources().getString(R.string.main_device_status_fast);
                            break;
                        case "3":
                            statusText = getResources().getString(R.string.main_device_status_no_speed);
                            break;
                    }
                    mStaticTime.setVisibility(View.GONE);
                }
            }
        }
        setTextOrEmpty(mDviceStatus, statusText);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Dims every other device's marker, sends the previous selection's marker down, then raises
     * the new one at full opacity; because raising comes last, reselecting the same device leaves
     * it on top.
     */
    private void changeMarkerAlpha(Device device) {
        for (Device myDevice : mAllDevices) {
            if (myDevice.marker != null && !myDevice.imei.equals(device.imei)) {
                myDevice.marker.setAlpha(MARKER_ALPHA);
            }
        }
        if (mCurrentDevice != null && mCurrentDevice.marker != null) {
            mCurrentDevice.marker.removeToTop();
        }
        if (device.marker != null) {
            device.marker.setAlpha(1f);
            device.marker.setToTop();
        }
        isAlpha = true;
    }

    /**
     * Builds mDatas from the fixed menu by index, skipping each index passed as a flag; -1 skips
     * nothing. The loop walks C.MenuIcon and reads menuNames at the same index, so the two arrays
     * must line up. Example: skipping 7 and 12 of the 13 names leaves 11 entries. GX08 and GT300C
     * devices show the record entry under the record-file name.
     */
    private List<HashMap<String, Object>> initDatas(DeviceDetail detail, int consoleFlag, int alarmFlag, int experienceFlag,
                                                    int obdFlag, int jtAlarmFlag, int simFlag, int ubiFlag, int raiFlag) {
        mDatas = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < C.MenuIcon.length; i++) {
            if (i == consoleFlag) {
                continue;
            }
            if (i == alarmFlag) {
                continue;
            }
            if (i == experienceFlag) {
                continue;
            }
            if (i == obdFlag) {
                continue;
            }
            if (i == jtAlarmFlag) {
                continue;
            }
            if (i == simFlag) {
                continue;
            }
            if (i == ubiFlag) {
                continue;
            }
            if (i == raiFlag) {
                continue;
            }
            HashMap<String, Object> menuItem = new HashMap<String, Object>();
            if (detail.mcType.equalsIgnoreCase("GX08") || detail.mcType.equalsIgnoreCase("GT300C")) {
                if (menuNames[i].equals(mLanguageUtil.getString("common_redio"))) {
                    menuItem.put("icon", C.MenuIcon[i]);
                    menuItem.put("text", mLanguageUtil.getString("common_redio_file"));
                    mDatas.add(menuItem);
                } else {
                    menuItem.put("icon", C.MenuIcon[i]);
                    menuItem.put("text", menuNames[i]);
                    mDatas.add(menuItem);
                }
            } else {
                menuItem.put("icon", C.MenuIcon[i]);
                menuItem.put("text", menuNames[i]);
                mDatas.add(menuItem);
            }
        }
        return mDatas;

    }

    /**
     * Applies a GetCarDetail reply: chooses which menu indexes to hide, rebuilds the menu pages,
     * redraws the LBS circle, then fills the name, status, times, battery and power and composes
     * the vehicle info line.
     */
    private void setBottomText(DeviceDetail pDetail) {
        mDeviceDetail = pDetail;
        LogUtil.d("=======mCurrentDevice tripFlag : " + mCurrentDevice.tripFlag);
        // The fresh tripFlag is copied onto the selected device, which the trace page reads.
        mCurrentDevice.tripFlag = pDetail.tripFlag;
        LogUtil.d("=======pDetail tripFlag : " + pDetail.tripFlag);

        // Each flag is an index into menuNames (0 command, 1 alarm, 2 fence, 3 navigation, 4 info,
        // 5 recharge, 6 record, 7 controller, 8 share, 9 vehicle condition, 10 remote control, 11
        // achieve_car, 12 risk_management_rai); -1 keeps every entry.
        int consoleFlag = -1, alarmFlag = -1, mJTAlarmFlag = -1, experienceFlag = -1, obdFlag = -1, simFlag = -1,
                ubiFlag = -1, raiFlag = -1;

        // The controller entry (7) is hidden when consoleFlag is "0".
        if (pDetail.consoleFlag.equalsIgnoreCase("0")) {
            consoleFlag = 7;
        } else {
            consoleFlag = -1;
        }

        // Normal users keep index 2; for other users it is hidden.
        if (GlobalData.isNormalUser) {
            alarmFlag = -1;
        } else {
            alarmFlag = 2;
        }
        // The record entry (6) is hidden when recordFlag is "0"; a null flag keeps it.
        if (pDetail.recordFlag != null) {
            if (pDetail.recordFlag.equalsIgnoreCase("0")) {
                experienceFlag = 6;
            } else {
                experienceFlag = -1;
            }
        }

        // The vehicle-condition entry (9) stays only when the OBD flag is "1".
        if (isOBDflag.equals("1")) {
            obdFlag = -1;
        } else {
            obdFlag = 9;
        }
        // The remote-control entry (10) is hidden when rmonFlag is false.
        if (!pDetail.rmonFlag) {
            LogUtil.d("=======不显示远程监控");
            mJTAlarmFlag = 10;
        } else {
            mJTAlarmFlag = -1;
        }

        // Recharge (5) is hidden for one fixed package name or when the detail says not to show
        // the SIM.
        if (getActivity().getPackageName().equalsIgnoreCase("com.fennovel.tuqiang.beijixing") || !pDetail.isShowSim()) {
            simFlag = 5;
        } else {
            simFlag = -1;
        }
        // Index 11 is hidden unless UBI is supported, and index 12 below unless the rai flag is
        // set.
        if (!pDetail.getIsSupportUBI()) {
            ubiFlag = 11;
        } else {
            ubiFlag = -1;
        }
        if (!pDetail.getIsRai()) {
            raiFlag = 12;
        } else {
            raiFlag = -1;
        }
        initDatas(pDetail, consoleFlag, alarmFlag, experienceFlag, obdFlag, mJTAlarmFlag, simFlag, ubiFlag, raiFlag);
        // initDatas leaves its result in mDatas, which initBottomSlideMenu and dealWithOnItemClick
        // both read.
        initBottomSlideMenu(mDatas);

        // The previous circle is removed first, so a device that leaves LBS mode loses it.
        if (mCircleOverlay != null) {
            mCircleOverlay.remove();
        }
        // Offline devices (status "0") get no circle, and one is drawn only when the selected
        // device has a converted position.
        if (!pDetail.status.equals("0") && pDetail.posType.equalsIgnoreCase("LBS")) {
            if (mCurrentDevice.latLng != null && mCurrentDevice.latLng.mLatLng != null)
                mCircleOverlay = mMap.drawCircle(mCurrentDevice.latLng);
        }
        if (!TextUtils.isEmpty(pDetail.simAlarmStr) && GlobalData.getPermitted()) {
            mExpiryTimeStr.setVisibility(View.VISIBLE);
            mExpiryTimeStr.setText("(" + pDetail.simAlarmStr + ")");
            mDeviceName.setMaxEms(3);
        } else {
            mExpiryTimeStr.setVisibility(View.GONE);
            mExpiryTimeStr.setText("");
            mDeviceName.setMaxEms(7);
        }
        // The name falls back to the imei.
        String deviceName = pDetail.deviceName == null ? pDetail.imei : pDetail.deviceName;
        mDeviceName.setText(deviceName);
        refreshDeviceStatus(pDetail.activationFlag, pDetail.expireFlag, pDetail.status, pDetail.speedType, pDetail);
        if (pDetail.posType.equalsIgnoreCase("GPS")) {
            // Example: posType GPS with gpsNum "-1" gives the GPS label followed by ":0"; gpsNum
            // must parse as an integer.
            locateType = String.format("%s:%s", mLanguageUtil.getString("main_device_list_locate_gps"), Integer.valueOf(pDetail.gpsNum) < 0 ? "0" : pDetail.gpsNum);
        } else if (pDetail.posType.equalsIgnoreCase("WIFI")) {
            locateType = mLanguageUtil.getString("main_device_list_locate_wifi");
        } else if (pDetail.posType.equalsIgnoreCase("LBS")) {
            locateType = mLanguageUtil.getString("main_device_list_locate_lbs");
        } else if (pDetail.posType.equalsIgnoreCase("BEACON")) {
            locateType = mLanguageUtil.getString("main_device_list_locate_bluetooth");
        } else {
            locateType = "";
        }
        // ACC text appears only when accFlag is "0"; then acc "0" is off and "1" is on, and any
        // other value leaves accstatus as it was.
        if (pDetail.accFlag == null || !pDetail.accFlag.equalsIgnoreCase("0")) {
            accstatus = "";
        } else {
            if (pDetail.acc.equalsIgnoreCase("0")) {
                accstatus = mLanguageUtil.getString("main_device_detail_acc_off");
            } else if (pDetail.acc.equalsIgnoreCase("1")) {
                accstatus = mLanguageUtil.getString("main_device_detail_acc_on");
            }
        }

        deviceSpeed = pDetail.getSpeed();
        // Idle time is formatted through Functions.getIdelTiem; an empty value clears the field.
        if (pDetail.idelTiem.isEmpty()) {
            setTextOrEmpty(mStaticTime, "");
        } else {
            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(pDetail.idelTiem));
        }
        // Location and communication times are shown as received.
        setTextOrEmpty(mLocateTime, mDeviceDetail.gpsTime);
        setTextOrEmpty(mCommunicateTime, mDeviceDetail.hbTime);
        mDeviceDetailBatteryChongdian.setVisibility(View.GONE);
        if (mDeviceDetail.powerValue == null || "".equals(mDeviceDetail.powerValue)) {
            main_home_foot_voltage = "";
        } else {
            main_home_foot_voltage = String.format("电压 %sV", mDeviceDetail.powerValue);
        }
        // 100 stands for no reading; with no battery value the charging icon below never shows.
        int electQuantityInt = 100;
        if (mDeviceDetail.electQuantity == null || "".equals(mDeviceDetail.electQuantity)) {
            mBatteryLayout.setVisibility(View.GONE);
        } else {
            mBatteryLayout.setVisibility(View.VISIBLE);
            // Example: electQuantity "87.6" becomes 87, drawn as 0.87 of the bar and shown as 87%.
            electQuantityInt = (int) Double.parseDouble(mDeviceDetail.electQuantity);
            mBatteryView.setPower(electQuantityInt / 100f);
            mBatteryText.setText(electQuantityInt + "%");
        }
        if (TextUtils.isEmpty(mDeviceDetail.powerStatus)) {
            main_home_foot_power_state = "";
        } else {
            if ("0".equals(mDeviceDetail.powerStatus)) {
                main_home_foot_power_state = String.format("%s:%s", mLanguageUtil.getString("main_device_power_state"), mLanguageUtil.getString("main_device_power_state_disconnected"));
            } else {
                // External power connected with the battery below 100% shows the charging icon.
                if (electQuantityInt < 100) {
                    mDeviceDetailBatteryChongdian.setVisibility(View.VISIBLE);
                }
                main_home_foot_power_state = String.format("%s:%s", mLanguageUtil.getString("main_device_power_state"), mLanguageUtil.getString("main_device_power_state_connected"));
            }
        }
        // oilEleStatus "0" gives the connected text and "1" the disconnected text; anything else
        // leaves this part out.
        if (!TextUtils.isEmpty(mDeviceDetail.oilEleStatus) && "0".equals(mDeviceDetail.oilEleStatus)) {
            oilAndElectricity = getString(R.string.oil_and_electricity, mLanguageUtil.getString("main_device_power_state_connected"));
        } else if (!TextUtils.isEmpty(mDeviceDetail.oilEleStatus) && "1".equals(mDeviceDetail.oilEleStatus)) {
            oilAndElectricity = getString(R.string.oil_and_electricity, mLanguageUtil.getString("main_device_power_state_disconnected"));
        } else {
            oilAndElectricity = "";
        }
        // TL310 devices swap the operation row for the row with the tv_command buttons.
        if (!mDeviceDetail.mcType.equals("") && mDeviceDetail.mcType.equalsIgnoreCase("TL310")) {
            mLlBottomOperate3.setVisibility(View.GONE);
            mLlBottomCommand3.setVisibility(View.VISIBLE);
        } else {
            mLlBottomOperate3.setVisibility(View.VISIBLE);
            mLlBottomCommand3.setVisibility(View.GONE);
        }
        mLlDot.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
        setVehicleInfo();

    }

    /**
     * Joins the non-empty parts with the getEmpty separator. The oil/electricity part goes last
     * with nothing after it and starts a new line when all five other parts are present. Example:
     * only ACC text A and locate text L give "A  |  L" once the trailing separator is cut.
     */
    private void setVehicleInfo() {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        boolean hasSpace = true;
        if (!TextUtils.isEmpty(accstatus)) {
            sb.append(accstatus);
            addEmpty(sb);
            ++count;
        }
        if (!TextUtils.isEmpty(deviceSpeed)) {
            sb.append(deviceSpeed);
            addEmpty(sb);
            ++count;
        }
        if (!TextUtils.isEmpty(locateType)) {
            sb.append(locateType);
            addEmpty(sb);
            ++count;
        }
        if (!TextUtils.isEmpty(main_home_foot_power_state)) {
            sb.append(main_home_foot_power_state);
            addEmpty(sb);
            ++count;
        }
        if (!TextUtils.isEmpty(main_home_foot_voltage)) {
            sb.append(main_home_foot_voltage);
            addEmpty(sb);
            ++count;
        }
        if (!TextUtils.isEmpty(oilAndElectricity)) {
            // count reaches 5 only when ACC, speed, locate, power and voltage are all present.
            if (count >= 5) {
                sb.append("\n");
            }
            sb.append(oilAndElectricity);
            hasSpace = false;

        }
        // drop the trailing separator
        if (hasSpace && sb.length() >= getEmpty().length()) {
            sb.delete(sb.length() - getEmpty().length(), sb.length());
        }
        mVehicleInfo.setText(sb);
        // A fully open panel is shown again after the new text has been laid out.
        if (mBottomPanel.getIsShowingPanel()) {
            mBottomPanel.post(new Runnable() {
                @Override
                public void run() {
                    mBottomPanel.showPanel();
                }
            });
        }
    }

    private void addEmpty(StringBuilder sb) {
        sb.append(getEmpty());
    }

    /**
     * Null text becomes empty, so server fields can be passed in directly.
     */
    public void setTextOrEmpty(TextView textview, String text) {
        text = text == null ? "" : text;
        textview.setText(text);
    }

    /**
     * Sets the static texts and menu names, then installs the locate and panorama callbacks, the
     * share and panel listeners and the account button. It needs mShareHelper already set; mMap is
     * still null here, and onMapReady gives the controls the real map.
     */
    private void initView() {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        mSearchAddr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSearchAddr.getPaint().setAntiAlias(true);
        mSearchAddr.getPaint().setColor(getResources().getColor(R.color.addr_color));
        mSearchAddr.setText(mLanguageUtil.getString("main_device_detail_search_addr"));
        tvTrack.setText(mLanguageUtil.getString("common_track"));
        tvTrace.setText(mLanguageUtil.getString("common_trace"));

        // This order defines the menu indexes used by the flags in setBottomText and must match
        // C.MenuIcon.
        menuNames = new String[]{mLanguageUtil.getString("common_commond"), mLanguageUtil.getString("common_alarm"),
                mLanguageUtil.getString("common_fence"), mLanguageUtil.getString("common_navagation"),
                mLanguageUtil.getString("common_info"), mLanguageUtil.getString("common_recharge"),
                mLanguageUtil.getString("common_redio"), mLanguageUtil.getString("common_controller"),
                mLanguageUtil.getString("common_share"), mLanguageUtil.getString("common_vehicle_condition"),
                mLanguageUtil.getString("home_menu_remote_control"),getString(R.string.achieve_car),getString(R.string.risk_management_rai)};
        // Posted so the button is laid out and getTop and getHeight hold real values.
        mAccountSwich.post(new Runnable() {
            @Override
            public void run() {
                if (onSetTopNumListener != null) {
                    onSetTopNumListener.setTopNum(mAccountSwich.getTop() + mAccountSwich.getHeight() / 2.0);
                }
            }
        });

        mMapControlView.setMap(mMap, false);
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {

            @Override
            public void location() {
                BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_sbdw_rcwzqh");
                long now = System.currentTimeMillis();
                // Presses within 500 ms of the previous press are ignored; every press moves the
                // reference time, so steady fast tapping keeps being ignored.
                if (now - mLastClickTime > 500) {
                    // Alternates between the user's own position and fitting the devices. In
                    // many-devices mode the full copy list is redrawn and fitted, or the user's
                    // position is shown when it has no points; setAllinVisibleRange sets
                    // switchFlag so the next press goes back to the user.
                    if (switchFlag) {
                        mMap.location(GlobalData.getLatLng());
                        switchFlag = false;
                    } else {
                        if (mIsNeedChangeMapListen) {
                            if (mCopyPoints.size() > 0) {
                                refreshMaker(mCopyPoints, mCopyAllDevices);
                                setAllinVisibleRange(mCopyPoints);
                            } else {
                                mMap.location(GlobalData.getLatLng());
                                switchFlag = true;
                            }
                        } else {
                            setAllinVisibleRange(mPoints);
                        }
                    }
                }
                mLastClickTime = now;
            }
        });
        mMapControlView.setPanoramaCallback(new MapControlView.PanoramaCallback() {
            @Override
            public void openPanorama() {
                // Street view needs a selected device to look at.
                if (mCurrentDevice == null) {
                    ToastUtil.showToast(mLanguageUtil.getString("select_device_open_street_view"));
                    return;
                }
                isRefreshing = false;
                mIsShowPanoramaing = true;
                // Street view also needs a connection; without one only a toast is shown.
                if (Functions.getNetworkState(getContext()) == 0) {
                    showToast(mLanguageUtil.getString("protocol_network_none"));
                } else {
                    showPanorama(true);
                }

            }

            @Override
            public void closePanorama() {
                if (mCurrentDevice == null) {
                    return;
                }
                isRefreshing = false;
                mIsShowPanoramaing = false;
                showPanorama(false);
                rePaddingMapControlView(false);
            }
        });
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
        // User type "3" turns the button into add-device; otherwise parent flag "1" makes it
        // switch account, and any other user does not see it.
        if (SharedPre.getInstance(getMainActivity()).getUserType().equalsIgnoreCase(USER_CAN_ADD_DEVICE)) {
            mAccountSwich.setBackgroundResource(R.drawable.main_adddevice);
        } else if (SharedPre.getInstance(getMainActivity()).getUserParentFlag().equalsIgnoreCase(USER_CAN_CHANGE_ACCOUNT)) {
            mAccountSwich.setBackgroundResource(R.drawable.account_swich);
        } else {
            mAccountSwich.setVisibility(View.GONE);
        }
        mAccountSwich.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View pV) {
                if (SharedPre.getInstance(getMainActivity()).getUserType().equalsIgnoreCase(USER_CAN_ADD_DEVICE)) {
                    // Trial accounts get a no-permission toast instead.
                    if (Functions.isTasteAccount(getActivity())) {
                        showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    } else {
                        startActivity(DeviceAddActivity.class);
                    }
                } else if (SharedPre.getInstance(getMainActivity()).getUserParentFlag().equalsIgnoreCase(USER_CAN_CHANGE_ACCOUNT)) {
                    if (Functions.isTasteAccount(getActivity())) {
                        showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    } else {
                        BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_qhyh_an");
                        startActivity(SwitchUserActivity.class, REQUESTCODE);
                    }
                }
            }
        });
        screenSwitch.setOnCheckedChangeListener(this);

        // The panorama height is only known after layout; onGlobalLayout reads it and hides the
        // panorama.
        mPanoramaView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Showing the fragment restarts the countdown and fetches the list at once; hiding it stops
     * the countdown and hides the map view.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!hidden) {
            if (mMapView != null) {
                mMapView.setVisibility(View.VISIBLE);
            }
            // Without a map the bounds cannot be read, so the refresh waits for onMapReady, which
            // calls this again.
            if (mMap.isNull()) {
                return;
            }
            initNavigationBar();
            initTask();
            log("onHiddenChanged" + mInterval);
            mHandler.sendEmptyMessage(0);
            mTvLineADcontent.requestFocus();
        } else {
            if (mMapView != null) {
                mMapView.setVisibility(View.INVISIBLE);
            }
            stopTimeTask();

        }
    }

    /**
     * The refresh restarts only when returning from a pause while visible; the first resume leaves
     * it to onActivityCreated and onMapReady.
     */
    @Override
    public void onResume() {
        mMap.onResume();
        if (isPause && !isHidden) {
            initTask();
            log("onResume" + mInterval);
            mHandler.sendEmptyMessage(0);
        }
        isPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        mMap.onPause();
        // Stops the countdown; isPause also makes onEventMainThread skip server replies until
        // resume.
        stopTimeTask();
        isPause = true;
        super.onPause();
    }

    /**
     * Receives every server reply and app event on the main thread and dispatches by flag. The
     * "isAlpha" reset runs even while hidden; everything else is skipped while hidden or paused,
     * and replies arriving then are not applied. GetCarDetail replies are handled only when their
     * caller contains "HomeFragment", so requests from other screens do not redraw this panel.
     */
    public void onEventMainThread(EventBusModel pModel) {
        // Resets the selection so the next refresh sends zero bounds and fits all markers.
        if (pModel.flag.equalsIgnoreCase("isAlpha")) {
            isAlpha = false;
            isFirst = true;
            isFirstShow = true;
            mBottomPanel.hidePanelTitle();
        }
        if (isHidden() || isPause) {
            return;
        }
        if (pModel.flag.equals(C.message.getSuccessFlag("GetCarList"))) {
            PackageModel data = pModel.getData();
            if (pModel.getCode() == 0) {
                Message msg = new Message();
                msg.what = 1;
                // Markers are drawn 1 s later through message 1, after the list fields below are
                // updated.
                mHandler.sendMessageDelayed(msg, 1000);
                // More than 50 rows switches to area-based loading; dataTotalRows must be empty or
                // a number for parseInt.
                if (!"".equals(data.dataTotalRows) && Integer.parseInt(data.dataTotalRows) > 50) {
                    mIsNeedChangeMapListen = true;
                } else {
                    mIsNeedChangeMapListen = false;
                }
                // The first list reply ends the first-entry state that hidePanoramaView checks.
                isFirtIn = false;
                // An empty result still keeps the selected device while its panel title is open.
                if (data.isNullRecord) {
                    mAllDevices = new ArrayList<Device>();
                    if (mBottomPanel.isPanelTitleShowing()) {
                        mAllDevices.add(mCurrentDevice);
                    }
                } else {
                    mAllDevices = (List<Device>) data.getData();
                    // Devices missing either coordinate are dropped, so they get no marker and
                    // cannot be stepped to.
                    Iterator<Device> iterator = mAllDevices.iterator();
                    while (iterator.hasNext()) {
                        Device pDevice = iterator.next();
                        if (pDevice.lat == null || pDevice.lat.isEmpty() ||
                                pDevice.lng == null || pDevice.lng.isEmpty()) {
                            iterator.remove();
                        }
                    }
                    // The open device stays in the list even if the new area no longer holds it; a
                    // null current device counts as present.
                    if (mBottomPanel.isPanelTitleShowing()) {
                        boolean isExitCurrent = false;
                        for (Device device : mAllDevices) {
                            if (mCurrentDevice == null || mCurrentDevice.imei.equalsIgnoreCase(device.imei)) {
                                isExitCurrent = true;
                            }
                        }
                        if (!isExitCurrent) {
                            mAllDevices.add(mCurrentDevice);
                        }
                    }
                    // In many-devices mode the first reply after a reset becomes the full copy;
                    // later ones are merged into it on a worker thread.
                    if (mIsNeedChangeMapListen) {
                        if (isCopyAllDevice) {
                            mCopyAllDevices.clear();
                            mCopyAllDevices.addAll(mAllDevices);
                            isCopyAllDevice = false;
                            getCopyDevicePoints();
                        } else {
                            updateSomeDeviceInfo();
                        }
                    }
                    // The open panel gets a fresh detail request for the selected device.
                    if (mBottomPanel.isPanelTitleShowing()) {
                        if (mCurrentDevice == null || TextUtils.isEmpty(mCurrentDevice.locDesc)) {
                            mSearchAddr.setVisibility(View.VISIBLE);
                            mAddress.setVisibility(View.GONE);
                        }
                        // A current device without an imei sends nothing.
                        if (mCurrentDevice != null && mCurrentDevice.imei != null) {
                            mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
                        }
                    }
                }
                // The arrows need at least two devices and stay hidden while the panorama fills
                // the screen.
                if (mAllDevices.size() <= 1) {
                    mNextDevice.setVisibility(View.GONE);
                    mBeforeDevice.setVisibility(View.GONE);
                } else {
                    if (!isPanoramaFullScreen) {
                        mNextDevice.setVisibility(View.VISIBLE);
                        mBeforeDevice.setVisibility(View.VISIBLE);
                    }

                }

            } else {
                showToast(RetCode.getCodeMsg(getActivity(), pModel.getCode()));
            }
            // Ends a manual refresh, which also restarts the countdown.
            stopRefreshRotate();
        } else if (pModel.flag.equals(C.message.getFailureFlag("GetCarList"))) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            stopRefreshRotate();
        }

        if (pModel.flag.equals(C.message.getSuccessFlag("GetCarDetail")) && pModel.caller.contains("HomeFragment")) {
            PackageModel data = pModel.getData();
            if (pModel.getCode() == 0) {
                if (!data.isNullRecord) {
                    DeviceDetail pDetail = (DeviceDetail) data.getData();
                    LogUtil.d("csy===获取vDevice:"+pDetail.rvcFlag+"=photoFlag:"+pDetail.photoFlag+"==Camera flag:"+pDetail.cameraFlag+"==V:"+pDetail.videoFlag);
                    isOBDflag = pDetail.isOBDflag;
                    setBottomText(pDetail);
                    mDevice = pDetail;
                    // Running devices ("2") are not recentered on each detail reply.
                    if (!pDetail.status.equalsIgnoreCase("2")) {
                        setMarkerCenter(mCurrentDevice.latLng);
                    }
                } else {
                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                }
            } else {
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
            }
        } else if (pModel.flag.equals(C.message.getFailureFlag("GetCarDetail")) && pModel.caller.contains("HomeFragment")) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
        }

        // An empty description returns from the whole handler without building a link.
        if (pModel.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel pChild = pModel.getData();
            if (pModel.getCode() == 0) {
                des = (String) pChild.getData();
                if (des == null || des.isEmpty()) {
                    return;
                }
                // The description is appended to the share link, whose host depends on
                // Constant.MAP_TYPE; any other map type leaves shareUrl as before.
                if (Constant.MAP_TYPE.equalsIgnoreCase("google")) {
                    shareUrl = Constant.SHARE_TRACK_URL + "/api/share?ver=2&method=" + Constant.MEATHD_NAME + "&deviceinfo=" + des;
                } else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
                    shareUrl = Constant.API_HOST+"api/share?ver=2&method=trackDevice&deviceinfo=" + des;
                }
                mShareHelper.contorlShareStyle(shareUrl);
            } else {
                showToast(RetCode.getCodeMsg(getMainActivity(), pChild.code));
            }
        } else if (pModel.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            showToast(RetCode.getCodeMsg(getMainActivity(), pModel.getCode()));
        }
        if (pModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct"))) {
            closeProgressDialog();
            PackageModel data = pModel.getData();
            // Result code 255 counts as sent; other codes are turned into a message through
            // RetCode.
            if (data.code == 255 ) {
                showToast("发送指令成功");
            } else {
                showToast(RetCode.getCodeMsg(getMainActivity(), data.code));
            }
        } else if (pModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
        if (pModel.flag.equals(C.message.getSuccessFlag("raiShowPage"))) {
            closeProgressDialog();
            PackageModel data = pModel.getData();
            // Opens the page chosen by the reply with the device's fields; mDevice must already
            // hold a detail.
            if (data.code == 0) {
                RaiShowPageInfo raiShowPageInfo = (RaiShowPageInfo) data.getData();
                Bundle bundle = new Bundle();
                bundle.putString("imei", raiShowPageInfo.imei);
                bundle.putString("devicename", mCurrentDevice.deviceName);
                bundle.putString("icon", mCurrentDevice.icon);
                bundle.putString("tripflag", mDevice.tripFlag);
                bundle.putString("isobd", mDevice.isOBDflag);
                bundle.putString("defPosType", mCurrentDevice.getDefPosType());
                bundle.putInt("supportPosType", mCurrentDevice.getSupportPosType());
                startActivity(raiShowPageInfo.getPageStatus(getActivity(),bundle));
            } else {
                showToast(RetCode.getCodeMsg(getMainActivity(), data.code));
            }
        } else if (pModel.flag.equals(C.message.getFailureFlag("raiShowPage"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }




        // The reply decides both the campaign banner and the animated gas entry.
        if (pModel.flag.equals(C.message.getSuccessFlag("IsShowGas"))) {
            if (pModel.getCode() == 0) {
                GasActivity pChild = (GasActivity) pModel.getData().getData();
                boolean isShowLogo = pChild.isShowLogo();
                showOilH5Activity(pChild.isShowTitle(), pChild.getTitle(), pChild.getTitleUrl());
                showOilFun(isShowLogo);
            }
        } else if (pModel.flag.equals(C.message.getFailureFlag("IsShowGas"))) {
        }

        if (pModel.flag.equals(C.message.getSuccessFlag("SendSmsValidCode"))) {
            if (pModel.getData().code == 0) {
                ToastUtil.showToastInCenter(getContext(),"验证码已发送");
            } else {
                ToastUtil.showToastInCenter(getContext(),RetCode.getCodeMsg(getContext(),pModel.getCode()));
            }
        } else if (pModel.flag.equals(C.message.getFailureFlag("SendSmsValidCode"))) {
            ToastUtil.showToastInCenter(getContext(),mLanguageUtil.getString("common_check_net_hint"));
        }


        if (pModel.flag.equals(C.message.getSuccessFlag("EditUserPhone"))) {
            closeProgressDialog();
            if (pModel.getCode() == 0) {
                // The verified number is stored on the user, so the next tap on the gas entry
                // passes the phone check.
                GlobalData.getUser().phone = improvePhone;
                if (improvePhoneDialog != null && improvePhoneDialog.isShowing()) {
                    improvePhoneDialog.dismiss();
                }
                startActivity(GasStationsActivity.class);
            } else {
                JSONObject jsonObject;
                try {
                     // The failure text is read from the "msg" field of the raw reply; a malformed
                     // reply only logs the exception.
                     jsonObject = new JSONObject(pModel.json);
                    ToastUtil.showToastInCenter(getContext(), jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void updateSomeDeviceInfo() {
        // The merge reads copies taken here, on the UI thread, which alone changes the lists.
        mMergeCopies = new ArrayList<Device>(mCopyAllDevices);
        mMergeFresh = new ArrayList<Device>(mAllDevices);
        // A new thread per reply; mThread names the newest one, which the post-back checks so the
        // results of older merges are discarded.
        mThread = new Thread(mRunnable);
        // Cleared after getCarList set it, so this merge runs its loops fully unless another
        // request starts.
        isInterruptThread = false;
        mThread.start();
    }

    Thread mThread;
    private volatile List<Device> mMergeCopies;
    private volatile List<Device> mMergeFresh;
    /**
     * Merges on a worker thread: for each copy in order, a fresh device with the same imei takes
     * its place, and copies without a match stay. Example: copies [A, B, C] and fresh [B2] give
     * [A, B2, C]. Once isInterruptThread is set, the remaining copies are added without being
     * replaced.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            List<Device> copies = mMergeCopies;
            List<Device> fresh = mMergeFresh;
            int copyListSize = copies.size();
            int listSize = fresh.size();
            final List<Device> list = new ArrayList<Device>();
            for (int i = 0; i < copyListSize; i++) {
                Device copyDevice = copies.get(i);
                list.add(copyDevice);
                for (int j = 0; j < listSize; j++) {
                    if (isInterruptThread) {
                        break;
                    }
                    Device device = fresh.get(j);
                    if (copyDevice.imei.equals(device.imei)) {
                        // Swaps the copy just appended for the fresh object; a second fresh device
                        // with the same imei would be appended as well.
                        list.remove(copyDevice);
                        list.add(device);
                    }
                }
            }
            // Back on the UI thread, the merge of the latest started thread replaces
            // mCopyAllDevices and rebuilds mCopyPoints.
            final Thread merge = Thread.currentThread();
            mBottomPanel.post(new Runnable() {
                @Override
                public void run() {
                    if (mThread == merge) {
                        mCopyAllDevices.clear();
                        mCopyAllDevices.addAll(list);
                        getCopyDevicePoints();
                    }
                }
            });
        }
    };

    /**
     * Rebuilds mCopyPoints from mCopyAllDevices, skipping devices without a latitude, disabled
     * ones and activated-but-expired ones (activation "1", expire "0"), as refreshMaker does. Each
     * position is converted with gpsConversion and also stored on the device.
     */
    private void getCopyDevicePoints() {
        mCopyPoints.clear();
        for (Device pDevice : mCopyAllDevices) {
            if (pDevice.lat == null || pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                continue;
            }
            if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                continue;
            }
            if (pDevice.lat.length() != 0 && pDevice.lng.length() != 0) {
                MyLatLng temp = new MyLatLng(pDevice.latitudeAsDouble(), pDevice.longitudeAsDouble());
                MyLatLng latLng = temp.gpsConversion(temp);
                pDevice.latLng = latLng;
                mCopyPoints.add(pDevice.latLng);
            }
        }
    }

    /**
     * mTimer.cancel ends the timer for good; initTask must not run afterwards, because scheduling
     * on a cancelled Timer throws IllegalStateException.
     */
    @Override
    public void onDestroy() {
        isPause = true;
        stopTimeTask();
        mTimer.cancel();
        mMap.onDestroy();
        mShareHelper.stopSDK();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Requests the devices in the visible area: the map bounds are read, each corner is widened by
     * getEnlargeLatLng (last argument 45 for northeast, 225 for southwest), converted with
     * convertBaiduToGPS and sent as strings. Without network, or before the projection, map status
     * and bounds exist, it only ends a manual refresh.
     */
    public void getDeviceListInfo() {
        if (Functions.getNetworkState(getMainActivity()) == 0) {
            stopRefreshRotate();
            showToast(mLanguageUtil.getString("protocol_network_none"));
            return;
        }
        if (mMap.isNull() || mMap.getProjection().mProjection == null ||
                mMap.getMainMap().getMapStatus() == null || mMap.getMainMap().getMapStatus().bound == null) {
            stopRefreshRotate();
            return;
        }
        // The corners are stored in the reused holders, then copied into angle points for
        // widening.
        mNortheast.mLatLng = mMap.getLatLngBounds().mLatLngBounds.northeast;
        mSouthwest.mLatLng = mMap.getLatLngBounds().mLatLngBounds.southwest;
        MyAngleLatLng northeast = new MyAngleLatLng(mNortheast.mLatLng.longitude, mNortheast.mLatLng.latitude);
        northeast = northeast.getEnlargeLatLng(northeast, 10, 45);
        MyAngleLatLng southwest = new MyAngleLatLng(mSouthwest.mLatLng.longitude, mSouthwest.mLatLng.latitude);
        southwest = southwest.getEnlargeLatLng(southwest, 10, 225);

        MyLatLng northeastBaidu = new MyLatLng(northeast.getLat(), northeast.getLng());
        MyLatLng northeastGps = northeastBaidu.convertBaiduToGPS(northeastBaidu);

        MyLatLng southwestBaidu = new MyLatLng(southwest.getLat(), southwest.getLng());
        MyLatLng southwestGps = southwestBaidu.convertBaiduToGPS(southwestBaidu);
        // Coordinates become strings by concatenation, e.g. 22.5 gives "22.5".
        getCarList(northeastGps.latitude + "", northeastGps.longitude + "", southwestGps.latitude + "", southwestGps.longitude + "");
    }


    /**
     * Sends GetCarList with both corners and the zoom truncated to an int (15.7 gives "15").
     * Setting isInterruptThread lets a running merge stop early, since this reply will be handled
     * next.
     */
    private void getCarList(String lat1, String lng1, String lat2, String lng2) {
        isInterruptThread = true;
        mSProxy.Method("GetCarList", GlobalData.getUser().id + "", lat1, lng1, lat2, lng2, (int) mMap.getZoom() + "");
    }

    /**
     * Clears the map and pPoint, then for each device with a latitude either collects it for
     * removal (disabled, or activated but expired) or converts its position, adds it to pPoint and
     * adds a marker. Heading, status background and image are chosen per status, and the image
     * loads asynchronously. Collected devices leave both mAllDevices and mCopyAllDevices, and the
     * arrows are recomputed at the end.
     */
    private void refreshMaker(List<MyLatLng> pPoint, List<Device> pAllDevice) {
        mMap.clear();
        allMarkerList.clear();
        pPoint.clear();
        List<Device> minList = new ArrayList<Device>();
        if (pAllDevice != null && pAllDevice.size() > 0) {
            for (Device device : pAllDevice) {
                // No latitude: no marker, and the device is not removed either.
                if (device.lat == null) {
                    continue;
                }
                if (device.shutDownStatus.equalsIgnoreCase("DISABLE") || (device.activationFlag.equalsIgnoreCase("1") && device.expireFlag.equalsIgnoreCase("0"))) {
                    minList.add(device);
                    continue;
                }

                if (device.lat.length() != 0 && device.lng.length() != 0) {
                    MyLatLng temp = new MyLatLng(device.latitudeAsDouble(), device.longitudeAsDouble());
                    MyLatLng pDevicePoint = temp.gpsConversion(temp);
                    device.latLng = pDevicePoint;
                    pPoint.add(pDevicePoint);
                    String deviceName = device.deviceName == null ? device.imei : device.deviceName;
                    final MarkerView vMarkerView = new MarkerView(getMainActivity());
                    String status = "offline";
                    // Status "0" is offline, "1" static, and anything else online.
                    if (device.status.equalsIgnoreCase("0")) {
                        vMarkerView.setIcon(MarkerView.mOffineDevice);
                        vMarkerView.setMarkerContent(deviceName, R.drawable.device_home_mark_bg_offline, R.color.common_color_919191);
                        vMarkerView.setDegree(device.getDirection());
                        status = "offline";
                    } else if (device.status.equalsIgnoreCase("1")) {
                        vMarkerView.setIcon(MarkerView.mStaticDevice);
                        vMarkerView.setMarkerContent(deviceName, R.drawable.device_home_mark_bg_static, R.color.common_color_ff4151);
                        vMarkerView.setDegree(device.getDirection());
                        status = "static";
                    } else {
                        vMarkerView.setIcon(MarkerView.mOnlineDevice);
                        vMarkerView.setMarkerContent(deviceName, R.drawable.device_home_mark_bg_online, R.color.common_color_56c332);
                        // Online devices may be turned toward their own movement; oldAngleLatLngs
                        // holds the last point and time per imei.
                        MyAngleLatLng newAngleLatLng = oldAngleLatLngs.get(device.imei);
                        if (newAngleLatLng == null) {
                            vMarkerView.setDegree(device.getDirection());
                            MyAngleLatLng latLng = new MyAngleLatLng(pDevicePoint.longitude, pDevicePoint.latitude);
                            latLng.addTime = System.currentTimeMillis();
                            oldAngleLatLngs.put(device.imei, latLng);
                        } else if (newAngleLatLng.getLat() == pDevicePoint.latitude && newAngleLatLng.getLng() == pDevicePoint.longitude) {
                            vMarkerView.setDegree(device.getDirection());
                            newAngleLatLng.addTime = System.currentTimeMillis();
                        } else {
                            MyAngleLatLng latLng = new MyAngleLatLng(pDevicePoint.longitude, pDevicePoint.latitude);
                            int angle;
                            // Example: a device seen at a new point 30 s after its last record
                            // gets the angle from the old to the new point; after 60 s or more it
                            // uses the reported direction. The new point is recorded in both
                            // cases.
                            if (System.currentTimeMillis() - newAngleLatLng.addTime >= 60000) {
                                vMarkerView.setDegree(device.getDirection());
                            } else {
                                angle = (int) newAngleLatLng.getAngle(newAngleLatLng, latLng);
                                vMarkerView.setDegree(angle);
                            }
                            latLng.addTime = System.currentTimeMillis();
                            oldAngleLatLngs.put(device.imei, latLng);
                        }
                        status = "online";
                    }
                    final String imei = device.imei;
                    // The marker starts with the status icon; when the device image finishes
                    // loading, handlerMarkerImg gives the marker the new bitmap, found by imei.
                    vMarkerView.setIcon(getPngName(device, status), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            vMarkerView.setIcon(loadedImage);
                            handlerMarkerImg(imei, vMarkerView);
                        }
                    });
                    MyBitmapDescriptor vMyBitmapDescriptor = new MyBitmapDescriptor(vMarkerView);
                    MyMarkerOptions markerOptions = new MyMarkerOptions().position(pDevicePoint).icon(vMyBitmapDescriptor);
                    // Anchors the marker at its center over the point.
                    markerOptions.anchor(0.5f, 0.5f);
                    MyMarker vMarker = mMap.addMarker(markerOptions);
                    if (vMarker != null) {
                        vMarker.mMyLatLng = pDevicePoint;
                        // Keeps unselected devices dimmed across redraws.
                        if (isAlpha && mCurrentDevice != null && !device.imei.equalsIgnoreCase(mCurrentDevice.imei)) {
                            vMarker.setAlpha(MARKER_ALPHA);
                        }
                        Bundle vBundle = new Bundle();
                        vBundle.putString("marker", device.imei);
                        vMarker.setExtraInfo(vBundle);
                        device.marker = vMarker;
                        device.markerView = vMarkerView;
                        allMarkerList.add(vMarker);
                    }

                    // The current device is replaced by its fresh object, keeping tripFlag and, if
                    // the position is unchanged, the known address.
                    if (mCurrentDevice != null && device.imei.equalsIgnoreCase(mCurrentDevice.imei)) {
                        device.tripFlag = mCurrentDevice.tripFlag;
                        if (mCurrentDevice.longitudeAsDouble() == device.longitudeAsDouble() && mCurrentDevice.latitudeAsDouble() == device.latitudeAsDouble()) {
                            device.locDesc = mCurrentDevice.locDesc;
                        }
                        mCurrentDevice = device;
                        if (TextUtils.isEmpty(mCurrentDevice.locDesc)) {
                            mSearchAddr.setVisibility(View.VISIBLE);
                            mAddress.setVisibility(View.GONE);
                        }
                        if (mCurrentDevice.marker != null) {
                            mCurrentDevice.marker.setToTop();
                        }
                        // While the panel title is open the map follows the selected device.
                        if (mBottomPanel.isPanelTitleShowing())
                            mMap.location(pDevicePoint);
                    }
                }
            }
            // Removed after the loop, because removing from pAllDevice, which may be mAllDevices,
            // while iterating it would throw ConcurrentModificationException.
            mCopyAllDevices.removeAll(minList);
            mAllDevices.removeAll(minList);
        }
        controlChangeButtonInRefresh();
    }

    /**
     * Finds the marker whose extra imei matches and rebuilds its bitmap from the updated
     * MarkerView; a later redraw replaces allMarkerList, so a late load for a device no longer
     * drawn finds nothing.
     */
    private void handlerMarkerImg(String imei, MarkerView markerView) {
        for (MyMarker marker : allMarkerList) {
            if (getMarkerStringExtraInfo(marker).equals(imei)) {
                marker.setIcon(new MyBitmapDescriptor(markerView));
                break;
            }
        }
    }

    /**
     * A null marker or null extra gives an empty string.
     */
    private String getMarkerStringExtraInfo(MyMarker marker) {
        return null == marker ? "" : (null == marker.getExtraInfo() ? "" : marker.getExtraInfo().getString("marker"));
    }

    /**
     * Builds the image URL from ICON_HOST, the device icon or "other", and the status. Example:
     * icon "car", status "online" and a screen width of 1080 give ICON_HOST +
     * "new_car_online_3.png"; a width of exactly 720 gives the "_2.png" form.
     */
    private String getPngName(Device pDevice, String status) {
        StringBuffer mBuffer = new StringBuffer();
        mBuffer.append(Constant.ICON_HOST);
        mBuffer.append("new_");
        mBuffer.append(pDevice.icon.isEmpty() ? "other" : pDevice.icon);
        mBuffer.append("_");
        mBuffer.append(status);
        if (GlobalData.mScreenWidth > 720) {
            mBuffer.append("_3.png");
        } else {
            mBuffer.append("_2.png");
        }
        return mBuffer.toString();
    }

    /**
     * Fits the camera to the given points, then zooms out one level whenever the copy list has
     * more than one point; errors from that zoom are ignored. Marks the first fit done and makes
     * the next locate press go to the user.
     */
    private void setAllinVisibleRange(List<MyLatLng> points) {
        if (points.size() > 0) {
            MapUtil.setLatLngBounds(points, mMap, true);
        }
        if (mCopyPoints.size() > 1) {
            try {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mMap.getZoom() - 1);
                mMap.getMainMap().animateMapStatus(mapStatusUpdate);
            } catch (Exception e) {
            }
        }
        switchFlag = true;
        isFirst = false;
    }


    /**
     * Handles the injected click targets for ads, search, panel, refresh, arrows, address, track
     * and trace pages and the command buttons. Most cases read mCurrentDevice, which is set once a
     * device has been shown.
     */
    @Override
    @OnClick({R.id.bottom_panel_close, R.id.iv_sousuo, R.id.main_home_foot_see_addr, R.id.iv_refresh,
            R.id.iv_main_home_foot_before_next, R.id.iv_main_home_foot_before_car, R.id.main_home_foot_arrow_down, R.id.main_home_foot_orbit,
            R.id.main_home_foot_track, R.id.tv_command_1, R.id.tv_command_2, R.id.tv_command_3, R.id.tv_command_4,R.id.linear_ad_click,R.id.home_close_top_ad})
    public void onClick(View pV) {

        switch (pV.getId()) {
            case R.id.linear_ad_click:
                // The ad page opens only when saved ad data and a click URL both exist.
                if (FileSaveUtil.getObject(getMainActivity()) == null
                        || sharedPre.getHomeDialogAdUrl() == null || sharedPre.getHomeDialogAdUrl().equals("")) {
                } else {
                    Intent mintent = new Intent(getActivity(), AdWebViewActivity.class);
                    mintent.putExtra("mUrl", sharedPre.getHomeDialogAdUrl());
                    mintent.putExtra("clear", true);
                    startActivity(mintent);
                }
                break;
            case R.id.home_close_top_ad:
                lineADLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_sousuo:
                BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_sbss_tb");
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                startActivity(DeviceSearchActivity.class, bundle);
                break;
            case R.id.bottom_panel_close:
                BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_sbxq_ymgban");
                // Closing the panel also lifts the dimming of the other markers.
                mBottomPanel.hidePanelTitle();
                isAlpha = false;
                resetMarkerAlpha();
                break;
            case R.id.iv_refresh:
                BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_sbdw_sxan");
                startRefreshRotate();
                break;
            case R.id.iv_main_home_foot_before_car:
                BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_sbdw_sbqh");
                // The battery row stays hidden until the next detail reply decides again.
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.GONE);
                }
                // At index 0 nothing moves, but controlChangeButton below still updates the
                // arrows.
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                    mShowDevice--;
                    showDeviceInfo(mAllDevices.get(mShowDevice), true);
                    if (mIsShowPanoramaing) {
                        MyLatLng gpsLatLng = new MyLatLng(mAllDevices.get(mShowDevice).latitudeAsDouble(), mAllDevices.get(mShowDevice).longitudeAsDouble());
                        MyLatLng baiduLatLng = gpsLatLng.gpsConversion(gpsLatLng);
                        // Street view is prepared again before it shows the new device's position.
                        mMap.initPanorama(getActivity(), mPanoramaView, null);
                        mMap.showPanorama(baiduLatLng.longitude, baiduLatLng.latitude);

                    }

                }
                controlChangeButton(false);

                break;
            case R.id.iv_main_home_foot_before_next:
                BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_sbdw_sbqh");
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.GONE);
                }
                if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()) {
                    mShowDevice++;
                    showDeviceInfo(mAllDevices.get(mShowDevice), true);
                    if (mIsShowPanoramaing) {
                        MyLatLng gpsLatLng = new MyLatLng(mAllDevices.get(mShowDevice).latitudeAsDouble(), mAllDevices.get(mShowDevice).longitudeAsDouble());
                        MyLatLng baiduLatLng = gpsLatLng.gpsConversion(gpsLatLng);
                        mMap.initPanorama(getActivity(), mPanoramaView, null);
                        mMap.showPanorama(baiduLatLng.longitude, baiduLatLng.latitude);

                    }
                }
                controlChangeButton(true);

                break;
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.main_home_foot_see_addr:
                mSearchAddr.setVisibility(View.INVISIBLE);
                BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_sbxq_ckdz");
                // Without coordinates no lookup is possible, so a fixed no-address text is shown.
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                    return;
                }
                // The converted position is cached on the device; onGetAddress ignores answers
                // while it is null.
                if (mCurrentDevice.latLng == null) {
                    mCurrentDevice.latLng = new MyLatLng(mCurrentDevice.latitudeAsDouble(), mCurrentDevice.longitudeAsDouble());
                    mCurrentDevice.latLng = mCurrentDevice.latLng.gpsConversion(mCurrentDevice.latLng);
                }
                mAddress.setVisibility(View.VISIBLE);
                if (mCurrentDevice.locDesc.isEmpty()) {
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    // Message 2 shows a fallback text if no answer comes within 10 s; the lookup
                    // key is the raw "lat,lng" string that onGetAddress compares against.
                    mHandler.sendEmptyMessageDelayed(2, 10 * 1000);
                    ConnectServiceImpl.geocoderForGoogle(mCurrentDevice.lat + "," + mCurrentDevice.lng, this);
                } else {
                    mAddress.setText(mCurrentDevice.locDesc);
                }
                break;
            case R.id.main_home_foot_orbit:
                BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "gj");
                Bundle orbitBundle = new Bundle();
                orbitBundle.putString("imei", mCurrentDevice.imei);
                orbitBundle.putString("devicename", mCurrentDevice.deviceName);
                orbitBundle.putString("icon", mCurrentDevice.icon);
                orbitBundle.putString("tripflag", mCurrentDevice.tripFlag);
                orbitBundle.putString("defPosType", mCurrentDevice.getDefPosType());
                orbitBundle.putInt("supportPosType", mCurrentDevice.getSupportPosType());
                orbitBundle.putString("isobd", isOBDflag);
                startActivity(DevicePointActivity.class, orbitBundle);
                break;
            case R.id.main_home_foot_track:
                BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "zz");
                Bundle trackBundle = new Bundle();
                trackBundle.putString("imei", mCurrentDevice.imei);
                trackBundle.putString("devicename", mCurrentDevice.deviceName);
                trackBundle.putString("speedType", mCurrentDevice.speedType);
                trackBundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
                trackBundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
                // getDeviceList clears the map fields on copies of the devices before they are
                // passed on.
                trackBundle.putSerializable("arraylist", getDeviceList());
                // The user id is attached only when a user is logged in.
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    trackBundle.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackActivity.class, trackBundle);
                break;
            case R.id.tv_command_1:
                showProgressDialog("发送指令");
                // Sends a fixed instruction string to the device; the reply is handled under
                // send_Custom_Instruct in onEventMainThread.
                mSProxy.Method("send_Custom_Instruct", mCurrentDevice.imei,"UART1TC,c20100c3#");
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
                Bundle commandBundle = new Bundle();
                commandBundle.putString("imei", mCurrentDevice.imei);
                commandBundle.putString("devicename", mCurrentDevice.deviceName);
                commandBundle.putString("icon", mCurrentDevice.icon);
                // Reads mDevice, so a detail reply must have arrived before this button is used.
                commandBundle.putString("tripflag", mDevice.tripFlag);
                commandBundle.putString("isobd", mDevice.isOBDflag);
                commandBundle.putString("defPosType", mCurrentDevice.getDefPosType());
                commandBundle.putInt("supportPosType", mCurrentDevice.getSupportPosType());
                startActivity(DevicePointActivity.class, commandBundle);
                break;
            default:
                break;
        }
    }

    /**
     * The list holds copies of the devices, so nulling these fields leaves the devices this
     * fragment holds as they are.
     */
    private Serializable getDeviceList() {
        List<Device> list = new ArrayList<Device>();
        for (Device device : mAllDevices) list.add(device.copy());
        if (list.size() > 0) {
            for (Device device : list) {
                device.latLng = null;
                device.marker = null;
                device.markerView = null;
            }
        }
        // ArrayList is Serializable, which this cast relies on.
        return (Serializable) list;
    }

    @Override
    public void onGetAddress(String locDesc, String location) {
        String latlng = "";
        if (mCurrentDevice != null && mCurrentDevice.latLng != null) {
            latlng = mCurrentDevice.lat + "," + mCurrentDevice.lng;
        }
        if (locDesc.isEmpty() || !latlng.equals(location)) {
            return;
        }
        if (mCurrentDevice != null) {
            mCurrentDevice.locDesc = locDesc;
        }
        mHandler.removeMessages(2);
        mSearchAddr.setVisibility(View.GONE);
        mAddress.setVisibility(View.VISIBLE);
        mAddress.setText(locDesc);
    }

    @Override
    public void onSilideBottomPanel(boolean firstTimeSlideOut) {
        // Keeps the arrow checkbox in step with the panel; its listener then swaps the hint
        // animation.
        mFootArrowDownUp.setChecked(firstTimeSlideOut);
    }

    @Override
    public void onNetworkRetryEvent() {
        getDeviceDetail();
    }

    public void getDeviceDetail() {
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE && resultCode == RESULTCODE) {
            isFirst = true;
            isFirstShow = true;
            mCurrentDevice = null;
            // The lists are cleared only when the map exists; mCurrentDevice is dropped either
            // way.
            if (mMap != null && !mMap.isNull()) {
                mMap.clear();
                mPoints.clear();
                mAllDevices.clear();
            }
            // A returned nickname becomes the navigation title.
            String nickname = data.getStringExtra("nickname");
            if (nickname != null) {
                getNavigation().setNavTitle(nickname);
            }
            mBottomPanel.hidePanelTitle();
            isAlpha = false;
        }
        if (requestCode == 2) {
            if (data == null) {
                return;
            }
            try {
                // Positions 0 to 5 give 1, 3, 6, 12, 24 and 720 hours; e.g. position 5 gives 24*30
                // = 720. Any other position keeps the previous value.
                int position = data.getIntExtra("dialogPosition", 0);
                mShareHelper.setSelectTiem(position);
                switch (position) {
                    case 0:
                        validhour = 1;
                        break;
                    case 1:
                        validhour = 3;
                        break;
                    case 2:
                        validhour = 6;
                        break;
                    case 3:
                        validhour = 12;
                        break;
                    case 4:
                        validhour = 24;
                        break;
                    case 5:
                        validhour = 24*30;
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Manual refresh: spins the icon, stops the countdown and fetches now; isRefreshing lets the
     * reply's stopRefreshRotate restart the countdown.
     */
    public void startRefreshRotate() {
        Animation vAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.view_wait_progress_dialog);
        vAnimation.setInterpolator(new LinearInterpolator());
        if (vAnimation != null && mIvRefresh != null) {
            mIvRefresh.startAnimation(vAnimation);
            if (mHandler != null) {
                stopTimeTask();
                mHandler.sendEmptyMessage(0);
                isRefreshing = true;
            }
        }
    }

    /**
     * Acts only during a manual refresh; the automatic path restarts its countdown itself, in the
     * tick that fired it.
     */
    public void stopRefreshRotate() {
        if (isRefreshing) {
            if (mIvRefresh != null) {
                mIvRefresh.clearAnimation();
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(3, 0);
            }
            isRefreshing = false;
        }
    }

    @Override
    public void onMapStatusChange(MapChange pChange) {
        mMapControlView.controlZoom();
    }

    @Override
    public void onMapStatusChangeFinish(MapChange pChange) {
        if (mMap.isNull()) {
            return;
        }
        if (!mIsNeedChangeMapListen) {
            return;
        }
        log("onMapStatusChangeFinish" + mInterval);
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
        pMyLatLng.address = pAddress;
        GlobalData.setLatLng(pMyLatLng);
    }

    @Override
    public void onSlidBottomPanelTitleShow(int pPanelVisibleHeight) {
        imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
        AnimationDrawable drawable = (AnimationDrawable) imageNotice.getDrawable();
        drawable.start();

    }

    @Override
    public void onSlidBottomPanelTitleHide() {
        isFirstDisplayPanel = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton pButton, boolean pIsChecked) {
        int vId = pButton.getId();
        switch (vId) {
            case R.id.main_home_foot_arrow_down:
                BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_dw_sbxq_zkss");
                if (pIsChecked) {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_down_animalist);
                    AnimationDrawable drawable = (AnimationDrawable) imageNotice.getDrawable();
                    drawable.start();
                } else {
                    imageNotice.clearAnimation();
                    imageNotice.setImageResource(R.drawable.slide_bottom_panel_up_animalist);
                    AnimationDrawable drawable = (AnimationDrawable) imageNotice.getDrawable();
                    drawable.start();
                }
                break;
            case R.id.panorama_full_screen_switch:
                // Stored so list replies do not show the arrows over the full-screen panorama.
                isPanoramaFullScreen = pIsChecked;
                // Full screen hides the panel title, arrows, controls and top bar; leaving it
                // brings them all back.
                if (pIsChecked) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    mPanoramaView.setLayoutParams(params);
                    mBottomPanel.hidePanelTitle();
                    mBeforeDevice.setVisibility(View.GONE);
                    mNextDevice.setVisibility(View.GONE);
                    mMapControlView.setVisibility(View.GONE);
                    mLlTopView.setVisibility(View.GONE);
                } else {
                    // Back to the panorama's height: with street view open the controls' top
                    // padding is mPanoramaheight + 6, so subtracting 6 gives that height again.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mMapControlView.getPaddingTop() - 6);
                    mPanoramaView.setLayoutParams(params);
                    mBottomPanel.showPanelTitle();
                    mBeforeDevice.setVisibility(View.VISIBLE);
                    mNextDevice.setVisibility(View.VISIBLE);
                    mMapControlView.setVisibility(View.VISIBLE);
                    mLlTopView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initNavigationBar() {
    }

    @Override
    public void onMoveStart() {
    }

    @Override
    public void onMoveEnd() {
    }

    @Override
    public void onCustomMarkerClick(String pId) {
    }

    @Override
    public void onDescriptionLoadEnd(String pStr) {
    }

    @Override
    public void onMapStatusChangeStart(MapChange pChange) {
    }

    @Override
    public void onMessage(String pCustomStr, int pCap) {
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
    public void onConfirmShare() {
        mSProxy.Method("GetDeviceinfoDes", mCurrentDevice.imei, validhour + "");
    }

    @Override
    public void onSystemShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
        intent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, mLanguageUtil.getString("my_share")));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mShareHelper != null && mShareHelper.isShow()) {
                mShareHelper.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private String shareUrl;
    private SharedPre mSp;
    @ViewInject(R.id.ll_bottom_command_3)
    private View mLlBottomCommand3;
    @ViewInject(R.id.ll_bottom_operate_3)
    private View mLlBottomOperate3;

    /**
     * Shows the ad image dialog while isShowDialog is set, sized to 80% of the display width and
     * 70% of its height. Closing or tapping it stores the current time as the show time, which
     * getADdata checks; a tap also opens the ad URL when saved ad data exists.
     */
    public void showBoxAdDialog(Context pContext, Bitmap adPic) {
        if (isShowDialog) {
            LinearLayout adview= (LinearLayout) LayoutInflater.from(pContext).inflate(R.layout.dialog_home_show_boxad,null);
            boxAddialog = new AlertDialog.Builder(pContext, R.style.home_ad_AlertDialogStyle).create();
            boxAddialog.setCancelable(false);
            // show() is skipped for a finishing activity; the window is still configured.
            if (!(getActivity().isFinishing())) {
                boxAddialog.show();
            }
            boxAddialog.getWindow().setContentView(adview);
            WindowManager windowManager = (WindowManager)getContext(). getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            WindowManager.LayoutParams params = boxAddialog.getWindow().getAttributes();
            params.width = (int)(screenWidth*0.8) ;
            params.height = (int) (screenHeight*0.7);
            boxAddialog.getWindow().setAttributes(params);
            ImageView imgclose = (ImageView)adview.findViewById(R.id.img_close_boxad);
            imgclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boxAddialog.cancel();
                    if (sharedPre != null)
                        sharedPre.saveHomeDialogAdShowtime(String.valueOf(System.currentTimeMillis()));
                }
            });
            ImageView imgboxAd = (ImageView)adview.findViewById(R.id.img_boxad);
            imgboxAd.setImageBitmap(adPic);
            imgboxAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boxAddialog.cancel();
                    if (sharedPre != null)
                        sharedPre.saveHomeDialogAdShowtime(String.valueOf(System.currentTimeMillis()));
                    if (FileSaveUtil.getObject(getMainActivity()) == null
                            || sharedPre.getHomeDialogAdUrl() == null || sharedPre.getHomeDialogAdUrl().equals("")) {
                    } else {
                        Intent mintent = new Intent(getActivity(), AdWebViewActivity.class);
                        mintent.putExtra("mUrl", sharedPre.getHomeDialogAdUrl());
                        mintent.putExtra("clear", true);
                        startActivity(mintent);
                    }
                }
            });
        }
    }

    /**
     * Decodes a saved ad image from SplashActivity.adPath plus the file name; a missing or
     * unreadable file gives null.
     */
    public Bitmap getADBitmap(String fileName) {
        Bitmap adBitmap = null;
        FileInputStream fis;
        LogUtil.e("++++++++++++++++++++++++++++++++++++++++++++++++++++++\n--");
        try {
            String destPath = SplashActivity.adPath + fileName;
            fis = new FileInputStream(destPath);
            adBitmap = BitmapFactory.decodeStream(fis);
            fis.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return adBitmap;
    }

    private boolean isShowDialog = true;

    /**
     * Picks the next home ad in rotation from the saved ad data and uses it if it is inside its
     * start and end times and was last shown more than 360 days ago (1000*60*60*24*360 =
     * 31,104,000,000 ms). It then posts the text banner, stores the click URL and version, and
     * shows the image dialog when the image file can be read.
     */
    public void getADdata() {
        if (sharedPre != null)
            sharedPre = SharedPre.getInstance(getActivity());
        ADListBean adList = FileSaveUtil.getObject(getActivity());
        if (adList != null) {
            long adVersion = adList.getVersion();
            ArrayList<ADbean> adBeans = adList.getBeans(2);
            int lastAdIndex = sharedPre.getLastAdIndex(2);
            if (adBeans == null || adBeans.size() == 0) {
            } else {

                int indexAd = 0;
                if (adBeans != null && adBeans.size() > 0) {
                    // Rotation takes the index after the last one and wraps to 0 at the end.
                    // Example: 3 ads with last index 1 give 2; last index 2 gives 0.
                    if (lastAdIndex < adBeans.size() - 1) {
                        indexAd = lastAdIndex + 1;
                    }
                }
                ADbean curAd = adBeans.get(indexAd);
                if (curAd != null) {
                    sharedPre.saveCurrentAdIndex(2, indexAd);
                    long curtimeMills = System.currentTimeMillis();
                    long showTime = 0;
                    // No stored show time counts as 0, so an ad never shown passes the age check.
                    if (!sharedPre.getHomeDialogAdShowtime().equals(""))
                        showTime = Long.parseLong(sharedPre.getHomeDialogAdShowtime());

                    if (curtimeMills > curAd.getStartTime() && curtimeMills < curAd.getEndTime()) {
                        if (curtimeMills - showTime > 1000L * 60 * 60 * 24 * 360) {
                            Message ad = new Message();
                            ad.what = 7;
                            ad.obj = curAd.getContent();
                            // Message 7 makes handler show the text banner.
                            if (handler != null)
                                handler.sendMessage(ad);
                            sharedPre.saveHomeDialogAdUrl(curAd.getClickUrl());
                            // 360 days in milliseconds, truncated to int
                            if (curtimeMills - showTime < 1039228928L) {
                                return;
                            }
                            sharedPre.saveCurrentAdVersion(2, adVersion);
                            if (curAd.getPics() != null && !curAd.getPics().equals("")) {
                                // The image file name is the last "/"-separated part of the pics
                                // path, e.g. "a/b/c.png" gives "c.png".
                                String[] pics = curAd.getPics().split("/");
                                Bitmap  bitmap = getADBitmap(pics[pics.length - 1]);
                                if (bitmap != null) {
                                    showBoxAdDialog(getActivity(), bitmap);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Main-thread handler for share results and ads: 2 and 4 show share success toasts, 6 a
     * failure toast, and 7 shows the ad text banner from msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showToast(mLanguageUtil.getString("wechat_share_succ"));
                    break;
                case 4:
                    showToast(mLanguageUtil.getString("qq_share_succ"));
                    break;
                case 6:
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
                case 7:
                    lineADLayout.setVisibility(View.VISIBLE);
                    mTvLineADcontent.setText(msg.obj.toString());
                    mTvLineADcontent.requestFocus();
                    break;
            }
        }
    };

    /**
     * Splits the menu into pages of pageSize grid items. Example: 11 entries give ceil(11/8) = 2
     * pages, 8 give 1, none give 0. With more than one page the dots are built and a saved page
     * restored; a single page removes the dots and forgets the saved page.
     */
    private void initBottomSlideMenu(List<HashMap<String, Object>> datas) {
        // Old grids are removed before the adapter is replaced.
        mPager.removeAllViews();
        curIndex = 0;
        inflater = LayoutInflater.from(getActivity());
        pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);
        mPagerList = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            GridView grid = (GridView) inflater.inflate(R.layout.main_home_menu_gridview, mPager, false);
            grid.setAdapter(new HomeMenuViewPagerGridAdapter(datas, getMainActivity(), grid, i, pageSize));
            mPagerList.add(grid);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Example: the third item (pos 2) on page 1 is mDatas index 2 + 1*8 = 10.
                    int position = pos + curIndex * pageSize;
                    dealWithOnItemClick(position);
                }
            });
        }

        mPager.setAdapter(new ViewPagerAdapter(mPagerList));
        if (pageCount > 1) {
            // A saved page index from an earlier build of the menu is restored;
            // controlChangeButton clears it when the device changes.
            if (curPageIndex != -1) {
                mPager.setCurrentItem(curPageIndex);
            }
            setOvalLayout();
        } else {
            curPageIndex = -1;
            if (mLlDot.getChildCount() > 0) {
                mLlDot.removeAllViews();
            }
        }
    }

    /**
     * Identifies the entry by its displayed text, so the comparisons must use the same strings as
     * menuNames. Each branch logs an analytics event and opens the matching page with the current
     * device's fields.
     */
    private void dealWithOnItemClick(int pPosition) {
        Bundle bundle = new Bundle();

        String name = (String) mDatas.get(pPosition).get("text");
        if (name.equals(mLanguageUtil.getString("common_commond"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "zl");
            if (Functions.isTasteAccount(getActivity())) {
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                return;
            }
            // Activated but expired devices cannot receive commands.
            if (mDeviceDetail.activationFlag.equalsIgnoreCase("1") && mDeviceDetail.expireFlag.equalsIgnoreCase("0")) {
                showToast(mLanguageUtil.getString("device_expired"));
                return;
            }
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            startActivity(CommandActivity.class, bundle);
        } else if (name.equals(mLanguageUtil.getString("common_alarm"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "gaoj");
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, bundle);
        } else if (name.equals(mLanguageUtil.getString("common_fence"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "wl");
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            if (mCurrentDevice.latLng != null) {
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            startActivity(FenceApplyActivity.class, bundle);
        } else if (name.equals(mLanguageUtil.getString("common_navagation"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "dh");
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, bundle);
        } else if (name.equals(mLanguageUtil.getString("common_info"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "xq");
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceDetailActivity.class, bundle);
        } else if (name.equals(mLanguageUtil.getString("common_redio")) || name.equals(mLanguageUtil.getString("common_redio_file"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, name.equals(mLanguageUtil.getString("common_redio")) ? "ly" : "skwj");
            bundle.putString("mctype",mDeviceDetail.mcType);
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceRecordActivity.class, bundle);
        } else if (name.equals(mLanguageUtil.getString("common_controller"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "kzt");
            bundle.putString("tripflag", mDeviceDetail.tripFlag);
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("icon", mCurrentDevice.icon);
            bundle.putString("devicename", mCurrentDevice.deviceName);
            bundle.putString("Status", mCurrentDevice.status);
            bundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            bundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            bundle.putString("isobd", isOBDflag);
            if (mCurrentDevice.latLng != null) {
                bundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                bundle.putSerializable("userid", GlobalData.getUser().id);
            }
            bundle.putSerializable("arraylist", getDeviceList());
            // The control page depends on the device model from the last detail.
            if (mDevice.mcType.equalsIgnoreCase("V50+")) {
                startActivity(V50ControlActivity.class, bundle);
            } else if (mDevice.mcType.equalsIgnoreCase("TL310")) {
                startActivity(TLDeviceControlActivity.class, bundle);
            } else {
                bundle.putString("defPosType", mCurrentDevice.getDefPosType());
                bundle.putInt("supportPosType", mCurrentDevice.getSupportPosType());
                startActivity(DeviceControlActivity.class, bundle);
            }
        } else if (name.equals(mLanguageUtil.getString("common_share"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "xcfx");
            // Each share starts with a 1-hour validity until the picker changes it.
            validhour = 1;
            mShareHelper.showShareWindow(this, mBottomPanel, validhour);
        } else if (name.equals(mLanguageUtil.getString("common_vehicle_condition"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "ck");
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putString("devicename", mCurrentDevice.deviceName);
            startActivity(DeviceConditionActivity.class, bundle);

        } else if (name.equals(mLanguageUtil.getString("home_menu_remote_control"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "yckz");
            bundle.putString("imei", mCurrentDevice.imei);
            bundle.putBoolean("rvcFlag", mDeviceDetail.rvcFlag);
            bundle.putBoolean("photoFlag", mDeviceDetail.photoFlag);
            bundle.putBoolean("cameraFlag", mDeviceDetail.cameraFlag);
            bundle.putBoolean("videoFlag", mDeviceDetail.videoFlag);
            bundle.putBoolean("c18", mDeviceDetail.getType18());
            LogUtil.d("csy===远程监控rvcFlag:"+mDeviceDetail.rvcFlag+"=photoFlag:"+mDeviceDetail.photoFlag+"==Camera flag:"+mDeviceDetail.cameraFlag+"==V:"+mDeviceDetail.videoFlag);
            startActivity(RemoteControlActivity.class, bundle);

        } else if (name.equals(mLanguageUtil.getString("common_recharge"))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "llk");
            // simType may carry a decimal part; e.g. "2.0" becomes 2.
            int simType = (int) Float.parseFloat(mDeviceDetail.simType);
            bundle.putString("simNo", mDeviceDetail.iccid);
            bundle.putInt("sim_type", simType);
            startActivity(PayActivity.class, bundle);
        }else if (name.equals(getString(R.string.achieve_car))) {
            BuryingPointUtils.onDeviceEvent(getActivity(), buryingSourceStr, "jscj");
            bundle.putString("imei", mCurrentDevice.imei);
            startActivity(AchieveCarActivity.class, bundle);
        }else if (name.equals(getString(R.string.risk_management_rai))){
            showProgressDialog("");
            raiShowPage();
        }
    }

    private void raiShowPage(){
        mSProxy.Method("raiShowPage", mCurrentDevice.imei);
    }

    /**
     * Adds one dot per page, highlights the restored page or the first, and moves the highlight as
     * pages change while updating curIndex and curPageIndex.
     */
    public void setOvalLayout() {
        mLlDot.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.main_home_menu_dot, null));
        }
        int index = curPageIndex != -1 ? curPageIndex : 0;
        mLlDot.getChildAt(index).findViewById(R.id.v_dot)
                .setBackgroundResource(R.drawable.main_home_menu_dot_selected);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // curIndex still holds the previous page here, so its dot is reset before
                        // the new one is lit.
                        mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot)
                                .setBackgroundResource(R.drawable.main_home_menu_dot_normal);
                        mLlDot.getChildAt(position).findViewById(R.id.v_dot)
                                .setBackgroundResource(R.drawable.main_home_menu_dot_selected);
                        curIndex = position;
                        curPageIndex = position;
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }

        );
    }




    /**
     * True while street view is open; device switches then move it to the new device.
     */
    private boolean mIsShowPanoramaing = false;
    @ViewInject(R.id.panorama_view)
    PanoramaView mPanoramaView;
    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox screenSwitch;
    private boolean isDisplayPanel = true;
    /**
     * True until the first device list reply; lets hidePanoramaView run before any panorama was
     * shown.
     */
    private boolean isFirtIn = true;
    /**
     * Measured panorama height, used as the slide distance and as the map's top margin.
     */
    private int mPanoramaheight;
    private boolean isShowPanoramaView;
    private boolean isErroPanoramaOpen;
    /**
     * Last point and time per imei, used by refreshMaker to turn online markers toward their
     * movement.
     */
    private HashMap<String, MyAngleLatLng> oldAngleLatLngs = new HashMap<>();
    private boolean isPanoramaFullScreen;
    private int statusBarNum = 0;


    /**
     * Slides the panorama up by its own height and puts the map back at the top; runs only while
     * shown, or while isFirtIn is set.
     */
    private void hidePanoramaView() {
        if (isFirtIn || isShowPanoramaView) {
            isShowPanoramaView = false;
            Functions.moveAnimatorView(mPanoramaView, 0, -mPanoramaheight, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = 0;
            mMapView.setLayoutParams(params);
        }
    }

    /**
     * Slides the panorama down into view and pushes the map down by the same height.
     */
    private void showPanoramaView() {
        isShowPanoramaView = true;
        Functions.moveAnimatorView(mPanoramaView, -mPanoramaheight, 0, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = mPanoramaheight;
        mMapView.setLayoutParams(params);

    }

    /**
     * Opening converts the current device's position with gpsConversion and shows street view only
     * when the map reports one there; otherwise, and when closing, it hides the view and unchecks
     * the control.
     */
    private void showPanorama(boolean isShow) {
        if (isShow) {
            MyLatLng gpsLatLng = new MyLatLng(mCurrentDevice.latitudeAsDouble(), mCurrentDevice.longitudeAsDouble());
            MyLatLng baiduLatLng = gpsLatLng.gpsConversion(gpsLatLng);
            if (mMap.isHavePanorama(baiduLatLng)) {
                mMapControlView.getPanoramaControl().setChecked(true);
                showPanoramaView();
                mMap.showPanorama(baiduLatLng.longitude, baiduLatLng.latitude);
                mIsShowPanoramaing = true;
                rePaddingMapControlView(true);
            } else {
                hidePanoramaView();
                mMapControlView.getPanoramaControl().setChecked(false);
                mIsShowPanoramaing = false;
                showToast(mLanguageUtil.getString("no_fullview"));
            }
        } else {
            hidePanoramaView();
            mMapControlView.getPanoramaControl().setChecked(false);
            mIsShowPanoramaing = false;
        }

    }

    @Override
    public void onGlobalLayout() {
        mPanoramaView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mPanoramaheight = mPanoramaView.getHeight();
        showPanorama(false);

    }

    @Override
    public void onLoadPanoramaBegin() {
        // Load callbacks are forwarded as messages so mPanoramaHandler handles them on its looper.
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


    /**
     * Moves the map controls and the top bar below the panorama (its height plus 6) or back to 6
     * px from the top, the top bar also clearing the status bar. Example: height 400 and status
     * bar 60 give a control top padding of 406 and a top bar padding of 466. Nothing changes
     * during a manual refresh.
     */
    private void rePaddingMapControlView(boolean hasPanorama) {
        if(isRefreshing){

        }else if (hasPanorama) {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mPanoramaheight + 6, MapControlView.DEFAULTPADDING
                    , MapControlView.DEFAULTPADDINGBOTTOM);
            mLlTopView.setPadding(0, mPanoramaheight + 6+statusBarNum, 0, MapControlView.DEFAULTPADDINGBOTTOM);
            mRlSwitchDevice.setPadding(0,0,0,0);
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING
                    , MapControlView.DEFAULTPADDINGBOTTOM);
            mLlTopView.setPadding(0, statusBarNum + 6, 0, MapControlView.DEFAULTPADDINGBOTTOM);
            mRlSwitchDevice.setPadding(0,0,0,0);

        }
    }

    /**
     * A load error unchecks the control, closes any progress dialog, hides the panorama and,
     * unless paused, shows a no-street-view toast.
     */
    Handler mPanoramaHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PANORAMA_BEGIN:

                    break;
                case PANORAMA_END:
                    // A successful load clears the error flag set by an earlier failure.
                    isErroPanoramaOpen = false;
                    break;
                case PANORAMA_ERRO:
                    mMapControlView.getPanoramaControl().setChecked(false);
                    isErroPanoramaOpen = true;
                    closeProgressDialog();
                    mIsShowPanoramaing = false;
                    hidePanoramaView();
                    if (!isPause) {
                        showToast(mLanguageUtil.getString("no_fullview"));
                    }
                    break;
            }
        }
    };

    /**
     * Separator between vehicle info parts, 5 characters long; setVehicleInfo uses its length to
     * cut the last one.
     */
    private String getEmpty() {
        return "  |  ";
    }
}
