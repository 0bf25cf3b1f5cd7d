/*
 * Asks any camera app to write a photo into one fixed cache file, then decodes that file with
 * ZXing. onActivityResult reads the same path that takePicture handed out through EXTRA_OUTPUT. A
 * cancelled capture closes the screen. A picture with no readable code shows a toast and keeps the
 * screen open, so the button can retry.
 */
package com.dalvaren.as.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.utils.ToastUtil;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描条码: takes a picture through the camera app and reads the barcode in it. A code found is
 * returned as RESULT_OK with the "BarCode" extra; otherwise the screen stays for another picture.
 */
public class CaptureActivity extends BaseActionBarActivity {

	/**
	 * Ties the camera's answer back to onActivityResult.
	 */
	private static final int REQUEST_CODE_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setActionBarTitle("扫描条码");

		Button btnTakePicture = (Button) findViewById(R.id.btnTakePicture);
		btnTakePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

		// Recreated while the camera was open: its answer is still to come.
		if (savedInstanceState == null) {
			takePicture();
		}
	}

	private File getPictureFile() {
		// The external cache is preferred, but it can be null when external storage is
		// unavailable, hence the internal fallback.
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		dir.mkdirs();
		// The name never changes, so only one picture is kept at a time.
		return new File(dir, "barcode.jpg");
	}

	private void takePicture() {
		File file = getPictureFile();
		// If a camera app returns OK without writing, no file exists and decode returns null
		// instead of reading an older picture.
		file.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			startActivityAnimate(intent, REQUEST_CODE_CAPTURE);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(this, "没有找到能拍照的软件");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_CAPTURE) {
			return;
		}
		// Leaving the camera without a picture leaves this screen too.
		if (resultCode != RESULT_OK) {
			finishAnimate();
			return;
		}
		String barCode = decode(getPictureFile());
		if (barCode == null) {
			ToastUtil.show(this, "未识别到条码");
		} else {
			Intent intent = new Intent();
			intent.putExtra("BarCode", barCode);
			setResult(RESULT_OK, intent);
			finishAnimate();
		}
	}

	/**
	 * The text of the barcode in the picture, or null when the picture holds none.
	 */
	private String decode(File file) {
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel; for example, a 1000×800 picture needs 800,000 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// ZXing needs only the pixel copy, so the bitmap's memory is freed at once.
		bitmap.recycle();

		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER spends more time searching, which suits a single still image.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			return null;
		} finally {
			// Clears the reader's state whether or not a code was found.
			reader.reset();
		}
		return result.getText();
	}
}
