package com.jalranex.dingdongjejuadmin.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * UI 관련 유틸 클래스
 *
 */

public class ViewUtil {

	private static ViewUtil _instance = null;

	/**
	 * 비율에 따라 뷰 사이즈를 조절하기 위한 메서드 
	 * @param windowWidht
	 * @param view
	 * @return
	 */
	public static int getAdustViewHeight(int windowWidht,View view){
		// 화면 비율수정
		int baseWidth = view.getWidth();
		int baseHeight = view.getHeight();

		return ((baseHeight * windowWidht) / baseWidth);
	}

	/**
	 * 뷰의위치를 가져오는 메서드
	 * 왼쪽 위에서 얼마만큼 위치하고있는지 알 수 있다.
	 */
	
	public void printViewPosition(View view){
		Rect rectf = new Rect();
		view.getLocalVisibleRect(rectf);
		
		CUtil.d("WIDTH        :" + String.valueOf(rectf.width()));
		CUtil.d("HEIGHT       :" + String.valueOf(rectf.height()));
		CUtil.d("left         :" + String.valueOf(rectf.left));
		CUtil.d("right        :" + String.valueOf(rectf.right));
		CUtil.d("top          :" + String.valueOf(rectf.top));
		CUtil.d("bottom       :" + String.valueOf(rectf.bottom));
	}

	/**
	 *  입력된 액티비티의 화면크기를 구하는 메소드
	 * @param activity
	 * @return
	 */
	public static DisplayMetrics getWindowViewMetric(Activity activity){
		DisplayMetrics outMetrics  = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		return outMetrics;
	}

	/**
	 * dp convert pixel
	 * @param context
	 * @param DP
	 * @return
	 */
	public static int dpToPixel(Context context, int DP){
		float pixelValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, context.getResources().getDisplayMetrics());
		return (int) pixelValue;
	}

	/**
	 * px convert dp
	 * @param pixel
	 * @param con
	 * @return
	 */
	public static int pixelToDp(int pixel, Context con) {
		return (int) (pixel / con.getResources().getDisplayMetrics().density);
	}

	/**
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dpToPx(Context context, int dp) {
		// Resources.getSystem().getDisplayMetrics() 로도 얻을 수 있다
		// 디바이스의 실제 dpi를 가져오는것이기 떄문에 위보다 더 정확한 값이다
		final DisplayMetrics displayMetrics = 
				context.getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * 대상 면적을 pixel 단위로 변환
	 *
	 * @param targetDip
	 *            : 변환 대상 면적
	 * @param windowDensity
	 *            : 기준 되는 면적(윈도우면적)
	 * @return 대상 면적을 pixel 단위로 변환한 값
	 */
	public static int getDipToPixel(int targetDip, float windowDensity) {

		return ((int) (targetDip * (windowDensity / DisplayMetrics.DENSITY_DEFAULT)));
	}

	/**
	 * @param targetPixel
	 *            : 변환 대상 면적
	 * @param windowDensity
	 *            : 기준 되는 면적 (윈도우면적)
	 * @return 대상 면적을 dip 단위로 변환 한 값
	 */
	public static int getPixelToDip(int targetPixel, float windowDensity) {

		return ((int) (targetPixel / (windowDensity / DisplayMetrics.DENSITY_DEFAULT)));
	}

	/**
	 * 특정 EditText의 keypad 보이기/숨기기 하는 메서드
	 * @param editTextView
	 * @param isVisible
	 */
	public static void setSoftWareKeyboardVisible(Context context, EditText editTextView, boolean isVisible){
			
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isVisible)
			imm.showSoftInput(editTextView, 0);
		else
			imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
	}
	
	/**
	 * 화면 비율에 변경되는 길이 구하는 메소드
	 * @param height --> 디바이스의 세로길이
	 * @param resizeheight -> 변경 되는 세로길이
	 * @param targetWidth --> 기준이 되는 가로길이
	 * @return --> 변경되는 가로길이 리턴
	 */
	public static int getResizeWidth(int height, int resizeheight,int targetWidth){
		return	(resizeheight*targetWidth) / height;
	}

	/**
	 * remove bitmap
	 * @param view
	 * @param viewId
	 */
	public static void setBackgroundRecyle(ImageView view,int viewId){
		view.setImageBitmap(null);
		view.setImageDrawable(null);
		view.setBackgroundResource(viewId);
	}

	/**
	 * remove bitmap
	 * @param view
	 * @param viewId
	 */
	public static void setBackgroundRecyle(ImageButton view,int viewId){
		view.setImageBitmap(null);
		view.setImageDrawable(null);
		view.setBackgroundResource(viewId);
	}

	/**
	 * resource image load
	 */
	@SuppressLint("NewApi")
	public static Drawable getResouceDrawables(Context con,int id){
		if(Build.VERSION_CODES.LOLLIPOP_MR1 > Build.VERSION.SDK_INT)
			return con.getResources().getDrawable(id);
		else
			return con.getResources().getDrawable(id, con.getTheme());
	}

	/**
	 * resource color load
	 * @param con
	 * @param id
	 * @return
	 */
	@SuppressLint("NewApi")
	public static ColorStateList getResouceColorStateList(Context con,int id){
		if(Build.VERSION_CODES.M > Build.VERSION.SDK_INT)
			return con.getResources().getColorStateList(id);
		else
			return con.getResources().getColorStateList(id, con.getTheme());
	}

	/**
	 * resource color load
	 * @param con
	 * @param id
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getResourceColor(Context con,int id){
		if(Build.VERSION_CODES.M > Build.VERSION.SDK_INT)
			return con.getResources().getColor(id);
		else
			return con.getResources().getColor(id, con.getTheme());
	}



	@SuppressLint("NewApi")
	public static void setBackGround(View targetView,Drawable setDrawable){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			targetView.setBackgroundDrawable(setDrawable);
		else
			targetView.setBackground(setDrawable);
	}

	@SuppressLint("NewApi")
	public static void setBackGround(ImageView targetView,Drawable setDrawable){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			targetView.setBackgroundDrawable(setDrawable);
		else
			targetView.setBackground(setDrawable);
	}

	@SuppressLint("NewApi")
	public static void setBackGround(ImageView targetView){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			targetView.setBackgroundDrawable(null);
		else
			targetView.setBackground(null);
	}

	@SuppressLint("NewApi")
	public static void setImageViewSource(Context con, ImageView view, int id) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1){
			view.setImageDrawable(con.getResources().getDrawable(id));
		} else{
			view.setImageDrawable(con.getResources().getDrawable(id, con.getTheme()));
		}
	}

	@SuppressLint("NewApi")
	public static void setTextAppearance(TextView v,  Context con,int style){
		if(Build.VERSION_CODES.M > Build.VERSION.SDK_INT)
			v.setTextAppearance(con,style);
		else
			v.setTextAppearance(style);
	}

	public static void setBackGround(View targetView,Bitmap setBitmap){
		if(targetView instanceof ImageView){
			((ImageView)targetView).setImageBitmap(setBitmap);
		}else if(targetView instanceof ImageButton){
			((ImageButton)targetView).setImageBitmap(setBitmap);
		}
	}
}
