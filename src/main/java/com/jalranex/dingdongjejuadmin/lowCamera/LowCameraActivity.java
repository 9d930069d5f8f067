package com.jalranex.dingdongjejuadmin.lowCamera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;

import java.io.File;
import java.io.IOException;

// 동영상 촬영 액티비티 (API 21 미만, android.hardware.Camera)

public class LowCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceView low_camera_preview;
    private Button low_camera_btn_record;

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_camera);

        low_camera_preview = findViewById(R.id.low_camera_preview);
        low_camera_preview.getHolder().addCallback(this);

        low_camera_btn_record = findViewById(R.id.low_camera_btn_record);
        low_camera_btn_record.setText("녹화");
        low_camera_btn_record.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open();
    }

    @Override
    protected void onPause() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mCamera.release();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (mMediaRecorder != null) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        mCamera.unlock();
        mMediaRecorder = startRecorder(this, mCamera, low_camera_preview.getHolder().getSurface());

        low_camera_btn_record.setText("정지");
    }

    /**
     * 동영상 녹화 시작 (getExternalFilesDir/vid/video.mp4). camera 가 없으면 레코더가 카메라를 직접 연다.
     */
    public static MediaRecorder startRecorder(Context context, Camera camera, Surface preview) {
        File dirs = new File(context.getExternalFilesDir(null) + Constants.FILE_TEMP_VIDEO);
        dirs.mkdirs();
        File videoFile = new File(dirs, Constants.NAME_VIDEO_TEMP_FILE);

        MediaRecorder recorder = new MediaRecorder();
        if (camera != null) {
            recorder.setCamera(camera);
        }
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(videoFile.getAbsolutePath());
        recorder.setVideoEncodingBitRate(10000000);
        recorder.setVideoFrameRate(30);
        recorder.setVideoSize(1280, 720);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        if (preview != null) {
            recorder.setPreviewDisplay(preview);
        }
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recorder.start();
        return recorder;
    }

    private void stopRecording() {
        mMediaRecorder.stop();
        mMediaRecorder.release();
        mMediaRecorder = null;
        mCamera.lock();

        setResult(RESULT_OK);
        finish();
    }

    // 미리보기 화면이 준비되면 미리보기 시작
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
