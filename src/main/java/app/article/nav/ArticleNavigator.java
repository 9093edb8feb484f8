/*
 * Keeps an ordered list of article ids, a matching list of titles and a current id, and moves the
 * current id one step forward or back through the list for a REST-driven web view. Every
 * navigation query finds the current id with indexOf, so its position is worked out again on each
 * call, and the first occurrence wins when an id repeats. The nested URL logic reads the current
 * id from the enclosing instance and writes its URL-encoded form into the {newsId} placeholder, so
 * the page that loads follows the navigator's last move. Titles are matched to ids by position
 * only.
 */
package app.article.nav;

import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import strings.StringUtils;

import utils.Logger;
import utils.UrlParamUtil;

public class ArticleNavigator extends RestWebAppSubscription {
    public List articleIds;
    public List articleTitles;
    public String currentArticleId;

    public ArticleNavigator(BaseSubscription.SubscriptionKey key, WebAppParams initData) {
        super(key, initData);
        articleIds = new ArrayList();
        articleTitles = new ArrayList();
    }

    public void setArticleId(String articleId) {
        currentArticleId = articleId;
    }

    /**
     * Both conditions are checked before any index lookup: with no current id or an empty id list,
     * the neighbour checks answer false and the title lookup returns null.
     */
    public final boolean hasArticleList() {
        return StringUtils.isNotEmpty(currentArticleId) && !Logger.isEmpty(articleIds);
    }

    public boolean hasNextArticle() {
        if (hasArticleList()) {
            int index = articleIds.indexOf(currentArticleId);
            // Worked: with ids [a, b, c] and current b, the index is 1, so a next article exists;
            // with current c the index is 2, which equals size - 1, so there is none; an id not in
            // the list gives -1 and no neighbour in either direction.
            return index > -1 && index < articleIds.size() - 1;
        } else return false;
    }

    public boolean hasPreviousArticle() {
        if (hasArticleList()) {
            int index = articleIds.indexOf(currentArticleId);
            // Index 0 (the first article) and -1 (id not in the list) both mean there is no
            // previous article.
            return index > 0;
        } else return false;
    }

    public String moveToNext() {
        if (hasNextArticle()) {
            // Runs only after hasNextArticle has confirmed that index + 1 is in range; otherwise
            // the current id comes back unchanged, the same as after a successful move to an equal
            // id.
            int index = articleIds.indexOf(currentArticleId) + 1;
            currentArticleId = (String) articleIds.get(index);
        }
        return currentArticleId;
    }

    public String moveToPrevious() {
        if (hasPreviousArticle()) {
            int index = articleIds.indexOf(currentArticleId) - 1;
            currentArticleId = (String) articleIds.get(index);
        }
        return currentArticleId;
    }

    public void setArticleIds(List articleIds) {
        // The given list is stored by reference, so later changes the caller makes to it also
        // change navigation.
        this.articleIds = articleIds;
    }

    public void setArticleTitles(List articleTitles) {
        this.articleTitles = articleTitles;
    }

    public String getCurrentTitle() {
        if (hasArticleList() && !Logger.isEmpty(articleTitles)) {
            int index = articleIds.indexOf(currentArticleId);
            // The title list may be shorter than the id list; an id past its end gives null rather
            // than an exception.
            if (index > -1 && index < articleTitles.size()) {
                return (String) articleTitles.get(index);
            }
        }
        return null;
    }

    @Override
    public WebDrivenSubscription.ViewMode createViewMode() {
        return new WebDrivenSubscription.StandardViewMode();
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new ArticleUrlLogic(initData, this);
    }

    /**
     * An inner (non-static) class, so it can read currentArticleId and initData of the navigator
     * that created it.
     */
    public class ArticleUrlLogic extends RestWebAppUrlLogic {
        public ArticleUrlLogic(WebAppParams initData, WebDrivenHost host) {
            super(initData, host);
        }

        @Override
        public String getRuleGroupName() {
            return ArticleNavigator.this.initData.getRuleGroupName();
        }

        @Override
        public String getFrom() {
            return ArticleNavigator.this.initData.getFrom();
        }

        @Override
        public void fillUrlParams(StringBuilder url) {
            // The placeholder is filled with the encoded id, or with an empty string when there is
            // no current id.
            UrlParamUtil.replacePlaceholder(url, "{newsId}", getUrlParam());
        }

        @Override
        public boolean needsSession() {
            return true;
        }

        @Override
        public boolean needsNavigation() {
            return true;
        }

        @Override
        public boolean needsToolbar() {
            return true;
        }

        // URL-encoded id of the current article, or an empty string
        @Override
        public String getUrlParam() {
            String articleId = "";
            try {
                if (!StringUtils.isEmpty(currentArticleId)) {
                    // Uses UTF-8 form encoding, so an id "a b/c" becomes "a+b%2Fc"; if encoding
                    // throws, a warning is logged and the empty string is returned.
                    articleId = URLEncoder.encode(currentArticleId, StandardCharsets.UTF_8.name());
                }
            } catch (UnsupportedEncodingException e) {
                Logger.warning("Can't encode article id. Cause " + e.getMessage());
            }
            return articleId;
        }
    }
}
