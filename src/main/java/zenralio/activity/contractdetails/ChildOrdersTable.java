package zenralio.activity.contractdetails;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import account.Account;
import app.brarovia.FieldTags;
import control.AppConfig;
import liveorders.LiveOrdersController;
import messages.ApiError;
import messages.MessageType;
import models.TableController;
import orders.OrderEntry;

/**
 * The orders attached to a parent order (its child orders: profit taker, stop loss...): the account's live orders
 * ("LO") whose parent is that order. Its model (a LiveOrdersController) is what an order screen's list shows.
 */
public abstract class ChildOrdersTable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Long m_parentId;
    private final List m_columns;
    private final Model m_model = new Model();
    private String m_requestId;

    public ChildOrdersTable(Long parentId, List columns) {
        m_parentId = parentId;
        m_columns = columns;
    }

    /** The name the table's settings are kept under. */
    public abstract String modelName();

    /** The page the table is on. */
    public abstract String pageId();

    public Object getTableModel() {
        return m_model;
    }

    public List getColumns() {
        return m_columns;
    }

    /** The table waits for (or follows) the server's orders. */
    public boolean isActive() {
        return m_requestId != null;
    }

    /** Stops waiting for the orders; the rows stay. */
    public void stop() {
        m_requestId = null;
    }

    /** Gives up the request before it was answered. */
    public void cancel() {
        stop();
    }

    /** The table is gone: no rows. */
    public void destroy() {
        stop();
        m_model.setOrders(null);
    }

    private void request(Account account) {
        MessageType request = new MessageType(ordertable.LiveOrdersTable.MESSAGE_TYPE);
        if (account != null && account.getAccountId() != null) {
            request.put(FieldTags.ACCOUNT_OR_ALLOC_ID, account.getAccountId());
        }
        m_requestId = AppConfig.instance().sendRequest(request, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                List<OrderEntry> children = new ArrayList<>();
                for (OrderEntry order : ordertable.LiveOrdersTable.parse(reply.getPayload())) {
                    if (m_parentId != null && String.valueOf(m_parentId).equals(order.getParentOrderId())) {
                        children.add(order);
                    }
                }
                MAIN.post(() -> {
                    if (isActive()) {
                        m_model.setOrders(children);
                    }
                });
            }

            @Override
            public void onFailure(String reason) {
                utils.Logger.warning(modelName() + ": " + reason);
            }
        });
    }

    /** The rows of the child orders, for the account it is set to. */
    public class Model extends LiveOrdersController implements TableController {
        private Account m_account;

        @Override
        public void setAccount(Account account) {
            m_account = account;
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (enabled) {
                request(m_account);
            } else {
                stop();
            }
        }
    }
}
