package bulletinview;

import bulletin.Bulletin;

/**
 * A screen that shows one bulletin at a time; the bulletins handler tells it which one.
 */
public interface BulletinViewer {

    /** Shows the given bulletin; null when there is none to show. */
    void updateFromBulletinHandler(Bulletin currentBulletin);

    /** Tells the viewer whether it is the page on screen (bulletins are marked read only then). */
    void onScreen(boolean onScreen);
}
