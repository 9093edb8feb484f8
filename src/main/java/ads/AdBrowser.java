package ads;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Source of the images shown by the image pager screens: one image a page. This app has no art
 * of its own for them, so each page is one plain shape of the page's colour.
 */
public class AdBrowser {
	private final int[] m_colors;

	public AdBrowser(int... colors) {
		m_colors = colors;
	}

	public int getImageCount() {
		return m_colors.length;
	}

	/** The page's image at the screen's size. */
	public Bitmap getImage(int index, Rect size) {
		Bitmap bm = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.RGB_565);
		bm.eraseColor(m_colors[index]);
		return bm;
	}
}
