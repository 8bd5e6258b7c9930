/*
 * Lets the user pick a square region of an image and writes it out as a 500×500 JPEG. onCreate
 * builds the title bar and finds the crop view. It then calls initIntent, which decodes the image
 * named by the intent's data URI, subsamples large images, applies EXIF rotation and hands the
 * bitmap to the view. Once an image is loaded, tapping the right title button starts
 * CropHeadWorker. The worker crops off the main thread, compresses the result to the path given in
 * MediaStore.EXTRA_OUTPUT, and finishes with a result code telling the caller whether the file was
 * written.
 */
package com.didi.beatles.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.beatles.utils.BtsBitmapUtils;
import com.didi.beatles.utils.BtsExifUtils;
import com.didi.beatles.utils.BtsScreenUtil;
import com.didi.common.base.DidiApp;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.FileUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class BtsCropActivity extends Activity{

	/**
	 * Result extra key under which the output path is returned to the caller.
	 */
	public static final String CROP_PIC_PASS_KEY = "CROP_PIC_PASS_KEY";
	
	/**
	 * Pixel size passed to crop(); with both set to 500 the saved image is square.
	 */
	private int mOutputX = 500;	//最终生成图片的尺寸，宽
	private int mOutputY = 500;	//最终生成图片的尺寸，高
	private BtsTitleBar mTitleBar;
	private BtsCropImageView mCropImageView;
	private String mOutputPath = null;
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	/**
	 * Set only after a bitmap reaches the crop view; it gates the crop button so cropping never
	 * runs on an empty view.
	 */
	private boolean mImageLoaded = false;


	/**初始化参数*/
	private void initIntent() {
		Intent i = getIntent();
		if (i == null) {
			ToastHelper.showLongInfo("参数错误");
			finish();
			return;
		}
		final Uri sourceUri = i.getData();
		if (sourceUri == null) {
			ToastHelper.showLongInfo("参数错误");
			finish();
			return;
		}
		// Read here but used only by CropHeadWorker as the file to write.
		mOutputPath = i.getStringExtra(MediaStore.EXTRA_OUTPUT);
		
		try {
			Bitmap bitmap;
	
			BitmapFactory.Options option = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so an image is measured without being
			// decoded. That pass consumes the stream, so each later decode reopens the URI.
			option.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(sourceUri);
			try {
				BitmapFactory.decodeStream(in, null, option);
			} finally {
				FileUtil.closeInputStream(in);
			}
			// Images under 500 px on either side are rejected, since they cannot fill the 500×500
			// output without being enlarged.
			if(option.outHeight<500 || option.outWidth<500){
				ToastHelper.showLongInfo("图片太小，请重新选择");
				finish();
				return;
			}
			// Images more than twice the screen size in either dimension are subsampled. Example:
			// on a 720×1280 screen, a 4000×3000 image gives a width ratio of round(4000/720/2)=3
			// and a height ratio of round(3000/1280/2)=1, so inSampleSize is 3.
			if( option.outHeight > BtsScreenUtil.getHeight()*2 || option.outWidth > BtsScreenUtil.getWidth()*2)  {
			    int heightRatio = Math.round((float) option.outHeight / BtsScreenUtil.getHeight() / 2);
			    int widthRatio = Math.round((float) option.outWidth / BtsScreenUtil.getWidth() / 2);
			    option.inJustDecodeBounds = false;
			    option.inSampleSize = Math.max(heightRatio, widthRatio);
	
				in = getContentResolver().openInputStream(sourceUri);
				try {
					bitmap = BitmapFactory.decodeStream(in, null, option);
				} finally {
					FileUtil.closeInputStream(in);
				}
			}
			else {
				in = getContentResolver().openInputStream(sourceUri);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					FileUtil.closeInputStream(in);
				}
			}		
			// A nonzero EXIF orientation means the pixels are stored rotated, so the bitmap is
			// turned by that amount before display and the crop matches what the user sees.
			int orirentation = BtsExifUtils.getExifOrientation(this, sourceUri);
			if(orirentation!=0){
				Bitmap rotaBit = BtsBitmapUtils.rotateBitmap(bitmap, orirentation, true);
				mCropImageView.setImageBitmap(rotaBit);
			} else {
				mCropImageView.setImageBitmap(bitmap);
			}
			mImageLoaded = true;
		
		} catch (Exception e) {
			e.printStackTrace();
			ToastHelper.showLongInfo("文件无法打开");
			finish();
			return;
		}
	}

	private View.OnClickListener rightClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps are ignored until initIntent has set an image, because crop() reads the view's
			// drawable.
			if (mImageLoaded) {
				new CropHeadWorker().execute();
			}
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Fast repeat taps are dropped so one press does not finish twice or replay the sound.
			if (!Utils.isFastDoubleClick()) {
				DidiApp.getInstance().playSound(R.raw.sfx_click);
				finish();
			}
		}
	};
	
	private void setTitlebar() {
		mTitleBar = (BtsTitleBar)findViewById(R.id.login_title_bar);
		mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
		mTitleBar.setTitle("");
		mTitleBar.setRightText("使用", rightClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bts_crop_layout);
		setTitlebar();
		mCropImageView = (BtsCropImageView) findViewById(R.id.src_pic);
		
		// Must run after mCropImageView is found, because initIntent sets the bitmap on it and may
		// finish the activity.
		initIntent();
	}

	/**
	 * Crops and saves off the main thread; doInBackground fills mBitmap and mSaved for
	 * onPostExecute to read.
	 */
	class CropHeadWorker extends AsyncTask<Void, Void, Void> {
	
		private Bitmap mBitmap;
		private boolean mSaved = false;
	
		@Override
		protected void onPreExecute() {
		}
	
		@Override
		protected Void doInBackground(Void... arg0) {	
			
			File outputFile = new File(mOutputPath);			
			// The file is created if missing; a failure here is only logged, and the save below
			// decides the result.
			if(!outputFile.exists()){				
				try {
					outputFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Uri outputUri = Uri.fromFile(outputFile);
			// If crop() returns null, compress throws a NullPointerException, which is caught
			// below as a RuntimeException, so mSaved stays false.
			mBitmap = mCropImageView.crop(mOutputX, mOutputY); 
			OutputStream out = null;
			try {
				out = getContentResolver().openOutputStream(outputUri);
				// Saves as JPEG at quality 75; mSaved becomes true only when compress reports
				// success.
				mSaved = mBitmap.compress(mOutputFormat, 75, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch(RuntimeException e){
				e.printStackTrace();				
			} finally {
				FileUtil.closeInputStream(out);
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			// RESULT_OK only when the crop was written to the path; else RESULT_CANCELED.
			Intent intent = new Intent();
			// The path is sent back whatever the outcome, so the result code, not this extra,
			// tells whether the file holds the crop.
			intent.putExtra(CROP_PIC_PASS_KEY,mOutputPath);
			setResult(mSaved ? RESULT_OK : RESULT_CANCELED,intent);
			// crop() returns null when the crop area cannot be cut from the bitmap
			if (mBitmap != null) {
				mBitmap.recycle();
			}
			finish();
		}
	}
}
