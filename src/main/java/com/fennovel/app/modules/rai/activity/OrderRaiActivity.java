/*
 * Lists the user's RAI orders page by page, filtered by a keyword from a search field that starts
 * out holding the imei passed in the intent. onCreate, network retry and search each call reset
 * and then nextPage on PageHelper. queryRaiOrder is reached only through onNextPage, the
 * PageHelper listener callback, and sends the current keyword with the page index and size. The
 * reply arrives in onEventMainThread: page 1 replaces the rows, later pages append and pass the
 * row count to pageDone, and empty or failed replies go to doOnFail. Pull-down restarts from page
 * 1, and pull-up asks for the next page only while hasNextPage holds.
 */
package com.fennovel.app.modules.rai.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.OrderRaiAdapter;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_order_rai)
public class OrderRaiActivity extends BaseActivity implements LoadingView.onNetworkRetryListener, PullToRefreshBase.OnRefreshListener, PageHelper.onPageHelperListener, TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {

    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    private OrderRaiAdapter orderRaiAdapter;
    @ViewInject(R.id.order_input)
    ContainsEmojiEditText mOrderInput;
    private PageHelper mPageHelper;
    @ViewInject(R.id.et_layout)
    LinearLayout mEtLayout;
    @ViewInject(R.id.tv_search)
    TextView mTvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first page request so the reply has a receiver; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        initview();
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    private void initview() {
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        // BOTH enables pull-down reload and pull-up load-more; onRefresh tells the two apart.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.setOnRefreshListener(this);
        orderRaiAdapter = new OrderRaiAdapter(this);
        mRefreshView.setAdapter(orderRaiAdapter);
        mOrderInput.addTextChangedListener(this);
        mOrderInput.setOnEditorActionListener(this);
        // The watcher is added before setText, so the prefilled imei already sets the search
        // button's visibility.
        mOrderInput.setText(getIntent().getStringExtra("imei"));
    }

    /**
     * Sends nothing when no user is logged in. The keyword is read and trimmed at request time, so
     * later pages use whatever the field holds then.
     */
    private void queryRaiOrder(int pageIdx, int pageSize) {
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            String keyword = mOrderInput.getText().toString().trim();
            mSProxy.Method("queryRaiOrder", GlobalData.getUser().id, keyword, String.valueOf(pageIdx), String.valueOf(pageSize));
        }
    }

    public void onEventMainThread(EventBusModel messageEvent) {
        if (messageEvent.flag.equals(C.message.getSuccessFlag("queryRaiOrder"))) {
            // The pull indicator ends and the search bar shows before the result is checked, so
            // both happen on success and on an error code alike.
            mRefreshView.onRefreshComplete();
            mEtLayout.setVisibility(View.VISIBLE);
            PackageModel packageModel = messageEvent.getData();
            if (packageModel == null || packageModel.code != 0) {
                if (packageModel != null)
                    showToast(RetCode.getCodeMsg(this, packageModel.code));
                doOnFail(false);
            } else {
                // An empty result is handled as a failed page without a network error, so page 1
                // shows the no-result view.
                if (packageModel.isNullRecord) {
                    doOnFail(false);
                    return;
                }
                // Page 1 replaces the rows so that a new search or a pull-down drops old results;
                // later pages append.
                if (mPageHelper.getCurPageIdx() == 1) {
                    orderRaiAdapter.setData((List) packageModel.getData());
                } else {
                    orderRaiAdapter.addData((List) packageModel.getData());
                }
                // The returned row count goes to pageDone; onRefresh later asks hasNextPage before
                // loading more.
                mPageHelper.pageDone(((List) packageModel.getData()).size());
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (messageEvent.flag.equals(C.message.getFailureFlag("queryRaiOrder"))) {
            showToast(mLanguageUtil.getString("common_network_error1"));
            mRefreshView.onRefreshComplete();
            doOnFail(true);
        }
    }

    /**
     * Only a page-1 failure covers the list, with the network-error view when flag is true and the
     * no-result view when it is false; a later-page failure leaves the loaded rows visible.
     * pageFail runs in every case.
     */
    private void doOnFail(boolean flag) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mEtLayout.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
            if (flag) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        }
        mPageHelper.pageFail();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(getString(R.string.all_order));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        queryRaiOrder(pageIdx, pageSize);
    }

    @Override
    public void onNetworkRetryEvent() {
        // Restarts from page 1 with the current keyword.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The header is shown on pull-down, which reloads page 1; otherwise this was a pull-up for
        // the next page.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else {
            // No request will be sent, so the indicator is ended here directly.
            if (!mPageHelper.hasNextPage()) {
                ToastUtil.showToast(this, "没有更多数据了");
                mRefreshView.onRefreshComplete();
                return;
            }
            mPageHelper.nextPage();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the trimmed field text, so input made only of spaces hides the search button.
        String text = mOrderInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            mTvSearch.setVisibility(View.GONE);
        } else {
            mTvSearch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the IME search action or a hardware Enter; event is null for plain IME actions,
        // hence the null check. Returning true consumes the key.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            search();
            return true;
        }
        return false;
    }

    /**
     * Shows the loading view, then reuses the retry path to reset paging; queryRaiOrder picks up
     * the new keyword from the field.
     */
    private void search() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        onNetworkRetryEvent();
    }

    @OnClick(R.id.tv_search)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                search();
                break;
        }
    }
}
