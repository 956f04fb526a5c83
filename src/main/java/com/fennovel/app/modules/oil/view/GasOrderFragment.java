/*
 * Lists the current user's gas orders page by page, in a pull-to-refresh list. PageHelper drives
 * the paging: its onNextPage callback sends QueryGasOrder, and the reply comes back through
 * EventBus to onEventMainThread. doOnSucc or doOnFail then reports the result to PageHelper with
 * pageDone or pageFail. Pulling down, the network retry and the first load all reset to page one.
 * Pulling up, or scrolling to the last row, asks for the next page. Page one replaces the
 * adapter's data and later pages are appended. Tapping an order opens GasOrderDetailActivity.
 */
package com.fennovel.app.modules.oil.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.gas.GasOrder;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.oil.adapter.GasOrderAdpt;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressWarnings("unchecked")
public class GasOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener,
        LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;

    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;

    private PageHelper mPageHelper;                 //页面帮助类

    private SharedPre sharedPre;

    private GasOrderAdpt mGasOrderAdpt;
    private String mUserId;

    /**
     * Holds only the most recently received page, not the whole list.
     */
    private List<GasOrder> mGasOrderList;

    @Override
    public void initNavigationBar() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gas_order,container,false) ;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sharedPre = SharedPre.getInstance(getContext());
        // The user id is read once here and reused for every page request.
        mUserId = sharedPre.getUserID();
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        mGasOrderAdpt = new GasOrderAdpt(getContext(),null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mGasOrderAdpt);
        // Enables both pull-down refresh and pull-up loading.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.getRefreshableView().setDividerHeight(Functions.dip2px(getContext(), 10));
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        // An empty BitmapDrawable as selector draws no press highlight.
        mRefreshView.getRefreshableView().setSelector(new BitmapDrawable());
        // The first load starts from a reset helper, just as a pull-down refresh does.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are not GasOrder objects are ignored.
        Object order = parent.getItemAtPosition(position);
        if (order instanceof GasOrder) {
            startActivity(new Intent(getContext(), GasOrderDetailActivity.class).putExtra("order", (GasOrder) order));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page automatically when scrolling stops with the last row in view.
        if (scrollState == SCROLL_STATE_IDLE && isLastItemVisible(view)) {
            if (mPageHelper.hasNextPage()) {
                mRefreshView.setAutoPullUpLoading(true);
                mPageHelper.nextPage();
                return;
            }
        }
    }

    private boolean isLastItemVisible(final AbsListView view) {
        final int count = view.getCount();
        final int lastVisiblePosition = view.getLastVisiblePosition();
        // For example, with 20 rows and row 19 the last visible, this returns true.
        return lastVisiblePosition == count - 1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


    }

    /**
     * 页面帮助类  翻页的时候    view 和接口交互
     * @param curIdx
     * @param pageSize
     */
    @Override
    public void onNextPage(int curIdx, int pageSize) {
        // Page index and page size are sent as strings.
        mSProxy.Method("QueryGasOrder", mUserId, String.valueOf(curIdx), String.valueOf(pageSize));
    }

    //无网络重试
    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    // listView 上下刷新
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {//下拉刷新
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {//下一页
            if (!mPageHelper.hasNextPage()) {
                ToastUtil.showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
                return;
            }
            mPageHelper.nextPage();
        }
    }

    public void onEventMainThread(final EventBusModel eventData) {
        // Completes the refresh animation for every event received, including unrelated ones.
        mRefreshView.onRefreshComplete();
        if (eventData.flag.equals(C.message.getSuccessFlag("QueryGasOrder"))
                && eventData.caller.equals("GasOrderFragment.onNextPage")) {
            if (eventData.getCode() == 0) {
                PackageModel data = eventData.getData();
                // An empty record goes to doOnFail with the model. That shows the no-result view
                // on page one, or a "data_nomore" toast on later pages.
                if (!data.isNullRecord) {
                    mGasOrderList = (List<GasOrder>) data.getData();
                    doOnSucc();
                } else {
                    doOnFail((PackageModel<List<GasOrder>>) data);
                }
            } else {
                doOnFail(null);
            }
            mRefreshView.onRefreshComplete();
            return;
        } else if (eventData.flag.equals(C.message.getFailureFlag("QueryGasOrder"))) {
            mRefreshView.onRefreshComplete();
            // On a transport failure the page is marked failed. The error view shows only if the
            // current page index is 1.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }
    }

    //联网成功
    private void doOnSucc() {
        // When the page index is 1, an empty result shows the no-result view; otherwise it
        // replaces the adapter data.
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mGasOrderList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                mGasOrderAdpt.setData(mGasOrderList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mGasOrderAdpt.addData(mGasOrderList);
        }

        // The received size is passed to the helper, which uses it for its paging state.
        mPageHelper.pageDone(mGasOrderList.size());
    }
    //联网失败
    private void doOnFail(PackageModel<List<GasOrder>> model) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (model == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (model == null) {
                ToastUtil.showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
            } else if (model.code == 0) {
                ToastUtil.showToast(LanguageUtil.getInstance().getString("data_nomore"));
            } else {
                ToastUtil.showToast(model.msg);
            }
        }
        mPageHelper.pageFail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that replies arriving after destruction no longer reach this fragment's
        // views.
        EventBus.getDefault().unregister(this);
    }

}
