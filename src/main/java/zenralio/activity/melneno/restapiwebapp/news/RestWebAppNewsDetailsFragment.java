/*
 * News details fragment backed by an ArticleNavigator subscription. The navigator is built from
 * the id and title lists in the fragment arguments and starts at the article id in the web app
 * params. Its public helpers let the activity query and move the position. Each helper checks the
 * subscription type first, so with no navigator they return false or null, or do nothing.
 */
package zenralio.activity.melneno.restapiwebapp.news;

import android.os.Bundle;

import zenralio.activity.base.BoolStrategy;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import app.article.nav.ArticleNavigator;

import melneno.WebAppType;

public class RestWebAppNewsDetailsFragment extends RestWebAppFragment<ArticleNavigator> {

    @Override
    public boolean closeOnNavMenuClick() {
        return true;
    }

    @Override
    public boolean isWebViewZoomAllowed() {
        // Users may zoom in the web view on article pages.
        return true;
    }

    @Override
    public ArticleNavigator newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams url) {
        ArticleNavigator an = new ArticleNavigator(key, url);
        // Arguments can be null, and so can each list in them; either way the navigator receives
        // null for that list.
        Bundle args = getArguments();
        an.setArticleIds(args != null ? args.getStringArrayList("zenralio.activity.news.artclies.ids") : null);
        an.setArticleTitles(args != null ? args.getStringArrayList("zenralio.activity.news.artclies.headers") : null);
        // The starting article is the one named in the params, not the first entry in the id list.
        an.setArticleId(url != null ? url.getNewsArticleId() : null);
        return an;
    }

    @Override
    public BoolStrategy backPressActionForLoadedWebApp() {
        // Back presses are always handled once the web app has loaded.
        return BoolStrategy.ALWAYS;
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    public boolean hasNextArticle(){
        BaseSubscription sub = getSubscription();
        // For example, before a subscription exists this returns false, so the activity hides the
        // next button.
        return ((sub instanceof ArticleNavigator) && ((ArticleNavigator)sub).hasNextArticle());
    }

    public boolean hasPrevArticle(){
        BaseSubscription sub = getSubscription();
        return ((sub instanceof ArticleNavigator) && ((ArticleNavigator)sub).hasPreviousArticle());
    }

    public String headerForCurrentArticle(){
        BaseSubscription sub = getSubscription();
        // The activity treats this null as no title and shows its default string.
        return sub instanceof ArticleNavigator ? ((ArticleNavigator)sub).getCurrentTitle() : null;
    }

    public void onNextNewsArticle(){
        BaseSubscription sub = getSubscription();
        if(sub instanceof ArticleNavigator){
            ArticleNavigator nav = (ArticleNavigator)sub;
            // The page is reloaded after moving, so the web view shows the newly selected article.
            nav.moveToNext();
            nav.reload();
        }
    }

    public void onPrevNewsArticle(){

        BaseSubscription sub = getSubscription();
        if(sub instanceof ArticleNavigator){
            ArticleNavigator nav = (ArticleNavigator)sub;
            // Mirrors onNextNewsArticle in the other direction; whether a move at the first
            // article does anything is up to the navigator.
            nav.moveToPrevious();
            nav.reload();
        }
    }

    @Override
    public String loggerName() {
        return "RestWebAppNewsDetailsFragment";
    }
}
