package com.selvator.lock.widget.photoView;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.selvator.lock.R;

/**
 * Shows the picture whose URI it receives as "image", e.g. "android.resource://<package>/<id>".
 */
@SetContentView(R.layout.activity_photo_view)
public class ActivityPhotoView extends Activity {
    @BindView(R.id.photo)
    private ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Data image = getReceiveDataParams().get("image");
        if (image == null) {
            return;
        }
        Uri uri = Uri.parse(image.getStringValue());
        String id = uri.getLastPathSegment();
        // A resource URI that names the resource by its number is shown from the app's resources.
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme()) && id != null && TextUtils.isDigitsOnly(id)) {
            photo.setImageResource(Integer.parseInt(id));
        } else {
            photo.setImageURI(uri);
        }
    }
}
