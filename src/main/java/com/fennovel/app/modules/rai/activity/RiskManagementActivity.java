/*
 * Shows the RAI risk-management screen for one device IMEI, in one of two modes read from the
 * launching intent: a plain list of RAI service statuses, or a paged, filterable alarm list. Each
 * resume sends a status request through mSProxy. The result comes back as an EventBus event, which
 * fills the status list, the expiry banner and the choose-RAI popup. In alarm mode it also
 * restarts paging, and PageHelper's callbacks then request alarm pages. Taps on a status row or an
 * alarm row open other activities with the intent's extras.
 */
package com.fennovel.app.modules.rai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.RaiAlarmInfo;
import com.fennovel.app.entitys.RaiUseStatusBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DevicePointActivity;
import com.fennovel.app.modules.device.adapter.RiskManagementAdapter;
import com.fennovel.app.modules.device.adapter.RiskManagementAlarmAdapter;
import com.fennovel.app.modules.rai.ChooseRaiPopup;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_risk_management)
public class RiskManagementActivity extends BaseActivity implements LoadingView.onNetworkRetryListener, RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener, PageHelper.onPageHelperListener, View.OnClickListener, ChooseRaiPopup.OnChooseRaiListener, RiskManagementAlarmAdapter.OnStartDevicePointListener {

	@ViewInject(R.id.expired_rai)
	TextView mExpiredRai;
	@ViewInject(R.id.expired_rai_layout)
	LinearLayout mExpiredRaiLayout;

	@ViewInject(R.id.common_loadingview)
	LoadingView mLoadingView;
	@ViewInject(R.id.common_listview)
	PullToRefreshListView mRefreshView;
	@ViewInject(R.id.rai_alarm_group)
	RadioGroup mRaiAlarmGroup;
	@ViewInject(R.id.popup_view)
	View mPopupStatusView;
	/**
	 * Set to 1 once the user closes the expiry banner, so later status responses no longer show it
	 * again.
	 */
	private int expiredRaiLayoutTag = 0;

	private String imei;
	/**
	 * Assigned only in initNavigationBar, so initView gets the intent's value only if the
	 * navigation bar was set up first.
	 */
	private boolean isAlarm;

	private RiskManagementAdapter riskAdapter;
	private RiskManagementAlarmAdapter riskAlarmAdapter;

	private PageHelper mPageHelper;
	private ChooseRaiPopup chooseRaiPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with the unregister in onDestroy; onEventMainThread receives the
		// proxy's responses between them.
		EventBus.getDefault().register(this);

		initView();

		mLoadingView.setNetworkRetryListener(this);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView();

		setStatusBarView(mPopupStatusView);
		chooseRaiPopup = new ChooseRaiPopup(this, mPopupStatusView, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		req();
	}

	/**
	 * Alarm mode wires pull-to-refresh in both directions and creates mPageHelper; list mode
	 * disables refreshing and leaves mPageHelper null, so the paging code must only run in alarm
	 * mode.
	 */
	private void initView() {
		if (isAlarm) {
			mPageHelper = new PageHelper();
			mPageHelper.setOnPageHelperListener(this);
			mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			mRefreshView.setOnRefreshListener(this);
			riskAlarmAdapter = new RiskManagementAlarmAdapter(this);
			riskAlarmAdapter.setOnClickListener(this);
			mRefreshView.setAdapter(riskAlarmAdapter);

			mRaiAlarmGroup.setVisibility(View.VISIBLE);
		} else {
			mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
			riskAdapter = new RiskManagementAdapter(this);
			riskAdapter.setOnChooseRaiListener(this);
			mRefreshView.setAdapter(riskAdapter);

			mRaiAlarmGroup.setVisibility(View.GONE);
		}

		// The radio group is only visible in alarm mode, so onCheckedChanged, which uses
		// mPageHelper, is only reachable where mPageHelper exists.
		mRaiAlarmGroup.setOnCheckedChangeListener(this);
	}

	private void req(){
		getRaiUseStatus();
	}

	/**
	 * 获取rai使用状态
	 */
	private void getRaiUseStatus(){
		mSProxy.Method("getRaiUseStatus", imei);
	}

	/**
	 * 获取rai报警信息
	 * @param pageIdx
	 * @param pageSize
	 */
	private void rai_AlarmInfoList(int pageIdx, int pageSize){
		String type = "ALL";

		// Any other checked id, including the first button or no selection (-1), keeps the default
		// "ALL" filter.
		switch (mRaiAlarmGroup.getCheckedRadioButtonId()) {
			case R.id.rai_alarm_type_02:
				type = "HOTEL_RAI";
				break;
			case R.id.rai_alarm_type_03:
				type = "RISK_RAI";
				break;
		}

		mSProxy.Method("raiAlarmInfoList", imei, type, String.valueOf(pageIdx), String.valueOf(pageSize));
	}

	/**
	 * Responses are told apart by flags built from the request name, so one handler serves both
	 * calls; code 0 is the only success code.
	 */
	public void onEventMainThread(EventBusModel event) {
		if (event.flag.equals(C.message.getSuccessFlag("getRaiUseStatus"))) {
			// In alarm mode every status response, even a failed one, restarts alarm paging at
			// page one.
			if (isAlarm) {
				mPageHelper.reset();
				mPageHelper.nextPage();
			}

			PackageModel<List<RaiUseStatusBean>> model = event.getData();

			if (model != null && model.code == 0) {
				// In alarm mode the loading view stays up until the first alarm page answers.
				if(!isAlarm) {
					riskAdapter.setData(model.getData());
					mLoadingView.setVisibility(View.GONE);
				}

				notifyExpiredRaiLayout(model.getData());

				// The menu icon starts disabled and only becomes usable here, once the popup has
				// status data to show.
				getNavigation().getRightIv().setEnabled(true);
				chooseRaiPopup.setData(model.getData());
			} else {
				if (model != null) {
					showToast(RetCode.getCodeMsg(this, model.code));
				}

				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
			}
		} else if (event.flag.equals(C.message.getFailureFlag("getRaiUseStatus"))) {
			showToast(mLanguageUtil.getString("common_network_error1"));

			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNetworkError();
		}

		if (event.flag.equals(C.message.getSuccessFlag("raiAlarmInfoList"))) {
			mRefreshView.onRefreshComplete();

			PackageModel<List<RaiAlarmInfo>> model = event.getData();

			if (model != null && model.code == 0) {
				// A successful reply with no records is treated like an empty result, not an
				// error.
				if (model.isNullRecord) {
					doOnFail(false);
				} else {
					// Page one replaces the rows, so a refresh or filter change drops old alarms;
					// later pages are appended. The row count is passed to pageDone.
					if (mPageHelper.getCurPageIdx() == 1) {
						riskAlarmAdapter.setData(model.getData());
					} else {
						riskAlarmAdapter.addData(model.getData());
					}

					mPageHelper.pageDone(model.getData().size());
					mLoadingView.setVisibility(View.GONE);
				}
			} else {
				if (model != null) {
					showToast(RetCode.getCodeMsg(this, model.code));
				}

				doOnFail(false);
			}
		} else if (event.flag.equals(C.message.getFailureFlag("raiAlarmInfoList"))) {
			showToast(mLanguageUtil.getString("common_network_error1"));
			mRefreshView.onRefreshComplete();
			doOnFail(true);
		}
	}

	/**
	 * Builds one banner text from every entry that is about to expire or has expired. For a scene
	 * RAI entry flagged GOIND_EXPIRED followed by another flagged EXPIRED, it yields the scene
	 * label plus the "expiring soon" phrase, then the intelligent label plus the "expired" phrase.
	 * Each phrase ends with a full-width comma.
	 */
	private void notifyExpiredRaiLayout(List<RaiUseStatusBean> data){
		StringBuilder str = new StringBuilder();

		for (int i = 0; i < data.size(); i++) {
			if(data.get(i).raiRemindFlag.equalsIgnoreCase("GOIND_EXPIRED")){
				if(data.get(i).isSceneRAI()){
					str.append(getString(R.string.scene_rai));
					str.append("服务即将过期，");
				}else{
					str.append(getString(R.string.intellect_rai));
					str.append("服务即将过期，");
				}
			} else if (data.get(i).raiRemindFlag.equalsIgnoreCase("EXPIRED")) {
				if(data.get(i).isSceneRAI()){
					str.append(getString(R.string.scene_rai));
					str.append("服务已过期，");
				}else{
					str.append(getString(R.string.intellect_rai));
					str.append("服务已过期，");
				}
			}
		}

		// The text is still built after dismissal, but the banner's visibility is left as the user
		// set it.
		if(expiredRaiLayoutTag == 1){
			return;
		}

		if(TextUtils.isEmpty(str)){
			mExpiredRaiLayout.setVisibility(View.GONE);
		}else{
			mExpiredRaiLayout.setVisibility(View.VISIBLE);
			mExpiredRai.setText(str);
		}
	}

	/**
	 * 加载失败
	 * @param isNetError
	 */
	private void doOnFail(boolean isNetError) {
		// Only a failure on the first page replaces the list with a full-screen error or empty
		// view. Failures on later pages keep the rows already loaded.
		if (mPageHelper.getCurPageIdx() == 1) {
			mLoadingView.setVisibility(View.VISIBLE);
			if (isNetError) {
				mLoadingView.showNetworkError();
			} else {
				mLoadingView.showNoResultData();
			}
		}

		mPageHelper.pageFail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void initNavigationBar() {
		// Both extras are read here rather than in onCreate; a missing isAlarm means list mode,
		// and a missing imei is sent as null.
		isAlarm = getIntent().getBooleanExtra("isAlarm", false);

		imei = getIntent().getStringExtra("imei");
		getNavigation().showCenterLayout();
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(getString(R.string.risk_management_rai));
		getNavigation().setBelowTitle(imei);
		getNavigation().setShowRightImage(true);
		getNavigation().getRightIv().setEnabled(false);
		getNavigation().getRightIv().setImageResource(R.drawable.risk_management_more);
		getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!chooseRaiPopup.isShowing()) {
					// The x offset lines up the popup's right edge with the icon's. With a max
					// width of 300 and an icon 48 wide, the popup shifts 252 pixels to the left.
					chooseRaiPopup.showAsDropDown(view, -chooseRaiPopup.getMaxWidth() + view.getWidth(), 0);
				}

				mPopupStatusView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onNetworkRetryEvent() {
		// Retrying starts again from the status request, which in alarm mode also reloads alarms
		// from page one.
		req();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView();
		mPageHelper.reset();
		mPageHelper.nextPage();
	}

	@Override
	public void onNextPage(int curPageIdx, int newPageSize) {
		rai_AlarmInfoList(curPageIdx, newPageSize);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Pulling the header reloads from page one. Pulling the footer loads the next page unless
		// PageHelper reports none left. In that case a "no more data" toast shows and the refresh
		// spinner is stopped by hand, since no request will complete it.
		if (refreshView.isHeaderShown()) {
			mPageHelper.reset();
			mPageHelper.nextPage();
		} else {
			if (!mPageHelper.hasNextPage()) {
				ToastUtil.showToast(this, "没有更多数据了");
				mRefreshView.onRefreshComplete();
				return;
			}

			mPageHelper.nextPage();
		}
	}

	@OnClick({R.id.renew_rai, R.id.close_scene_rai_hint})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.renew_rai:
				Bundle rai = new Bundle();
				rai.putString("imei", imei);
				startActivity(IntroduceRaiActivity.class, rai);
				break;

			case R.id.close_scene_rai_hint:
				// Setting the tag keeps notifyExpiredRaiLayout from showing the banner again while
				// this activity lives.
				expiredRaiLayoutTag = 1;
				mExpiredRaiLayout.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onChooseRai(RaiUseStatusBean rai) {
		if (chooseRaiPopup.isShowing()) {
			chooseRaiPopup.dismiss();
		}

		// The intent's own extras are reused, so the next screen also gets isAlarm and imei; only
		// a freshly made bundle needs imei put in.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
			bundle.putString("imei", imei);
		}

		startActivity(rai.classObj, bundle);
	}

	@Override
	public void onStartDevicePoint(RaiAlarmInfo riskAlarmInfo) {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}

		// An alarm with a start time opens the point screen in RAI mode; the two times are passed
		// even when empty.
		bundle.putBoolean("isRAI", !TextUtils.isEmpty(riskAlarmInfo.getStartTime()));
		bundle.putString("startTime", riskAlarmInfo.getStartTime());
		bundle.putString("endTime", riskAlarmInfo.getEndTime());

		startActivity(DevicePointActivity.class, bundle);
	}
}
