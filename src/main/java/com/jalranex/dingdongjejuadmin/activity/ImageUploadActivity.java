/*
 * Lets a user collect, crop and upload a set of square images for one content step. On start it
 * reads the media type, step, content URL and redirect URL from the launching intent. It shows the
 * passed image URLs in a grid and downloads each one in the background to a local file that then
 * replaces its URL in the adapter. Camera or gallery images are cropped to a 1:1 square by UCrop,
 * copied into the sort folder and appended to the grid. Any removal or addition sets isChanged,
 * and the finish button then posts the adapter's entries in grid order as one multipart upload
 * before handing the redirect URL and step back to the caller.
 */
package com.jalranex.dingdongjejuadmin.activity;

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
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.jalranex.dingdongjejuadmin.R;
import com.jalranex.dingdongjejuadmin.adapter.GridViewImageAdapter;
import com.jalranex.dingdongjejuadmin.constants.Constants;
import com.jalranex.dingdongjejuadmin.util.BitmapUtil;
import com.jalranex.dingdongjejuadmin.util.CUtil;
import com.jalranex.dingdongjejuadmin.util.DingdongAdminUtil;
import com.jalranex.dingdongjejuadmin.util.FileUtil;
import com.jalranex.dingdongjejuadmin.util.MultipartUtility;
import com.yalantis.ucrop.UCrop;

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

public class ImageUploadActivity extends BaseUsePermActivity implements View.OnClickListener {

	/**
	 * Holds this activity so the anonymous listeners, tasks and worker thread below can reach it.
	 */
	private ImageUploadActivity mActivity;

	private FrameLayout blankDescription;
	private FrameLayout containerImageUpload;

	private String mediaType;
	private String currentStep;
	/**
	 * Static, so one value is shared by every instance and outlives the activity; the upload
	 * request URL is built from it.
	 */
	private static String currentContentUrl = "";
	private String redirectUrl;

	private Button btnFinish;
	private Button btnClose;

	private GridView gridView;
	private GridViewImageAdapter adapter = null;

	private ImageButton btnCamera;

	/**
	 * Created with the activity on the main thread; the gallery worker thread posts through it so
	 * UCrop is started on the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Set when an image is removed or a crop is added; the finish button uploads only when this is
	 * true and otherwise just closes.
	 */
	private boolean isChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		setContentView(R.layout.activity_image_upload);

		initApps();
		// Runs after setContentView because initViews looks up views in that layout.
		getIntentData();
	}

	private void initApps() {

	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mediaType = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_MEDIA_TYPE_KEY);
			currentStep = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_STEP);
			currentContentUrl = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_URL);
			redirectUrl = intent.getStringExtra(Constants.KEY_INTENT_EXTRA_SELECT_CONTENTS_REDIRECT_URL);
			ArrayList<String> list = intent.getStringArrayListExtra(Constants.KEY_INTENT_EXTRA_SELECT_MEDIA_OBJECT_KEY);
			// A missing list becomes empty, so the grid starts blank and no downloads are started.
			if (list == null) {
				list = new ArrayList<>();
			}
			// The grid is built only when a network is connected; offline the activity shows an
			// error, passes back the redirect URL if there is one, and finishes.
			if (CUtil.isNetworkConnected(mActivity)) {
				initViews(list);
				for (int i = 0; i < list.size(); i++) {
					CUtil.d("url : " + list.get(i));
					// The index is the second argument and names the local file, so the third URL
					// is saved as 2.jpg in the sort folder.
					FileDowndloadTask dTask = new FileDowndloadTask();
					dTask.execute(list.get(i), Integer.toString(i));
				}
			} else {
				CUtil.toast(mActivity, getString(R.string.err_msg_network));
				if (!Strings.isNullOrEmpty(redirectUrl)) {
					Intent resultData = new Intent();
					resultData.putExtra(Constants.RESPONSECODE_REDIRECT_URL, redirectUrl);

					setResult(RESULT_OK, resultData);
				}
				finish();
			}
		}
	}

	private void initViews(ArrayList<String> list) {

		setCustomActionbar();
		btnClose = findViewById(R.id.image_upload_btn_close);
		btnClose.setOnClickListener(this);
		btnFinish = findViewById(R.id.image_upload_btn_finish);
		btnFinish.setOnClickListener(this);

		btnCamera = findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(this);

		containerImageUpload = findViewById(R.id.container_image_upload);

		blankDescription = findViewById(R.id.container_image_upload_blank_description);
		// The placeholder shown for an empty grid depends on the media type; any other type leaves
		// the container empty.
		if (mediaType.equals(Constants.MEDIA_TYPE_MAIN_IMAGE))
			getLayoutInflater().inflate(R.layout.patial_content_add_step_5_blank, blankDescription, true);
		else if (mediaType.equals(Constants.MEDIA_TYPE_DETAIL_IMAGE)) {
			getLayoutInflater().inflate(R.layout.patial_content_add_step_6_blank, blankDescription, true);
		}

		adapter = new GridViewImageAdapter(this, R.layout.cell_grid_image, list, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete button's tag carries the image path, which is also the adapter entry
				// to remove.
				if (v.getTag() != null) {
					CUtil.d("remove imagePath : " + v.getTag());
					String imagePath = (String) v.getTag();
					adapter.remove(imagePath);
					isChanged = true;
				}
			}
		});
		gridView = findViewById(R.id.gridview_image_upload);
		gridView.setAdapter(adapter);

		updateContainerVisible();
	}

	private void updateContainerVisible() {
		// An empty adapter shows the placeholder instead of the grid; INVISIBLE keeps both views'
		// layout space.
		if (adapter.getCount() == 0) {
			blankDescription.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.INVISIBLE);
		} else {
			blankDescription.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.VISIBLE);
		}
	}

	private void setCustomActionbar() {

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			actionBar.setDisplayShowCustomEnabled(true);

			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			View mCustomView = getLayoutInflater().inflate(R.layout.paitial_image_upload_actionbar, null);
			TextView tvTitle = mCustomView.findViewById(R.id.tv_image_upload_title);

			// The title follows the step; a step matching none of these keeps the layout's own
			// text.
			if (currentStep.equals(Constants.STEP_STORE_ADD_5)) {
				tvTitle.setText(R.string.step_store_add_5);
			} else if (currentStep.equals(Constants.STEP_STORE_ADD_6)) {
				tvTitle.setText(R.string.step_store_add_6);
			} else if (currentStep.equals(Constants.STEP_STORE_EDIT_5)) {
				tvTitle.setText(R.string.step_store_edit_5);
			} else if (currentStep.equals(Constants.STEP_STORE_EDIT_6)) {
				tvTitle.setText(R.string.step_store_edit_6);
			}

			actionBar.setCustomView(mCustomView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_camera :
				// The picture chooser opens only when the base class reports permission; otherwise
				// it asks for permissions and the user must tap again.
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
				if (isChanged) {
					sortedImageSubmit();
				} else {
					mActivity.finish();
				}
				break;
		}
	}

	private void nextAction() {
		switch (currentStep) {
			case Constants.STEP_STORE_ADD_5 :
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
						// Item 0 is the camera and item 1 the album; each result returns to
						// onActivityResult under the request code passed here.
						if (which == 0) {
							DingdongAdminUtil.dispatchTakePictureIntent(mActivity, Constants.REQUESTCODE_STEINFO_IMAGE_CAPTURE);
						} else {
							DingdongAdminUtil.dispatchTakeAlbumIntent(mActivity, Constants.REQUESTCODE_STEINFO_IMAGE_ALBUM);
						}

						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void sortedImageSubmit() {
		// The list is copied on the UI thread so the background upload works on a fixed snapshot
		// even if the grid changes meanwhile.
		ArrayList<String> filePathList = new ArrayList<>(adapter.getList());
		AsyncTask<ArrayList<String>, Void, Boolean> fileUploadTask = new AsyncTask<ArrayList<String>, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(ArrayList<String>... params) {
				ArrayList<String> filePathList = params[0];

				String charset = "UTF-8";

				// Every '?' is removed from the content URL before it is joined to the host, so
				// "/a?b=1" becomes "/ab=1".
				String requestURL = "http://cms.upload-host.example" + currentContentUrl.replace("?", "");
				CUtil.d("requestURL : " + requestURL);

				try {

					MultipartUtility multipart = new MultipartUtility(requestURL, charset);

					// Every entry goes in as a part named "file", in grid order, so the server
					// receives the images in the order the user left them.
					for (int i = 0; i < filePathList.size(); i++) {
						File file = new File(filePathList.get(i));
						CUtil.d("upload file path : " + file.getAbsolutePath());
						multipart.addFilePart("file", file);
					}
					// finish() sends the request and returns the response lines, which are only
					// logged; any IOException along the way makes the task report false.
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
				// On failure the activity stays open with its grid, so the user can tap finish
				// again.
				if (!uploaded) {
					CUtil.toast(mActivity, getString(R.string.err_msg_network));
					return;
				}
				CUtil.toast(mActivity, getString(R.string.cmm_msg_upload_cmpt));

				// Clearing and nulling the adapter makes later crop results and pending download
				// callbacks skip their grid updates.
				adapter.removeAll();
				adapter = null;

				// A result is set only when a redirect URL was given; otherwise the caller gets
				// the default result.
				if (!Strings.isNullOrEmpty(redirectUrl)) {
					Intent resultData = new Intent();
					resultData.putExtra(Constants.RESPONSECODE_REDIRECT_URL, redirectUrl);
					resultData.putExtra(Constants.RESPONSECODE_STEP, currentStep);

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

		fileUploadTask.execute(filePathList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			// 사진 촬영
			case Constants.REQUESTCODE_STEINFO_IMAGE_CAPTURE :
				if (RESULT_OK == resultCode) {
					// The camera file is the crop source and the temp image file is the crop
					// target, recreated empty first if it already exists.
					File cameraOutputFile = new File(Constants.FILE_TEMP_IMAGE, Constants.NAME_TEMP_CAMERA_FILE);
					File tempOutputFile = new File(Constants.FILE_TEMP_IMAGE, Constants.NAME_TEMP_IMAGE_FILE);

					if (true == tempOutputFile.exists()) {
						tempOutputFile.delete();
						try {
							tempOutputFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// UCrop writes a square crop no larger than the fixed size into the temp file
					// and reports back under UCrop.REQUEST_CROP.
					UCrop.of(Uri.fromFile(cameraOutputFile), Uri.fromFile(tempOutputFile)).withAspectRatio(1, 1)
							.withMaxResultSize(Constants.FIXED_IMAGE_SIZE_WIDTH, Constants.FIXED_IMAGE_SIZE_HEIGHT).start(mActivity);

				}
				break;

			// 사진 가져오기
			case Constants.REQUESTCODE_STEINFO_IMAGE_ALBUM :
				if (RESULT_OK == resultCode) {
					File tempFile = new File(Constants.FILE_TEMP_IMAGE, Constants.NAME_TEMP_IMAGE_FILE);
					if (tempFile.exists()) {
						tempFile.delete();
						try {
							tempFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Uri croppedImage = Uri.fromFile(tempFile);
					// EXIF reading and rotation run off the UI thread; as a daemon the thread does
					// not keep the process alive.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Uri uris = data.getData();
								String filePath = FileUtil.getRealPathFromURI(mActivity,
										uris);

								File file = new File(filePath);
								CUtil.d("file length : " + file.length());
								ExifInterface ei = new ExifInterface(filePath);
								int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
										ExifInterface.ORIENTATION_NORMAL);

								// A nonzero EXIF rotation means the image is decoded downsampled
								// to the fixed size, rotated by that many degrees and saved
								// through BitmapUtil.saveBitmap with the source path.
								if (0 != BitmapUtil.exifOrientationToDegrees(orientation)) {
									CUtil.d("image rotated");
									int rotateDegree = BitmapUtil.exifOrientationToDegrees(
											orientation);
									Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromPath(filePath,
											Constants.FIXED_IMAGE_SIZE_WIDTH, Constants.FIXED_IMAGE_SIZE_HEIGHT);

									bitmap = BitmapUtil.rotate(bitmap, rotateDegree);

									BitmapUtil.saveBitmap(mActivity, filePath, bitmap);
								}

								// UCrop always starts from the picked URI; the catch block starts
								// it too, so an EXIF or decoding failure still lets the user crop.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										UCrop.of(data.getData(), croppedImage).withAspectRatio(1, 1).withMaxResultSize(Constants.FIXED_IMAGE_SIZE_WIDTH, Constants.FIXED_IMAGE_SIZE_HEIGHT).start(mActivity);
									}
								});
							} catch (Exception e) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										UCrop.of(data.getData(), croppedImage).withAspectRatio(1, 1).withMaxResultSize(Constants.FIXED_IMAGE_SIZE_WIDTH, Constants.FIXED_IMAGE_SIZE_HEIGHT).start(mActivity);
									}
								});
								e.printStackTrace();
							}
						}
					});
					thread.setDaemon(true);
					thread.start();

				}
				break;

			case (UCrop.REQUEST_CROP) : {

				if (RESULT_OK == resultCode) {
					Uri uri = UCrop.getOutput(data);
					CUtil.d("uri : " + uri);
					// The crop output is a local file, so its URI path serves as a file path.
					final File tempFile = new File(uri.getPath());

					CUtil.d("uri.getPath() : " + uri.getPath());
					// A null adapter means the upload already finished, so the crop is dropped.
					if (adapter != null) {
						// Naming by the current time in milliseconds keeps successive crops from
						// overwriting each other in the sort folder.
						File targetFile = new File(Constants.FILE_TEMP_SORT, System.currentTimeMillis() + ".jpg");
						CUtil.d("targetFile.getPath() : " + targetFile.getPath());
						try {
							targetFile.createNewFile();
							try {
								InputStream is = new FileInputStream(tempFile);
								OutputStream fos = new FileOutputStream(targetFile);
								FileUtil.CopyStream(is, fos);

								// The temp crop is deleted only after a successful copy; on any
								// failure the method returns before the grid is touched.
								tempFile.delete();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}

						// New crops go to the end of the grid; the placeholder is then refreshed
						// because the grid may have been empty.
						adapter.add(targetFile.getAbsolutePath());

						CUtil.d("targetFile.getAbsolutePath() : " + targetFile.getAbsolutePath());
						CUtil.d("targetFile length : " + targetFile.length());
						adapter.printList();

						isChanged = true;
						updateContainerVisible();
					}
				}
				break;
			}

		}
	}

	/**
	 * Downloads one image URL to a numbered file in the sort folder and swaps the URL for that
	 * file's path in the grid.
	 */
	class FileDowndloadTask extends AsyncTask<String, Void, String> {
		private String imagePath;

		// image file download task
		@Override
		protected String doInBackground(String... params) {
			// Kept so onPostExecute can find this URL's current position in the adapter.
			imagePath = params[0];
			String indexString = params[1];

			try {
				URL fileUrl = new URL(params[0]);

				try {

					URLConnection conn = fileUrl.openConnection();

					InputStream is = conn.getInputStream();
					File file = new File(Constants.FILE_TEMP_SORT + File.separator + indexString + ".jpg");
					// Replaces any file left from an earlier run under the same index.
					if (true == file.exists()) {
						file.delete();
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					FileOutputStream fos = new FileOutputStream(file);
					FileUtil.CopyStream(is, fos);

					return file.getAbsolutePath();

				} catch (IOException e) {
					CUtil.d("파일 입출력에 실패하였습니다.\r\n" + imagePath);
					e.printStackTrace();
				}
			} catch (MalformedURLException e) {
				CUtil.d("유효하지 않은 이미지 파일  URL 입니다.\r\n" + imagePath);
				e.printStackTrace();
			}

			// Null is returned for a malformed URL or an I/O failure, which leaves the URL in the
			// grid unchanged.
			return null;
		}

		@Override
		protected void onPostExecute(String filePath) {
			super.onPostExecute(filePath);
			// 내려받은 이미지의 URL 을 파일 경로로 바꾸고 그리드를 다시 그려 삭제 버튼이 그 경로를 갖게 한다.
			int position = (adapter != null) ? adapter.getList().indexOf(imagePath) : -1;
			// indexOf finds the first entry equal to the URL; if the user removed it before the
			// download ended, the position is -1 and nothing is replaced.
			if (filePath != null && position >= 0) {
				adapter.set(position, filePath);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
