/*
 * Loads a device's scene-mode configuration from the server proxy, fills the seek bars, name field
 * and tag flows from it, and sends edits or on/off changes back. Requests go out through
 * mSProxy.Method, and replies arrive as EventBusModel events in onEventMainThread, which routes
 * them by flag. A chain runs on load: getHotelRaiConfig, then HotelType and AreaProvince; a
 * matched province leads to AreaCity, a matched city leads to AreaDistrict, and that last reply
 * hides the loading view. The click handlers set raiEnabled and clickType, and the reply handler
 * reads them to choose toasts and undo failed toggles.
 */
package com.fennovel.app.modules.rai.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.HotelRaiConfigInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.SuDaBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.rai.CustomizeTimeDialog;
import com.fennovel.app.modules.rai.SwitchLocationDialog;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.flowlayout.JimiFlowLayout;
import com.fennovel.app.views.flowlayout.TagAdapter;
import com.fennovel.map.Map;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zhy.view.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 场景模式
 */
@ContentView(R.layout.activity_scene_rai)
public class SceneRaiActivity extends BaseActivity implements LoadingView.onNetworkRetryListener,
        SeekBar.OnSeekBarChangeListener, JimiFlowLayout.OnTagClickListener, View.OnClickListener, SwitchLocationDialog.OnSwitchLocationListener, CustomizeTimeDialog.OnCustomizeTimeListener {

    /**
     * Offset between radius progress and metres. Progress 0 means 50 米, and the value sent is
     * progress + 50, so progress 150 sends "200".
     */
    private final static int RADIUS_NUM = 50;
    /**
     * Offset between stop-time progress and minutes. Progress 0 means 10 minutes, and
     * changeTvStopTime and editHotelRaiConfig both add it back.
     */
    private final static int STOP_TIME_NUM = 10;
    @ViewInject(R.id.address)
    TextView mAddress;
    @ViewInject(R.id.wine_shop_name)
    ContainsEmojiEditText mWineShopName;
    @ViewInject(R.id.tvRice)
    TextView mTvRice;
    @ViewInject(R.id.radius_progress)
    SeekBar mRadiusProgress;
    @ViewInject(R.id.tvStopTime)
    TextView mTvStopTime;
    @ViewInject(R.id.stop_time_progress)
    SeekBar mStopTimeProgress;
    @ViewInject(R.id.monitor_time_flow)
    JimiFlowLayout mMonitorTimeFlow;
    @ViewInject(R.id.wineshop_location_flow)
    JimiFlowLayout mWineshopLocationFlow;
    @ViewInject(R.id.wineshop_star_flow)
    JimiFlowLayout mWineshopStarFlow;
    @ViewInject(R.id.save_open_rai)
    TextView mSaveOpenRaiTv;
    @ViewInject(R.id.save_rai)
    TextView mSaveRaiTv;
    @ViewInject(R.id.open_rai_layout)
    LinearLayout mOpenRaiLayout;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.radius_hint)
    TextView mRadiusHint;
    @ViewInject(R.id.stop_time_hint)
    TextView mStopTimeHint;
    @ViewInject(R.id.scene_rai_hint)
    TextView mSceneRaiHint;
    @ViewInject(R.id.scene_rai_hint_layout)
    LinearLayout mSceneRaiHintLayout;

    /**
     * Filled from the AreaProvince, AreaCity and AreaDistrict replies. Positions in districtList
     * are the tag positions of mWineshopLocationFlow, which getDistrictCode indexes back into.
     */
    private List<SuDaBean> provinceList, cityList, districtList;
    /**
     * Positions match the tags of mWineshopStarFlow; getHotelTypeStr looks selected positions up
     * here.
     */
    private List<SuDaBean> hotelTypeList;
    /**
     * Set by the province/city matching in onEventMainThread or by onSwitchLocation. Their names
     * are sent with every config edit, and their codes drive the AreaCity and AreaDistrict
     * requests.
     */
    private SuDaBean selProvinceBean, selCityBean;
    private int provincePosition, cityPosition;

    /**
     * Tag labels for the monitor-time flow. The last entry is the custom-range tag, and
     * getMonitorTimeType maps the other positions to type strings.
     */
    private ArrayList<String> monitorTimes;
    private HotelRaiConfigInfo hotelRaiConfigInfo;
    /**
     * When this count reaches 3, getProvince falls back to 北京 and resets it.
     */
    private int provinceAttempts = 0; // 重新获取省当前次数
    /**
     * provinceCode and cityCode may hold either a code or a name. Matching accepts both, then
     * overwrites them with the matched name. start_time and end_time stay empty until a custom
     * range is chosen or loaded.
     */
    private String imei, start_time = "", end_time = "", provinceCode = "", cityCode = "";
    /**
     * Set before an open or close request is sent. The failure branch of onEventMainThread flips
     * it back.
     */
    private boolean raiEnabled = true;
    /**
     * Read when the reply arrives, to pick the success toast and to decide whether raiEnabled must
     * be reverted.
     */
    private int clickType = 0; // 0:默认操作，1:重新开启，2:关闭，3:保存;
    /**
     * When true, selecting the custom tag opens the time dialog. It is cleared while a loaded
     * custom range is applied, so the rebuilt adapter only fills the label, and it is set true
     * again once districts load.
     */
    private boolean firstCustomizeTimeDialogShow = true;
    private SwitchLocationDialog switchLocationDialog;
    /**
     * The tag view whose text is replaced with the chosen range. It is set by onTagClick or by the
     * custom tag's onSelected, and onCustomizeTime needs it to be set before it runs.
     */
    private TextView customizeTimeTv;
    private CustomizeTimeDialog customizeTimeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onEventMainThread to receive the proxy replies; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        setSwipeBackEnable(false);
        // Device id passed with every request this screen sends.
        imei = getIntent().getStringExtra("imei");
        initView();
    }

    private void initView() {
        // Up to three districts can be chosen, and tapping the only selected one does not clear
        // it.
        mWineshopLocationFlow.setMaxSelectCount(3);
        mWineshopLocationFlow.setSelectedOneIsCancel(false);
        // Up to two hotel types can be chosen.
        mWineshopStarFlow.setMaxSelectCount(2);
        mRadiusProgress.setOnSeekBarChangeListener(this);
        mStopTimeProgress.setOnSeekBarChangeListener(this);
        // Posted so it runs after layout. changeLocation reads the seek bar's measured width,
        // which is still 0 before the first layout pass.
        mTvRice.post(new Runnable() {
            @Override
            public void run() {
                changeTvRice(mTvRice, mRadiusProgress, mRadiusProgress.getProgress());
            }
        });
        mTvStopTime.post(new Runnable() {
            @Override
            public void run() {
                changeTvStopTime(mTvStopTime, mStopTimeProgress, mStopTimeProgress.getProgress());
            }
        });
        // Copied into a mutable ArrayList that backs the monitor-time adapter.
        monitorTimes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.item_monitor_time)));
        mMonitorTimeFlow.setMaxSelectCount(1);
        mMonitorTimeFlow.setSelectedOneIsCancel(false);
        mMonitorTimeFlow.setOnTagClickListener(this);
        // First build with the default selection; it is rebuilt after the config arrives so the
        // stored type is selected.
        setMonitorTimeFlowAdapter();
        mLoadingView.setNetworkRetryListener(this);
        // The loading view stays up until the AreaDistrict reply, the end of the load chain, hides
        // it.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        switchLocationDialog = new SwitchLocationDialog();
        customizeTimeDialog = new CustomizeTimeDialog();
        mSceneRaiHint.setSelected(true);
        // Starts the load chain described by the reply handler.
        getHotelRaiConfig();
    }

    @Override
    @OnClick({R.id.changing_over, R.id.save_open_rai, R.id.save_rai, R.id.close_rai, R.id.close_scene_rai_hint})
    public void onClick(View v) {
        // Dispatches on view id. Open and close also change raiEnabled, but save sends the current
        // flag unchanged.
        switch (v.getId()) {
            case R.id.close_scene_rai_hint:
                mSceneRaiHintLayout.setVisibility(View.GONE);
                break;
            // Reopening sets the flag to true first, so the full config is sent with enabled true.
            case R.id.save_open_rai:
                raiEnabled = true;
                clickType = 1;
                editHotelRaiConfig();
                break;
            case R.id.save_rai:
                clickType = 3;
                editHotelRaiConfig();
                break;
            // Closing asks for confirmation first. Only the OK button sets clickType 2 and
            // raiEnabled false and sends the status change.
            case R.id.close_rai:
                AlertDialog alertDialog = new AlertDialog(SceneRaiActivity.this);
                alertDialog.createDialog();
                alertDialog.setMsg(getString(R.string.close_scene_rai_hint));
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        clickType = 2;
                        raiEnabled = false;
                        editHotelRaiStatus();
                    }
                });
                alertDialog.show();
                break;
            // Shows the picker with the current lists and positions; the choice comes back through
            // onSwitchLocation.
            case R.id.changing_over:
                switchLocationDialog.init(this, provinceList, provincePosition, selProvinceBean,
                        cityList, cityPosition, selCityBean, this).show();
                break;
            default:
                break;
        }
    }

    /**
     * 关闭和开启
     */
    private void editHotelRaiStatus() {
        showProgressDialog("");
        // Sends only the enabled flag, as "true" or "false", without the rest of the config.
        mSProxy.Method("editHotelRaiStatus", imei, String.valueOf(raiEnabled));
    }

    /**
     * 操作RAI
     */
    private void editHotelRaiConfig() {
        showProgressDialog("");
        // Turns progress back into absolute values, the inverse of the subtraction in
        // handlerHotelRaiConfigInfo. Stop progress 20 sends "30".
        String stopTime = String.valueOf(mStopTimeProgress.getProgress() + STOP_TIME_NUM);
        String radius = String.valueOf(mRadiusProgress.getProgress() + RADIUS_NUM);
        int key = mMonitorTimeFlow.getSelectedNum();
        String monitorTimeType = getMonitorTimeType(key);
        // Only the last, custom tag carries an extra "start-end" string, such as "08:00-18:00";
        // the other tags send "".
        String monitorTimeExtra = key == (monitorTimes.size() - 1) ? start_time + "-" + end_time : "";
        String districtCode = getDistrictCode();
        String hotelType = getHotelTypeStr();
        String hotelName = mWineShopName.getText().toString().trim();
        // Sends the names of selProvinceBean and selCityBean, so those must have been set by the
        // load chain or the location dialog before any save.
        mSProxy.Method("editHotelRaiConfig", imei, String.valueOf(raiEnabled), stopTime, radius,
                monitorTimeType, monitorTimeExtra, districtCode, hotelType, hotelName, selProvinceBean.name, selCityBean.name);
    }

    /**
     * Receives every proxy reply on the main thread. Each flag block is checked on its own, so one
     * event can match at most one success or failure branch per request type.
     */
    public void onEventMainThread(EventBusModel model) {
        closeProgressDialog();

        // A code 0 success picks its toast from clickType, then handlerRightBtn shows the bars for
        // the current raiEnabled. A nonzero code shows the mapped message.
        if (model.flag.equals(C.message.getSuccessFlag("editHotelRaiConfig"))
                || model.flag.equals(C.message.getSuccessFlag("editHotelRaiStatus"))) {
            PackageModel data = model.getData();
            if (data != null && data.code == 0) {
                if (clickType == 1) {
                    ToastUtil.showToast("开启成功！");
                } else if (clickType == 2) {
                    ToastUtil.showToast("关闭成功！");
                } else {
                    ToastUtil.showToast("保存成功！");
                }
                handlerRightBtn();
            } else {
                if (data != null)
                    showToast(RetCode.getCodeMsg(this, data.code));
            }
        } else if (model.flag.equals(C.message.getFailureFlag("editHotelRaiConfig"))
                || model.flag.equals(C.message.getFailureFlag("editHotelRaiStatus"))) {
            // Reverses raiEnabled when a reopen or close fails; those set it before sending, so
            // this puts the local state back. A plain save did not change it.
            if (clickType != 3) {
                raiEnabled = !raiEnabled;
            }
            showToast(mLanguageUtil.getString("common_network_error1"));
        }

        // A loaded config takes the enabled flag from the server and applies radius, stay and
        // name. It also restores any custom range before the tags are rebuilt.
        if (model.flag.equals(C.message.getSuccessFlag("getHotelRaiConfig"))) {
            PackageModel data = model.getData();
            if (data != null && data.code == 0) {
                hotelRaiConfigInfo = (HotelRaiConfigInfo) data.getData();
                if (hotelRaiConfigInfo != null)
                    raiEnabled = hotelRaiConfigInfo.getEnabled();
                handlerHotelRaiConfigInfo();
                if (null != hotelRaiConfigInfo && !TextUtils.isEmpty(hotelRaiConfigInfo.monitorTimeExtra)) {
                    // Expects "HH:MM-HH:MM". "22:00-06:00" gives a start of "22:00" and an end of
                    // "06:00".
                    String[] monitorTimeExtras = hotelRaiConfigInfo.monitorTimeExtra.split("-");
                    start_time = monitorTimeExtras[0];
                    end_time = monitorTimeExtras[1];
                    // Makes the adapter rebuilt two lines below fill the custom label instead of
                    // opening the dialog.
                    firstCustomizeTimeDialogShow = false;
                }
                // By this point provinceCode holds the stored value or the location fallback.
                // HotelType and AreaProvince are then requested independently.
                setAddressText();
                setMonitorTimeFlowAdapter();
                getHotelType();
                getProvince();
            } else {
                if (data != null)
                    showToast(RetCode.getCodeMsg(this, data.code));
                // Shows the error state, whose retry calls onNetworkRetryEvent and restarts the
                // chain.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("getHotelRaiConfig"))) {
            showToast(mLanguageUtil.getString("common_network_error1"));
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        // Builds the star tags once the type list arrives, preselecting stored types.
        if (model.flag.equals(C.message.getSuccessFlag("HotelType"))) {
            if (model.getCode() == 0) {
                List data = (List) model.getData().getData();
                hotelTypeList = new ArrayList<SuDaBean>(data);
                setWineShopStarFlowAdapter();
            }
        }

        if (model.flag.equals(C.message.getSuccessFlag("AreaProvince"))) {
            if (model.getCode() == 0) {
                // With no province value nothing can match, so this counts an attempt and asks
                // again. After three attempts getProvince switches to 北京.
                if (!TextUtils.isEmpty(provinceCode)) {
                    List data = (List) model.getData().getData();
                    provinceList = new ArrayList<SuDaBean>(data);
                    boolean hasSet = false;
                    for (int i = 0; i < provinceList.size(); i++) {
                        // A province matches if its name occurs inside provinceCode or its code
                        // equals it ignoring case. "广东省" matches a province named "广东".
                        if (provinceCode.contains(provinceList.get(i).name) || provinceCode.equalsIgnoreCase(provinceList.get(i).code)) {
                            selProvinceBean = provinceList.get(i);
                            // Stored as the name so setAddressText and later matching work on
                            // names.
                            provinceCode = selProvinceBean.name;
                            provincePosition = i;
                            getCity();
                            hasSet = true;
                            break;
                        }
                    }
                    // Each miss counts toward the three-attempt fallback in getProvince.
                    if (!hasSet) {
                        // 查不到省时，改用定位的省市重新获取
                        provinceCode = Map.mProvince;
                        cityCode = Map.mCity;
                        provinceAttempts++;
                        getProvince();
                    }
                } else {
                    provinceAttempts++;
                    getProvince();
                }
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("AreaProvince"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        // Only replies whose caller contains this class name are handled, so AreaCity results
        // requested elsewhere are ignored.
        if (model.flag.equals(C.message.getSuccessFlag("AreaCity")) && model.caller.contains("SceneRaiActivity")) {
            if (model.getCode() == 0) {
                List data = (List) model.getData().getData();
                cityList = new ArrayList<SuDaBean>(data);
                // Uses the same name-or-code rule as provinces. If no city matches, no district
                // request is sent.
                for (int i = 0; i < cityList.size(); i++) {
                    if (cityCode.contains(cityList.get(i).name) || cityCode.equalsIgnoreCase(cityList.get(i).code)) {
                        selCityBean = cityList.get(i);
                        cityCode = selCityBean.name;
                        cityPosition = i;
                        getDistrict();
                        break;
                    }
                }
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("AreaCity")) && model.caller.contains("SceneRaiActivity")) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        // Last step of the chain: it refreshes the address, builds the district tags, hides the
        // loading view and re-arms the custom-time dialog.
        if (model.flag.equals(C.message.getSuccessFlag("AreaDistrict"))) {
            if (model.getCode() == 0) {
                List data = (List) model.getData().getData();
                districtList = new ArrayList<SuDaBean>(data);
                setAddressText();
                setWineShopLocationFlowAdapter();
                mLoadingView.setVisibility(View.GONE);
                closeProgressDialog();
                firstCustomizeTimeDialogShow = true;
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("AreaDistrict"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }
    }

    /**
     * Applies the loaded config to the controls. Without a stored province, setAddressText fills
     * the address from Map's location; otherwise the stored values feed the province/city
     * matching.
     */
    private void handlerHotelRaiConfigInfo() {
        if (hotelRaiConfigInfo == null) return;

        if (hotelRaiConfigInfo.provinceCode == null) {
            setAddressText();
        } else {
            provinceCode = hotelRaiConfigInfo.provinceCode;
            cityCode = hotelRaiConfigInfo.cityCode;
        }
        if (!TextUtils.isEmpty(hotelRaiConfigInfo.radius)) {
            // Stored values are absolute, so the offset is subtracted. A radius of "300" becomes
            // progress 250.
            mRadiusProgress.setProgress(Integer.parseInt(hotelRaiConfigInfo.radius) - RADIUS_NUM);
            changeTvRice(mTvRice, mRadiusProgress, mRadiusProgress.getProgress());
        }
        if (!TextUtils.isEmpty(hotelRaiConfigInfo.stay)) {
            mStopTimeProgress.setProgress(Integer.parseInt(hotelRaiConfigInfo.stay) - STOP_TIME_NUM);
            changeTvStopTime(mTvStopTime, mStopTimeProgress, mStopTimeProgress.getProgress());
        }
        if (!TextUtils.isEmpty(hotelRaiConfigInfo.hotelName))
            mWineShopName.setText(hotelRaiConfigInfo.hotelName);
        handlerRightBtn();
    }

    private void getHotelRaiConfig() {
        mSProxy.Method("getHotelRaiConfig", imei);
    }

    /**
     * 右上角按钮切换
     */
    private void handlerRightBtn() {
        // The right button only shows status, since initNavigationBar disables it. Enabled shows
        // the save/close bar, and disabled shows only save-and-open.
        if (raiEnabled) {
            setRightBtnText(getString(R.string.set_open));
        } else {
            setRightBtnText(getString(R.string.close_log_off));
        }

        mOpenRaiLayout.setVisibility(raiEnabled ? View.VISIBLE : View.GONE);
        mSaveOpenRaiTv.setVisibility(raiEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置地址
     */
    private void setAddressText() {
        // Before a province bean is chosen it shows provinceCode and cityCode, replacing both with
        // Map's location if either is empty. After a bean is chosen it shows the bean names.
        String address = "";
        if (selProvinceBean == null) {
            if (TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode)) {
                provinceCode = Map.mProvince;
                cityCode = Map.mCity;
            }
            address = getAddressText(provinceCode, cityCode);
        } else {
            address = getAddressText(selProvinceBean.name, selCityBean.name);
        }
        mAddress.setText(address);
    }

    private String getAddressText(String province, String city) {
        // Equal names collapse to one, so ("北京", "北京") gives "北京"; otherwise "广东—深圳".
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && province.equals(city)) {
            return province;
        }
        return province + "—" + city;
    }

    /**
     * 获取酒店类型
     */
    private void getHotelType() {
        mSProxy.Method("HotelType");
    }

    private void getProvince() {
        // On the third attempt it switches to 北京/北京 and resets the counter, so the recursive call
        // sends AreaProvince rather than recursing again.
        if (provinceAttempts >= 3) {
            provinceCode = "北京";
            cityCode = "北京";
            setAddressText();
            provinceAttempts = 0;
            getProvince();
        } else
            mSProxy.Method("AreaProvince");
    }

    private void getCity() {
        mSProxy.Method("AreaCity", selProvinceBean.code);
    }

    private void getDistrict() {
        mSProxy.Method("AreaDistrict", selCityBean.code);
    }

    /**
     * 获取地区
     */
    private String getDistrictCode() {
        // Joins the codes of the selected district positions with commas and drops the trailing
        // comma. Positions {0, 2} with codes "a" and "c" give "a,c", in the set's iteration order,
        // and no selection gives "".
        StringBuilder builder = new StringBuilder();
        Set<Integer> selectedList = mWineshopLocationFlow.getSelectedList();
        for (Integer integer : selectedList) {
            builder.append(districtList.get(integer).code).append(",");
        }
        String districtStr;
        if (!TextUtils.isEmpty(builder)) {
            districtStr = builder.substring(0, builder.length() - 1);
        } else {
            districtStr = "";
        }
        return districtStr;
    }

    /**
     * 获取酒店类型
     */
    private String getHotelTypeStr() {
        // Same joining as getDistrictCode, over the star flow and hotelTypeList.
        StringBuilder builder = new StringBuilder();
        Set<Integer> selectedList = mWineshopStarFlow.getSelectedList();
        for (Integer integer : selectedList) {
            builder.append(hotelTypeList.get(integer).code).append(",");
        }
        String hotelType;
        if (!TextUtils.isEmpty(builder)) {
            hotelType = builder.substring(0, builder.length() - 1);
        } else {
            hotelType = "";
        }
        return hotelType;
    }

    /**
     * 监控时间
     */
    private void setMonitorTimeFlowAdapter() {
        // Every tag inflates item_scene_rai. Only the last, custom tag gets special selection
        // handling.
        TagAdapter<String> adapter = new TagAdapter<String>(monitorTimes) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) SceneRaiActivity.this.getLayout().inflate(R.layout.item_scene_rai, null, false);
                tv.setText(o);
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                // On the custom tag, the save buttons stay disabled until a start time exists. The
                // dialog opens with "00:00" for any missing end, or the stored range is written
                // straight into the label.
                if (position == getCount() - 1) {
                    view.setBackground(ContextCompat.getDrawable(SceneRaiActivity.this, R.drawable.customize_time_bg));
                    mSaveOpenRaiTv.setEnabled(!TextUtils.isEmpty(start_time));
                    mSaveRaiTv.setEnabled(!TextUtils.isEmpty(start_time));
                    if (firstCustomizeTimeDialogShow) {
                        customizeTimeDialog.init(SceneRaiActivity.this, TextUtils.isEmpty(start_time) ? "00:00" : start_time,
                                TextUtils.isEmpty(end_time) ? "00:00" : end_time, SceneRaiActivity.this).show();
                    } else {
                        // The custom label view is captured here because onCustomizeTime writes
                        // into customizeTimeTv.
                        if (view instanceof TextView)
                            customizeTimeTv = (TextView) view;
                        onCustomizeTime(start_time, end_time);
                    }
                } else {
                    // Any preset period can be saved at once.
                    mSaveOpenRaiTv.setEnabled(true);
                    mSaveRaiTv.setEnabled(true);
                }
            }

            @Override
            public void unSelected(int position, View view) {
                if (position == getCount() - 1)
                    view.setBackground(ContextCompat.getDrawable(SceneRaiActivity.this, R.drawable.wineshop_selector));
            }
        };
        // Preselects the stored monitor-time position, otherwise the first tag.
        if (hotelRaiConfigInfo != null && hotelRaiConfigInfo.monitorTimeType != null) {
            adapter.setSelectedList(hotelRaiConfigInfo.getMonitorTimeType());
        } else {
            adapter.setSelectedList(0);
        }
        mMonitorTimeFlow.setAdapter(adapter);
    }

    private void setWineShopLocationFlowAdapter() {
        TagAdapter<SuDaBean> adapter = new TagAdapter<SuDaBean>(districtList) {
            @Override
            public View getView(FlowLayout parent, int position, SuDaBean o) {
                TextView tv = (TextView) SceneRaiActivity.this.getLayout().inflate(R.layout.item_scene_rai, null, false);
                tv.setText(o.name);
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
            }
        };
        // Maps stored district codes to list positions. If none match, the first district is
        // selected, and the save buttons are enabled either way.
        if (hotelRaiConfigInfo != null && hotelRaiConfigInfo.districtCode != null) {
            Set<Integer> set = new HashSet<>();
            for (int i = 0; i < hotelRaiConfigInfo.districtCode.length; i++) {
                for (int j = 0; j < districtList.size(); j++) {
                    if (districtList.get(j).code.equalsIgnoreCase(hotelRaiConfigInfo.districtCode[i])) {
                        set.add(j);
                        break;
                    }
                }
            }
            if (set.size() == 0) {
                adapter.setSelectedList(0);
            } else {
                adapter.setSelectedList(set);
            }
            mSaveOpenRaiTv.setEnabled(true);
            mSaveRaiTv.setEnabled(true);
        } else {
            adapter.setSelectedList(0);
        }
        mWineshopLocationFlow.setAdapter(adapter);
    }

    private void setWineShopStarFlowAdapter() {
        TagAdapter<SuDaBean> adapter = new TagAdapter<SuDaBean>(hotelTypeList) {
            @Override
            public View getView(FlowLayout parent, int position, SuDaBean o) {
                TextView tv = (TextView) SceneRaiActivity.this.getLayout().inflate(R.layout.item_scene_rai, null, false);
                tv.setText(o.name);
                return tv;
            }
        };
        // Stored hotel types are matched by code ignoring case. Without stored types nothing is
        // preselected.
        if (hotelRaiConfigInfo != null && hotelRaiConfigInfo.hotelType != null) {
            Set<Integer> set = new HashSet<>();
            for (int i = 0; i < hotelRaiConfigInfo.hotelType.length; i++) {
                for (int j = 0; j < hotelTypeList.size(); j++) {
                    if (hotelTypeList.get(j).code.equalsIgnoreCase(hotelRaiConfigInfo.hotelType[i])) {
                        set.add(j);
                        break;
                    }
                }
            }
            adapter.setSelectedList(set);
        }
        mWineshopStarFlow.setAdapter(adapter);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightButton(true);
        getNavigation().setNavTitle(getString(R.string.scene_rai));
        // Disabled because it serves only as a status label set by handlerRightBtn.
        getNavigation().getRightButton().setEnabled(false);
        getNavigation().getRightButton().setTextColor(ContextCompat.getColor(this, R.color.common_white));
    }

    private void setRightBtnText(String btnText) {
        getNavigation().getRightButton().setText(btnText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNetworkRetryEvent() {
        // Resets the province fallback counter and restarts the whole load chain.
        provinceAttempts = 0;
        getHotelRaiConfig();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars share this listener; anything other than the radius bar is treated as the
        // stop-time bar.
        if (seekBar.getId() == R.id.radius_progress)
            changeTvRice(mTvRice, seekBar, progress);
        else
            changeTvStopTime(mTvStopTime, seekBar, progress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void changeTvStopTime(TextView tvStopTime, SeekBar seekBar, int progress) {
        // Total minutes are shown as hours and minutes, and zero parts are omitted. Progress 80
        // gives 90, shown as 1小时30分钟; progress 50 gives 60, shown as 1小时.
        int max = progress + STOP_TIME_NUM;

        int hours = max / 60;
        int min = max % 60;
        StringBuilder sb = new StringBuilder();
        if (hours != 0) {
            sb.append(hours);
            sb.append("小时");
        }
        if (min != 0) {
            sb.append(min);
            sb.append("分钟");
        }
        tvStopTime.setText(sb);
        mStopTimeHint.setText(getString(R.string.stop_time_hint, sb));
        changeLocation(tvStopTime, seekBar, progress);
    }

    private void changeTvRice(TextView tvRice, SeekBar seekBar, int progress) {
        // Progress 150 shows "200米" both above the bar and in the hint.
        String str = (progress + RADIUS_NUM) + "米";
        tvRice.setText(str);
        mRadiusHint.setText(getString(R.string.radius_hint, str));
        changeLocation(tvRice, seekBar, progress);
    }

    @Override
    public void onTagClick(View view, int position, FlowLayout parent) {
        if (view instanceof TextView)
            customizeTimeTv = (TextView) view;
    }

    /**
     * Moves the label to follow the thumb. The left margin is progress/max × (seek bar width −
     * text width) + 33; with progress 50, max 100, a bar 600 wide and text 60 wide, that is 300 −
     * 30 + 33 = 303. The cast assumes the label sits in a LinearLayout.
     */
    private void changeLocation(TextView tv, SeekBar seekBar, int progress) {
        int textWidth = 0, seekBarWidth = 0;

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tv.measure(w, h);
        textWidth = tv.getMeasuredWidth();
        tv.measure(w, h);
        seekBarWidth = seekBar.getMeasuredWidth();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        layoutParams.leftMargin = (int) (progress / (double) seekBar.getMax() * seekBarWidth - (textWidth * (double) progress / (double) seekBar.getMax()) + 33);
        tv.setLayoutParams(layoutParams);
    }

    @Override
    public void onSwitchLocation(SuDaBean selProvinceBean, SuDaBean selCityBean, int provincePosition, int cityPosition, List<SuDaBean> cityList) {
        // Takes the dialog's choice, copies its city list and reloads districts. The AreaDistrict
        // reply then rebuilds the address and the location tags.
        this.selProvinceBean = selProvinceBean;
        this.selCityBean = selCityBean;
        this.provincePosition = provincePosition;
        this.cityPosition = cityPosition;
        this.cityList = new ArrayList<>(cityList);
        showProgressDialog("加载中...");
        getDistrict();
    }

    @Override
    public void onCustomizeTime(String start_time, String end_time) {
        // Stores the range that editHotelRaiConfig sends and shows it on the custom tag through
        // the string resource.
        this.start_time = start_time;
        this.end_time = end_time;
        mSaveOpenRaiTv.setEnabled(true);
        mSaveRaiTv.setEnabled(true);
        customizeTimeTv.setText(getString(R.string.customize_time_exact, start_time, end_time));
    }

    /**
     * Maps a monitor-time tag position to the type string sent to the server. Positions 0 to 3 are
     * fixed presets, and any other position, including the last, custom tag, gives "custom".
     */
    private String getMonitorTimeType(int key) {
        String monitorTimeType;
        switch (key) {
            case 0:
                monitorTimeType = "whole_day";
                break;
            case 1:
                monitorTimeType = "whole_day_weekend";
                break;

            case 2:
                monitorTimeType = "day";
                break;

            case 3:
                monitorTimeType = "night";
                break;

            default:
                monitorTimeType = "custom";
        }

        return monitorTimeType;
    }
}
