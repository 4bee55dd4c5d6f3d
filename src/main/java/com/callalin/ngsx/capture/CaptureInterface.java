/*
 * Draws the activity's whole window (its decor view) into an ARGB bitmap, writes it as a
 * full-quality PNG, and reports the outcome to NgsX.onCaptureCallback before returning the same
 * code. setActivity must be called first; until then every Capture fails with 401.
 */
package com.callalin.ngsx.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.callalin.ngsx.NgsX;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Captures the screen of the activity that NgsX.Init hands over, as a PNG file in the activity's
 * cache folder, and reports the result through NgsX.onCaptureCallback.
 */
public class CaptureInterface
{
	private Activity m_Activity;

	public void setActivity(Activity activity) {
		m_Activity = activity;
	}

	/**
	 * Returns 0 with the file's path as the message, 401 before Init, or 400 when the capture
	 * cannot be written.
	 */
	public int Capture() {
		if (m_Activity == null) {
			NgsX.getInst().onCaptureCallback(401, "NGS-X Init Process Not Call");
			return 401;
		}

		String str_path;
		try {
			View decor_view = m_Activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor_view.getWidth(), decor_view.getHeight(), Bitmap.Config.ARGB_8888);
			decor_view.draw(new Canvas(bitmap));

			// The name is fixed, so each capture overwrites the previous file.
			File file = new File(m_Activity.getCacheDir(), "ngsx_capture.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			str_path = file.getAbsolutePath();
		}
		catch (Exception ex) {
			// Any failure reports the exception's message, which may be null. For example,
			// createBitmap throws for a zero width before layout.
			NgsX.getInst().onCaptureCallback(400, ex.getMessage());
			return 400;
		}

		NgsX.getInst().onCaptureCallback(0, str_path);
		return 0;
	}
}
