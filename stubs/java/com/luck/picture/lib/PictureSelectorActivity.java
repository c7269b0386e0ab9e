// Stand-in for PictureSelector v2's picker screen: there is no album UI, so it answers at once with
// the files a test set (PictureSelector.setTestMedia), limited by the options (images only, camera:
// one image, single: one file, at most maxSelectNum); with nothing to pick it is cancelled.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class PictureSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int mimeType = intent.getIntExtra(PictureSelectionModel.EXTRA_MIME_TYPE, PictureMimeType.ofAll());
        boolean camera = intent.getBooleanExtra(PictureSelectionModel.EXTRA_CAMERA, false);
        int mode = intent.getIntExtra(PictureSelectionModel.EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE);
        int max = intent.getIntExtra(PictureSelectionModel.EXTRA_MAX_SELECT, 9);
        if (camera || mode == PictureConfig.SINGLE) {
            max = 1;
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (LocalMedia media : PictureSelector.getTestMedia()) {
            if (picked.size() >= max) {
                break;
            }
            boolean image = media.getPictureType() != null && media.getPictureType().startsWith("image");
            if ((camera || mimeType == PictureMimeType.ofImage()) && !image) {
                continue;
            }
            picked.add(media);
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(PictureSelector.EXTRA_RESULT_MEDIA, picked);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
