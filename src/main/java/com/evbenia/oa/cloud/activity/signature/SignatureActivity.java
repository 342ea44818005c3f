/*
 * Lets the user draw a signature, change pen color and width or clear the pad, then saves the
 * drawing as a PNG and uploads it. start opens the screen for a result from either an Activity or
 * a support Fragment, passing optional JSON extras as a string. initialize parses those extras
 * back and wires the tool buttons. Confirming runs handleUploadSignatureImage, which flattens the
 * drawing onto white and writes it to external storage. It then uploads the file behind a progress
 * dialog and finishes the screen only when the server callback reports success.
 */
package com.evbenia.oa.cloud.activity.signature;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.component.signature.views.SignaturePad;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.constant.RequestCode;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.DialogHelper;
import com.evbenia.oa.cloud.helper.SizeHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;
import com.evbenia.oa.cloud.http.support.FileProgressRequestBody;
import com.evbenia.oa.cloud.http.support.OaBaseCallback;

import java.io.File;
import java.io.FileOutputStream;

public class SignatureActivity extends BaseActivity {

    private static final String TAG = SignatureActivity.class.getSimpleName();
    /**
     * Intent key under which start passes the extra JSON as text.
     */
    private static final String EXTRA_DATA_NAME = "extra-data-name";

    private Context context;
    private JSONObject extraJson;
    private SignaturePad signaturePad;

    /**
     * Any other kind of caller throws IllegalArgumentException before an Intent is built; a null
     * or empty extra adds nothing to the Intent, and the screen then parses an empty object.
     */
    public static void start(Object context, JSONObject extra) {
        Intent intent;
        if (context instanceof Activity) {
            intent = new Intent((Activity) context, SignatureActivity.class);
        } else if (context instanceof Fragment) {
            intent = new Intent(((Fragment) context).getContext(), SignatureActivity.class);
        } else {
            throw new IllegalArgumentException("Context 只能是 Activity 或 Fragment 的子类");
        }

        if (extra != null && !extra.isEmpty()) {
            intent.putExtra(EXTRA_DATA_NAME, extra.toJSONString());
        }
        // The result goes back to the caller that started it, so a Fragment receives it in its own
        // onActivityResult.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, RequestCode.SIGNATURE);
        } else {
            ((Fragment) context).startActivityForResult(intent, RequestCode.SIGNATURE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        initialize();
    }

    private void initialize() {
        // Set here rather than at declaration; the listener fields below read it when clicked,
        // which happens only after this runs.
        this.context = this;
        String extraText = getIntent().getStringExtra(EXTRA_DATA_NAME);
        // A missing extra is replaced with an empty JSON object literal, so parseObject always
        // gets an object to parse.
        if (TextUtils.isEmpty(extraText)) {
            extraText = "{}";
        }
        this.extraJson = JSONObject.parseObject(extraText);

        this.signaturePad = findViewById(R.id.view_signature_pad);

        findViewById(R.id.image_pen_dot_small).setOnClickListener(dotClickListener);
        findViewById(R.id.image_pen_dot_middle).setOnClickListener(dotClickListener);
        findViewById(R.id.image_pen_dot_big).setOnClickListener(dotClickListener);
        findViewById(R.id.image_erase).setOnClickListener(dotClickListener);
        findViewById(R.id.image_pen_red).setOnClickListener(penClickListener);
        findViewById(R.id.image_pen_green).setOnClickListener(penClickListener);
        findViewById(R.id.image_pen_blue).setOnClickListener(penClickListener);
        findViewById(R.id.image_pen_black).setOnClickListener(penClickListener);
        findViewById(R.id.btn_signature_close).setOnClickListener(btnClickListener);
        findViewById(R.id.btn_signature_ok).setOnClickListener(btnClickListener);
    }

    private void handleUploadSignatureImage() {

        // The copy is ARGB_8888 at the pad bitmap's size, so the drawing keeps its pixels and its
        // position at 0,0.
        Bitmap bmp = this.signaturePad.getSignatureBitmap();
        Bitmap newBitmap = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        // Draw the signature over a white background
        cv.drawColor(Color.WHITE);
        cv.drawBitmap(bmp, 0, 0, null);

        FileOutputStream fos = null;
        // Output goes to a file folder under the package name on external storage; mkdirs also
        // creates any missing parent folders.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + AppConstant.PACKAGE_NAME + "/file");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "signature.png");
        // Any earlier signature.png is removed, so each confirm writes one fresh file at the same
        // path.
        if (file.exists()) {
            file.delete();
        }

        // A file that cannot be written is not uploaded; the failure is shown instead.
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is ignored for PNG, which is lossless.
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.alert(this, "签名保存失败", null);
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The dialog's maximum is the file length in bytes, and onProgress sets the transferred
        // byte count, so both values use the same scale.
        ProgressDialog pdlg = DialogHelper.showLoadingDialog(this, (int) file.length());
        OaSystemHelper.upload(
                file,
                new FileProgressRequestBody.ProgressListenerWrapper() {

                    @Override
                    public void onProgress(long transferred, long total) {
                        pdlg.setProgress((int) transferred);
                    }

                    @Override
                    public void onResult(boolean success, File file, Throwable throwable) {
                        // The dialog is cancelled in both callbacks; this one only logs the
                        // transfer outcome and does not close the screen.
                        pdlg.cancel();
                        Log.d(TAG, "文件上传" + (success ? "成功" : "失败，异常信息：") + (throwable != null ? throwable.getMessage() : ""));
                    }
                },
                new OaBaseCallback() {
                    @Override
                    public void onResult(int code, JSON result, Throwable throwable, String message) {
                        Log.d(TAG, String.valueOf(result));
                        pdlg.cancel();
                        // On failure the server message is shown in an alert and the screen stays
                        // open so the user can try again. On success the message is shown as a
                        // toast on the application context, which outlives this activity, and the
                        // screen finishes.
                        if (!isSuccess()) {
                            DialogHelper.alert(SignatureActivity.this.context, message, null);
                            return;
                        }
                        ToastHelper.showToast(AppHelper.getContext(), message);
                        SignatureActivity.this.finish();
                    }
                });
    }


    /**
     * Maps each color button to a pen color; the red button and any other id fall through to red.
     */
    private View.OnClickListener penClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int color;
            switch (v.getId()) {
                case R.id.image_pen_black:
                    color = ContextCompat.getColor(context, R.color.colorPenBlack);
                    break;
                case R.id.image_pen_blue:
                    color = ContextCompat.getColor(context, R.color.colorPenBlue);
                    break;
                case R.id.image_pen_green:
                    color = ContextCompat.getColor(context, R.color.colorPenGreen);
                    break;
                case R.id.image_pen_red:
                default:
                    color = ContextCompat.getColor(context, R.color.colorPenRed);
                    break;
            }

            // Drawable.setTint needs API 21, so on older devices the dot icons keep their color
            // and only the pad's pen color changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ImageView img = findViewById(R.id.image_pen_dot_big);
                img.getDrawable().setTint(color);
                img = findViewById(R.id.image_pen_dot_middle);
                img.getDrawable().setTint(color);
                img = findViewById(R.id.image_pen_dot_small);
                img.getDrawable().setTint(color);
            }

            signaturePad.setPenColor(color);
        }
    };

    /**
     * Sets pen width in dp converted to pixels: small 1.5, middle 3, big 4.5, and 2 for any id not
     * listed. Erase clears the pad and returns before touching the width.
     */
    private View.OnClickListener dotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            float size = SizeHelper.dipToPixel(context, 2);
            switch (v.getId()) {
                case R.id.image_pen_dot_small:
                    size = SizeHelper.dipToPixel(context, 1.5f);
                    break;

                case R.id.image_pen_dot_middle:
                    size = SizeHelper.dipToPixel(context, 3);
                    break;

                case R.id.image_pen_dot_big:
                    size = SizeHelper.dipToPixel(context, 4.5f);
                    break;

                case R.id.image_erase:
                    signaturePad.clear();
                    return;
            }
            signaturePad.setPenSize(size);
        }
    };

    /**
     * Close finishes without uploading or setting a result; OK starts the save and upload.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_signature_close:
                    finish();
                    break;
                case R.id.btn_signature_ok:
                    handleUploadSignatureImage();
                    break;
            }
        }
    };
}
