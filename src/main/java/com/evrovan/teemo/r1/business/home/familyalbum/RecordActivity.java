/*
 * Hands video recording to whichever camera app answers ACTION_VIDEO_CAPTURE. The app writes to
 * the "OutPath" file through a URI from FileUtils, with write permission granted and a length cap.
 * The result is accepted only when the app returns RESULT_OK and the file exists. The path is then
 * passed on as a one-element list marked FEED_VIDEO. The activity finishes in every outcome.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Records a video for a new feed with the device's camera into the "OutPath" file, then opens the
 * publish screen for that video. Cancelling the recording just closes this screen.
 */
public class RecordActivity extends BaseActivity {

    /**
     * Lets onActivityResult recognise this capture's reply.
     */
    private static final int REQUEST_VIDEO_CAPTURE = 1;
    /**
     * Feed videos are at most 60 s long, the same window VideoCutActivity trims picked videos to.
     */
    private static final int MAX_DURATION_SECONDS = 60;

    private String outPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "OutPath" is required: a null path would make new File throw before the camera opens.
        outPath = getIntent().getStringExtra("OutPath");
        // After a recreation the camera is already open, its result still comes here.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(this, new File(outPath)));
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_DURATION_SECONDS);
            // Without this grant, the camera app could not write through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
            } else {
                Toast.makeText(this, "无法录制视频！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CAPTURE) {
            // Both checks must pass: a result without a written file publishes nothing.
            if (resultCode == RESULT_OK && new File(outPath).exists()) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(outPath);
                PublishActivity.toActivity(this, urls, PublishActivity.FEED_VIDEO);
            }
            // Finishes after success, cancel or failure alike, so this screen never stays open
            // once the camera has replied.
            finish();
        }
    }
}
