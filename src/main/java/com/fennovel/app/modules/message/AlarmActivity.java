/*
 * Shows the current user's alarms as a paged pull-to-refresh list, optionally filtered by the
 * "imei" extra, and announces new alarms by speech. Requests go out through mSProxy
 * "GetAlarmInfo", and every reply comes back to onEventMainThread. PageHelper drives paging:
 * reset() and nextPage() lead to onNextPage, and replies whose caller is
 * "AlarmActivity.onNextPage" fill or extend the adapter. While the screen is resumed, AlarmHandler
 * polls page 1 every 20 seconds; if the newest alarm id differs from the one saved in SharedPre,
 * that alarm is prepended and spoken. Tapping a row with coordinates opens AlarmDetailActivity,
 * and the row pay action looks up SIM info before opening PayActivity.
 */
package com.fennovel.app.modules.message;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.SimIsCardOperatorBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.adapter.AlarmFragmentAdapter;
import com.fennovel.app.modules.setting.PayActivity;
import com.fennovel.app.utils.BuryingPointUtils;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@ContentView(R.layout.activity_alarm)
public class AlarmActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, PageHelper.onPageHelperListener, LoadingView.onNetworkRetryListener, AlarmFragmentAdapter.OnAlarmPayClickListener{
    @ViewInject(R.id.common_listview)
    private PullToRefreshListView mRefreshView;
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    private PageHelper mPageHelper;
    private AlarmFragmentAdapter mAdapter;
    private TextToSpeech textToSpeech;
    private List<AlarmInfo> mAlarmInfoList;
    /**
     * onCreate replaces this default with the "imei" extra, so it is null when the extra is
     * absent, and it is sent as is with every request.
     */
    private String keyword = "";//imei搜索
    /**
     * Message 1 is the self-rescheduling 20 second poll and message 2 is a visible reload; both
     * are cleared in onStop.
     */
    private AlarmHandler alarmHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before initView because initView already asks for page 1, and that
        // reply arrives as an EventBus event.
        EventBus.getDefault().register(this);
        keyword = getIntent().getStringExtra("imei");
        Log.e("yzy", "onCreate: " + keyword);
        initView();
        closeRedPoint();
        // If the app status flag is off, every activity in the task is finished and the
        // application is reinitialised.
        if (!SharedPre.getInstance(this).getAppstatus()) {
            ActivityCompat.finishAffinity(activity);
            MainApplication.getInstance().reInitApp();
        }
        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuryingPointUtils.onEvent(AlarmActivity.this,"c_app_tqzx_sbczxq_gjym_fhan");
                finish();
            }
        });
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("alarm_title"));
    }

    private void initView() {
        mRefreshView.getRefreshableView().setDividerHeight(16);
        // The adapter starts empty; rows arrive in doOnSucc and handlerSpeakAlarm.
        mAdapter = new AlarmFragmentAdapter(this, null,null);
        mAdapter.setOnAlarmPayClickListener(this);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH lets onRefresh tell the two gestures apart: the header reloads page 1 and the
        // footer loads the next page.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();

        // Engine setup is asynchronous, and the Chinese locale is set only if it succeeds;
        // speakAlarm can still queue text before then.
        if (textToSpeech == null)
            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        textToSpeech.setLanguage(Locale.CHINA);
                    }
                }
            });
        alarmHandler = new AlarmHandler(this);
        // Starts the first page load through PageHelper, which asks for the page through
        // onNextPage.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        // Drops the poll and any pending reload while the screen is hidden; onResume starts the
        // poll again.
        alarmHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pause without a stop leaves the loop queued, so it is replaced rather than doubled.
        alarmHandler.removeMessages(1);
        // The first poll runs 20 s after resume, and case 1 of AlarmHandler queues each following
        // one.
        alarmHandler.sendEmptyMessageDelayed(1, 20000L);
    }

    /**
     * One event can match several of the independent blocks below, because each block checks flag
     * and caller on its own.
     */
    public void onEventMainThread(EventBusModel mEventBusModel) {
        mRefreshView.onRefreshComplete();
        if ((mEventBusModel.flag.equals(C.message.getSuccessFlag("GetAlarmInfo"))) && (mEventBusModel.caller.equals("AlarmActivity.onNextPage"))) {
            PackageModel mPackageModel = mEventBusModel.getData();
            // A reply counts as success only with code 0 and a non-empty record. An empty record
            // or a nonzero code goes to doOnFail, which shows the empty view on page 1 or a toast
            // on later pages.
            if (mPackageModel.code == 0) {
                if (!mPackageModel.isNullRecord) {
                    mAlarmInfoList = (List<AlarmInfo>) mPackageModel.getData();
                    doOnSucc();
                } else {
                    doOnFail(mPackageModel);
                }
            } else {
                doOnFail(mPackageModel);
            }
            mRefreshView.onRefreshComplete();
        } else if (mEventBusModel.flag.equals(C.message.getFailureFlag("GetAlarmInfo")) && mEventBusModel.caller.equals("AlarmActivity.onNextPage")) {
            mRefreshView.onRefreshComplete();
            // On a transport failure the loading view is hidden, except on page 1, where the
            // network error view with retry is shown.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }
        // Poll replies hold only the first 10 rows and never touch the list's paging; isNew true
        // lets an unseen newest alarm be prepended.
        if ((mEventBusModel.flag.equals(C.message.getSuccessFlag("GetAlarmInfo"))) && (mEventBusModel.caller.equals("AlarmActivity.reset"))) {
            PackageModel mPackageModel = mEventBusModel.getData();
            if (mPackageModel.code == 0 && !mPackageModel.isNullRecord) {
                handlerSpeakAlarm((List<AlarmInfo>) mPackageModel.getData(),true);
            }
        }

        if (mEventBusModel.flag.equals(C.message.getSuccessFlag("getSimIsCardOperator"))) {
            // Replies are acted on only while the progress dialog from onAlarmPayClick is showing;
            // a reply that arrives after it closed is ignored.
            if (mProgressDialog.isShow()) {
                closeProgressDialog();
                PackageModel mPackageModel = mEventBusModel.getData();
                if (mPackageModel.code == 0 && !mPackageModel.isNullRecord) {
                    SimIsCardOperatorBean simInfo = (SimIsCardOperatorBean) mPackageModel.getData();
                    Bundle bundle = new Bundle();
                    bundle.putString("simNo", simInfo.iccid);
                    // simType is parsed as a float and truncated, so "2.0" gives 2, while an empty
                    // value gives 1.
                    bundle.putInt("sim_type", TextUtils.isEmpty(simInfo.simType) ? 1 : (int) Float.parseFloat(simInfo.simType));
                    startActivity(PayActivity.class, bundle);
                }
            }
        } else if (mEventBusModel.flag.equals(C.message.getFailureFlag("getSimIsCardOperator"))) {
            if (mProgressDialog.isShow()) {
                closeProgressDialog();
                showToast(mLanguageUtil.getString("common_check_net_hint"));
            }
        }


        // A type 3 event clears the push marker and, after 1.5 s, reloads the list with the
        // refresh header showing.
        if(mEventBusModel.type ==3){
            closeRedPoint();
            alarmHandler.sendEmptyMessageDelayed(2, 1500L);
        }
    }

    //语音播报：首条报警编号与已保存的编号不同时播报
    private void handlerSpeakAlarm(List<AlarmInfo> alarmInfoList, boolean isNew) {
        // When no id is saved yet, the newest id is stored silently, so alarms already present on
        // first load are not announced.
        if (alarmInfoList == null || alarmInfoList.size() == 0)return;
        if (TextUtils.isEmpty(SharedPre.getInstance(this).getAlarmId()) && !TextUtils.isEmpty(alarmInfoList.get(0).id)) {
            SharedPre.getInstance(this).saveAlarmId(alarmInfoList.get(0).id);
        } else if (!TextUtils.isEmpty(alarmInfoList.get(0).id) && !SharedPre.getInstance(this).getAlarmId().equals(alarmInfoList.get(0).id)) {
            // With voice alarms turned off it returns before saving the id, so the same alarm is
            // still treated as new on the next check.
            if (!SharedPre.getInstance(this).getVoiceAlarmSetting())return;
            SharedPre.getInstance(this).saveAlarmId(alarmInfoList.get(0).id);
            StringBuilder speakInfo = new StringBuilder();
            String imei = alarmInfoList.get(0).imei;
            if (!TextUtils.isEmpty(imei)) {
                // The imei must have at least five characters here. Its last five are spoken one
                // by one with spaces, so "…12345" becomes "1 2 3 4 5 " and the status name
                // follows.
                String speakImei = imei.substring(imei.length() - 5);
                for (int i = 0; i < speakImei.length(); i++) {
                    speakInfo.append(speakImei, i, i + 1);
                    speakInfo.append(" ");
                }
                // The saved id was just set to the first row's id, so the loop adds row 0, matches
                // it and stops; only the newest alarm is prepended.
                if (isNew){
                    List<AlarmInfo> list = new ArrayList<>();
                    for (int i = 0; i < alarmInfoList.size(); i++) {
                        if (SharedPre.getInstance(this).getAlarmId().equals(alarmInfoList.get(i).id)){
                            list.add(alarmInfoList.get(i));
                            break;
                        }
                        list.add(alarmInfoList.get(i));
                    }
                    mAdapter.addNewData(list);
                }
            }
            // The status name is spoken even when the imei is empty.
            speakInfo.append(alarmInfoList.get(0).statusName);
            speakAlarm(speakInfo.toString());
        }
    }


    /**
     * QUEUE_ADD lets a new announcement wait for the current one instead of cutting it off; the
     * current time serves as the utterance id.
     */
    private void speakAlarm(String message) {
        if (textToSpeech == null)return;
        textToSpeech.setPitch(1.0f);
        // API 21 and later use the overload that takes an utterance id argument; older versions
        // pass the id in a params map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null,String.valueOf(System.currentTimeMillis()));
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,String.valueOf(System.currentTimeMillis()));
            textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, map);
        }
    }


    /**
     * Page 1 replaces the rows, or shows the empty view when none came back; later pages are
     * appended.
     */
    private void doOnSucc() {
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mAlarmInfoList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                mAdapter.setData(mAlarmInfoList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(mAlarmInfoList);
        }

        if (mPageHelper.getCurPageIdx() == 1) {
            mRefreshView.setSelection(0);
        }
        // It checks the whole adapter list with isNew false: on first load it stores the top id,
        // and later a changed top id is only spoken, since the row is already in the list.
        handlerSpeakAlarm(mAdapter.getList(), false);
        mPageHelper.pageDone(mAlarmInfoList.size());

    }

    /**
     * Both callers pass the reply package. On page 1 a code 0 reply with no records shows the
     * empty view; on later pages it means the end of the data, and any other code gets its own
     * message.
     */
    private void doOnFail(PackageModel packageModel) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (packageModel == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else if (packageModel == null) {
            showToast(mLanguageUtil.getString("common_check_net_hint"));
        } else {
            if (packageModel.code == 0) {
                showToast(mLanguageUtil.getString("data_nomore"));//暂无更多数据
            } else {
                showToast(RetCode.getCodeMsg(this, packageModel.code));
            }
        }
        mPageHelper.pageFail();
    }

    /**
     * The poll always asks for page "1" with size "10" and leaves PageHelper alone; its reply is
     * handled by the "AlarmActivity.reset" branch.
     */
    private void reset() {
        mSProxy.Method("GetAlarmInfo", GlobalData.getUser().id,"1",  "10",keyword);
    }

    /**
     * Shows the refresh header, then reloads page 1 through PageHelper.
     */
    private void resetShow() {
        mRefreshView.setRefreshing();
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int nextPageIdx, int pageSize) {
        // Without a logged-in user id no request is sent.
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            mSProxy.Method("GetAlarmInfo", GlobalData.getUser().id,   nextPageIdx + "",  pageSize + "",keyword);
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            // When no next page exists, no request runs that would end the footer animation, so it
            // is stopped here.
            if (!mPageHelper.hasNextPage()) {
                showToast(mLanguageUtil.getString("data_nomore"));//暂无更多数据
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        BuryingPointUtils.onEvent(this,"c_app_tqzx_sbczxq_gjym_lbdj");
        AlarmInfo alarm = (AlarmInfo)adapterView.getAdapter().getItem(pos);
        // A detail screen opens only when both coordinates are non-null, non-empty and not "0";
        // source 7 is passed on for analytics.
        if(alarm.lat != null && !"".equals(alarm.lat) && !"0".equals(alarm.lat) &&
                alarm.lng != null && !"".equals(alarm.lng) && !"0".equals(alarm.lng)){
            Bundle bundle = new Bundle();
            bundle.putSerializable("alarm", alarm);
            bundle.putInt("source",7);
            startActivity(AlarmDetailActivity.class, bundle);
        }
    }

    private void closeRedPoint() {
        // The push flag is used once: it is cleared, a type 4 event carrying the receiver flag is
        // posted, and every notification is cancelled.
        if(GlobalData.isPush){
            GlobalData.isPush = false;
            EventBusModel mEventBusModel = new EventBusModel(4);
            mEventBusModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            mEventBusModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            EventBus.getDefault().post(mEventBusModel);
            // 取消所有通知栏
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        // Clearing the saved id means the next visit stores the newest alarm silently instead of
        // announcing it.
        SharedPre.getInstance(this).saveAlarmId("");
    }

    @Override
    public void onAlarmPayClick(String imei,String iccid) {
        // The progress dialog also marks that the coming getSimIsCardOperator reply belongs to
        // this tap.
        showProgressDialog(mLanguageUtil.getString("common_wait_text"));//请稍候……
        mSProxy.Method("getSimIsCardOperator", imei, iccid);

    }


    /**
     * A static class with a weak reference, so queued messages do not hold the activity.
     */
    private static class AlarmHandler extends Handler {
        WeakReference<AlarmActivity> activityReference;
        public AlarmHandler(AlarmActivity alarmActivity) {
            activityReference = new WeakReference<>(alarmActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlarmActivity alarmActivity = activityReference.get();
            switch (msg.what) {
                case 1: {
                    // The next poll is queued before the request is sent, which keeps the 20 s
                    // loop going until onStop removes it.
                    sendEmptyMessageDelayed(1, 20000L);
                    alarmActivity.reset();
                    break;
                }
                case 2: {
                    alarmActivity.resetShow();
                    break;
                }
            }
        }
    }
}
