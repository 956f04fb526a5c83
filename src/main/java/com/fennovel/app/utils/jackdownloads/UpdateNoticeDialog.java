/*
 * Presents an available update from DetectUpdateInfo: version and date, HTML release notes, a
 * network indicator, and the now/not-now buttons plus an ignore checkbox. Callers set the info,
 * the ignore flag and an optional key listener before show(). Not-now dismisses and, when the
 * checkbox is ticked, stores the offered version code. Update-now closes this dialog, lazily
 * creates one reused DownLoadDialog, passes it the forced flag and info, shows it, registers it
 * with UpdateVersionManager and starts the task. destory closes both dialogs.
 */
package com.fennovel.app.utils.jackdownloads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.DetectUpdateInfo;

public class UpdateNoticeDialog extends Dialog implements View.OnClickListener {
    private Button vBtnOk;
    private Button vBtnCancel;
    private LanguageUtil mLanguageUtil;
    private ImageView vIvWIFI;
    private TextView vContent;
    private TextView tvTitle;
    private TextView tvIgnore;
    private TextView vVersion;
    /**
     * When true, show() hides the ignore checkbox; it starts true, so only setShowIgnore(false)
     * leaves the checkbox as the layout defines it.
     */
    private boolean isShowIgnore=true;
    private CheckBox mCbIgnore;
    public UpdateNoticeDialog(@NonNull Context context) {
        super(context, R.style.views_alert_dialog);
        setCanceledOnTouchOutside(false);

        mLanguageUtil = LanguageUtil.getInstance();
    }


    private DetectUpdateInfo detectUpdateInfo;

    public void setDetectUpdateInfo(DetectUpdateInfo detectUpdateInfo) {
        this.detectUpdateInfo = detectUpdateInfo;
    }

    private  DialogInterface.OnKeyListener onDownKeyListener;

    public void setOnDownKeyListener(DialogInterface.OnKeyListener onDownKeyListener) {
        this.onDownKeyListener = onDownKeyListener;
    }

    /**
     * Created on the first update click and reused afterwards, so repeated clicks do not stack
     * download dialogs.
     */
    private DownLoadDialog downLoadDialog;

    public void setShowIgnore(boolean showIgnore) {
        isShowIgnore = showIgnore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.version_update_dialog);

        vIvWIFI = (ImageView) findViewById(R.id.version_update_wifi_indicator);
        vIvWIFI.setContentDescription(mLanguageUtil.getString("versionGprsCondition"));

        tvTitle = (TextView) findViewById(R.id.version_update_dialog_title);
        tvTitle.setText(mLanguageUtil.getString("versionUpdateTitle"));
        tvIgnore = (TextView) findViewById(R.id.version_update_id_ignore);
        tvIgnore.setText(mLanguageUtil.getString("versionIgnore"));

        // The indicator appears whenever the reported network state is anything other than 1.
        if(Functions.getNetworkState(getContext()) != 1){
            vIvWIFI.setVisibility(View.VISIBLE);
        }

        vBtnOk = (Button) findViewById(R.id.version_update_id_ok);
        vBtnOk.setText(mLanguageUtil.getString("versionUpdateNow"));
        vBtnCancel = (Button) findViewById(R.id.version_update_id_cancel);
        vBtnCancel.setText(mLanguageUtil.getString("versionNotNow"));

        mCbIgnore = (CheckBox) findViewById(R.id.version_update_id_check);
        mCbIgnore.setText(mLanguageUtil.getString("versionIgnore"));

        vContent = (TextView) findViewById(R.id.version_update_content);
        vVersion = (TextView) findViewById(R.id.version);

        vBtnOk.setOnClickListener(this);
        vBtnCancel.setOnClickListener(this);

    }
    /**
     * Cancels the download dialog too, if one was created, then this dialog.
     */
    public void destory(){
        if(downLoadDialog!=null){
            downLoadDialog.cancel();
        }
        this.cancel();
    }

    @Override
    public void show() {
        // super.show() must run first, because the first show triggers onCreate, which looks up
        // the views used below.
        super.show();
        if(isShowIgnore){
            mCbIgnore.setVisibility(View.GONE);
        }

        if (detectUpdateInfo != null) {
            // The version line needs both number and date; a newline is passed as the middle
            // format argument between them.
            if (detectUpdateInfo.versionNo != null && detectUpdateInfo.creationDate != null) {
                vVersion.setText(String.format(mLanguageUtil.getString("app_version"), detectUpdateInfo.versionNo, "\n", detectUpdateInfo.creationDate));
            }
            if (detectUpdateInfo.newContent != null) {
                Spanned text = Html.fromHtml(detectUpdateInfo.newContent);
                vContent.setText(text);
            }
            // With no identity the cancel button stays visible and the forced check is skipped.
            if (TextUtils.isEmpty(detectUpdateInfo.upgradeIdentity)) {
                return;
            }
            // 强制升级时隐藏取消按钮
            if (Float.parseFloat(detectUpdateInfo.upgradeIdentity) == 1.0f) {
                vBtnCancel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.version_update_id_cancel) {// 取消
            // Ignoring saves versionCode parsed as an int, so detectUpdateInfo must be set and
            // versionCode numeric.
            if (mCbIgnore.isChecked()) {
                int version = Integer.parseInt(detectUpdateInfo.versionCode);
                SharedPre.getInstance(getContext()).saveVersionCode(version);
            }
            dismiss();
        } else if (id == R.id.version_update_id_ok) {// 立即升级
            // This notice closes before the download view opens, so only one of them is on screen.
            dismiss();
            if (downLoadDialog == null) {
                downLoadDialog = new DownLoadDialog(getContext());
            }
            // Replaced only when a listener was given, so one set on an earlier click stays on the
            // reused dialog.
            if (onDownKeyListener != null) {
                downLoadDialog.setOnKeyListener(onDownKeyListener);
            }
            // An empty identity becomes 0, a normal upgrade; for example "1" becomes 1.0f, which
            // makes the download dialog hide its cancel row.
            downLoadDialog.setUpgradeIdentity(TextUtils.isEmpty(detectUpdateInfo.upgradeIdentity) ? 0 : Float.parseFloat(detectUpdateInfo.upgradeIdentity));
            downLoadDialog.setDetectUpdateInfo(detectUpdateInfo);
            if (!downLoadDialog.isShowing()) {
                downLoadDialog.show();
            }
            
         // Registered after show(), so the download dialog's views exist before initTask starts
         // the task and progress callbacks begin.
         UpdateVersionManager.getInstance().addDownLoadProgressListener(downLoadDialog);
                UpdateVersionManager.getInstance().initTask(detectUpdateInfo.downUrl,detectUpdateInfo.fileName);
        }

    }

}
