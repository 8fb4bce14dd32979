/*
 * Displays one image downloaded from the URL in the imgUrl Intent extra, lets the user zoom it in
 * half steps and saves the original to external storage. onCreate wires the controls first, then
 * starts the asynchronous load, whose callback stores the bitmap and its size; zooming does
 * nothing until that bitmap exists. Each zoom rebuilds changedBmp from srcbmp with a scale matrix,
 * so the image is always scaled from the original, not from the previous result. Both bitmaps are
 * recycled when the activity is destroyed.
 */
package com.sellelia.doitandroid.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.muyi.image.util.ImageFileCache;
import com.sellelia.bean.Constance;
import com.sellelia.doitandroid.activitys.R;
import com.sellelia.doitandroid.utils.AsyncImageLoader;
import com.priromex.common.Util;

public class ImgDisplayActivity extends Activity {
	// 网络上加载的图像
	private ImageView ivDisplayImage;
	private Button btBack;
	private Button btSave;
	private int imgId = 0;
	// 图形的缩放比例
	private double scale = 0.5;
	// 宽度和高度的缩放比例. 初始化为1
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	// 原始的图片
	private Bitmap srcbmp;
	// 修改过后的图片
	private Bitmap changedBmp;
	// 数字放大器设置
	private ZoomControls zcZooms;

	int maxHeight;
	int maxWidth;

	/**
	 * 初始化相应的控件
	 */
	private void initViews() {
		btBack = (Button) findViewById(R.id.btIvBack);
		btSave = (Button) findViewById(R.id.btIvSave);
		ivDisplayImage = (ImageView) findViewById(R.id.ivImage);
		zcZooms = (ZoomControls) findViewById(R.id.zcZooms);
		// 放大事件处理
		zcZooms.setOnZoomInClickListener(new ZoomIntClickListener());

		// 缩小事件处理
		zcZooms.setOnZoomOutClickListener(new ZoomOutClickListener());

		// 按钮事件处理
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBmp();
			}

		});
	}

	private void saveBmp() {
		if (!Util.isSdCardExist()) {
			Toast.makeText(this, "没有SD卡, 无法保存", Toast.LENGTH_SHORT).show();
		} else if (srcbmp != null) {
			// Saves srcbmp, not changedBmp, so the current zoom level has no effect on the saved
			// file; if the image has not loaded, nothing happens.
			ImageFileCache.saveBmpToSd(srcbmp, getIntent().getStringExtra("imgUrl"));
			Toast.makeText(this, "图片已保存到" + Constance.DOIT_DIR, Toast.LENGTH_SHORT).show();
		}
	}

	// 用于加载图片的工具
	AsyncImageLoader asyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageviewer);
		// 初始化控件
		initViews();
		
		asyncImageLoader = new AsyncImageLoader();
		Intent i = getIntent();
		String imgUrl = i.getStringExtra("imgUrl");

		// Without a URL nothing loads, srcbmp stays null and the zoom and save buttons do nothing.
		if (imgUrl != null) {
			asyncImageLoader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap b, String imgUrl) {
					srcbmp = b;
					
					ivDisplayImage.setImageBitmap(b);
					
					// Stored for the source rectangle of createBitmap in zoomIn and zoomOut.
					bmpWidth = srcbmp.getWidth();
					bmpHeight = srcbmp.getHeight();
				}

			});
		}
	}

	int bmpWidth ;
	int bmpHeight;
	
	// 用于保存内存空间
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			if (!bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	@Override
	protected void onDestroy() {
		recycleBitmap(srcbmp);
		recycleBitmap(changedBmp);
		super.onDestroy();
	}

	// 放大以前的图片
	private void zoomIn() {
		// 计算缩放比例.
		scaleWidth = (float) (scaleWidth + scale);
		scaleHeight = (float) (scaleHeight + scale);
		Log.e("scaleWidth", String.valueOf(scaleWidth));
		Log.e("scaleHeight", String.valueOf(scaleHeight));
		
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		changedBmp = Bitmap.createBitmap(srcbmp, 0, 0, bmpWidth, bmpHeight,
				matrix, true);

		// 把变化的图片输出到ImageView控件中
		ivDisplayImage.setImageBitmap(changedBmp);
	}

	// 缩小图片
	private void zoomOut() {
		// 缩放数度
		scaleWidth = (float) (scaleWidth - scale);
		scaleHeight = (float) (scaleHeight - scale);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		changedBmp = Bitmap.createBitmap(srcbmp, 0, 0, bmpWidth, bmpHeight,
				matrix, true);

		// 把变化的图片输出到ImageView控件中
		ivDisplayImage.setImageBitmap(changedBmp);
	}

	/*
	 * 放大图像事件处理代码
	 */
	class ZoomIntClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 图片尚未加载完成时不缩放
			if (srcbmp != null && scaleWidth < 2)
				zoomIn();
		}
	}

	/*
	 * 缩小图像事件处理代码
	 */
	class ZoomOutClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 图片尚未加载完成时不缩放
			if (srcbmp != null && scaleWidth > 1)
				zoomOut();
		}
	}
}
