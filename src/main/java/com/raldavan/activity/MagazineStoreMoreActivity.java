/*
 * Shows a magazine store fragment at a chosen position under a toolbar with the organisation's
 * logo, a trial badge, search and a scan button. The logo comes from a path cached in preferences
 * or is downloaded on a worker thread, which hands the file back to the main thread. Scanning
 * checks validity days and scan state, then the camera permission, or shows a dialog with the
 * stored contact name and phone.
 */
package com.raldavan.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.fragment.MagazineStoreFragment;
import com.raldavan.model.instance.OrgInfoModel;
import com.raldavan.utils.FileUtils;
import com.raldavan.utils.Logger;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.MessageDialog;
import com.raldavan.widget.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class MagazineStoreMoreActivity extends BaseActivity {
  @BindView(R.id.fl_store_more_container) FrameLayout moreContainer;

  private MagazineStoreFragment storeFragment;
  /**
   * Store position from the "more_position" intent extra, 0 when absent; passed to the fragment
   * factory.
   */
  private int morePosition;

  /**
   * Kept so a repeated scan tap dismisses the previous dialog before showing a new one.
   */
  private MessageDialog rightScanDialog;
  private MessageDialog expiresDialog;

  @BindView(R.id.common_toolbar_title_img_container) View mToolbarImgContainer;
  @BindView(R.id.common_toolbar_title_img) ImageView mIvLogo;
  @BindView(R.id.common_toolbar) Toolbar mToolbar;
  @BindView(R.id.common_toolbar_title_trail) ImageView mIvTrail;
  /**
   * Contact details passed into the dialogs' text; empty strings when no organisation info is
   * stored.
   */
  private String contactMan;
  private String contactPhone;
  private String logoUrl;

  @Override protected int getLayoutId() {
    return R.layout.activity_store_more;
  }

  @Override protected void initData(Bundle arguments) {
    morePosition = getIntent().getIntExtra("more_position", 0);
  }

  @Override protected View getHeaderView() {
    return null;
  }

  @Override protected boolean hasToolbar() {
    return true;
  }

  @Override protected BackDirection getBackDirection() {
    return BackDirection.LEFT;
  }

  @Override protected void initView() {
    // After a recreation the fragment manager already holds the fragment, so it is reused instead
    // of adding a second copy over the container.
    storeFragment = (MagazineStoreFragment) getSupportFragmentManager().findFragmentById(R.id.fl_store_more_container);
    if (storeFragment == null) {
      storeFragment = MagazineStoreFragment.newInstanceAt(morePosition);
      getSupportFragmentManager().beginTransaction().add(R.id.fl_store_more_container, storeFragment).commit();
    }
    initStoreInfo();
  }

  /**
   * 初始化标题栏和机构信息
   */
  private void initStoreInfo() {
    mToolbar.setTitle("");
    setSupportActionBar(mToolbar);
    mToolbarImgContainer.setVisibility(View.VISIBLE);
    mToolbar.setNavigationIcon(R.drawable.btn_scan_small);/*设置返回按钮为二维码样式*/
    // logoUrl must be set before loadLogo, since the download thread reads it.
    logoUrl = UrlFactory.getLogoUrl(AppConfig2.getLogo());/*logo图的路径信息*/
    loadLogo();
    OrgInfoModel orgInfo =AppConfig2.getOrgInfo();/*机构信息*/
    contactMan =  orgInfo != null ? orgInfo.getContactMan()  : "";
    contactPhone =  orgInfo != null ? orgInfo.getPhone() :  "";
    // Any value other than 1 hides the badge with INVISIBLE, keeping its layout space.
    if (AppConfig2.getTrialFlag() ==1){/*为 1 时显示角标*/
      mIvTrail.setVisibility(View.VISIBLE);
    }else {
      mIvTrail.setVisibility(View.INVISIBLE);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    menu.clear();
    getMenuInflater().inflate(R.menu.menu_bookstore2, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:/*toolbar 的返回键*/
        handleScanClick();
        break;
      case R.id.search://搜索界面
        if (!NetworkUtils.isConnected(this)) {
          ToastUtils.makeText(this, "请打开网络！", Toast.LENGTH_SHORT).show();
        } else {
          startSearch(1);
        }
        break;
    }
    // Returns true for every item, including ids not handled above, so the event is always treated
    // as consumed.
    return true;
  }

  public void startSearch(int searchType) {
    Bundle bundle = new Bundle();
    bundle.putInt("searchType", searchType);
    openActivity(SearchActivity.class, bundle);
  }

  public void handleScanClick() {
    // Zero days still counts as valid: -1 shows the expiry dialog, while 0 with scan state 1 opens
    // the scanner and 0 with any other state shows the no-permission dialog.
    if (AppConfig2.getValidDays() >= 0) {
      if (AppConfig2.getScanState() == 1) {
        openScanner();
      } else {
        showRightScanDialog();
      }
    } else {
      showExpiresDialog();
    }
  }

  /**
   * 跳转到扫描界面
   */
  private void openScanner() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      // Request code 3 must match the check in onRequestPermissionsResult, which opens the scanner
      // once the user grants access.
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 3);
    } else {
      openActivity(MipcaCaptureV2Activity.class);
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 3) {
      // an interrupted request delivers an empty result array
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        openActivity(MipcaCaptureV2Activity.class);
      }
    }
  }

  /**
   * 没有权限扫描出来的提示
   */
  private void showRightScanDialog() {
    if (rightScanDialog != null) {
      rightScanDialog.dismiss();
    }
    rightScanDialog = new MessageDialog(this, String.format(getString(R.string.right_scan), contactMan, contactPhone));
    rightScanDialog.show();
  }

  /**
   * 权限过期的提示
   */
  private void showExpiresDialog() {
    if (expiresDialog != null) {
      expiresDialog.dismiss();
    }
    expiresDialog = new MessageDialog(this, String.format(getString(R.string.expires_notice), contactMan, contactPhone));
    expiresDialog.show();
  }
  private void loadLogo() {
    // Cached path of the last downloaded logo; an empty path or a deleted file triggers a fresh
    // download off the main thread.
    String logoPath = PrefsUtils.getString("logo", "");
    File file = new File(logoPath);
    if (StringUtils.isEmpty(logoPath) || !file.exists()) {
      new Thread(new Runnable() {
        @Override public void run() {
          downloadLogo();
        }
      }).start();
    } else {
      showLogo(file);
    }
  }

  private void showLogo(final File logoFile) {
    // Posts to the main thread, so downloadLogo can call it from its worker thread; a null file or
    // one BitmapFactory cannot decode falls back to the bundled splash image.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (logoFile == null) {
          mIvLogo.setImageResource(R.drawable.splash_bookan);
        } else {
          Bitmap bitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
          if (bitmap == null) {
            mIvLogo.setImageResource(R.drawable.splash_bookan);
          } else {
            mIvLogo.setImageBitmap(bitmap);
          }
        }
      }
    });
  }

  /**
   * 下载平台logo图片信息
   */
  private void downloadLogo() {
    try {
      OkHttpClient httpClient = new OkHttpClient();
      okhttp3.Call call = httpClient.newCall(new Request.Builder().url(logoUrl).build());
      okhttp3.Response r = call.execute();
      if (!r.isSuccessful()) {
        r.close();
        showLogo(null);
        return;
      }
      final ResponseBody body = r.body();
      byte b[] = body.bytes();
      // The file name is the text after the last slash, e.g. a URL ending in /img/logo.png gives
      // logo.png; with no slash, lastIndexOf returns -1 and the whole string is used.
      String fileName = logoUrl.substring(logoUrl.lastIndexOf('/') + 1);
      File logoFile = new File(AppContext.getRootPath() + "/.bookan/image" + File.separator + fileName);
      // Parent directories and prepareFile are handled only when the parent folder is missing.
      if (!logoFile.getParentFile().exists()) {
        logoFile.getParentFile().mkdirs();
        FileUtils.prepareFile(logoFile);
      }
      FileOutputStream out = new FileOutputStream(logoFile);
      try {
        out.write(b, 0, b.length);
      } finally {
        out.close();
      }
      if (logoFile.exists()) {
        // Saving the absolute path lets the next loadLogo show the file without downloading.
        PrefsUtils.putString("logo", logoFile.getAbsolutePath());
      }
      showLogo(logoFile);
    } catch (Exception e) {
      Logger.e("downloadLogoOnly %s", e.getMessage());
      showLogo(null);
    }
  }
}
