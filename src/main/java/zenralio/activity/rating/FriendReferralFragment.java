/*
 * Builds the referral screen's shared layout from its arguments: description and action layouts
 * are inflated into stubs, and the title, image and text come from the bundle made by
 * createBundle. Subclasses wire the share buttons and the disclaimer, typically through
 * initShareAction, which shows a button only when its bit is set in the available-action mask and
 * reports clicks to the ShareListener. The nested ProgressIndicator holds a hidden, loading or
 * error state, which is saved by ordinal across recreation and applied to its views once they are
 * bound.
 */
package zenralio.activity.rating;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.login.LanguageUtil;

import utils.Logger;

/**
 * Base class for all "Refer A Friend" sharing a referral code screen.
 */

public abstract class FriendReferralFragment extends BaseFragment {

    /**
     * Single-bit flags, so several actions combine into one int mask; the activity uses INITIAL
     * for the fetch it makes at start.
     */
    public final static int SMS = 1;
    public final static int EMAIL = 2;
    public final static int CLIPBOARD = 4;
    public final static int SHARE = 8;
    public final static int INITIAL = 16;

    private final static String BOLD_TITLES = "FriendReferralFragment.BOLD_TITLES";
    private final static String SHARE_ACTIONS = "FriendReferralFragment.SHARE_ACTIONS";
    private final static String DESCRIPTION_LAYOUT = "FriendReferralFragment.DESCRIPTION_LAYOUT";
    private final static String ACTIONS_LAYOUT = "FriendReferralFragment.ACTIONS_LAYOUT";
    private final static String CONTENT_IMAGE = "FriendReferralFragment.CONTENT_IMAGE";
    private final static String TITLE_TEXT = "FriendReferralFragment.TITLE_TEXT";
    private final static String CONTENT_TEXT = "FriendReferralFragment.CONTENT_TEXT";

    private static final String PROGRESS_STATE = "FriendReferralFragment.progressState";

    /**
     * Set by the activity in registerFragment; clicks that arrive before then are dropped.
     */
    private ShareListener m_listener;
    /**
     * Created together with the fragment, so a state restored in onCreateGuarded is held until
     * bindViews shows it.
     */
    private final ProgressIndicator m_progressIndicator = new ProgressIndicator();

    public FriendReferralFragment() {
    }

    /**
     * Fills the arguments read in onCreateViewGuarded; the ids are resource ids, and shareOptions
     * is a mask of the action flags.
     */
    public static Bundle createBundle(int shareOptions, int descriptionLayoutId, int actionsLayoutId,
                                      int imageResourceId, int titleResourceId, CharSequence contentText, boolean boldTitles){
        Bundle b = new Bundle();
        b.putInt(SHARE_ACTIONS,shareOptions);
        b.putInt(DESCRIPTION_LAYOUT,descriptionLayoutId);
        b.putInt(ACTIONS_LAYOUT,actionsLayoutId);
        b.putInt(CONTENT_IMAGE,imageResourceId);
        b.putInt(TITLE_TEXT,titleResourceId);
        b.putCharSequence(CONTENT_TEXT, contentText);
        b.putBoolean(BOLD_TITLES, boldTitles);
        return  b;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return BaseSubscription.EMPTY;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        if (savedInstanceState != null){
            // The saved int is an enum ordinal, so reordering State would change what older saved
            // states restore to.
            final ProgressIndicator.State newState = ProgressIndicator.State.values()[savedInstanceState.getInt(PROGRESS_STATE)];
            m_progressIndicator.setState(newState);
        }
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View root = inflater.inflate(R.layout.friend_referral_fragment, container, false);

        final ViewStub descriptionStub = (ViewStub)root.findViewById(R.id.descriptionViewStub);
        // Each stub is inflated with the layout id from the arguments before any views inside it
        // are looked up by id.
        descriptionStub.setLayoutResource(getArguments().getInt(DESCRIPTION_LAYOUT));
        descriptionStub.inflate();

        final ViewStub actionsStub = (ViewStub)root.findViewById(R.id.actionsViewStub);
        actionsStub.setLayoutResource(getArguments().getInt(ACTIONS_LAYOUT));
        actionsStub.inflate();

        final ImageView imageView = (ImageView)root.findViewById(R.id.contentImageView);
        if(imageView != null){
            // Falls back to the launcher icon when no image id was passed; the image view may be
            // absent from the inflated layouts.
            imageView.setImageResource(getArguments().getInt(CONTENT_IMAGE, R.mipmap.ic_launcher));
        }

        final TextView titleTextView = (TextView)root.findViewById(R.id.titleTextView);
        titleTextView.setText(getArguments().getInt(TITLE_TEXT));
        final TextView contentTextView = (TextView)root.findViewById(R.id.contentTextView);
        contentTextView.setText(getArguments().getCharSequence(CONTENT_TEXT));

        // Receives the root view, so subclasses can find the action views that were inflated from
        // the stub.
        initShareButtons(root, getArguments().getInt(SHARE_ACTIONS), LanguageUtil.isRtl());

        View progressIndicator = root.findViewById(R.id.progressIndicator);
        // Binding here applies any restored state to the views right away.
        m_progressIndicator.bindViews(progressIndicator);

        setupDisclaimerTextView((TextView)root.findViewById(R.id.disclaimerTextView));

        if(getArguments().getBoolean(BOLD_TITLES)){
            titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
            // Raises only the top padding, to the nav_l dimension, and keeps the other sides.
            titleTextView.setPadding(titleTextView.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.nav_l),
                    titleTextView.getPaddingRight(), titleTextView.getTotalPaddingBottom());
            final TextView shareTextView = (TextView)root.findViewById(R.id.shareTextView);
            shareTextView.setTypeface(shareTextView.getTypeface(), Typeface.BOLD);
        }
        return  root;
    }

    public abstract void initShareButtons(View actionsView, int availableShareActions, boolean rtl_languages);
    public abstract void setupDisclaimerTextView(TextView disclaimerTextView);

    /**
     * A bit test decides visibility: with mask 6 (EMAIL | CLIPBOARD), checking SMS = 1 gives 6 & 1
     * = 0, which hides both views. In right-to-left languages the image is also shown and
     * clickable; otherwise only the text view is.
     */
    public final void initShareAction(View actionsView, int textViewId, int imageViewId, int shareActionToCheck, int availableShareActions, boolean rtlLanguages){
        final View textView = actionsView.findViewById(textViewId);
        final View imageView = actionsView.findViewById(imageViewId);
        if ((availableShareActions & shareActionToCheck) > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(v -> onButtonClicked(shareActionToCheck));
            if(rtlLanguages){
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(v -> onButtonClicked(shareActionToCheck));
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }

    public void onButtonClicked(int shareAction) {
        if(m_listener != null){
            m_listener.onShareClicked(shareAction);
        }
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        // Stores the ordinal that onCreateGuarded later turns back into a State.
        outState.putInt(PROGRESS_STATE, m_progressIndicator.getState().ordinal());
    }

    public void setOnFriendReferralFragmentListenerListener(ShareListener listener) {
        m_listener = listener;
    }

    public void setProgressStatus(ProgressIndicator.State state){
        m_progressIndicator.setState(state);
    }

    /**
     * Empty here; subclasses that display the link override it.
     */
    public void updateReferralLinkInUi(String referralLink) {
        // NOP
    }

    public interface ShareListener {
        void onShareClicked(int shareAction);
    }

    public static class ProgressIndicator {

        public State state = State.NONE;

        public View container;
        public View loadingBar;
        public View errorImage;
        public TextView messageText;

        public State getState() {
            return state;
        }

        /**
         * Must run before any state change can be shown, because updateView dereferences the
         * container and its children.
         */
        public void bindViews(View container){
            this.container = container;
            loadingBar = container.findViewById(R.id.loadingProgressBar);
            errorImage = this.container.findViewById(R.id.errorImageView);
            messageText = this.container.findViewById(R.id.messageTextView);
            updateView();
        }

        /**
         * Before bindViews only the field changes, and setting an unchanged state skips the view
         * update.
         */
        public void setState(State state){
            if(this.state != state){
                this.state = state;
                if(container != null){
                    updateView();
                }
            }
        }


        public final void updateView(){
            // NONE hides only the container and leaves each child's visibility as last set,
            // whereas LOADING and ERROR set every child explicitly.
            switch (state) {
                case LOADING:
                    container.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    errorImage.setVisibility(View.GONE);
                    messageText.setText(R.string.FRIEND_REFERRAL_SHARE_PROGRESS);
                    break;
                case ERROR:
                    container.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    errorImage.setVisibility(View.VISIBLE);
                    messageText.setText(R.string.FRIEND_REFERRAL_SHARE_ERROR);
                    break;
                case NONE:
                    container.setVisibility(View.GONE);
                    break;
                default:
                    Logger.logError("Unknown State was set to ProgressIndicator in \"Refer a Friend\" screen");
                    container.setVisibility(View.GONE);
                    state = State.NONE;
            }
        }

        public enum State {
            NONE, LOADING, ERROR
        }
    }

}
