/*
 * Shows the progress of an app update download and launches the installer for the finished
 * package. UpdateNoticeDialog creates it, sets the upgrade identity and update info, shows it and
 * registers it for download callbacks. As a DownLoadProgressListener it receives progress,
 * completed and error: progress drives the bar, completed verifies the signer and opens the
 * installer, and error switches the cancel button into a retry button. A click on that button
 * reads its label to decide between restarting and cancelling the download.
 */
package com.fennovel.app.utils.jackdownloads;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.DetectUpdateInfo;
import com.liulishuo.okdownload.DownloadTask;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DownLoadDialog extends Dialog implements View.OnClickListener,DownLoadProgressListener {


  private TextView vCancle;
  private TextView mLoadPercent;
  private ProgressBar mDownloadPer;
  private TextView mHidden;
  private TextView tvWaitHint;
  private TextView tvDownloading;
  private LanguageUtil mLanguageUtil;
  /**
   * 版本升级标识, 0正常升级, 1强制升级
   */
  private float mUpgradeIdentity;
  /**
   * Row holding the cancel control; show() hides it when the upgrade is forced, so the download
   * cannot be stopped from here.
   */
  private LinearLayout rl_camcel;


  public DownLoadDialog(@NonNull Context context) {
    super(context, R.style.views_alert_dialog);
    // Outside touches are ignored so the progress view stays until a button closes it.
    setCanceledOnTouchOutside(false);

    mLanguageUtil = LanguageUtil.getInstance();
  }

  public void setUpgradeIdentity(float upgradeIdentity) {
    mUpgradeIdentity = upgradeIdentity;
  }


  private DetectUpdateInfo detectUpdateInfo;
  public void setDetectUpdateInfo(DetectUpdateInfo detectUpdateInfo) {
    this.detectUpdateInfo = detectUpdateInfo;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.version_download_dialog);

    tvWaitHint = (TextView) findViewById(R.id.version_update_wait_hint);
    tvWaitHint.setText(mLanguageUtil.getString("version_common_wait"));

    tvDownloading = (TextView) findViewById(R.id.version);
    tvDownloading.setText(mLanguageUtil.getString("version_common_downloading"));

    mDownloadPer = (ProgressBar) findViewById(R.id.download_progress);
    mLoadPercent = (TextView) findViewById(R.id.load_percent);

    rl_camcel = (LinearLayout) findViewById(R.id.cancel_RL);
    mHidden = (TextView) findViewById(R.id.fill_hidden);
    mHidden.setText(mLanguageUtil.getString("version_common_hide"));
    vCancle = (TextView) findViewById(R.id.fill_cancle);
    vCancle.setText(mLanguageUtil.getString("version_common_action_cancel"));

    mHidden.setOnClickListener(this);
    vCancle.setOnClickListener(this);

  }

  @Override
  public void show() {
    super.show();

    // 强制升级时不允许取消
    if (mUpgradeIdentity == 1.0f) {
      // Only exactly 1.0 counts as forced; 0 or any other value leaves the row visible.
      rl_camcel.setVisibility(View.GONE);
    }

    // Reset on every show because UpdateNoticeDialog reuses one instance, so a previous run's bar
    // and text would otherwise remain.
    mDownloadPer.setProgress(0);
    mLoadPercent.setText("");
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.fill_cancle:// 取消
        // The button doubles as retry: error() sets its label from the download_retry resource,
        // and comparing against that same resource here picks the branch.
        String waitHint = vCancle.getText().toString().trim();
        if (waitHint.equals(getContext().getString(R.string.download_retry))) {// 重试
          // Restarts the download with the stored URL and file name; setDetectUpdateInfo must have
          // been called before this click.
          UpdateVersionManager.getInstance().initTask(detectUpdateInfo.downUrl,detectUpdateInfo.fileName);
          vCancle.setText(mLanguageUtil.getString("version_common_action_cancel"));
        } else {// 取消
          // Stops the task before closing, whereas the hide button only dismisses, so a hidden
          // download keeps running and its callbacks still arrive.
          UpdateVersionManager.getInstance().cancelDown();
          dismiss();
        }
        break;
      case R.id.fill_hidden:// 隐藏
        dismiss();
        break;
    }
  }

  @Override
  public void progress(DownloadTask task, int progress) {
    LogUtil.e("MainActivity","速度："+ progress);
    // Skipped while hidden; after Hide, the next show() resets the bar to zero and later callbacks
    // resume from the current percent.
    if (isShowing()) {
      String fromProgress = progress + "%";
      mDownloadPer.setProgress(progress);
      mLoadPercent.setText(fromProgress);
    }
  }

  @Override
  public void completed(File file) {
    LogUtil.e("MainActivity",file.getAbsolutePath());
    // Closes the dialog first, so a later error() only toasts and does not relabel the button.
    cancel();
    // Installation proceeds only when the archive's signer set matches the installed app's;
    // otherwise the failure toast is shown.
    if (!hasSameSigner(file)) {
      error();
      return;
    }
    // From Android 7.0 file URIs cannot be handed to other apps, so a FileProvider content URI
    // with the package-name-plus-.provider authority and a read grant is used; older versions pass
    // the file URI directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Uri fromFile = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
      getContext().startActivity(intent);
    } else {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getContext().startActivity(intent);
    }
  }

  /**
   * Compares the downloaded archive's signatures with the running app's as sets, so order and
   * duplicates are ignored. Missing package info, a null or empty signature array, or an unknown
   * own package all yield false.
   */
  private boolean hasSameSigner(File file) {
    try {
      PackageManager pm = getContext().getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
      PackageInfo installed = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
      if (archive == null || archive.signatures == null || archive.signatures.length == 0
          || installed == null || installed.signatures == null || installed.signatures.length == 0) {
        return false;
      }
      Set<Signature> archiveSigners = new HashSet<>(Arrays.asList(archive.signatures));
      Set<Signature> installedSigners = new HashSet<>(Arrays.asList(installed.signatures));
      return archiveSigners.equals(installedSigners);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  @Override
  public void error() {
    // Always toasts. The retry label is set only while the dialog is visible, letting the next
    // button click restart the download instead of cancelling it.
    ToastUtil.showToast("更新App失败，请重试！");
    if(isShowing()){
      vCancle.setText(getContext().getString(R.string.download_retry));
    }
  }
}
