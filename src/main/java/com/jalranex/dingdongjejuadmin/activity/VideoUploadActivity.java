/*
 * Lets the user record or pick one video, previews it in a VideoView, and uploads it as a
 * multipart request. Everything runs through a single temp file in the app's external files
 * directory: initApps empties it on create, a returned recording is played from it only when it is
 * non-empty, an album pick is copied into it on a background thread, and selectVideoSubmit sends
 * it. The isFileSelected flag gates both the play button and the upload confirmation. Intent
 * extras supply the step (which picks the action bar title), the upload path and a redirect URL
 * that is handed back to the caller after a successful upload.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.highCamera.HighCameraActivity;
import com.jalranex.dingdongjejuadmin.lowCamera.LowCameraActivity;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.FileUtil;
import com.jalranex.dingdongjejuadmin.util.MultipartUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class VideoUploadActivity extends AppCompatActivity {

    /**
     * Kept so anonymous listeners, dialogs and the upload task can reach the activity as a Context
     * and call finish on it.
     */
    private VideoUploadActivity mActivity;

    private Button btnClose;
    private Button btnFinish;
    private ImageButton btnCamera;
    private String mediaType;
    private String currentStep;
    /**
     * Static, so the last upload path read from an intent stays shared across instances until the
     * next getIntentData overwrites it.
     */
    private static String currentContentUrl = "";
    private String redirectUrl;
    /**
     * Volatile because the album copy thread writes it while click handlers on the UI thread read
     * it.
     */
    private volatile boolean isFileSelected = false;

    private FrameLayout containerVideoUpload, blankDescription, containerVideoUploadPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before getIntentData, because initViews looks up views in this
        // layout.
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.activity_video_upload);
        initApps();
        getIntentData();
    }

    private void initApps() {

        // Ensures the temp video directory exists; the result of mkdirs is not checked, so a
        // failure shows up later when the file is created or copied.
        File dirs = new File(this.getExternalFilesDir(null) + Constants.FILE_TEMP_VIDEO);
        if (!dirs.exists())
            dirs.mkdirs();

        // Any file from an earlier session is removed and an empty one is created, so a length of
        // zero later means nothing has been recorded yet.
        File tempFile = new File(dirs, Constants.NAME_VIDEO_TEMP_FILE);
        if (tempFile.exists())
            tempFile.delete();

        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // With no intent, initViews is skipped and every view field stays null.
        if (null != intent) {
            mediaType = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_MEDIA_TYPE_KEY);
            currentStep = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_STEP);
            currentContentUrl = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL);
            redirectUrl = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL);
            // Views are set up only after the extras are read, since setCustomActionbar needs
            // currentStep.
            initViews();
        }
    }

    private void initViews() {
        setCustomActionbar();

        video_btn_play = findViewById(R.id.video_btn_play);
        video_btn_play.setOnClickListener(clickListener);

        video_vv_main = findViewById(R.id.video_vv_main);

        btnClose = findViewById(R.id.image_upload_btn_close);
        btnClose.setOnClickListener(clickListener);
        btnFinish = findViewById(R.id.image_upload_btn_finish);
        btnFinish.setOnClickListener(clickListener);
        btnCamera = findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(clickListener);

        containerVideoUpload = findViewById(R.id.container_video_upload);
        blankDescription = findViewById(R.id.container_video_upload_blank_description);
        containerVideoUploadPlay = findViewById(R.id.container_video_upload_play);

    }

    private void setCustomActionbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            View mCustomView = getLayoutInflater().inflate(R.layout.paitial_image_upload_actionbar, null);

            TextView tvTitle = mCustomView.findViewById(R.id.tv_image_upload_title);
            // currentStep must be non-null here or equals throws; any step other than the two
            // add/edit constants keeps the title from the layout.
            if (currentStep.equals(Constants.STEP_STORE_ADD_8)) {
                tvTitle.setText(R.string.step_store_add_8);
            } else if (currentStep.equals(Constants.STEP_STORE_EDIT_8)) {
                tvTitle.setText(R.string.step_store_edit_8);
            }

            actionBar.setCustomView(mCustomView);
        }
    }

    /**
     * One listener serves every button and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_camera:
                    selectVideoUploadDialog();
                    break;
                case R.id.video_btn_play:
                    // Playing is refused with a notice dialog until a recording or album copy has
                    // set isFileSelected.
                    if (!isFileSelected) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(getString(R.string.cmm_word_notice));
                        builder.setMessage(getString(R.string.cmm_msg_select_video));
                        builder.setNeutralButton(getString(R.string.cmm_word_check), null);
                        builder.show();
                    } else {
                        // The play button is looked up again if it was lost, then hidden while the
                        // video plays.
                        if (null != video_vv_main) {
                            if (null == video_btn_play) {
                                video_btn_play = findViewById(R.id.video_btn_play);
                            }
                            video_btn_play.setVisibility(View.GONE);
                            video_vv_main.start();
                        }
                    }
                    break;
                case R.id.image_upload_btn_close:
                    mActivity.finish();
                    break;
                case R.id.image_upload_btn_finish:
                    // Uploading needs a selected file and a confirmation; the flag is checked
                    // again inside the Yes handler because it may have changed while the dialog
                    // was open.
                    if (isFileSelected) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(getString(R.string.cmm_word_file_traf))
                                .setMessage(getString(R.string.cmm_text_do_upload))
                                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (isFileSelected) {

                                            // The upload task is started only when CUtil reports a
                                            // network connection; otherwise a network error toast
                                            // is shown.
                                            if (CUtil.isNetworkConnected(mActivity)) {
                                                selectVideoSubmit();
                                            } else {
                                                CUtil.toast(mActivity, getString(R.string.err_msg_network));
                                            }
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                            builder.setTitle(getString(R.string.cmm_word_check));
                                            builder.setMessage(getString(R.string.cmm_msg_select_img));
                                            builder.setNeutralButton(getString(R.string.cmm_word_check), null);
                                            builder.show();
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null);
                        builder.show();
                    } else {
                        // Shown when the user tries to finish before any video is chosen.
                        CUtil.toast(mActivity, "영상파일을 촬영하거나 앨범에서 선택해주시기 바랍니다.");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void selectVideoUploadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cmm_word_insert_video) + " " + getString(R.string.cmm_word_method));
        // Item index 0 starts the in-app recorder; any other index opens the album picker.
        builder.setItems(new String[]{getString(R.string.cmm_word_record_video), getString(R.string.cmm_word_video_album)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dispatchTakeaVideoActivity();
                } else {
                    dispatchTakeaVideoAlbumIntent();
                }
                // The dialog is dismissed after either choice starts its activity.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void dispatchTakeaVideoAlbumIntent() {
        // On API 19 and up the document picker returns a document URI, which getRealPath resolves;
        // older versions pick straight from the MediaStore video table and use getRealPathFromURI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent gotoAlbum = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            gotoAlbum.addCategory(Intent.CATEGORY_OPENABLE);
            gotoAlbum.setType("video/*");
            startActivityForResult(gotoAlbum, Constants.REQUESTCODE_STEINFO_VIDEO_ALBUM);
        } else {
            Intent gotoAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(gotoAlbum, Constants.REQUESTCODE_STEINFO_VIDEO_ALBUM);
        }
    }

    private void dispatchTakeaVideoActivity() {
        Intent pickImageByCameraIntent = new Intent();

        // Below API 21 LowCameraActivity records, otherwise HighCameraActivity; both report back
        // under the same request code.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            pickImageByCameraIntent.setClass(this, LowCameraActivity.class);
        } else {
            pickImageByCameraIntent.setClass(this, HighCameraActivity.class);
        }

        mActivity.startActivityForResult(pickImageByCameraIntent, Constants.REQUESTCODE_STEINFO_TO_VIDEO_RECORD);

    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Album and recorder results each load the preview and set the selection state in their
        // own way; other request codes are ignored.
        switch (requestCode) {
            case Constants.REQUESTCODE_STEINFO_VIDEO_ALBUM:
                if (RESULT_OK == resultCode) {
                    // The preview plays straight from the picked URI while the copy into the temp
                    // file runs separately.
                    final Uri videoPath = data.getData();
                    video_vv_main.setMediaController(new MediaController(mActivity));
                    video_vv_main.setVideoURI(videoPath);
                    // Once prepared, playback starts on its own and the play button is hidden; the
                    // completion listener shows it again so the user can replay.
                    video_vv_main.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            video_btn_play.setVisibility(View.GONE);

                            video_vv_main.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    video_btn_play.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });

                    // copy the selected video into the local upload file
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The path lookup matches the picker chosen at dispatch time: a
                            // document ID query on API 19 and up, a direct DATA query below.
                            String filePath = "";
                            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                                filePath = getRealPath(videoPath);
                            } else {
                                filePath = getRealPathFromURI(mActivity, videoPath);
                            }

                            // The picked file is copied into the same temp file that the upload
                            // reads, so the upload never reads the original location.
                            File file = new File(filePath);
                            File tFile = new File(mActivity.getExternalFilesDir(null) + Constants.FILE_TEMP_VIDEO, Constants.NAME_VIDEO_TEMP_FILE);

                            try {
                                InputStream fis = new FileInputStream(file);
                                OutputStream fos = new FileOutputStream(tFile);
                                FileUtil.CopyStream(fis, fos);
                                // Set only after the copy returns, so the finish button rejects
                                // uploading until the copy is done.
                                isFileSelected = true;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                isFileSelected = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CUtil.toast(mActivity, getString(R.string.cmm_msg_select_video));
                                    }
                                });
                            }
                        }
                    });
                    // Marked as a daemon so a long copy does not hold back a JVM shutdown.
                    thread.setDaemon(true);
                    thread.start();

                    // Runs right away, without waiting for the copy, so the player is visible
                    // while the file is still being copied.
                    updateContainerVisible();

                }
                break;
            case Constants.REQUESTCODE_STEINFO_TO_VIDEO_RECORD:
                if (RESULT_OK == resultCode) {

                    // Same path as the file created in initApps, which the recorder's result is
                    // read from.
                    File file = new File(this.getExternalFilesDir(null) + Constants.FILE_TEMP_VIDEO, Constants.NAME_VIDEO_TEMP_FILE);
                    if (video_vv_main == null) {
                        video_vv_main = findViewById(R.id.video_vv_main);
                    }
                    if (null == video_btn_play) {
                        video_btn_play = findViewById(R.id.video_btn_play);
                    }
                    // The play button is shown even when the recording turns out to be empty.
                    video_btn_play.setVisibility(View.VISIBLE);

                    // A zero-length file means no recording was saved, so the preview and
                    // selection flag stay as they were.
                    if (0 < file.length()) {
                        video_vv_main.setMediaController(new MediaController(mActivity));
                        video_vv_main.setVideoURI(Uri.fromFile(file));
                        video_vv_main.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                video_btn_play.setVisibility(View.GONE);

                                video_vv_main.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        video_btn_play.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                        isFileSelected = true;

                        updateContainerVisible();
                    }

                }

                break;
            default:
                break;
        }
    }

    /**
     * Hides the empty-state description and shows the player area; nothing in this class hides it
     * again.
     */
    private void updateContainerVisible() {
        blankDescription.setVisibility(View.INVISIBLE);
        containerVideoUploadPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Declared here but assigned in initViews, and looked up again lazily where they might still
     * be null.
     */
    private VideoView video_vv_main = null;
    private AppCompatImageButton video_btn_play = null;

    @SuppressLint("NewApi")
    private String getRealPath(Uri uri) {
        // A document ID such as "video:42" gives "42"; an ID without a colon gives an empty ID,
        // the query finds no row, and "" is returned.
        String wholeID = DocumentsContract.getDocumentId(uri);
        String id = wholeID.contains(":") ? wholeID.split(":")[1] : "";
        String[] column = {MediaStore.Video.Media.DATA};
        String sel = MediaStore.Video.Media._ID + "=?";
        Cursor cursor = getContentResolver().
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);
        String filePath = "";
        int columnIndex = cursor.getColumnIndex(column[0]);
        // This loop only logs each matching row's path and leaves the cursor past the end.
        while (cursor.moveToNext()) {
            CUtil.d("cursor.moveToNext() : " + cursor.getString(columnIndex));
        }
        // Rewinds to the first row to take its path, leaving "" when the query matched nothing.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    /**
     * Pre-KitKat lookup: reads the DATA column of the given content URI, which both the image and
     * video tables share as MediaColumns.DATA.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The cursor is moved to the first row before reading, and the finally block closes it
            // even when the lookup throws.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void selectVideoSubmit() {
        // onPreExecute shows an uploading toast, doInBackground sends the temp file, and
        // onPostExecute reports the outcome and closes the screen.
        AsyncTask<Void, Void, Boolean> fileUploadTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Every question mark in the upload path is removed before it is appended to the
                // fixed host, so "/upload?" becomes "/upload".
                String requestURL = "http://cms.uploadhost.example" + currentContentUrl.replace("?", "");
                String charset = "UTF-8";

                CUtil.d("requestURL : " + requestURL);

                try {
                    // The temp file goes out under the form field name "file"; the server's
                    // response lines are only logged.
                    MultipartUtility multipart = new MultipartUtility(requestURL, charset);
                    File file = new File(mActivity.getExternalFilesDir(null) + Constants.FILE_TEMP_VIDEO, Constants.NAME_VIDEO_TEMP_FILE);

                    CUtil.d("file upload : " + file);
                    multipart.addFilePart("file", file);
                    List<String> response = multipart.finish(); // response from server
                    for (String line : response) {
                        CUtil.d("response : " + line);
                    }
                } catch (IOException ex) {
                    CUtil.d("IOException : " + ex.getMessage());
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean uploaded) {
                super.onPostExecute(uploaded);
                // On failure the activity stays open, so the user can try again.
                if (!uploaded) {
                    CUtil.toast(mActivity, getString(R.string.err_msg_network));
                    return;
                }
                CUtil.toast(mActivity, getString(R.string.cmm_msg_upload_cmpt));
                // A result carrying the redirect URL is set only when one was supplied; otherwise
                // finish returns without a result, which the caller sees as RESULT_CANCELED.
                if (!Strings.isNullOrEmpty(redirectUrl)) {
                    Intent resultData = new Intent();
                    resultData.putExtra(Constants.RESPONSECODE_REDIRECT_URL, redirectUrl);
                    setResult(RESULT_OK, resultData);
                }
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the background upload starts.
                CUtil.toast(mActivity, getString(R.string.cmm_msg_uploading));
            }
        };

        fileUploadTask.execute();
    }

}
