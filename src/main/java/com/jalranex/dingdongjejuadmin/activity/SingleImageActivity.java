package com.jalranex.dingdongjejuadmin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.DingdongAdminUtil;
import com.jalranex.dingdongjejuadmin.util.MultipartUtility;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.List;

// 쿠폰 이미지 한 장 올리기 액티비티

public class SingleImageActivity extends BaseUsePermActivity implements View.OnClickListener {

	private SingleImageActivity mActivity;

	private String atchFileId;
	private String currentContentUrl;
	private String redirectUrl;

	private ImageView ivImage;

	// 새로 고른(잘라낸) 이미지 파일
	private File selectedFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		setContentView(R.layout.activity_single_image);

		try {
			getSupportActionBar().setTitle(getString(R.string.cmm_text_upload_image));
		} catch (Exception e) {
			e.printStackTrace();
		}

		getIntentData();
		initViews();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			atchFileId = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_IMAGE_FILE_ID);
			currentContentUrl = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL);
			redirectUrl = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL);
		}
	}

	private void initViews() {
		findViewById(R.id.image_upload_btn_close).setOnClickListener(this);
		findViewById(R.id.image_upload_btn_finish).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);

		ivImage = findViewById(R.id.single_image_iv);

		// 기존 이미지
		if (!Strings.isNullOrEmpty(atchFileId)) {
			// 같은 주소로 새 이미지가 올라오므로 캐시를 거치지 않는다.
			Glide.with(mActivity).load(Constants.URL_GET_SINGLE_IMAGE + "?atchFileId=" + atchFileId)
					.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivImage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_camera :
				if (super.isTakeAPicturePermission()) {
					selectImageUploadDialog();
				} else {
					super.bothPermissionCheck();
				}
				break;
			case R.id.image_upload_btn_close :
				mActivity.finish();
				break;
			case R.id.image_upload_btn_finish :
				if (selectedFile != null) {
					singleImageSubmit();
				} else {
					mActivity.finish();
				}
				break;
		}
	}

	private void selectImageUploadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.cmm_word_insert_img) + " " + getString(R.string.cmm_word_method));

		builder.setItems(new String[]{getString(R.string.cmm_word_camera), getString(R.string.cmm_word_album)},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							DingdongAdminUtil.dispatchTakePictureIntent(mActivity, Constants.REQUESTCODE_COUMGMT_IMAGE_CAPTURE);
						} else {
							DingdongAdminUtil.dispatchTakeAlbumIntent(mActivity, Constants.REQUESTCODE_COUMGMT_IMAGE_ALBUM);
						}

						dialog.dismiss();
					}
				});
		builder.show();
	}

	// 정사각형, 최대 1280 으로 잘라 temp.jpg 에 저장
	private void cropSquare(Uri source) {
		UCrop.of(source, Uri.fromFile(new File(Constants.FILE_TEMP_IMAGE, Constants.NAME_TEMP_IMAGE_FILE))).withAspectRatio(1, 1)
				.withMaxResultSize(Constants.FIXED_IMAGE_SIZE_WIDTH, Constants.FIXED_IMAGE_SIZE_HEIGHT).start(mActivity);
	}

	private void singleImageSubmit() {
		AsyncTask<File, Void, Void> fileUploadTask = new AsyncTask<File, Void, Void>() {
			@Override
			protected Void doInBackground(File... params) {
				File file = params[0];

				String charset = "UTF-8";

				String requestURL = "http://cms.example" + currentContentUrl.replace("?", "");
				CUtil.d("requestURL : " + requestURL);

				try {

					MultipartUtility multipart = new MultipartUtility(requestURL, charset);

					CUtil.d("upload file path : " + file.getAbsolutePath());
					multipart.addFilePart("file", file);
					List<String> response = multipart.finish();

					for (String line : response) {
						CUtil.d("response : " + line);
					}

				} catch (IOException ex) {
					CUtil.d("IOException : " + ex.getMessage());
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				CUtil.toast(mActivity, getString(R.string.cmm_msg_upload_cmpt));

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
				CUtil.toast(mActivity, getString(R.string.cmm_msg_uploading));
			}
		};

		fileUploadTask.execute(selectedFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			// 사진 촬영
			case Constants.REQUESTCODE_COUMGMT_IMAGE_CAPTURE :
				if (RESULT_OK == resultCode) {
					cropSquare(Uri.fromFile(new File(Constants.FILE_TEMP_IMAGE, Constants.NAME_TEMP_CAMERA_FILE)));
				}
				break;

			// 사진 가져오기
			case Constants.REQUESTCODE_COUMGMT_IMAGE_ALBUM :
				if (RESULT_OK == resultCode) {
					cropSquare(data.getData());
				}
				break;

			case (UCrop.REQUEST_CROP) :
				if (RESULT_OK == resultCode) {
					selectedFile = new File(UCrop.getOutput(data).getPath());
					Glide.clear(ivImage);
					ivImage.setImageBitmap(BitmapFactory.decodeFile(selectedFile.getAbsolutePath()));
				}
				break;
		}
	}
}
