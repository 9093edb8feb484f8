/*
 * Shows a non-cancelable dialog whose message combines a title from the argument bundle with
 * account-partition and investors-marketplace labels. create inflates the layout, fills the
 * message with plain labels so it reads at once, and attaches a show listener. Each time the
 * dialog is shown, the listener asks the link service for both link types. The callback moves to
 * the main thread, turns each label whose link was found into an HTML anchor, and re-renders the
 * message with tappable links. Any dismissal hands the activity's current intent to
 * ActivityIntentHandler.
 */
package zenralio.shared.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.resources.AndroidResources;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import zenralio.shared.app.ActivityDialog;
import zenralio.shared.app.ActivityIntentHandler;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.util.BaseUIUtil;

import control.ControlManager;

import pb.LinkCallback;
import pb.LinkInfo;
import pb.LinkTypes;

import utils.Logger;

import java.util.Map;
import java.util.Set;

public class InteractiveAdvisorsDialog extends ActivityDialog {

	/**
	 * Stores the title under the key that create and LinksUpdateTask both read back. A bundle
	 * without this key gives a null title argument to the format.
	 */
	public static Bundle createArguments(String titleForKey) {
		Bundle args = new Bundle();
		args.putString("INTERACTIVE_ADVISORS_TITLE", titleForKey);
		return args;
	}

	/**
	 * Keeps the text view and the bundle so that the asynchronous link reply can rewrite the
	 * message after the dialog appears.
	 */
	private static class ShowListener implements OnShowListener {
		private static class LinksCallback implements LinkCallback {

			/**
			 * Posted to the main thread by onLinks, because it changes the text view.
			 */
			private static class LinksUpdateTask implements Runnable {

				private final LinksCallback callback;
				private final Map links;

				/** Create a new LinksUpdateTask. */
				private LinksUpdateTask(LinksCallback callback, Map links) {
					this.callback = callback;
					this.links = links;
				}

				@Override
				public void run() {
					// With a null map nothing changes, and the plain labels set by create stay in
					// place.
					if (this.links != null) {
						// Each builder starts as the plain label and is replaced by an anchor only
						// when its link is found. For example, a marketplace link with url U gives
						// <a href="U">label</a>, while a missing partition link leaves the plain
						// partition label.
						StringBuilder investorsMarketplace = new StringBuilder(AndroidResources.getString(StringIds.investorsMarketplace));
						StringBuilder accountPartitions = new StringBuilder(AndroidResources.getString(StringIds.accountPartition));
						// Investors' marketplace link
						{
							LinkInfo marketplaceLink = ControlManager.findLink(LinkTypes.MARKETPLACE.getKey(), links);
							if (marketplaceLink != null) {
								investorsMarketplace.setLength(0);
								investorsMarketplace.append("<a href=\"");
								investorsMarketplace.append(marketplaceLink.getUrl());
								investorsMarketplace.append("\">");
								investorsMarketplace.append(AndroidResources.getString(StringIds.investorsMarketplace));
								investorsMarketplace.append("</a>");
							}
						}
						// Account partitions link
						{
							LinkInfo partitionLink = ControlManager.findLink(LinkTypes.PARTITION.getKey(), links);
							if (partitionLink != null) {
								accountPartitions.setLength(0);
								accountPartitions.append("<a href=\"");
								accountPartitions.append(partitionLink.getUrl());
								accountPartitions.append("\">");
								accountPartitions.append(AndroidResources.getString(StringIds.accountPartition));
								accountPartitions.append("</a>");
							}
						}
						// The arguments follow the order used in create: title, break, partition,
						// marketplace. The SPANNABLE buffer and LinkMovementMethod are what make
						// taps on the anchor spans open the links.
						callback.showListener.view.setClickable(true);
						callback.showListener.view.setText(BaseUIUtil.htmlToSpanned(
								AndroidResources.getFormattedString(StringIds.interactiveAdvisorsMessage,
										callback.showListener.bundle.getString("INTERACTIVE_ADVISORS_TITLE"),
										"<br/><br/>", accountPartitions.toString(), investorsMarketplace.toString())),
								TextView.BufferType.SPANNABLE);
						callback.showListener.view.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}

			}

			/**
			 * Read by LinksUpdateTask to reach the view and the bundle.
			 */
			final ShowListener showListener;

			/** Create a new LinksCallback. */
			public LinksCallback(ShowListener showListener2) {
				this.showListener = showListener2;
			}

			@Override
			public void onError(String errorMassage) {
				Logger.error("getting Investors' Marketplace link and Account Partition link failed due to " + errorMassage);
			}

			@Override
			public void onLinks(Map links) {
				// The view update runs on the main thread, wherever this reply arrives.
				BaseTwsPlatform.runOnMainThread(new LinksUpdateTask(this, links));
			}
		}

		private final TextView view;
		private final Bundle bundle;

		/** Create a new ShowListener. */
		public ShowListener(TextView view, Bundle bundle) {
			this.view = view;
			this.bundle = bundle;
		}

		@Override
		public void onShow(DialogInterface originalDialog) {
			Set linkTypes = RecordManager.of(LinkTypes.MARKETPLACE, LinkTypes.PARTITION);
			// The request is sent on every show, so showing the dialog again asks for the links
			// again.
			ControlManager.getLinkService().requestLinks(linkTypes, new InteractiveAdvisorsDialog.ShowListener.LinksCallback(this));
		}

	}

	public static void attachShowListener(Dialog dialog, TextView view, Bundle bundle) {
		dialog.setOnShowListener(new ShowListener(view, bundle));
	}

	public View view;

	public static Dialog create(Activity activity, Bundle bundle) {
		InteractiveAdvisorsDialog dialog = new InteractiveAdvisorsDialog(activity);
		// This label shows the partition text in parentheses and is never updated with a link.
		TextView clientIdView = (TextView) dialog.getView().findViewById(ViewIds.accountPartitionLabel);
		clientIdView.setText("(" + AndroidResources.getString(StringIds.accountPartition) + ")");
		TextView interactiveAdvisorsView = ((TextView) dialog.getView().findViewById(ViewIds.interactiveAdvisorsText));
		interactiveAdvisorsView.setText(
				BaseUIUtil.htmlToSpanned(AndroidResources.getFormattedString(StringIds.interactiveAdvisorsMessage,
						bundle.getString("INTERACTIVE_ADVISORS_TITLE"), "<br/><br/>",
						AndroidResources.getString(StringIds.accountPartition),
						AndroidResources.getString(StringIds.investorsMarketplace))), TextView.BufferType.SPANNABLE);
		// The listener is attached last, after the initial text is in place, so the link update
		// always overwrites the plain text.
		attachShowListener(dialog, interactiveAdvisorsView, bundle);
		return dialog;
	}

	/** Create a new InteractiveAdvisorsDialog. */
	public InteractiveAdvisorsDialog(Activity activity) {
		super(activity);
		// The layout comes from getLayoutId during construction and is inflated with no parent.
		this.view = getLayoutInflater().inflate(getLayoutId(), null);
		setView(this.view);
		// The dialog is not cancelable, so it closes only through the OK button or the explicit
		// dismiss in onBackPressed.
		setCancelable(false);
		setButton(DialogInterface.BUTTON_POSITIVE, AndroidResources.getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// This runs on every dismissal, whether from OK or back, and passes along the
				// activity's intent as it is at that moment.
				ActivityIntentHandler.INSTANCE.handle(activity, activity.getIntent());
			}
		});
	}

	@Override
	public View getView() {
		return this.view;
	}

	public int getLayoutId() {
		return LayoutIds.interactiveAdvisorsDialog;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Because the dialog is not cancelable, the default back handling does not close it. This
		// dismiss is what closes it and fires the dismiss listener.
		dismiss();
	}

}
