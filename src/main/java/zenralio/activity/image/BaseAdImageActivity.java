/*
 * Pages through a set of full-screen images supplied by the subscription's AdBrowser, with one
 * RecyclableImageView for each image. populateImages gives a bitmap only to the current page, a
 * page gets its bitmap just before the swiper flips to it, and the other pages are recycled 50 ms
 * after each animation ends. An image update that arrives during an animation is held in
 * m_delayImagesUpdate and applied in onSwiperAnimationEnd. Subclasses must call setupSwiper before
 * populateImages, and they provide createSubscription and updatePageIndicator.
 */
package zenralio.activity.image;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.RecyclableImageView;
import zenralio.shared.ui.PageFlipper;
import zenralio.shared.ui.component.SplitColorDrawable;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;


import theme.ThemeColors;

import app.bridge.SubscriptionManager;

import ads.AdBrowser;

import utils.Logger;

public abstract class BaseAdImageActivity<T extends ImageSubscription> extends BaseImageActivity<T> {

	/**
	 * Set in onCreateGuarded, either from locateSubscription or newly created, and registered
	 * there.
	 */
	protected T 		m_subscription;
	protected PageFlipper 	m_swiper;
	/**
	 * True while an image update is waiting for the current animation to end.
	 */
	private boolean		m_delayImagesUpdate;
	private boolean     m_loading;

	/**
	 * Picks the two background colors and the text color by theme, the dark pair or the light
	 * pair.
	 */
	public static void applyLoadingDummyColors(TextView dummy) {
		SplitColorDrawable g = AppConfig.isDarkTheme()
				? new SplitColorDrawable(ThemeColors.darkLoadingColor1,  ThemeColors.darkLoadingColor2)
				: new SplitColorDrawable(ThemeColors.lightLoadingColor1,  ThemeColors.lightLoadingColor2);
		int textColor = AppConfig.isDarkTheme() ? ThemeColors.darkLoadingTextColor : ThemeColors.lightLoadingTextColor;
		dummy.setBackgroundDrawable(g);
		dummy.setTextColor(textColor);
	}

	/**
	 * Only RecyclableImageView pages are recycled; any other view, or null, is left as it is.
	 */
	public static void cleanupView(View v) {
		if ( v instanceof RecyclableImageView ) {
			RecyclableImageView lastImageView = (RecyclableImageView) v;
			lastImageView.recycle();
		}
	}
	
	/**
	 * bm may be null, and then this class's setBitmap shows the empty drawable.
	 */
	private ImageView createImageView(Rect imageSize, Bitmap bm) 
	{
		RecyclableImageView rv = new RecyclableImageView(this);
		setBitmap(imageSize, bm, rv);
		return rv;
	}

	
	public abstract T createSubscription();

	public AdBrowser getAdBrowser() {
		return m_subscription.getAdBrowser();
	}
	
	public int getCurrentPageIndex() {
		return m_swiper.getDisplayedIndex();
	}

	public Rect getImageSize(DisplayMetrics dm) {
		// The image area is the whole display in pixels; for example, 1080×1920 metrics give
		// Rect(0, 0, 1080, 1920).
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}
	
	public int getPageCount() {
		return m_swiper.getPageCount();
	}

	@Override
	public BaseSubscription getSubscription() {
		// Before onCreateGuarded has run, this falls back to the base class's lookup.
		return m_subscription != null 
			 ? m_subscription
			 : super.getSubscription();
	}

	public void onAfterSwiperChange()
	{
		updatePageIndicator();
	}

	// @formatter:off
	@Override
	public void onCreateGuarded(Bundle savedInstanceState) {
		// An existing subscription is reused; only when none is found is a new one created.
		ImageSubscription subscription = (ImageSubscription) locateSubscription();
		if ( subscription == null ) {
			subscription = createSubscription();
		}
		m_subscription = (T)subscription;
		// The subscription is registered whether it was found or created.
		SubscriptionManager.register(subscription);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.about_menu, menu);
		return true;
	}

	@Override
	public void onDestroyGuarded() {
		// Null when the subclass never called setupSwiper.
		if( m_swiper != null ) {
			removeAllSwiperViews();
		}
		super.onDestroyGuarded();
	}

	// this method is called when images update completed
	public void onImagesUpdated()
	{
		// do not refresh, if currently animating
		if( m_swiper.isInAnimation() ) {
			Logger.info("onImagesUpdated inAnimation -> delayImagesUpdate");
			// the update is done once the animation ends
			m_delayImagesUpdate = true;
			updatePageIndicator();
		} else {
			// With no animation running, the update is applied at once and any older deferred flag
			// is cleared.
			m_delayImagesUpdate = false;
			Logger.info("onImagesUpdated !inAnimation -> onImagesUpdatedInt");
			onImagesUpdatedInt();		
		}
	}
	
	public void onImagesUpdatedInt() {
		populateImages(getCurrentPageIndex());
		updatePageIndicator();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// The swiper gets the first chance at the key; the base class sees it only if the swiper
		// does not handle it.
		if ( m_swiper.onKey(null, keyCode, event) ) { return true; }
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId()) {
		case R.id.next_about_page:
			m_swiper.showNext();
			return true;
		case R.id.prev_about_page:
			m_swiper.showPrevious();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override public boolean onPrepareOptionsMenu(Menu menu) 
	{
		menu.findItem(R.id.next_about_page)
			.setEnabled(m_swiper.hasNext());
		menu.findItem(R.id.prev_about_page)
			.setEnabled(m_swiper.hasPrevious());

		return true;
	}

	@Override
	public void onSaveInstanceStateGuarded(Bundle outState) {
		super.onSaveInstanceStateGuarded(outState);
		// AboutActivity.onCreateGuarded reads this key to restore the page.
		outState.putInt("zenralio.activity.image.aboutPageNumber", getCurrentPageIndex());
	}

	public void onSwiperAnimationEnd()
	{
		Logger.info("onSwiperAnimationEnd delayImagesUpdate="+m_delayImagesUpdate);
		// Applies the update that was held back while the animation ran.
		if( m_delayImagesUpdate ) {
			m_delayImagesUpdate = false;
			onImagesUpdatedInt();
		}
		
		// schedule the cleanup of the non-current pages for 50ms
		View v = m_swiper.getCurrentPage();
		if( v != null ) {
			v.postDelayed(new Runnable(){
				@Override public void run() {
					int currentIndex = m_swiper.getDisplayedIndex();
					int viewsCount = m_swiper.getPageCount();
					Logger.info("onSwiperAnimationEnd().post() currentIndex="+currentIndex+"; viewsCount="+viewsCount);
					for ( int i=0; i < viewsCount; ++i) {
						// Only the displayed page keeps its bitmap; every other page is recycled.
						if ( currentIndex == i ) continue;
						View view = m_swiper.getPage(i);
						Logger.info(" cleanupView at index "+i);
						cleanupView(view);
					}
				}
			}, 50);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Every touch goes to the swiper, and its result says whether the event was handled.
		return m_swiper.handleTouch(event);
	}

	public void populateImages(int currentIndex) {
		Rect imageSize = getImageSize(BaseUIUtil.getContextDisplayMetrics(this));
		AdBrowser adBrowser = getAdBrowser();
		// The old pages are recycled and removed, so the page list is rebuilt from the browser's
		// current image count.
		removeAllSwiperViews();
		// only the current page gets its bitmap now; preLoadView loads a page before it is flipped to
		for ( int i = 0; i < adBrowser.getImageCount(); ++i ) {
			m_swiper.addPage(createImageView(imageSize, i == currentIndex ? adBrowser.getImage(i, imageSize) : null));
		}
		m_swiper.gotoPage(currentIndex, true);
	}
	
	public void preLoadView(int loadIndex)
	{
		int viewsCount = m_swiper.getPageCount();
		Logger.info("preLoadView(loadIndex=" + loadIndex + ") viewsCount=" + viewsCount + "; currentIndex=" + m_swiper.getDisplayedIndex());
		// Out-of-range indices are ignored. For example, showNext on the last of 5 pages asks for
		// index 5 and preloads nothing.
		if ( loadIndex >= 0 && loadIndex < viewsCount ) {
			Rect imageSize = getImageSize(BaseUIUtil.getContextDisplayMetrics(this));
			// Replaces the placeholder on the target page with the real bitmap before the flip.
			setBitmap(imageSize, getAdBrowser().getImage(loadIndex, imageSize), (ImageView) m_swiper.getPage(loadIndex));
		}
	}
		
	public void removeAllSwiperViews()
	{
		for (View p : m_swiper.getPages()) {
			cleanupView(p);
		}
		m_swiper.removeAllPages();
	}

	@Override
	public void setBitmap(Rect imageSize, Bitmap bm, ImageView imageView) {
		// A null bitmap shows the empty drawable instead of reaching the base method, which reads
		// the bitmap's size.
		if ( bm == null ) {
			imageView.setImageResource(R.drawable.empty);
		} else {
			super.setBitmap(imageSize, bm, imageView);
		}
	}
	
	public void setupSwiper()
	{
		m_swiper = new PageFlipper(this, R.id.swipe_ads, new PageFlipper.PageFlipListener(){
			@Override public void onFlipForward() {
			}
			@Override public void onFlipBackward() {
				onAfterSwiperChange();
			}
			@Override public void onAnimationEnd() 
			{
				onSwiperAnimationEnd();
			}}) {
			@Override public void gotoPageAnimated(int targetIndex)
			{
				// A flip asked for during an animation is dropped, so each preload is paired with
				// the flip that follows it.
				if( isInAnimation() ) {
					return;
				}
				preLoadView(targetIndex);
				super.gotoPageAnimated(targetIndex);
			}
			@Override public void showNext()
			{
				if( isInAnimation() ) {				
					return;
				}
				// The neighbouring page is loaded before super.showNext starts the animation, so
				// the image is ready when it slides in.
				preLoadView(m_swiper.getDisplayedIndex()+1);
				super.showNext();
			}
			@Override public void showPrevious()
			{
				if( isInAnimation() ) {
					return;
				}
				preLoadView(m_swiper.getDisplayedIndex()-1);
				super.showPrevious();
			}
		};
	}
	
	/**
	 * Called after image updates, backward flips and touches, and on each AboutActivity touch.
	 */
	public abstract void updatePageIndicator();

}
