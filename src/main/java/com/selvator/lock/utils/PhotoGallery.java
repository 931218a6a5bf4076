/*
 * Launches the system camera with a new file in the user's bitmap cache path as the photo output,
 * and returns that file to the caller.
 */
package com.selvator.lock.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selvator.lock.itemData.Users;

import java.io.File;

/**
 *  @功能 调用相机拍照，返回照片保存文件
 */
public class PhotoGallery {

    // 拍照
    private final static  int  TAKE_PICTURE = 0;

    private static final int PHOTO_TAKEPHOTO = 1;


    public static File doTakePhoto(Activity activity) {
        File file = null;
        try {
            file = new File(Users.getBitmapCachePath(), FileUtils.getFileName());
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", (Uri)null);
            intent.putExtra("output", Uri.fromFile(file));
            activity.startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
            // Any exception ends here with a toast. The file is still returned if it was already
            // built, so a non-null result does not prove the camera started.
            Util.toastShow(activity, "拍照设备不可用！");
            return file;
        }
        return file;
    }

    public PhotoGallery() {  }

}
