/*
 * Turns a typed code or a code decoded from a picked image into an issue. Both entry points, the
 * confirm button and an image decoded by zxing, end in handleDecode. handleDecode takes qrid and
 * org from the text's query string and asks the server for the issue. When there is an org and a
 * caller waits, a second request fetches the organisation instance. Every path ends in onScanned
 * or onScanFailed, which use getCallingActivity() to choose between returning a result and acting
 * on this screen.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.instance.InstanceModel;
import com.raldavan.model.instance.Response;
import com.raldavan.zxing.camera.CameraManager;
import com.raldavan.zxing.view.ViewfinderView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The scan screen. There is no camera here: the code is typed into the field or decoded from a
 * picked image. The code's qrid is resolved to an issue on the server
 * (and its org, when it has one, to the organisation instance) and handed back to the caller,
 * or, when no screen waits for the result, shown on the scan result screen.
 */
public class MipcaCaptureV2Activity extends BaseNavActivity {
    /** Result code with "scanIssue" (and "scanLogin" when the code names an organisation). */
    public static final int RESULT_SCAN_OK = 12;
    /**
     * Returned with no data when the code cannot be read or resolved; 0x0B is 11.
     */
    public static final int RESULT_SCAN_FAIL = 0x0B;
    private static final int REQUEST_PICK_IMAGE = 1;

    @BindView(R.id.viewfinder_view)
    ViewfinderView viewfinderView;
    @BindView(R.id.capture_code_edit)
    EditText codeEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initData(Bundle extras) {
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        CameraManager.init(this);
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @OnClick(R.id.capture_confirm)
    void onConfirm() {
        // Typed text is trimmed and then handled the same way as a decoded code.
        handleDecode(codeEdit.getText().toString().trim());
    }

    @OnClick(R.id.capture_pick_image)
    void onPickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content Uri is handled; a cancelled pick does
        // nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // Read failures are only logged; the bitmap then stays null and falls into the
                // failure branch below.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Result decoded = bitmap == null ? null : decode(bitmap);
            if (decoded == null) {
                onScanFailed();
            } else {
                // The points where zxing found the code are drawn on the viewfinder over the
                // picked image before the code is handled.
                for (ResultPoint point : decoded.getResultPoints()) {
                    viewfinderView.addPossibleResultPoint(point);
                }
                viewfinderView.setResultBitmap(bitmap);
                handleDecode(decoded.getText());
            }
        }
    }

    /** Reads a QR code (or another barcode zxing knows) from the image; null when there is none. */
    private static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills one ARGB int per pixel, row by row, in the layout RGBLuminanceSource
        // takes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // MultiFormatReader throws when it finds no code; that and any other error become
            // null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (Exception e) {
            return null;
        }
    }

    /** The code's text is a URL whose query names the issue (qrid) and may name the organisation (org). */
    private void handleDecode(String text) {
        HashMap<String, String> params = parseQueryParams(text);
        final String qrid = params == null ? null : params.get("qrid");
        // Text without a query, or without a non-empty qrid, fails at once without a request.
        if (TextUtils.isEmpty(qrid)) {
            onScanFailed();
            return;
        }
        // params is not null here, because a qrid was found in it.
        final String org = params.get("org");
        showLoading();
        addSubscription(RetrofitManager.getService().getScanResult("Scan.analyze", qrid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
                        // Status 0 with at least one issue counts as success, and only the first
                        // issue is used.
                        if (response.status != 0 || response.data == null || response.data.isEmpty()) {
                            onScanFailed();
                        } else if (TextUtils.isEmpty(org) || getCallingActivity() == null) {
                            onScanned(response.data.get(0), null);
                        } else {
                            loadScanLogin(response.data.get(0), org);
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        onScanFailed();
                    }
                }));
    }

    private void loadScanLogin(final IssueInfo issue, String org) {
        addSubscription(RetrofitManager.getService().loginToOrgForId("api/orgInstanceInfo", "4", org)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<InstanceModel>>() {
                    @Override
                    protected void onSuccess(Response<InstanceModel> response) {
                        // response.data is passed on as the instance, and onScanned adds scanLogin
                        // only when it is not null.
                        onScanned(issue, response.data);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        onScanFailed();
                    }

                    @Override
                    protected void onError(String msg) {
                        onScanFailed();
                    }
                }));
    }

    private void onScanned(IssueInfo issue, InstanceModel instance) {
        hideLoading();
        // When this screen was not started for a result, the issue is shown on the result screen;
        // otherwise it is handed back in the result Intent.
        if (getCallingActivity() == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("scanIssue", issue);
            openActivity(ScanResultActivity.class, bundle);
        } else {
            Intent intent = new Intent();
            intent.putExtra("scanIssue", issue);
            if (instance != null) {
                intent.putExtra("scanLogin", instance);
            }
            setResult(RESULT_SCAN_OK, intent);
        }
        // The screen closes in both cases.
        finish();
    }

    private void onScanFailed() {
        hideLoading();
        // With a caller, the failure is returned and the screen closes; without one, it stays open
        // with a short toast so another code can be tried.
        if (getCallingActivity() != null) {
            setResult(RESULT_SCAN_FAIL);
            finish();
        } else {
            Toast.makeText(this, "二维码解析失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static HashMap<String, String> parseQueryParams(String url) {
        // A string with no '?' has no query and yields null.
        if (url == null || !url.contains("?")) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Splits after the first '?'. For example, x?qrid=12&org=7 gives qrid 12 and org 7. Parts
        // without a value, such as flag or k=, are skipped, and a=b=c keeps a as b. Values are not
        // URL-decoded, and a later duplicate key overwrites an earlier one.
        for (String param : url.substring(url.indexOf("?") + 1).split("&")) {
            String[] pair = param.split("=");
            if (pair.length >= 2) {
                params.put(pair[0], pair[1]);
            }
        }
        return params;
    }
}
