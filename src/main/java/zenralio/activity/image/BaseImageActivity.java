/*
 * Base for image-only activities: it turns off the navigation menu and chooses an ImageView scale
 * type by comparing a bitmap's size with the display area.
 */
package zenralio.activity.image;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

import geometry.AspectRatio;

import zenralio.activity.base.BaseActivity;
import zenralio.shared.activity.base.BaseSubscription;

public abstract class BaseImageActivity<T extends BaseSubscription> extends BaseActivity 
{
	@Override
	public boolean allowShowNavMenu() {
		// disallow on image-based activities	
		return false;
	}

	/**
	 * An exact size match, or a matching aspect with one side exact and the other smaller, gives
	 * CENTER; another matching aspect gives FIT_CENTER; anything else gives FIT_XY. For example, a
	 * 1080×1920 image in a 1080×1920 area gives CENTER.
	 */
	public ImageView.ScaleType calcScaleType(int maxX, int maxY, int imageW, int imageH) 
	{
		boolean fitsWidth = imageW == maxX;
		boolean fitsHeight = imageH == maxY;
		boolean fitsAspectRatio = AspectRatio.fitsAspect(imageW, imageH, maxX, maxY);
		ImageView.ScaleType st;
		if ( fitsWidth && fitsHeight ) {
			st = ImageView.ScaleType.CENTER;
		} else if ( fitsAspectRatio 
				&& ((fitsWidth && imageH < maxY) || (fitsHeight && imageW < maxX))
				) {
			st = ImageView.ScaleType.CENTER;
		} else if ( fitsAspectRatio ) {
			st = ImageView.ScaleType.FIT_CENTER;
		} else {
		    st = ImageView.ScaleType.FIT_XY;
		}
		return st;
	}

	public void setBitmap(Rect imageSize, Bitmap bm, ImageView imageView) {

		// bm must be non-null, because its width and height are read here.
		imageView.setScaleType(calcScaleType(imageSize.width(), imageSize.height(), bm.getWidth(), bm.getHeight()));
		imageView.setImageBitmap(bm);
	}
	
}
