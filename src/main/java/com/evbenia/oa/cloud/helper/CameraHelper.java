/*
 * Launches the system camera to take a full-size photo. It creates a camera folder under
 * AppConstant.APP_EXTERNAL_STORAGE_ROOT, chooses a timestamped JPEG path there and stores that
 * path in VariableContext.CAMERA_TEMP_FILE. It then starts ACTION_IMAGE_CAPTURE for a result. The
 * stored path is the only record of where the photo should be once the RequestCode.CAMERA result
 * arrives.
 */
package com.evbenia.oa.cloud.helper;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.constant.RequestCode;
import com.evbenia.oa.cloud.context.VariableContext;

import java.io.File;

/**
 * 相机帮助类
 */
public final class CameraHelper {

    private CameraHelper() {
    }

    /**
     * 打开系统相机拍照，照片保存路径记录在 VariableContext.CAMERA_TEMP_FILE，结果以 RequestCode.CAMERA 返回
     */
    public static void openSystemCamera(Activity activity) {
        File dir = new File(AppConstant.APP_EXTERNAL_STORAGE_ROOT + "/camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // Set before the launch and overwritten on every call, so only the most recent photo path
        // is kept.
        VariableContext.CAMERA_TEMP_FILE = file.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppHelper.getFileUri(file));
        // EXTRA_OUTPUT asks the camera app to write to this URI, and these flags give it read and
        // write access through that URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, RequestCode.CAMERA);
    }
}
