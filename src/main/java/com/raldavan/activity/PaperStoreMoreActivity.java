/*
 * Shows a paper-store listing in a toolbar screen and hosts a PaperStoreFragment built from the
 * "more_position" intent extra. The toolbar carries an organisation logo, a trial marker and a
 * scan icon in the navigation slot. Pressing that icon runs onBackNavigation, which decides
 * whether to scan from AppConfig2's valid days and scan state, and then checks the camera
 * permission. The logo path is cached in PrefsUtils under "logo". When that file is missing, a
 * background thread downloads the logo with OkHttp, saves it and caches the path, then hands the
 * file to showLogo, which switches to the UI thread.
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
import com.raldavan.fragment.PaperStoreFragment;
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
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PaperStoreMoreActivity extends BaseActivity {

    @BindView(R.id.fl_store_more_container)
    FrameLayout moreContainer;
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_img_container)
    View mToolbarImgContainer;
    @BindView(R.id.common_toolbar_title_img)
    ImageView mIvLogo;
    @BindView(R.id.common_toolbar_title_trail)
    ImageView mIvTrail;

    /**
     * Shown in fl_store_more_container; reused from the fragment manager when the activity is
     * recreated.
     */
    private PaperStoreFragment storeFragment;
    /**
     * Each dialog is kept so that a second request can dismiss the previous one before showing a
     * new one.
     */
    private MessageDialog scanDialog, expiredDialog;
    /**
     * Organisation contact details for both dialog messages; both are empty strings when
     * AppConfig2 has no org info.
     */
    private String contactMan, phone;

    /**
     * Defaults to 0 when the launching intent has no "more_position" extra.
     */
    private int morePosition;
    /**
     * Set in initToolbar before loadLogo runs, because downloadLogo builds its request from it.
     */
    private String logoUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_more;
    }

    @Override
    protected void initData(Bundle arguments) {
        morePosition = getIntent().getIntExtra("more_position", 0);
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {
        // After a configuration change the fragment manager restores the earlier fragment into the
        // container, so a new one is added only when none is found; adding it every time would
        // stack two fragments.
        storeFragment = (PaperStoreFragment) getSupportFragmentManager().findFragmentById(R.id.fl_store_more_container);
        if (storeFragment == null) {
            storeFragment = PaperStoreFragment.newInstanceWithPosition(morePosition);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_store_more_container, storeFragment).commit();
        }

        initToolbar();
    }

    private void initToolbar() {
        // Cleared so no text title is drawn; the logo container made visible below takes its
        // place.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        mToolbarImgContainer.setVisibility(View.VISIBLE);
        // The navigation slot holds a scan icon, so its home click goes to onBackNavigation rather
        // than closing the screen.
        mToolbar.setNavigationIcon(R.drawable.btn_scan_small);
        // Order matters: logoUrl must be set before loadLogo, since a missing cached file starts a
        // download that reads it.
        logoUrl = UrlFactory.getLogoUrl(AppConfig2.getLogo());
        loadLogo();
        OrgInfoModel infoBean = AppConfig2.getOrgInfo();
        contactMan = infoBean != null ? infoBean.getContactMan() : "";
        phone = infoBean != null ? infoBean.getPhone() : "";
        // INVISIBLE rather than GONE keeps the marker's space in the toolbar for any flag value
        // other than 1.
        if (AppConfig2.getTrialFlag() == 1) {//1-显示
            mIvTrail.setVisibility(View.VISIBLE);
        } else {//0-不显示
            mIvTrail.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means only the items from menu_bookstore2 appear, even if the menu
        // already held entries.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_bookstore2, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by the final return true, including ones that reach
        // default.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackNavigation();
                break;
            case R.id.search:
                // Search needs a connection; without one only a toast is shown, otherwise
                // SearchActivity opens with search type 2.
                if (!NetworkUtils.isConnected(this)) {
                    ToastUtils.makeText(this, "请打开网络！", Toast.LENGTH_SHORT).show();
                } else
                    startSearch(2);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Opens SearchActivity with the given type stored in a Bundle under "searchType".
     */
    public void startSearch(int type) {
        Bundle b = new Bundle();
        b.putInt("searchType", type);
        openActivity(SearchActivity.class, b);
    }

    /**
     * A negative valid-day count shows the expired notice. With zero or more days, scan state 1
     * goes on to the camera check, and any other value shows the contact dialog instead of
     * scanning.
     */
    public void onBackNavigation() {
        if (AppConfig2.getValidDays() >= 0) {
            if (AppConfig2.getScanState() == 1) {//1-显示按钮
                checkCameraAndScan();
            } else {//0-不显示
                showScanDialog();
            }
        } else {
            showExpiredDialog();
        }
    }

    private void checkCameraAndScan() {
        // Request code 3 must match the check in onRequestPermissionsResult; if permission is
        // already granted, the scanner opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
        } else {//已经有权限
            openActivity(MipcaCaptureV2Activity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the user denies, or the result array is empty because the request was interrupted, no
        // scanner is opened.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已授予相机权限
                openActivity(MipcaCaptureV2Activity.class);
            }
        }
    }

    private void showScanDialog() {
        if (scanDialog != null)
            scanDialog.dismiss();

        // The resource is formatted with contactMan then phone, so its placeholders must take two
        // strings in that order.
        scanDialog = new MessageDialog(this, String.format(getString(R.string.right_scan), contactMan, phone));
        scanDialog.show();
    }

    private void showExpiredDialog() {
        if (expiredDialog != null)
            expiredDialog.dismiss();
        expiredDialog = new MessageDialog(this, String.format(getString(R.string.expires_notice), contactMan, phone));
        expiredDialog.show();
    }

    private void loadLogo() {
        // The empty default sends an absent preference to the download branch, as does a saved
        // path whose file has since been deleted.
        String path = PrefsUtils.getString("logo", "");

        File logoFile = new File(path);
        if (StringUtils.isEmpty(path) || !logoFile.exists()) {
            // The network call blocks, so it runs on a new thread; showLogo posts the result back
            // to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadLogo();
                }
            }).start();
        } else {
            showLogo(logoFile);
        }
    }

    private void showLogo(final File logoFile) {
        // Called from both the main thread and the download thread, so the view update is always
        // posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null file, or one BitmapFactory cannot decode, falls back to the splash_bookan
                // drawable.
                if (logoFile == null) {
                    mIvLogo.setImageResource(R.drawable.splash_bookan);
                } else {
                    Bitmap bm = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                    if (bm == null) {
                        mIvLogo.setImageResource(R.drawable.splash_bookan);
                    } else {
                        mIvLogo.setImageBitmap(bm);
                    }
                }
            }
        });
    }

    private void downloadLogo() {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(logoUrl).build();
            // execute() blocks this background thread until the response arrives.
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            // On a non-2xx response the body is closed and the default logo is shown; nothing is
            // written or cached.
            if (!response.isSuccessful()) {
                body.close();
                showLogo(null);
                return;
            }
            byte[] fileStream = body.bytes();
            // Takes the text after the last slash, so a URL ending in /img/logo.png is saved as
            // logo.png; with no slash, lastIndexOf gives -1, so the whole string is used.
            String fileName = logoUrl.substring(logoUrl.lastIndexOf('/') + 1);
            File logoFile = new File(AppContext.getStoragePath() + "/.bookan/" + "image" + File.separator + fileName);

            // Missing directories under the storage path are created before the stream is opened,
            // because FileOutputStream does not create parent directories.
            if (!logoFile.getParentFile().exists()) {
                logoFile.getParentFile().mkdirs();
                FileUtils.createFile(logoFile);
            }
            // The finally block closes the stream even if write fails; the exception then reaches
            // the outer catch.
            FileOutputStream fos = new FileOutputStream(logoFile);
            try {
                fos.write(fileStream, 0, fileStream.length);
            } finally {
                fos.close();
            }
            // Caching the absolute path lets the next loadLogo show this file without downloading
            // it again.
            if (logoFile.exists()) {
                PrefsUtils.putString("logo", logoFile.getAbsolutePath());
            }
            showLogo(logoFile);
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, is logged and the default logo
            // is shown.
            Logger.e("downloadLogoOnly %s", e.getMessage());
            showLogo(null);
        }
    }
}
