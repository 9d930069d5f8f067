/*
 * Lets the user build, reorder and upload an ordered set of images for one content URL.
 * getIntentData downloads the existing images into FILE_TEMP_SORT as <index>.jpg, then initViews
 * binds them to a draggable list. The add button leads through camera or album and then a crop
 * step, and the crop result is copied into the same folder under the next index. Saving posts the
 * files in the adapter's current order as one multipart request and finishes with RESULT_OK. The
 * static fields carry the target URL, the activity and the next file index between these
 * callbacks.
 */
package com.jalranex.dingdongjejuadmin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.camera.CropImageIntentBuilder;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.drag.DynamicListView;
import com.jalranex.dingdongjejuadmin.drag.StableArrayAdapter;
import com.jalranex.dingdongjejuadmin.util.BitmapUtil;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.DingdongAdminUtil;
import com.jalranex.dingdongjejuadmin.util.FileUtil;
import com.jalranex.dingdongjejuadmin.util.MultipartUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// 이미지 선택 앱

public class ImageSelectActivity extends BaseUsePermActivity {
	// 업로드 대상 URL
	private static String 		currentContentUrl = "";
	// 선언자
	private static Activity 	mActivity 		= null;
	// 추가된 이미지 수
	private static int			addedImageIndex = 0;

    // UI 관련
    private DynamicListView media_lv_main = null;
    /**
     * Filled in initViews. The crop result handlers skip adding a file while it is null, and a
     * successful upload sets it back to null.
     */
    private StableArrayAdapter adapter = null;

    /**
     * Created during construction on the main thread, so runnables posted from the album worker
     * thread run on the main thread, where startActivityForResult is called.
     */
    private Handler mHandler = new Handler();		// 메인 스레드 전달용

	/**
	 * 대문 OnCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored first because the dialogs, toasts and background tasks below all go through this
		// static reference.
		mActivity = this;
		
		setContentView(R.layout.activity_image_select);

		// 앱바 설정
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setTitle(getString(R.string.cmm_text_upload_image));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// 선언
		initApps();
		// 인텐트 핸들링
		getIntentData();
	}

	/**
	 * 메뉴 정의
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.imgsel_menu, menu);
		return true;
	}
	
	/**
	 * 백버튼 / 취소
	 */
	@Override
	public void onBackPressed() {
		// Shows the cancel text as a toast, then lets the default handling close the screen
		// without setting a result.
		CUtil.toast(mActivity, getString(android.R.string.cancel));
		super.onBackPressed();
	}

	/**
	 * 메뉴 클릭
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two handled items; any other item returns whatever the superclass
		// answers.
		boolean bRet = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// 저장 버튼 클릭시
		case R.id.imgsel_menu_save:
			// Upload needs at least one image. The network is checked only when the user confirms,
			// not when the dialog opens.
			if(adapter.getCount() > 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(getString(R.string.cmm_word_file_traf))
				.setMessage(getString(R.string.cmm_text_do_upload))
				.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (CUtil.isNetworkConnected(mActivity)) {
							sortedImageSubmit();
						} else {
							// 에러 메시지
							CUtil.toast(mActivity, getString(R.string.err_msg_network));
						}
					}
				})
				.setNegativeButton(getString(android.R.string.no), null);
				builder.show();
			}else{
				CUtil.toast(mActivity, getString(R.string.cmm_msg_must_one_img));
			}
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}

	/**
	 * 앱 모듈들 선언
	 */
	private void initApps(){
		// Reset on each creation because the counter is static and would otherwise carry over from
		// an earlier instance; initViews later moves it past the preloaded images.
		addedImageIndex = 0;
	}
	
	/**
	 * UI 동적 생성
	 */
	private void initViews(ArrayList<String> imageList){
        // Add 버튼
        final AppCompatImageButton media_btn_add = findViewById(R.id.media_btn_add);
        media_btn_add.setOnClickListener(clickListener);

        // 리스트뷰
        media_lv_main = findViewById(R.id.media_lv_main);

        // 어댑터 적용
        adapter = new StableArrayAdapter(this, R.layout.cell_list_image, imageList, ctrlListener, delListener);

        media_lv_main.setImageList(imageList);
        media_lv_main.setAdapter(adapter);
        media_lv_main.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // New files are named from this counter, so with three preloaded images (0.jpg to 2.jpg)
        // the first added image becomes 3.jpg.
        addedImageIndex = (imageList != null) ? imageList.size() : 0;
    }

	/**
	 * 인텐트에서 데이터 받기
	 */
	private void getIntentData(){
		Intent intent = getIntent();
      	if(intent != null){
      		// Kept in a static field so the upload task can build its request URL from it later.
      		currentContentUrl = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL);	// 수정용
      		ArrayList<String> imageList = intent.getStringArrayListExtra(Constants.KEY_INTENT_EXTRA_SELECT_MEDIA_OBJECT_KEY);

            // A missing extra is treated as an empty list, so the screen still opens with no
            // preloaded images.
            if (imageList == null) { imageList = new ArrayList<>(); }

            if (CUtil.isNetworkConnected(mActivity)) {
                // Each download uses its list index as the file name, matching the numbering
                // addedImageIndex continues from. The tasks run in the background, and initViews
                // is called right after they are started, without waiting for them to finish.
                for (int i = 0; i < imageList.size(); i++) {
					CUtil.d("url : " + imageList.get(i));
                    FileDowndloadTask dTask = new FileDowndloadTask();
                    dTask.execute(imageList.get(i), Integer.toString(i));
                }
                initViews(imageList);
            }else{
                // Without a connection the existing images can't be fetched, so the screen closes
                // after the toast.
                CUtil.toast(mActivity, getString(R.string.err_msg_network));
                finish();
            }
      	}
	}

	/**
	 * 인덱싱된 이미지 서버 전송용
	 */
	private void sortedImageSubmit() {
        final ArrayList<String> indexList = new ArrayList<String>();

        // 파일명을 인덱스로 사용
        int loopCount = adapter.getCount();
        // Items are read in the adapter's current order, so the upload order follows any dragging
        // the user did. Each item id becomes the name of the file to send.
        for(int i = 0; i < loopCount; i++){
            CUtil.d("upload sort index" + i + " : " + adapter.getItemId(i));
            indexList.add(String.valueOf(adapter.getItemId(i)));
        }

        // Runs the upload off the main thread. onPreExecute and onPostExecute run on the main
        // thread and toast the progress and the outcome.
        AsyncTask<ArrayList<String>, Void, Boolean> fileUploadTask = new AsyncTask<ArrayList<String>, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(ArrayList<String>... sortIndexLists) {
				ArrayList<String> sortIndexList = sortIndexLists[0];
                String charset = "UTF-8";

                CUtil.d("requestURL : http://cms.example" + currentContentUrl.replace("?", ""));

                try {
                    MultipartUtility multipart = new MultipartUtility("http://cms.example" + currentContentUrl.replace("?", ""), charset);
                    File file;
                    // All files go into parts with the same field name "file", in list order, each
                    // read from FILE_TEMP_SORT/<id>.jpg.
                    for (int i = 0; i < sortIndexList.size(); i++) {
                        // 추가되는 파일
                        file = new File(Constants.FILE_TEMP_SORT, File.separator + sortIndexList.get(i) + ".jpg");
                        multipart.addFilePart("file", file);
                    }
                    // finish sends the request and returns the response lines, which are only
                    // logged. Any IOException along the way makes the task report false.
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
                // On failure the list is kept, so the user can try saving again.
                if (!uploaded) {
                    CUtil.toast(mActivity, getString(R.string.err_msg_network));
                    return;
                }
                CUtil.toast(mActivity, getString(R.string.cmm_msg_upload_cmpt));
                // On success the list is emptied and the view references dropped before RESULT_OK
                // goes back to the caller.
                adapter.removeAll();
                adapter = null;
                media_lv_main = null;
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CUtil.toast(mActivity, getString(R.string.cmm_msg_uploading));
            }
        };

        // The id list is passed as the single varargs element and read back as sortIndexLists[0].
        fileUploadTask.execute(indexList);
	}

	/**
	 * 사진을 추가하는 다이얼로그
	 */
	private void selectImageUploadDialog(){
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(Locale.getDefault(), "%s %s", getString(R.string.cmm_word_insert_img), getString(R.string.cmm_word_method)));
		
		final String[] listItems = {
				getString(R.string.cmm_word_camera),
				getString(R.string.cmm_word_album)
		};
		
		builder.setItems(listItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the camera and item 1 the album. The two request codes decide which
				// branch of onActivityResult handles the result.
				if ( which == 0 ) {
					DingdongAdminUtil.dispatchTakePictureIntent(mActivity, Constants.REQUESTCODE_STEINFO_IMAGE_CAPTURE);
				} else {
					DingdongAdminUtil.dispatchTakeAlbumIntent(mActivity, Constants.REQUESTCODE_STEINFO_IMAGE_ALBUM);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * 사진 선택기 리절트 핸들러
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch ( requestCode ) {
		case Constants.REQUESTCODE_STEINFO_IMAGE_CAPTURE: {
			if ( RESULT_OK == resultCode ) {
				// The crop output file is recreated empty before cropping. If deleting or creating
				// it fails, the error is printed and the crop still starts on the same path.
				File tempFile = new File(Constants.FILE_TEMP_IMAGE, Constants.NAME_TEMP_IMAGE_FILE);
				if ( tempFile.exists() ) {
					tempFile.delete();
					try {
						tempFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Uri croppedImage = Uri.fromFile(tempFile);
				CropImageIntentBuilder cropImage = new CropImageIntentBuilder(Constants.FIXED_IMAGE_SIZE_WIDTH, Constants.FIXED_IMAGE_SIZE_HEIGHT, croppedImage);
				cropImage.setOutlineColor(0xFF03A9F4);
				// The crop reads the camera image from NAME_TEMP_CAMERA_FILE in FILE_TEMP_IMAGE,
				// and its result comes back under REQUESTCODE_STEINFO_CROP_CAMERA.
				cropImage.setSourceImage(Uri.fromFile(new File(Constants.FILE_TEMP_IMAGE, Constants.NAME_TEMP_CAMERA_FILE)));
				startActivityForResult(cropImage.getIntent(this), Constants.REQUESTCODE_STEINFO_CROP_CAMERA);
			}
		}
		break;
		case Constants.REQUESTCODE_STEINFO_IMAGE_ALBUM: {
			if ( RESULT_OK == resultCode ) {
				// The crop output is prepared the same way as for the camera, but the source is
				// the picked album URI.
				File tempFile = new File(Constants.FILE_TEMP_IMAGE, Constants.NAME_TEMP_IMAGE_FILE);
				if ( tempFile.exists() ) {
					tempFile.delete();
					try {
						tempFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Uri croppedImage = Uri.fromFile(tempFile);
				final CropImageIntentBuilder cropImage = new CropImageIntentBuilder(Constants.FIXED_IMAGE_SIZE_WIDTH, Constants.FIXED_IMAGE_SIZE_HEIGHT, croppedImage);
				cropImage.setOutlineColor(0xFF03A9F4);

                // Reading and rewriting the file for EXIF rotation runs on a separate thread. The
                // crop is then started back on the main thread through mHandler.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Uri uris = data.getData();
                            // The real path is needed because ExifInterface and the bitmap helpers
                            // used here take file paths.
                            String path = FileUtil.getRealPathFromURI(mActivity, uris);
                            ExifInterface exif = new ExifInterface(path);
                            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            // Only a rotated image is rewritten. It is decoded through
                            // decodeSampledBitmapFromPath with the fixed crop width and height,
                            // turned by the EXIF degrees, and saved with saveBitmap to the same
                            // path.
                            if(BitmapUtil.exifOrientationToDegrees(exifOrientation) != 0) {
                                CUtil.d("image rotated");
                                int exifDegree = BitmapUtil.exifOrientationToDegrees(exifOrientation);

                                Bitmap bp = BitmapUtil.decodeSampledBitmapFromPath(path, Constants.FIXED_IMAGE_SIZE_WIDTH, Constants.FIXED_IMAGE_SIZE_HEIGHT);
                                bp = BitmapUtil.rotate(bp, exifDegree);
                                BitmapUtil.saveBitmap(mActivity, path, bp);
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The crop source is the picked URI itself, not the resolved
                                    // path.
                                    cropImage.setSourceImage(data.getData());
                                    startActivityForResult(cropImage.getIntent(mActivity), Constants.REQUESTCODE_STEINFO_CROP_PICTURE);
                                }
                            });

                        } catch (Exception e) {
                            // Any exception, including a path that can't be resolved or read,
                            // falls back to cropping the picked image without rotation.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cropImage.setSourceImage(data.getData());
                                    startActivityForResult(cropImage.getIntent(mActivity), Constants.REQUESTCODE_STEINFO_CROP_PICTURE);
                                }
                            });

                            e.printStackTrace();
                        }
                    }
                });
                // As a daemon thread, it does not keep the process alive if the app exits while it
                // runs.
                thread.setDaemon(true);
                thread.start();
			}
		}
		break;
		// 카메라에서 사진 선택 완료
		case Constants.REQUESTCODE_STEINFO_CROP_CAMERA: {
			if ( RESULT_OK == resultCode ) {
                // 임시 파일과 최종 결과물 파일
                File tempFile = new File(Constants.FILE_TEMP_IMAGE, Constants.NAME_TEMP_IMAGE_FILE);
                // 복사된 결과물 파일
                if ( adapter != null ) {
                    // The cropped image is copied from the temp file into FILE_TEMP_SORT under the
                    // current counter, and the temp file is deleted. Only then is the path added
                    // to the list and the counter advanced. If the copy throws, the method
                    // returns, nothing is added and the counter is not advanced.
                    File sortFile = new File(Constants.FILE_TEMP_SORT, (addedImageIndex) + ".jpg");
                    try{
                        sortFile.createNewFile();
                        try {
                            InputStream is = new FileInputStream(tempFile);
                            OutputStream fos = new FileOutputStream(sortFile);
                            FileUtil.CopyStream(is, fos);
                            tempFile.delete();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }
                    }catch(IOException e){
                        e.printStackTrace();
                        return;
                    }
                    adapter.add(sortFile.getAbsolutePath());
                    ++addedImageIndex;
                }
			}
		}
		break;
		// 앨범에서 사진 선택 완료
		case Constants.REQUESTCODE_STEINFO_CROP_PICTURE: {
			if ( RESULT_OK == resultCode ) {
                // 임시 파일과 최종 결과물 파일
                File tempFile = new File(Constants.FILE_TEMP_IMAGE, Constants.NAME_TEMP_IMAGE_FILE);
                // 복사된 결과물 파일
                if ( adapter != null ) {
                    // Same copy step as the camera branch. Both crop results share the temp file
                    // and the counter, so they produce one numbering sequence.
                    File sortFile = new File(Constants.FILE_TEMP_SORT, (addedImageIndex) + ".jpg");
                    try{
                        sortFile.createNewFile();
                        try {
                            InputStream is = new FileInputStream(tempFile);
                            OutputStream fos = new FileOutputStream(sortFile);
                            FileUtil.CopyStream(is, fos);
                            tempFile.delete();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }
                    }catch(IOException e){
                        e.printStackTrace();
                        return;
                    }
					adapter.add(sortFile.getAbsolutePath());
                    ++addedImageIndex;
                }
			}
		}
		break;
		default:
			break;
		}
	}

    /**
     * 이미지 파일 다운로드
     */
    class FileDowndloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            // The arguments are the image URL and its list index as a string. The index becomes
            // the file name, e.g. index 2 is saved as FILE_TEMP_SORT/2.jpg.
            String imagePath = strings[0];
            String indexString = strings[1];
            try {
                URL fileUrl = new URL(strings[0]);
                try {
                    URLConnection conn = fileUrl.openConnection();
                    InputStream is = conn.getInputStream();
                    File file = new File(Constants.FILE_TEMP_SORT + File.separator + indexString + ".jpg");
                    FileOutputStream fos = new FileOutputStream(file);
                    FileUtil.CopyStream(is, fos);
                } catch (IOException e) {
                    CUtil.d("파일 입출력에 실패하였습니다.\r\n" + imagePath);
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                CUtil.d("유효하지 않은 이미지 파일  URL 입니다.\r\n" + imagePath);
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * 리스트 아이템 리스너 인터페이스
     */
    private View.OnClickListener ctrlListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked control carries its row view as a tag. Each click toggles that row's
            // delete button between visible and invisible.
            View row = (View) view.getTag();
            ImageView mediasel_btn_delete = row.findViewById(R.id.mediasel_btn_delete);
            if(mediasel_btn_delete.getVisibility() == View.VISIBLE){
                mediasel_btn_delete.setVisibility(View.INVISIBLE);
            }else{
                mediasel_btn_delete.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener delListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The delete button's tag holds the row position as an Integer. It is read when the
            // dialog opens, and the item at that position is removed when the user confirms.
            final int position = (int) view.getTag();
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(getString(R.string.cmm_word_del_file));
            builder.setMessage(getString(R.string.cmm_msg_curr_img_del));
            builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String item = adapter.getItem(position);
                    adapter.remove(item);
                }
            });
            builder.setNegativeButton(getString(android.R.string.no), null);
            builder.show();
        }
    };

	/**
	 * 버튼 클릭 리스너
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.media_btn_add){
				// The add dialog opens only when the camera permission is granted. Otherwise
				// bothPermissionCheck runs, and the dialog is not opened by this click.
				if(isTakeAPicturePermission()) {
					selectImageUploadDialog();
				}else{
					bothPermissionCheck();
				}
			}
		}
	};
}
