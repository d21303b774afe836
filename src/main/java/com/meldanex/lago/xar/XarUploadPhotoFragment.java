package com.meldanex.lago.xar;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldanex.lago.R;
import com.meldanex.lago.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bottom sheet to pick the profile photo with the camera or from the gallery. Both are started
 * from the activity, which gets the result and hands the image's Uri (see getPickedImageUri) to
 * setImageUri of the create account or edit profile screen.
 */
public class XarUploadPhotoFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = LogUtils.makeLogTag(XarUploadPhotoFragment.class);

    /**
     * The camera permission is asked by the activity with this code. The activity hands the answer
     * to its fragments, and XarEditProfileFragment answers it by calling callCamera().
     */
    public static final int REQUEST_CAMERA_PERMISSION = 4;
    public static final int REQUEST_IMAGE_CAPTURE = 5;
    public static final int REQUEST_IMAGE_PICK = 6;

    /**
     * The camera is started once per sheet, although both the sheet and the screen that opened it
     * may call callCamera for the same permission answer.
     */
    private boolean mCameraCalled = false;

    public XarUploadPhotoFragment() {
        // Required empty public constructor
    }

    public static XarUploadPhotoFragment newInstance() {
        return new XarUploadPhotoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xar_upload_photo, container, false);
        view.findViewById(R.id.textViewTakePhoto).setOnClickListener(this);
        view.findViewById(R.id.textViewChooseFromGallery).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewTakePhoto:
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    callCamera();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
                break;
            case R.id.textViewChooseFromGallery:
                startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_IMAGE_PICK);
                break;
        }
    }

    /**
     * Starts the camera. The camera permission must be granted.
     */
    public void callCamera() {
        if (mCameraCalled) {
            return;
        }
        mCameraCalled = true;
        startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Also reached when the screen that opened the sheet does not handle the answer itself.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callCamera();
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            getActivity().startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.xar_no_photo_app, Toast.LENGTH_SHORT).show();
        }
        dismiss();
    }

    static boolean isPhotoRequest(int requestCode) {
        return requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_PICK;
    }

    /**
     * The Uri of the image a camera or gallery result carries, or null when nothing was picked.
     * The gallery gives a content Uri. The camera gives a small bitmap, which is saved as a JPEG in
     * the cache (cleared on sign out) and given as a file Uri.
     */
    static Uri getPickedImageUri(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File file = new File(context.getCacheDir(), "xar_profile_photo.jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                return Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return data.getData();
    }
}
