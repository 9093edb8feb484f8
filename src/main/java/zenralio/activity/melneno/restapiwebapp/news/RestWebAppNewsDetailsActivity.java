/*
 * News details activity that shows one article in a REST web app, with next and previous buttons
 * that step through a list of articles. createNewsDetailsIntent packs the web app params, a
 * transparency flag and, when present, the article id and title lists. The fragment turns these
 * into an ArticleNavigator. Each button click moves the fragment's navigator and reloads it.
 * updateUI then reads the new position back to show or hide the buttons and to set the toolbar
 * title.
 */
package zenralio.activity.melneno.restapiwebapp.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.resources.AndroidResources;
import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;
import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.web.WebAppParams;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

import strings.StringUtils;

public class RestWebAppNewsDetailsActivity extends RestWebAppActivity<RestWebAppNewsDetailsFragment> {

    /**
     * Stays null when the title layout has no next button; its click handler is then never set.
     */
    private View m_nextButton;

    private View m_prevButton;

    @Override
    public RestWebAppNewsDetailsFragment createFragment() {
        RestWebAppNewsDetailsFragment c = new RestWebAppNewsDetailsFragment();
        c.setArguments(this.getIntent().getExtras());
        return c;
    }

    public static Intent createNewsDetailsIntent(Context ctx, WebAppParams params, List<String> artcileIds, List<String> artcileTitles) {
        Intent intent = new Intent(ctx, RestWebAppNewsDetailsActivity.class);
        // Reuses an instance already at the top of the task instead of stacking another one on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("zenralio.activity.webapp.url.data", params);
        intent.putExtra("zenralio.activity.transparent", true);
        // The lists are added only when the id list is not empty, so titles sent without ids are
        // dropped.
        if(!Logger.isEmpty(artcileIds)){

            if (artcileIds != null) {
                intent.putStringArrayListExtra("zenralio.activity.news.artclies.ids",

                        (artcileIds instanceof ArrayList ? (ArrayList<String>)artcileIds
                                : new ArrayList<String>(artcileIds)));
            }

            if (artcileTitles != null) {
                intent.putStringArrayListExtra("zenralio.activity.news.artclies.headers",

                        (artcileTitles instanceof ArrayList ? (ArrayList<String>)artcileTitles
                                : new ArrayList<String>(artcileTitles)));
            }
        }
        return intent;
    }

    private void updateTitle(){
        // The header is null when the fragment has no ArticleNavigator subscription.
        String article = fragment().headerForCurrentArticle();
        ((TextView)this.getTwsToolbar().getTitleView()).setText(StringUtils.isNotEmpty(article) ?
                Html.fromHtml(article
                ) : AndroidResources.getString(R.string.NEWS_DETAILS));
    }

    private void updateUI(){
        BaseUIUtil.setVisibleOrGone(m_nextButton, fragment().hasNextArticle());
        BaseUIUtil.setVisibleOrGone(m_prevButton, fragment().hasPrevArticle());
        updateTitle();
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_rest_news_details;
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    @Override
    public void onCreateGuarded(Bundle saved) {
        super.onCreateGuarded(saved);

        // Without a fragment the buttons are not wired and the UI is never updated.
        if(fragment() != null){
            final RestWebAppNewsDetailsFragment traker = fragment();

            if((m_nextButton = findViewById(R.id.next_news_Button)) != null){
                m_nextButton.setOnClickListener(v -> {
                    // The navigator moves and reloads before updateUI runs, so the visibility and
                    // title reflect the new article.
                    traker.onNextNewsArticle();
                    updateUI();
                });
            }
            if((m_prevButton = findViewById(R.id.prev_news_Button)) != null) {
                m_prevButton.setOnClickListener(v -> {
                    traker.onPrevNewsArticle();
                    updateUI();
                });
            }

            // Sets the starting button visibility and title for the first article before any
            // click.
            updateUI();
        }
    }

    @Override
    public void onResumeGuarded(){
        super.onResumeGuarded();
        // Refreshes the toolbar each time the activity returns to the foreground.
        refreshToolbar();
    }
}
