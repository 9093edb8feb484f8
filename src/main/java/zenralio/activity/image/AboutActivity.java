/*
 * Shows the about pages full screen as swipeable images, using the base class's flipper and
 * subscription. A page configuration dialog, id 82, offers next-page and previous-page entries
 * that leave the dialog open. onCreateDialog keeps a reference to that dialog and refreshes its
 * items each time it is shown. Each page action refreshes the items again, so their enabled flags
 * follow the swiper's position. Dismissing the dialog clears the reference, which turns any later
 * refresh into a no-op.
 */
package zenralio.activity.image;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.ui.component.PageIndicatorToast;

import app.resources.AndroidResources;

import configdialog.ConfigDialog;

import java.util.ArrayList;
import java.util.List;

import app.bridge.SubscriptionManager;

public class AboutActivity extends BaseAdImageActivity<AboutSubscription> implements ConfigMenuItems {

	/**
	 * Non-null only between onCreateDialog for dialog 82 and dismissPageConfigurationDialog.
	 */
	private ConfigDialog		m_configDialog;
	private PageIndicatorToast	m_pageIndicator;

	@Override public AboutSubscription createSubscription() {
		return new AboutSubscription(SubscriptionManager.aboutKey);
	}

	/**
	 * Static entry point to the refresh, used by the dialog's show listener.
	 */
	public static void refreshConfigDialog(AboutActivity o) {
		o.prepareConfigPageDialog();
	}

	// @formatter:off
	private void prepareConfigPageDialog() {

		// nothing to do, when the dialog is not opened
		if( m_configDialog == null ) return;
		
		// Each pair holds a label and whether that move is possible right now, as reported by the
		// swiper.
		List<Pair<String, Boolean>> items = new ArrayList<Pair<String, Boolean>>();
		items.add(new Pair<String, Boolean>(AndroidResources.getString(R.string.PREV_PAGE), Boolean.valueOf(m_swiper.hasPrevious())));
		items.add(new Pair<String, Boolean>(AndroidResources.getString(R.string.NEXT_PAGE), Boolean.valueOf(m_swiper.hasNext())));
		m_configDialog.setItems(items);
	}

	@Override public List<PageConfigContext> configItemsList() {
		List<PageConfigContext> list = new ArrayList<PageConfigContext>();		
		// Because ACTION_DO_NOT_DISMISS keeps the dialog open, the items are rebuilt after each
		// flip to match the new page.
		Runnable nextPage = () -> { 
			m_swiper.showNext();
			prepareConfigPageDialog(); 
		};
		list.add(new PageConfigContext(AndroidResources.getString(R.string.NEXT_PAGE), PageConfigContext.PageConfigType.ACTION_DO_NOT_DISMISS, nextPage, null, "NextPage"));
		Runnable prevPage = () -> { 
			m_swiper.showPrevious();
			prepareConfigPageDialog();
		};
		list.add(new PageConfigContext(AndroidResources.getString(R.string.PREV_PAGE), PageConfigContext.PageConfigType.ACTION_DO_NOT_DISMISS, prevPage, null, "PreviousPage"));
		return list;
	}
	// @formatter:on

	@Override
	public BaseSubscription.SubscriptionKey createSubscriptionKey() {
		return SubscriptionManager.aboutKey;
	}

	@Override public void dismissPageConfigurationDialog() {
		super.dismissPageConfigurationDialog();
		// Clearing the reference makes later refreshes return at once until the dialog is created
		// again.
		m_configDialog = null;
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog d = super.onCreateDialog(id, args);
		// 82 is the page configuration dialog
		if( id == 82 ) {
			m_configDialog = (ConfigDialog)d;
			d.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override public void onShow(DialogInterface dialog) {
					// Refreshed on each show, since the swiper may have moved while the dialog was
					// hidden.
					refreshConfigDialog(AboutActivity.this);
				};
			});
		}
		return d;
	}

	@Override
	public void onCreateGuarded(Bundle savedInstanceState) {
		super.onCreateGuarded(savedInstanceState);

		// set fullscreen
		setFullscreen();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.about);
		
		// show current version text
		((TextView) findViewById(R.id.text_version)).setText("1.4.844");

		m_pageIndicator = new PageIndicatorToast(this, 5);
		
		// The swiper must exist before populateImages adds pages to it.
		setupSwiper();
		
		// Reads the key that BaseAdImageActivity.onSaveInstanceStateGuarded writes; a first launch
		// starts at page 0.
		populateImages(savedInstanceState != null ? savedInstanceState.getInt("zenralio.activity.image.aboutPageNumber") : 0);
	}

	@Override
	public void onPause() 
	{
		// Cancels the dot toast so it does not stay on screen after the activity pauses.
		m_pageIndicator.cancelToast();
		super.onPause();
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		if( id == 82 ) {
			// adjust vertical offset
			WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
			wlp.y = AndroidResources.getDimensionPixels(R.dimen.component_big_gap);
		}
	}
	
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing, so the menu key opens the
		// configuration dialog instead; this replaces the base class's menu-item enabling.
		showDialog(82);
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Refreshes the dots on every touch before the base class passes the event to the swiper.
		updatePageIndicator();
		return super.onTouchEvent(event);
	}

	@Override
	public void updatePageIndicator()
	{
		// Shows the dots for the displayed index out of the total page count.
		m_pageIndicator.showDots(getCurrentPageIndex(), getPageCount());
	}
}
