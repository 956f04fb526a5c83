/*
 * Shows a drop-down list of RAI entries over a translucent full-window mask and reports the chosen
 * entry to a listener. setData labels each incoming bean as scene or intellect by isSceneRAI,
 * appends two fixed entries and hands the list to the nested adapter, which greys rows whose
 * status is "NOT_TRY" or "EXPIRED" and refuses clicks on them. showAsDropDown adds the mask window
 * and shows the caller's status view before the popup appears. dismiss removes both, and the
 * mask's click and back-key handlers go through dismiss. The constructor casts its context to
 * Activity, so it must be given one.
 */
package com.fennovel.app.modules.rai;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.RaiUseStatusBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.rai.activity.IntellectActivity;
import com.fennovel.app.modules.rai.activity.IntroduceRaiActivity;
import com.fennovel.app.modules.rai.activity.OrderRaiActivity;
import com.fennovel.app.modules.rai.activity.SceneRaiActivity;
import com.fennovel.app.views.ListViewAdaptWidth;

import java.util.ArrayList;
import java.util.List;

public class ChooseRaiPopup extends PopupWindow{
    private ListViewAdaptWidth list_view;
    private Activity activity;
    /**
     * Owned by the caller; made visible when the mask is added and set to GONE on every dismiss.
     */
    private View mPopupStatusView;
    /**
     * Non-null only while a mask window is attached; removeMask uses this to decide whether there
     * is anything to remove.
     */
    private View maskView;
    private WindowManager windowManager;
    private ChooseRaiAdapter chooseRaiAdapter;

    public ChooseRaiPopup(Context context, View mPopupStatusView, OnChooseRaiListener onChooseRaiListener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_choose_rai,null),WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.activity  = (Activity)context;
        this.mPopupStatusView = mPopupStatusView;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        list_view = (ListViewAdaptWidth) getContentView().findViewById(R.id.list_view);
        chooseRaiAdapter = new ChooseRaiAdapter(context);
        chooseRaiAdapter.setOnChooseRaiListener(onChooseRaiListener);
        list_view.setAdapter(chooseRaiAdapter);
    }
    public int getMaxWidth (){
        return list_view.getMaxWidth();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff){
        // When the activity is finishing, no mask is added and the status view is left as it was,
        // but the popup is still shown.
        if (activity != null && !activity.isFinishing()) {
            // The anchor's window token becomes the mask's token, tying the panel to the anchor's
            // window; the mask is added before the popup's own window.
            addMask(anchor.getWindowToken());
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Relabels the caller's beans in place, setting name and classObj on each, then builds a new
     * list of them followed by two fixed entries. For an input of [scene, other], the adapter gets
     * four rows: scene RAI, intellect RAI, introduce and purchase history. An empty input gives
     * just the last two.
     */
    public void setData(List<RaiUseStatusBean> datas){
        List<RaiUseStatusBean> data = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isSceneRAI()){
                datas.get(i).name = activity.getString(R.string.scene_rai);
                datas.get(i).classObj = SceneRaiActivity.class;
            } else {
                datas.get(i).name = activity.getString(R.string.intellect_rai);
                datas.get(i).classObj = IntellectActivity.class;
            }
            data.add(datas.get(i));
        }
        for (int i = 0; i < 2; i++) {
            // "BUYED" is not among the values ("NOT_TRY", "EXPIRED") that the adapter greys and
            // blocks.
            RaiUseStatusBean raiUseStatusBean = new RaiUseStatusBean("BUYED");
            if (i == 0) {
                raiUseStatusBean.name = activity.getString(R.string.introduce_rai);
                raiUseStatusBean.classObj = IntroduceRaiActivity.class;
            }else{
                raiUseStatusBean.name = activity.getString(R.string.purchase_history);
                raiUseStatusBean.classObj = OrderRaiActivity.class;
            }
            data.add(raiUseStatusBean);
        }
        chooseRaiAdapter.setData(data);
    }


    /**
     * 引用透明背景
     */
    private void addMask(IBinder token) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The mask covers the whole window.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;//设置图片格式，效果为背景透明
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = token;
        // flags is assigned rather than combined, so before KitKat it keeps its default with no
        // flags set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        maskView = new View(activity);
        maskView.setBackgroundColor(ContextCompat.getColor(activity,R.color.color_0F122B_99));
        maskView.setFitsSystemWindows(false);
        // The back key dismisses the popup, which also removes this mask; other keys are passed on
        // by returning false.
        maskView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        windowManager.addView(maskView, params);
        mPopupStatusView.setVisibility(View.VISIBLE);
    }


    /**
     * Clearing maskView makes a second dismiss skip removeViewImmediate; the status view is hidden
     * either way, even when no mask was added.
     */
    private void removeMask() {
        if (maskView != null) {
            windowManager.removeViewImmediate(maskView);
            maskView = null;
        }
        mPopupStatusView.setVisibility(View.GONE);
    }

    /**
     * Every dismissal, including the mask's own click and key handlers, runs through here, so the
     * mask never stays after the popup closes.
     */
    @Override
    public void dismiss() {
        removeMask();
        super.dismiss();
    }

    public interface OnChooseRaiListener{
        void onChooseRai(RaiUseStatusBean raiUseStatusBean);
    }

    /**
     * Row adapter for the popup; each row shows the bean's name, and rows with status "TRYING"
     * also show an on-trial badge.
     */
    public static class ChooseRaiAdapter extends BaseViewHolderAdapter<RaiUseStatusBean, ChooseRaiAdapter.ViewHolder> {
        private OnChooseRaiListener onChooseRaiListener;
        public ChooseRaiAdapter(Context context) {
            super(context,null);
        }
        public void setOnChooseRaiListener(OnChooseRaiListener onChooseRaiListener) {
            this.onChooseRaiListener = onChooseRaiListener;
        }
        @Override
        public View createItemView(LayoutInflater inflater, int viewType) {
            return inflater.inflate(R.layout.item_choose_rai_popup, null, false);
        }

        @Override
        public ViewHolder createAndBindViewHolder(View rootView, int viewType) {
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) rootView.findViewById(R.id.name);
            holder.on_trial = (TextView) rootView.findViewById(R.id.on_trial);
            holder.layout = (RelativeLayout) rootView.findViewById(R.id.layout);
            return holder;
        }

        @Override
        public void bindDataToView(ViewHolder holder, final RaiUseStatusBean raiUseStatusBean, int position) {
            // Color and badge are reset before the switch, so a status matched by no case gets the
            // normal color and no badge.
            holder.name.setText(raiUseStatusBean.name);
            holder.name.setTextColor(ContextCompat.getColor(mCtx,R.color.color_3B3A3A));
            holder.on_trial.setVisibility(View.GONE);
            switch (raiUseStatusBean.getRaiStatus()) {
                case "NOT_TRY":
                case "EXPIRED":
                    holder.name.setTextColor(ContextCompat.getColor(mCtx,R.color.common_color_999999));
                    break;
                case "TRYING":
                    holder.on_trial.setVisibility(View.VISIBLE);
                    break;
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Statuses other than NOT_TRY and EXPIRED, compared ignoring case, go to the
                    // listener; those two only show a toast.
                    if (!raiUseStatusBean.getRaiStatus().equalsIgnoreCase("NOT_TRY") && !raiUseStatusBean.getRaiStatus().equalsIgnoreCase("EXPIRED")) {
                        onChooseRaiListener.onChooseRai(raiUseStatusBean);
                    } else {
                        ToastUtil.showToast(mCtx.getString(R.string.not_pay_rai));
                    }
                }
            });
        }

        class ViewHolder {
            TextView name,on_trial;
            RelativeLayout layout;
        }

    }
}
