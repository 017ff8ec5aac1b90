package com.NorlaVo.GoldStore.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.Toast;

import com.NorlaVo.GoldStore.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Base of every fragment. WebRequestOkHttp3 hands its replies and failures to the two callbacks,
 * on an OkHttp thread. It also opens the media pickers of the ad form.
 */
public class BaseFragment extends Fragment {

    /**
     * Receives the parsed reply of a request, or null when the body was not a JSON object.
     */
    public void onCallBackResult(JSONObject result, ActivityHelper.Tags tag) {
    }

    /**
     * Called when the request could not reach the server. Nothing is shown once the fragment has
     * left its activity.
     */
    public void onCallFailed(ActivityHelper.Tags tag) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.connection_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lets the user choose between several photos from the gallery (request 1), a photo from the
     * camera (request 222) and, when withVideo is true, a video from the gallery (request 200).
     * Each picker is started from this fragment, so its result comes back to its onActivityResult.
     */
    public void showgallaryForMulti(final boolean withVideo) {
        String[] items;
        if (withVideo) {
            items = new String[]{getString(R.string.gallery), getString(R.string.camera), getString(R.string.video)};
        } else {
            items = new String[]{getString(R.string.gallery), getString(R.string.camera)};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(intent, 1);
                } else if (which == 1) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 222);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                    startActivityForResult(intent, 200);
                }
            }
        });
        builder.show();
    }

    /**
     * Returns the image as Base64 text of a JPEG, on one line, or an empty string for no image.
     */
    public String encodeImage(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }
}
