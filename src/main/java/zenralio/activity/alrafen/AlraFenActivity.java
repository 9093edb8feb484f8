package zenralio.activity.alrafen;

import android.content.Intent;
import android.os.Bundle;

import app.alrafen.orderentry.AlraFenBase;

import alrafen.BookLogic;
import alrafen.TradeActivityHost;

import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The book trader: the price ladder of the contract the search picked (its conidExchange in the
 * intent), the screen of its own that AlraFenBase holds the book for. A tap on a price opens the
 * order entry at that price (BookLogic); an error of the book closes the screen.
 */
public class AlraFenActivity extends BaseAlraFenActivity implements TradeActivityHost {

    private Book m_book;
    private BookLogic m_logic;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.alrafen_levels_new);
        // A recreated screen (e.g. after rotation) finds its book again under its key.
        m_book = locateSubscription() instanceof Book ? locateSubscription()
                : new Book(createSubscriptionKey(), getIntent().getStringExtra("zenralio.activity.conidExchange"));
        m_logic = new BookLogic(this, findViewById(android.R.id.content), getLayoutInflater(), m_book);
    }

    /** The book, bound while the screen is resumed. */
    @Override
    public BaseSubscription getSubscription() {
        return m_book;
    }

    @Override
    public void onPostResumeGuarded() {
        m_logic.start();
    }

    @Override
    public void onPauseGuarded() {
        m_logic.stop();
    }

    @Override
    public void recenterTable(int side) {
        m_logic.recenter(side);
    }

    @Override
    public void startActivityRWMode(Intent intent) {
        roRwSwitchLogic().startActivityAsync(intent);
    }

    @Override
    public void openLiveOrders() {
    }

    /** The book of the screen's contract, kept under the screen's key. */
    public static class Book extends AlraFenBase {
        public Book(BaseSubscription.SubscriptionKey key, String conidExch) {
            super(key, conidExch);
        }

        @Override
        public TradeActivityHost getBookView() {
            return (TradeActivityHost) activity();
        }
    }
}
