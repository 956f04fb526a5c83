/*
 * Runs the device list screen: a four-page ViewPager of device lists under a custom tab bar, a
 * navigation bar whose right-hand action depends on the logged-in user, a sort-by-name checkbox, a
 * bulk unbind flow and a top advertisement banner. Pages are built in initView once the activity
 * exists. onResume and tab selection then ask the current page to load or refresh, and the static
 * flag and set decide which selections trigger a refresh. Results arrive through EventBus: a
 * device-list result decides whether the bulk unbind button shows, and a batch unbind result
 * closes the progress dialog and reloads the current page. Bulk unbind goes from a confirmation
 * dialog to a code dialog with a 60-second resend countdown, then to a BatchUnBindEquipment
 * request.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.ADbean;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.adapter.HomeListAdapter;
import com.fennovel.app.utils.BuryingPointUtils;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.views.CustomTabLayout;
import com.fennovel.app.views.XieYiDialog;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own page-change listener, sort checkbox listener and XieYiDialog confirm
 * listener, so swipes, sort toggles and unbind confirmations all land in methods below.
 */
public class ListFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener,
		XieYiDialog.OnClickXieYiConfirmListener {

	private HomeListAdapter mHomeListAdapter;
	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragmentList;
	private CheckBox mSortBox;
	/**
	 * Static, so every instance shares it. While it is a multiple of four, including its initial
	 * 0, onPageSelected and setUserVisibleHint skip refreshing; onResume sets it to 1.
	 */
	public static int flag;
	public static boolean isSortByName = false;
	// 是否显示全部解绑按钮
	private boolean isAllUntyingShow = false;
	private ImageView mAllUntying, topAdImg;
	public static CustomTabLayout mTab;
	/**
	 * Pages in this shared set are skipped by the refresh in onPageSelected and
	 * setUserVisibleHint. onResume adds the first page because it loads the current page itself.
	 */
	public static HashSet<Fragment> set = new HashSet<Fragment>();
	/**
	 * Index 0 to 3 of the selected page, used to index mFragmentList. It is static, so it survives
	 * a rebuilt view, and onDestroy resets it to 0.
	 */
	public static int tabPosition;
	// 广告布局
	private FrameLayout topAd;
	private Button closeAd;

	/**
	 * Used for both device add and switch user; onActivityResult reacts only to this code.
	 */
	public static final int REQUESTCODE = 75;// 页面跳转请求码
	public static int mDevTotal = 0;// 设备总数

	public static boolean isAllflag = true;
	private SharedPre sharedPre;
	private XieYiDialog xieYiDialog;
	/**
	 * One timer runs every countdown task. onDestroy cancels it, and after that it accepts no new
	 * tasks.
	 */
	private Timer timer = new Timer();// 验证码定时器
	private TimerTask mTask;
	/**
	 * Seconds left in the resend countdown; it counts down in the task and is put back to 60 when
	 * it reaches zero.
	 */
	private int time = 60;
	private AlertDialog unbindDialog = null;
	/**
	 * Device total from the last qualifying device-list result, shown in the unbind dialog.
	 */
	private int allTotal;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Tab titles are formatted with zero until the pages report real counts.
		int count = 0;
		View v = inflater.inflate(R.layout.device_list_exclusive_page,
				container, false);
		mTab = (CustomTabLayout) v.findViewById(R.id.ct_tab);
		mTab.setTabText(0,
				String.format(mLanguageUtil.getString("main_list_title_all"),
						count));
		mTab.setTabText(1,
				String.format(mLanguageUtil.getString("main_list_title_on"),
						count));
		mTab.setTabText(2,
				String.format(mLanguageUtil.getString("main_list_title_off"),
						count));
		mTab.setTabText(3,
				String.format(
						mLanguageUtil.getString("main_list_title_active"),
						count));

		topAd = (FrameLayout) v.findViewById(R.id.list_frame_top_ad);
		closeAd = (Button) v.findViewById(R.id.list_frame_close_top_ad);
		topAdImg = (ImageView) v.findViewById(R.id.list_top_ad);

		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		mSortBox = (CheckBox) v.findViewById(R.id.id_change);

		mAllUntying = (ImageView) v.findViewById(R.id.all_untying);

		// Swipes reach onPageSelected and sort toggles reach onCheckedChanged. The offscreen limit
		// of 3 keeps all four pages alive, since one page is shown and three are kept beside it.
		mViewPager.setOnPageChangeListener(this);
		mSortBox.setOnCheckedChangeListener(this);

		// 预加载并保留其余页面
		mViewPager.setOffscreenPageLimit(3);

		sharedPre = SharedPre.getInstance(getActivity());
		// Paired with the unregister in onDestroyView, so a rebuilt view receives events again.
		EventBus.getDefault().register(this);

		return v;
	}

	/**
	 * Handles two result kinds. A device-list result from the all-devices page decides whether
	 * bulk unbind is offered. A batch unbind result ends the request started from the code dialog.
	 */
	public void onEventMainThread(EventBusModel msgModel) {
		if (msgModel.flag.equals(C.message
				.getSuccessFlag("GetOrganizeForDevList"))
				&& msgModel.caller.equals("ListItemFragmentAll.getNetData")) {
			PackageModel model = msgModel.getData();
			if (model.code == 0 && !model.isNullRecord
					&& GlobalData.getUser() != null
					&& GlobalData.getUser().type
							.equalsIgnoreCase("3")
					&& model.getData() != null
					&& ((DevListData) model.getData()).total >= 5) {// 如果是商户账号设备数量大于等于5台时，且在全部设备的界面内
																	// 显示全部解绑的按钮
				allTotal = ((DevListData) model.getData()).total;
				// The flag is kept even when the button is hidden. For example, a total of 7
				// arriving while tab 1 is shown leaves the button gone, but switching to tab 0
				// shows it through onPageSelected.
				mAllUntying
						.setVisibility((tabPosition == 0) ? View.VISIBLE
								: View.GONE);
				isAllUntyingShow = true;
			} else {// 其余情况隐藏全部解绑按钮
				mAllUntying.setVisibility(View.GONE);
				isAllUntyingShow = false;
			}

		}
		// This is a separate if, not an else, so one event is checked against both kinds.
		if (msgModel.flag
				.equals(C.message.getSuccessFlag("BatchUnBindEquipment"))) {
			closeProgressDialog();
			// Code 0 means success; any other code shows the message RetCode maps from the model's
			// code.
			if (msgModel.getData().code == 0) {
				showToast("解綁成功！");
				// 刷新列表
				if (mFragmentList != null && mFragmentList.size() > tabPosition) {
					((ListItemFragment) mFragmentList.get(tabPosition)).getNetData();
				}
			} else {
				showToast(RetCode.getCodeMsg(getActivity(), msgModel.getCode()));
			}
		} else if (msgModel.flag.equals(C.message
				.getFailureFlag("BatchUnBindEquipment"))) {
			closeProgressDialog();
			showToast(mLanguageUtil.getString("common_check_net_hint"));
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Pages are built here rather than in onCreateView so the activity is available for the
		// adapter.
		initView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			initNavigationBar(); // 刷新 账号名称
			// mFragmentList exists only after initView, and tabPosition picks the page the user
			// left.
			if (!mFragmentList.isEmpty()) {
				ListItemFragment listFragment = (ListItemFragment) mFragmentList
						.get(tabPosition);
				if (listFragment != null)
					listFragment.refresh();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (GlobalData.isChangeForListFragment) { // 切换账号，刷新列表
			// After an account switch the first page is marked as handled, then the pager and tab
			// are forced back to page 0. The current page is then loaded below.
			set.add(mFragmentList.get(0));
			flag = 1;
			onPageSelected(0);
			mTab.toFirstTab();
		} else if (GlobalData.isFirstLoad) { // 第一次加载(软件启动)
			set.add(mFragmentList.get(0));
			flag = 1;
		}
		// The size check covers onResume running before initView has built four pages, and a stale
		// tabPosition.
		if (mFragmentList != null && mFragmentList.size() > tabPosition) {
			((ListItemFragment) mFragmentList.get(tabPosition)).getNetData();
		}
	}

	@TargetApi(16)
	@Override
	public void initNavigationBar() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The limit is 180 density-independent pixels; at a density of 2.0 that is 360 px.
		getNavigation().getNavTitleView().setMaxWidth((int) (180 * dm.density));
		getNavigation().getNavTitleView().setMaxLines(1);

		String text = "";
		if (GlobalData.getUser() != null
				&& !TextUtils.isEmpty(GlobalData.getUser().name)) {
			text = GlobalData.getUser().name;
		}
		// 账号
		getNavigation().setNavTitle(text);
		// 微型账号需要设备添加
		if (GlobalData.getUser() != null
				&& !TextUtils.isEmpty(GlobalData.getUser().type)
				&& GlobalData.getUser().type
						.equalsIgnoreCase("3")) {
			getNavigation().setShowRightButton(true);
			getNavigation().getRightButton().setText("添加设备");
			// 子账户需要显示切换账号
		} else if (GlobalData.getUser() != null
				&& !TextUtils.isEmpty(GlobalData.getUser().parentFlag)
				&& GlobalData.getUser().parentFlag.equalsIgnoreCase("1")) {
			getNavigation().setShowRightImage(true);
			getNavigation().getRightIv()
					.setImageResource(
							R.drawable.devicelist_account_swich);
		} else {// 普通账号则不显示
			getNavigation().setShowRightImage(false);
		}
		getNavigation().getMenuBtn().setImageResource(
				R.drawable.common_search_icon);
		// This method runs again from onHiddenChanged and onActivityResult, and each run replaces
		// these click listeners.
		getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转搜索界面
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				startActivity(DeviceSearchActivity.class, bundle);

			}
		});
		// The dialog is created once and reused; confirming it calls onClickXieYi.
		mAllUntying.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xieYiDialog == null) {
					xieYiDialog = new XieYiDialog(getActivity());
					xieYiDialog.setType(1);
					xieYiDialog.setOnClickXieYiConfirmListener(ListFragment.this);
				}
				if (!xieYiDialog.isShowing()) {
					xieYiDialog.show();
				}
			}
		});
		// The saved close time makes getADdata skip the banner for 360 days.
		closeAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topAd.setVisibility(View.GONE);
				if (sharedPre != null) {
					sharedPre
							.saveListAdShowtime(String.valueOf(System
									.currentTimeMillis()));
				}
			}
		});

		topAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a saved ad list there is nothing to open, even if a URL is stored.
				if (FileSaveUtil.getObject(getMainActivity()) == null) {
					return;
				}

				if (sharedPre.getListAdUrl() != null
						&& !sharedPre.getListAdUrl().equals("")) {
					Intent intent = new Intent(getActivity(),
							AdWebViewActivity.class);
					intent.putExtra("mUrl", sharedPre.getListAdUrl());
					intent.putExtra("clear", true);
					startActivity(intent);
				}
			}
		});

		// 添加设备
		getNavigation().getRightButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(DeviceAddActivity.class, REQUESTCODE);
					}
				});
		// 切换账号
		getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same image button adds a device for type "3" users and switches account for
				// users whose parentFlag is "1". In both cases Functions.isTasteAccount blocks the
				// action with a toast.
				if (GlobalData.getUser().type
						.equalsIgnoreCase("3")) {// 微型账号跳转到设备添加界面
													// 添加设备
					if (Functions.isTasteAccount(getActivity())) {
						showToast(mLanguageUtil
								.getString("protocol_test_account_no_right"));
					} else {
						startActivity(DeviceAddActivity.class, REQUESTCODE);// 添加设备
					}

				} else if (GlobalData.getUser().parentFlag
						.equalsIgnoreCase("1")) {
					if (Functions.isTasteAccount(getActivity())) {
						showToast(mLanguageUtil
								.getString("protocol_test_account_no_right"));
					} else {
						BuryingPointUtils.onEvent(getActivity(),
								"c_app_tqzx_lb_qhyh_an");// 切换用户
						// 子用户点击页面切换按钮时，跳转到切换账户页面
						startActivity(SwitchUserActivity.class, REQUESTCODE);
					}
				}
			}
		});
	}

	// 初始化控件.
	private void initView() {

		// Insertion order fixes the tab index: 0 all, 1 online, 2 offline, 3 active. This matches
		// the titles set in onCreateView and the cases in onPageSelected.
		mFragmentList = new ArrayList<Fragment>();

		ListItemFragmentAll listFragmentAll = new ListItemFragmentAll();
		ListItemFragmentOnline listFragmentOnline = new ListItemFragmentOnline();
		ListItemFragmentOffline listFragmentOffline = new ListItemFragmentOffline();
		ListItemFragmentActive listFragmentActive = new ListItemFragmentActive();

		mFragmentList.add(listFragmentAll);
		mFragmentList.add(listFragmentOnline);
		mFragmentList.add(listFragmentOffline);
		mFragmentList.add(listFragmentActive);

		mHomeListAdapter = new HomeListAdapter(getChildFragmentManager(),
				mFragmentList, getActivity());
		mViewPager.setAdapter(mHomeListAdapter);
		mTab.setViewPager(mViewPager);
		mTab.selectTab(0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both launched screens can change the account, so the navigation bar is rebuilt. Result
		// code 55 additionally posts an "isAlpha" event.
		if (requestCode == REQUESTCODE) {
			initNavigationBar();
			if (resultCode == 55) {
				EventBus.getDefault().post(
						new EventBusModel<>("isAlpha"));
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Each case sends its own analytics event. The bulk unbind button can only appear on page
		// 0, and only if the last device-list result qualified.
		switch (position) {
		case 0:
			BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_lb_qbcdan");

			mAllUntying.setVisibility(isAllUntyingShow ? View.VISIBLE : View.GONE);
			break;

		case 1:
			BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_lb_zxcdan");
			mAllUntying.setVisibility(View.GONE);
			break;

		case 2:
			BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_lb_lxcdan");
			mAllUntying.setVisibility(View.GONE);
			break;
		case 3:
			BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_lb_wjhcdan");
			mAllUntying.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		mTab.selectTab(position);
		tabPosition = position;
		// Example: with flag 1 and set holding only the first page, selecting page 2 refreshes it,
		// while selecting page 0 does not.
		if (flag % 4 != 0) {
			ListItemFragment listFragment = (ListItemFragment) mFragmentList
					.get(position);
			if (!set.contains(listFragment))
				listFragment.refresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Applies the same refresh rule as onPageSelected when this fragment becomes visible,
			// using the stored tabPosition.
			if (flag % 4 != 0) {
				ListItemFragment listFragment = (ListItemFragment) mFragmentList
						.get(tabPosition);
				if (!set.contains(listFragment))
					listFragment.refresh();
			}
		}
	}

	@Override
	public void onDestroy() {

		// Static state is put back so the next instance starts on the first tab. The countdown is
		// stopped so it cannot keep touching the UI.
		isAllflag = true;
		tabPosition = 0;
		if (mTask != null)
			mTask.cancel();
		timer.cancel();
		super.onDestroy();
	}

	// 从私有目录获取图片
	public Bitmap getADBitmap(String fileName) {
		FileInputStream fis = null;
		try {
			// Files are looked up by name under SplashActivity.adPath. A missing file gives null
			// and no banner.
			String path = SplashActivity.adPath + fileName;
			fis = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		// decodeStream returns null for data it cannot decode; the stream is closed either way.
		Bitmap bitmap = BitmapFactory.decodeStream(fis);
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void getADdata() {

		if (sharedPre != null) {
			sharedPre = SharedPre.getInstance(getActivity());
		}

		ADListBean adlist = (ADListBean) FileSaveUtil.getObject(getActivity());
		if (adlist == null) {
			return;
		}
		long adVersion = adlist.getVersion();
		ArrayList<ADbean> adBeans = adlist.getBeans(3);

		// Picks the next ad for slot 3 in rotation. With three ads, a last index of 1 becomes 2,
		// and 2 wraps to 0; any larger stored value also wraps to 0.
		int index = sharedPre.getLastAdIndex(3); // 这个位置是上一次显示广告位置
		if (adBeans == null || adBeans.size() == 0) {
			return;
		}

		// 标识将要显示的广告位置
		if (adBeans != null && adBeans.size() > 0
				&& index < (adBeans.size() - 1)) {
			index++;
		} else {// 防止数据出现错误
			index = 0;
		}

		ADbean adBean = adBeans.get(index);

		if (adBean == null) {
			return;
		}

		// 保存当前正在显示的广告位置
		sharedPre.saveCurrentAdIndex(3, index);

		long delayTime;
		long currentTime = System.currentTimeMillis();
		// With no saved close time the delay is 0, so the gap equals the current epoch time and
		// passes the interval check.
		if (sharedPre.getListAdShowtime().equals("")) {
			delayTime = 0;
		} else {
			delayTime = Long.parseLong(sharedPre.getListAdShowtime());
		}

		// 标识广告地址
		sharedPre.saveListAdUrl(adBean.getClickUrl());

		// 1000L * 60 * 60 * 24 * 360 is 31,104,000,000 ms, or 360 days, computed as long so it
		// cannot overflow int.
		if (currentTime - delayTime < 1000L * 60 * 60 * 24 * 360)// 上次显示时间和这次显示时间
		// 间隔一年
		{
			return;
		}

		// 保存当前广告的版本号
		sharedPre.saveCurrentAdVersion(3, adVersion);

		// The ad shows only strictly between its start and end times and only if it has a picture
		// path.
		if (currentTime <= adBean.getStartTime()
				|| currentTime >= adBean.getEndTime() || adBean.getPics() == null
				|| adBean.getPics().equals("")) {
			return;
		}
		String path = adBean.getPics();
		// Only the last path segment is used as the local file name; "ads/top/banner.png" becomes
		// "banner.png".
		String[] pics = path.split("/");
		Bitmap bmp = getADBitmap(pics[pics.length - 1]);
		if (bmp != null) {
			topAd.setVisibility(View.VISIBLE);
			topAdImg.setImageBitmap(bmp);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {

		BuryingPointUtils.onEvent(getActivity(), "c_app_tqzx_lb_sblb_pxqh");
		// "1" means the box is checked and "0" means it is not. isSortByName is static, so the list
		// pages can read the same state.
		EventBusModel<Integer> eventBusModel = new EventBusModel<>(6);
		eventBusModel.flag = "devicename";
		if (isCheck) {
			isSortByName = true;
			eventBusModel.caller = "1";

		} else {
			isSortByName = false;
			eventBusModel.caller = "0";
		}

		EventBus.getDefault().post(eventBusModel);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private void unbindAllDeviice(String code) {
		if (GlobalData.getUser() != null) {
			mSProxy.Method("BatchUnBindEquipment", code);
		}
	}

	@Override
	public void onClickXieYi() {
		// Built fresh on each confirmation, with cancel on outside touch disabled, so it closes
		// only through its buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_more_unbind, null);
		TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone);
		TextView tvImei = (TextView) view.findViewById(R.id.tv_imei);
		final EditText editText = (EditText) view.findViewById(R.id.ed_code);
		final Button getCodeBt = (Button) view.findViewById(R.id.bt_getcode);
		Button yesButton = (Button) view.findViewById(R.id.bt_yes);
		Button cancelButton = (Button) view.findViewById(R.id.bt_cancle);

		getCodeBt.setText(mLanguageUtil.getString("user_get_valid_code"));
		editText.setHint(mLanguageUtil.getString("common_input_code"));
		yesButton.setText(mLanguageUtil.getString("common_text_OK"));
		cancelButton
				.setText(mLanguageUtil.getString("version_common_action_cancel"));
		// 解绑手机
		tvPhone.setText("解绑手机：" + GlobalData.getUser().account);
		// allTotal holds the total from the last device-list result that showed the button.
		tvImei.setText("解绑设备：共" + allTotal + "台");
		getCodeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until the countdown reaches zero.
				getCodeBt.setEnabled(false);
				// A countdown still running from an earlier dialog stops; the new one goes on
				// from the same counter.
				if (mTask != null)
					mTask.cancel();
				mTask = new TimerTask() {

					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Traced from 60: the first tick at 0 ms shows "60s", and each
								// second lowers it. The tick at 59 s shows "1s" and leaves 0, and
								// the tick at 60 s restores the button and resets the count.
								if (time <= 0) {
									getCodeBt.setEnabled(true);
									getCodeBt.setText(mLanguageUtil
											.getString("user_get_valid_code"));
									mTask.cancel();
									time = 60;
									GlobalData.mTime = time;
								} else {
									getCodeBt.setText(time + "s");
									time--;
								}
							}
						});

					}
				};
				timer.schedule(mTask, 0, 1000);
				// The code request is sent only when GlobalData.mTime is at least 60. Pressing the
				// button only restarts the countdown display.
				if (GlobalData.mTime >= 60) {
					mSProxy.Method("SendUnbindValidCode", "");
				}
			}
		});

		yesButton.setTextColor(ContextCompat.getColor
				(getActivity(), R.color.common_color_3199ff));
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or blank code keeps the dialog open with a prompt.
				String code = editText.getText().toString().trim();
				if (code.equals("")) {
					showToast(mLanguageUtil.getString("common_input_code"));
					return;
				}
				// The progress dialog shown next is closed by onEventMainThread when the
				// BatchUnBindEquipment result or failure arrives.
				unbindDialog.dismiss();
				showProgressDialog(mLanguageUtil
						.getString("common_sending_request"));
				unbindAllDeviice(code);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unbindDialog.dismiss();
			}
		});

		builder.setView(view);
		builder.setCancelable(false);
		unbindDialog = builder.create();
		unbindDialog.show();
	}

	public void onEvent(EventBusModel msgModel) {
	}

}
