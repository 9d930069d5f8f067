/*
 * Lets the user attach one video, either recorded through a camera screen chosen by API level or
 * picked from the gallery or document picker, then previews it and uploads it as a multipart
 * request. onCreate empties a temporary video file and reads the target server path from the
 * intent. The add button opens a chooser, and both kinds of result arrive in onActivityResult.
 * That method starts the preview, reveals the save menu item and makes sure the temporary file
 * holds the video. The save item confirms, then uploads that temporary file on an AsyncTask and
 * finishes with RESULT_OK on success. The temporary file path and the isFileSelected flag are the
 * state shared by every step.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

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
import java.util.Locale;

public class VideoSelectActivity extends AppCompatActivity {

    /**
     * Holds this activity so anonymous listeners, dialogs and the upload task can use it as their
     * Context.
     */
    private Activity mActivity = null;
    private VideoView video_vv_main = null;
    private AppCompatImageButton video_btn_play = null;
    private AppCompatImageButton video_btn_add = null;
    /**
     * Static, so its value is shared by every instance of the activity and is overwritten each
     * time getIntentData reads an intent; selectVideoSubmit appends it to the upload host.
     */
    private static String currentContentUrl = "";
    /**
     * Set only when the menu is inflated and null before that, which is why result handling checks
     * it before showing the item.
     */
    private MenuItem saveMenuItem = null;
    /**
     * Volatile because the album copy thread sets it while the UI thread reads it in the save
     * dialog and the play button; true means the temporary file holds a usable video.
     */
    private volatile boolean isFileSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        setContentView(R.layout.activity_video_select);

        // The temporary file is reset before the views exist, so any video left from an earlier
        // session is discarded when the screen opens.
        initApps();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setTitle(getString(R.string.cmm_word_insert_cf));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // getIntentData also wires the buttons, so the buttons get listeners only when an intent
        // is present.
        getIntentData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Upload is confirmed first; the positive button then checks isFileSelected and the
            // network before starting the task. After the dialog is shown, control leaves the
            // switch and returns the superclass result.
            case R.id.vidsel_menu_save:
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(getString(R.string.cmm_word_file_traf))
                        .setMessage(getString(R.string.cmm_text_do_upload))
                        .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isFileSelected) {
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

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vidsel_menu, menu);

        saveMenuItem = menu.findItem(R.id.vidsel_menu_save);
        // Save stays hidden until a video has been picked or recorded; onActivityResult makes it
        // visible.
        saveMenuItem.setVisible(false);

        return true;
    }

    // Starts each session with an empty temporary video file.
    private void initApps() {
        // Builds the temporary directory under app-specific external storage; mkdirs also creates
        // any missing parent directories.
        File dirs = new File(this.getExternalFilesDir(null) + Constants.FILE_TEMP_VIDEO);
        if(!dirs.exists()) dirs.mkdirs();

        File tempFile = new File(dirs, Constants.NAME_VIDEO_TEMP_FILE);
        // Deleting and then creating leaves a zero-length file, which the record branch of
        // onActivityResult reads as nothing recorded.
        if (tempFile.exists()) tempFile.delete();

        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            // A failed create is only logged; the copy and the upload open the same path again on
            // their own.
            e.printStackTrace();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (null != intent) {
            // The extra is the server path that selectVideoSubmit sends the upload to.
            currentContentUrl = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL);
            initViews();
        }
    }

    private void initViews() {
        // Only the add and play buttons get the shared clickListener; the VideoView is configured
        // later in onActivityResult.
        video_btn_add = findViewById(R.id.video_btn_add);
        video_btn_add.setOnClickListener(clickListener);
        video_btn_play = findViewById(R.id.video_btn_play);
        video_btn_play.setOnClickListener(clickListener);
        video_vv_main = findViewById(R.id.video_vv_main);
    }

    private void selectVideoSubmit() {
        // The upload runs off the UI thread, while onPreExecute and onPostExecute run on the UI
        // thread so they can show toasts and finish the activity.
        AsyncTask<Void, Void, Boolean> fileUploadTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Every '?' is removed from the intent path before it is appended, so a path like
                // "/upload?id=7" becomes "/uploadid=7".
                String requestURL = "http://cms.example" + currentContentUrl.replace("?", "");
                String charset = "UTF-8";
                CUtil.d("requestURL : " + requestURL);
                try {
                    MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                    // Always uploads the shared temporary file, whether the video was picked or
                    // recorded, under the form field name "file".
                    File file = new File(VideoSelectActivity.this.getExternalFilesDir(null) + Constants.FILE_TEMP_VIDEO, Constants.NAME_VIDEO_TEMP_FILE);

                    CUtil.d("file upload : " + file);
                    multipart.addFilePart("file", file);
                    // finish completes the request and returns the response lines, which are only
                    // logged; an IOException anywhere from building the request to reading the
                    // reply makes the task return false.
                    List<String> response = multipart.finish();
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
                // On failure the screen stays open so the user can try again; on success RESULT_OK
                // tells the caller the upload happened before the activity closes.
                if (!uploaded) {
                    CUtil.toast(mActivity, getString(R.string.err_msg_network));
                    return;
                }
                CUtil.toast(mActivity, getString(R.string.cmm_msg_upload_cmpt));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CUtil.toast(mActivity, getString(R.string.cmm_msg_uploading));
            }
        };

        fileUploadTask.execute();
    }

    private void selectVideoUploadDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title joins the two strings with a single space, formatted with the default locale.
        builder.setTitle(String.format(Locale.getDefault(), "%s %s", getString(R.string.cmm_word_insert_video), getString(R.string.cmm_word_method)));
        builder.setItems(new String[]{getString(R.string.cmm_word_record_video), getString(R.string.cmm_word_video_album)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is recording and index 1 is the album, matching the order of the item
                // array above.
                if (0 == which) dispatchTakeaVideoActivity();
                else dispatchTakeaVideoAlbumIntent();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Resolves a document Uri to a file path through the MediaStore video table. The document id
     * has the form "type:number", so "video:42" gives the id "42"; an id without a colon becomes
     * "", which matches no row, so "" is returned.
     */
    @SuppressLint("NewApi")
    private String getRealPath(Uri uri) {
        String wholeID = DocumentsContract.getDocumentId(uri);
        String id = wholeID.contains(":") ? wholeID.split(":")[1] : "";
        String[] column = { MediaStore.Video.Media.DATA };
        String sel = MediaStore.Video.Media._ID + "=?";

        Cursor cursor = getContentResolver().query(    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{ id }, null);
        String filePath = "";
        int columnIndex = cursor.getColumnIndex(column[0]);

        // This loop only logs each matching path and leaves the cursor past the last row, so the
        // moveToFirst below is needed to read the first row again.
        while(cursor.moveToNext()) {
            CUtil.d("cursor.moveToNext() : " + cursor.getString(columnIndex));
        }

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();

        return filePath;
    }

    /**
     * Used below KitKat, where the picker returns a MediaStore Uri that can be queried directly;
     * it reads the data column of the first row and closes the cursor in finally even if the read
     * throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void dispatchTakeaVideoAlbumIntent() {
        // Below KitKat the gallery pick intent is used; from KitKat on, the document picker
        // limited to openable videos is used, and getRealPath later resolves its Uri through
        // DocumentsContract. Both report under the same request code.
        if (Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, Constants.REQUESTCODE_STEINFO_VIDEO_ALBUM);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
            startActivityForResult(intent, Constants.REQUESTCODE_STEINFO_VIDEO_ALBUM);
        }
    }

    private void dispatchTakeaVideoActivity() {
        Intent intent = new Intent();
        // The camera screen is chosen by API level, and both report back under the record request
        // code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.setClass(this, LowCameraActivity.class);
        } else {
            intent.setClass(this, HighCameraActivity.class);
        }

        mActivity.startActivityForResult(intent, Constants.REQUESTCODE_STEINFO_TO_VIDEO_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQUESTCODE_STEINFO_VIDEO_ALBUM:
                if (RESULT_OK == resultCode) {
                    final Uri videoPath = data.getData();
                    // Views are looked up again if null because initViews runs only when the
                    // activity was started with an intent.
                    if (null == video_vv_main) video_vv_main = findViewById(R.id.video_vv_main);
                    if (null == video_btn_play) video_btn_play = findViewById(R.id.video_btn_play);
                    video_btn_play.setVisibility(View.VISIBLE);
                    if (null != saveMenuItem) saveMenuItem.setVisible(true);
                    video_vv_main.setMediaController(new MediaController(mActivity));
                    // The preview plays straight from the picked Uri without waiting for the copy
                    // below; only the upload depends on the temporary file.
                    video_vv_main.setVideoURI(videoPath);
                    // Playback starts once the video is prepared; the play button hides while it
                    // plays and reappears on completion so clickListener can restart it.
                    video_vv_main.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                            video_btn_play.setVisibility(View.GONE);
                            video_vv_main.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    video_btn_play.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                    // Copies the picked video into the temporary upload file.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String filePath = "";

                            // KitKat and later receive a document Uri and earlier versions a
                            // MediaStore Uri, so the path lookup differs by API level.
                            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                                filePath = getRealPath(videoPath);
                            } else {
                                filePath = getRealPathFromURI(mActivity, videoPath);
                            }

                            File file = new File(filePath);

                            File tFile = new File(VideoSelectActivity.this.getExternalFilesDir(null) + Constants.FILE_TEMP_VIDEO, Constants.NAME_VIDEO_TEMP_FILE);

                            try {
                                // If the path is empty or cannot be opened, FileNotFoundException
                                // clears the flag and asks for another video; the toast is posted
                                // to the UI thread because this runs on a worker thread.
                                InputStream fis = new FileInputStream(file);

                                OutputStream fos = new FileOutputStream(tFile);

                                FileUtil.CopyStream(fis, fos);
                                // The flag is set only after CopyStream returns, so the save
                                // dialog will not upload while the copy is still running.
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
                    // A daemon thread, so a copy in progress does not keep the process alive on
                    // its own.
                    thread.setDaemon(true);
                    thread.start();
                }
                break;
            case Constants.REQUESTCODE_STEINFO_TO_VIDEO_RECORD:
                if (RESULT_OK == resultCode) {


                    // The recording is expected in the same temporary file that initApps emptied
                    // and that the upload reads.
                    File file = new File(this.getExternalFilesDir(null) + Constants.FILE_TEMP_VIDEO, Constants.NAME_VIDEO_TEMP_FILE);

                    if (null == video_vv_main) video_vv_main = findViewById(R.id.video_vv_main);
                    if (null == video_btn_play) video_btn_play = findViewById(R.id.video_btn_play);
                    video_btn_play.setVisibility(View.VISIBLE);
                    if (null != saveMenuItem) saveMenuItem.setVisible(true);

                    // A zero-length file means nothing was recorded, so the preview and the flag
                    // are skipped even though the play button and save item are already shown;
                    // pressing either then reports that no video is selected.
                    if (file.length() > 0L) {
                        video_vv_main.setMediaController(new MediaController(mActivity));
                        Uri videoPath = Uri.fromFile(file);
                        video_vv_main.setVideoURI(videoPath);
                        video_vv_main.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                                video_btn_play.setVisibility(View.GONE);
                                video_vv_main.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        video_btn_play.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                        isFileSelected = true;
                    }
                }
                break;
        }
    }

    /**
     * Shared by the add and play buttons, told apart by view id. Play shows a notice when no video
     * is selected; otherwise it hides itself and resumes the VideoView, which has a video only
     * after onActivityResult set its Uri.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.video_btn_add == v.getId()) {
                selectVideoUploadDialog();
            } else if (R.id.video_btn_play == v.getId()) {
                if (!isFileSelected) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(getString(R.string.cmm_word_notice));
                    builder.setMessage(getString(R.string.cmm_msg_select_video));
                    builder.setNeutralButton(getString(R.string.cmm_word_check), null);
                    builder.show();
                } else {
                    if (null != video_vv_main) {
                        if (null == video_btn_play) video_btn_play = findViewById(R.id.video_btn_play);
                        video_btn_play.setVisibility(View.GONE);
                        video_vv_main.start();
                    }
                }
            }
        }
    };

}
