/*
 * Handles a two-item chooser for a customer-service fragment: item 0 starts the camera writing
 * into the DCIM folder, and item 1 opens the gallery picker. Each result returns to the fragment
 * under its own request code. Neither starts unless the fragment reports storage mounted.
 */
package com.torsatro.qcfx.sdk.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.torsatro.qcfx.sdk.ui.login.CustomerServiceFragment;

import java.io.File;

public class CameraPickListener implements DialogInterface.OnClickListener {
    public final CustomerServiceFragment fragment;

    public CameraPickListener(CustomerServiceFragment customerServiceFragment) {
        this.fragment = customerServiceFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case 0:
                if (fragment.checkStorageMounted()) {
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The name comes from the current time in milliseconds and is stored on the
                    // fragment, so it stays available after this call returns.
                    fragment.cameraFileName = System.currentTimeMillis() + ".png";

                    File dcimPath = new File(CustomerServiceFragment.DCIM_PATH);

                    // The folder is created first so the camera app has somewhere to write the
                    // file named in EXTRA_OUTPUT.
                    if (!dcimPath.exists()) {
                        dcimPath.mkdirs();
                    }

                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CustomerServiceFragment.DCIM_PATH, fragment.cameraFileName)));
                    fragment.startActivityForResult(openCameraIntent, CustomerServiceFragment.REQ_FROM_CAMERA);
                }
                break;
            case 1:
                if (fragment.checkStorageMounted()) {
                    Intent openAlbumIntent = new Intent();
                    openAlbumIntent.setType("image/*");
                    // ACTION_PICK on the external images URI asks a gallery app to return one
                    // chosen image.
                    openAlbumIntent.setAction(Intent.ACTION_PICK);
                    openAlbumIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    fragment.startActivityForResult(openAlbumIntent, CustomerServiceFragment.REQ_FROM_ALBUM);
                }
                break;
            default:
                break;
        }
    }
}
