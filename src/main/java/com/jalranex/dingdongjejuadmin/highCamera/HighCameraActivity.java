package com.jalranex.dingdongjejuadmin.highCamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.lowCamera.LowCameraActivity;
import com.jalranex.dingdongjejuadmin.util.CUtil;

import java.util.Arrays;

// 동영상 촬영 액티비티 (API 21 이상, camera2)

@SuppressLint({"NewApi", "MissingPermission"})
public class HighCameraActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {

    private TextureView high_camera_preview;
    private Button high_camera_btn_record;

    private CameraDevice mCameraDevice;
    private CameraCaptureSession mPreviewSession;
    private MediaRecorder mMediaRecorder;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_camera);

        high_camera_preview = findViewById(R.id.high_camera_preview);
        high_camera_preview.setSurfaceTextureListener(this);

        high_camera_btn_record = findViewById(R.id.high_camera_btn_record);
        high_camera_btn_record.setText("녹화");
        high_camera_btn_record.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 미리보기 화면이 준비되어 있으면 카메라 열기 (아니면 onSurfaceTextureAvailable 에서)
        if (high_camera_preview.isAvailable()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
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

    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            manager.openCamera(manager.getCameraIdList()[0], mStateCallback, mHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (mPreviewSession != null) {
            mPreviewSession.close();
            mPreviewSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            CUtil.d("camera error : " + error);
            camera.close();
            mCameraDevice = null;
        }
    };

    private void startPreview() {
        Surface previewSurface = new Surface(high_camera_preview.getSurfaceTexture());
        try {
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(previewSurface);
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mPreviewSession = session;
                    try {
                        session.setRepeatingRequest(builder.build(), null, mHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    CUtil.d("preview configure failed");
                }
            }, mHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void startRecording() {
        // 녹화는 MediaRecorder 가 카메라를 직접 쓰므로 미리보기용 카메라는 닫음
        closeCamera();

        mMediaRecorder = LowCameraActivity.startRecorder(this, null,
                high_camera_preview.isAvailable() ? new Surface(high_camera_preview.getSurfaceTexture()) : null);

        high_camera_btn_record.setText("정지");
    }

    private void stopRecording() {
        mMediaRecorder.stop();
        mMediaRecorder.release();
        mMediaRecorder = null;

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
