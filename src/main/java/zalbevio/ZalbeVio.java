/*
 * Keeps one server-driven portfolio view in step with the server. ZalbeVio sends subscribe, sort,
 * search, viewport, expand/collapse and visibility requests through the AppConfig session.
 * PositionStorage holds the rows and marks a "live" window of rows around the viewport.
 * MainProcessor turns incoming SectionRow updates into storage changes and listener events.
 * initialize must run first: it creates the processor and storage and sets m_subscription, which
 * the request methods check. Partition structure and the holder id are kept in the session-wide
 * PortfolioSnapshot, not in this object.
 */
package zalbevio;

import account.Account;
import control.AppConfig;
import control.LoginTelemetryManager;
import html.HtmlUtils;
import portfolio.Partition;
import portfolio.PortfolioPosition;
import app.brarovia.FieldTags;
import marketdata.DataScope;
import marketdata.IntFlags;
import utils.ListenerList;
import utils.Logger;
import utils.PrefixedLogger;
import utils.TimerThread;
import z8.ILogger;
import strings.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZalbeVio {

	/**
	 * The prefix includes this instance's hash code, so log lines from several portfolios can be
	 * told apart.
	 */
	public final ILogger logger = new PrefixedLogger("ZalbeVio@" + hashCode());
	/**
	 * May be null: the constructor only logs the problem, and initialize then sends a null account
	 * code.
	 */
	public final Account m_account;

	public final ZalbeVioType m_portfolioType;

	/**
	 * Filled from the comma-separated partition list of full rows, skipping duplicates; nothing
	 * shown here ever removes entries, so the list only grows.
	 */
	public final List m_partitionIds = new ArrayList();

	// set by sending request
	public Boolean m_absSorted;

	/**
	 * The sort settings are stored by initialize and sortPortfolio, and requestFullSynch reads
	 * them back through the static getters so that a resync keeps the current order.
	 */
	public BaseLogic m_sortingType;

	public Boolean m_reverseSort;

	// dynamic
	public final ListenerList m_listeners = new ListenerList();
	/**
	 * Non-null only between initialize and the removal of the last listener; sortPortfolio,
	 * searchPosition, requestMoveViewport and the other request methods refuse to act while it is
	 * null.
	 */
	public PortfolioRequest m_subscription;

	/**
	 * Set only by MainProcessor when a full row carries a partition id list; it is separate from
	 * the holder id stored on the session snapshot.
	 */
	public String m_holderId;

	/**
	 * Created anew by each initialize call and passed to createCommand as the response handler for
	 * most requests.
	 */
	public MainProcessor m_processor;
	public PositionStorage m_storage;

	/**
	 * The last position sent by requestMoveViewportInt, reset to 0 on unsubscribe; a server-driven
	 * move to this same position is delayed instead of being sent at once.
	 */
	public int m_lastMoveViewportRequested;

	/**
	 * The pending delayed move, if any; each new move request cancels it, so a burst of calls
	 * sends only the latest position.
	 */
	public TimerThread m_moveTimer;

	public Mode m_mode = Mode.NON_PARTITIONED;

	/**
	 * The id the session returned for the last request sent; sendCommand cancels it before sending
	 * the next one.
	 */
	public String m_requestId;

	/**
	 * A null account is logged together with an exception object but is not thrown, so
	 * construction still succeeds.
	 */
	public ZalbeVio(final Account account, final ZalbeVioType portfolioType) {
		logger.log(".new account:" + account + " portfolioType: " + portfolioType);

		if (account == null) {
			logger.err("Attempt to create ZalbeVio with null account", new IllegalArgumentException("Account is null"));
		}

		m_account = account;
		m_portfolioType = portfolioType;
	}

	/**
	 * Replaces any earlier processor and storage. The processor must exist before
	 * createSubscription is called, because it becomes the handler of the subscribe request.
	 */
	public void initialize(final IntFlags positionFields, final int viewportHeight, final int nViewportStart, final String positionsHolderId, final BaseLogic sortingType,
			final Boolean reverseSort, final Boolean absSorted, final Integer id, final Integer providerId, final String conId, final String expiry,
			final String groupId, final Integer delay, final Boolean totalInCurrency, final String ip) {

		final String accountCode = (m_account == null) ? null : m_account.getAccountId();
		m_processor = new MainProcessor();

		m_storage = new PositionStorage();
		m_storage.setViewportHeight(viewportHeight);

		m_sortingType = sortingType;
		m_reverseSort = reverseSort;
		m_absSorted = absSorted;

		// Null flags widen the subscription to DataScope.ALL; otherwise the scope is derived from
		// the requested fields.
		final DataScope scope = (positionFields == null) ? DataScope.ALL : DataScope.fromFlags(positionFields);
		m_subscription = createSubscription(accountCode, scope, viewportHeight, nViewportStart, positionsHolderId, sortingType, reverseSort, absSorted, id, providerId, conId,
				expiry, groupId, delay, totalInCurrency, ip, m_processor);
	}

	/**
	 * Builds a command for the given handler and sends the subscribe request through sendCommand.
	 * The request is returned rather than stored: initialize keeps it in m_subscription, while the
	 * unsubscribe path discards it.
	 */
	public final PortfolioRequest createSubscription(final String accountCode, final DataScope scope, final int viewportHeight, final int nViewportStart, final String positionsHolderId,
			final BaseLogic sortingType, final Boolean reverseSort, final Boolean absSorted, final Integer id, final Integer providerId, final String conId, final String expiry,
			final String groupId, final Integer delay, final Boolean totalInCurrency, final String ip, final ResponseHandler handler) {
		final QuotesSubscriptionListener command = createCommand(handler);
		final PortfolioRequest request = PortfolioRequest.subscribe(m_portfolioType, accountCode, scope, viewportHeight, nViewportStart, positionsHolderId, sortingType, reverseSort,
				absSorted, id, providerId, conId, expiry, groupId, delay, totalInCurrency, ip);
		sendCommand(command, request);
		return request;
	}

	/**
	 * Subscribes portfolio with default scope of positions.
	 */
	public void subscribe(final String conId, final String ip) {
		// Uses -1 for the viewport height, viewport start, id and provider id, and null fields,
		// which selects DataScope.ALL.
		initialize(null, -1, -1, null, null, null, null, -1, -1, conId, null, null, null, null, ip);
	}

	/**
	 * Stores the new sort settings and resets the processor. Updates that arrive afterwards are
	 * then ignored until the server sends a fresh full snapshot in the new order.
	 */
	public void sortPortfolio(final BaseLogic orderBy, final boolean reverseSort, final boolean absSorted) {
		if (m_subscription == null) {
			logger.err("Sorting attempt on unsubscribed portfolio!");
			return;
		}

		m_sortingType = orderBy;
		m_reverseSort = Boolean.valueOf(reverseSort);
		m_absSorted = Boolean.valueOf(absSorted);

		if (m_processor != null) {
			m_processor.resetSubscription();
		}

		// If m_processor is null, the command is built with a null handler.
		final QuotesSubscriptionListener command = createCommand(m_processor);
		final PortfolioRequest request = PortfolioRequest.sort(m_portfolioType, orderBy, reverseSort, absSorted);
		sendCommand(command, request);
	}

	public void searchPosition(final int delay, final String positionText) {
		if (m_subscription == null) {
			logger.err("Search attempt on unsubscribed portfolio!");
			return;
		}

		final PortfolioRequest request = PortfolioRequest.search(m_portfolioType, delay, positionText);
		sendCommandWithProcessor(request);
	}

	/**
	 * Checks run in a fixed order: no subscription, negative position, processor still waiting for
	 * a snapshot, then live-area and timer handling. A server-driven move to a position other than
	 * the last one requested is sent at once; every other accepted move is sent after a 100 delay.
	 */
	public void requestMoveViewport(final int viewportPos, final boolean fromServer) {

		final boolean debug = AppConfig.isDebugEnabled();
		if (debug) {
			logger.warning("ZalbeVio requestMoveViewport() viewportPos=" + viewportPos + "; forced=" + fromServer + "; m_lastMoveViewportRequested=" + m_lastMoveViewportRequested);
		}

		if (m_subscription == null) {
			logger.err("Move viewport attempt on unsubscribed portfolio!");
			return;
		}
		if (viewportPos < 0) {
			logger.err("Invalid viewport position" + viewportPos);
			return;
		}

		if (m_processor != null && !m_processor.isSubscribed()) {
			logger.warning("Skip viewport move due to missing snapshot! pos:" + viewportPos);
			return;
		}
		// Cancels any pending delayed move first, so that an earlier position is never sent after
		// a newer one.
		if (m_moveTimer != null) {
			m_moveTimer.cancel();
			m_moveTimer = null;
		}

		// A client-side move that stays inside the current live window needs no request, because
		// storage already holds live rows there.
		if (!fromServer && m_storage.isInLiveArea(viewportPos)) {
			if (debug) {
				logger.warning(" ignored - still in live area - do nothing");
			}
			return;
		}

		if (fromServer && m_lastMoveViewportRequested != viewportPos) {
			if (debug) {
				logger.warning(" requestMoveViewportInt...");
			}
			requestMoveViewportInt(viewportPos);
		} else {
			if (debug) {
				logger.warning(" timer.runLater requestMoveViewportInt(viewportPos=" + viewportPos + ")...");
			}

			// The Runnable captures viewportPos, so the delayed call sends the position from this
			// request even if later fields change.
			m_moveTimer = TimerThread.scheduleOnce("UPorfolioMoveTimer", 100, new Runnable() {
				@Override
				public void run() {
					if (debug) {
						logger.warning(" requestMoveViewportInt delayed...");
					}
					requestMoveViewportInt(viewportPos);
				}
			});
		}
	}

	/**
	 * Expanding looks up the partition in the session snapshot and keeps the snapshot's holder id,
	 * unless the partition reports hasOneAlt, in which case the expanded row becomes the holder.
	 * Collapsing alone sends a null holder id and tells listeners at once.
	 */
	public void requestPartitionExpandCollapse(final String expandPartitionRowId, final String collapsePartitionRowId) {
		final boolean debug = AppConfig.isDebugEnabled();
		if (debug) {
			logger.warning("ZalbeVio.requestPartitionExpandCollapse() expandPartitionRowId=" + expandPartitionRowId + "; collapsePartitionRowId=" + collapsePartitionRowId);
		}

		if (m_subscription == null) {
			logger.err("PartitionExpandCollapse attempt on unsubscribed portfolio!");
			return;
		}

		// Without a snapshot there is no partition to look up, so the request is silently dropped.
		final PortfolioSnapshot snapshot = getCurrentSnapshot();
		if (snapshot == null) {
			return;
		}

		String positionsHolderId;
		if (expandPartitionRowId == null) {
			if (collapsePartitionRowId == null) {
				logger.err("requestPartitionExpandCollapse error. both are null: expandPartitionRowId=" + expandPartitionRowId + "; collapsePartitionRowId=" + collapsePartitionRowId);
				return;
			}

			// just collapse
			if (debug) {
				logger.warning(" just collapsing collapsePartitionRowId=" + collapsePartitionRowId);
			}
			positionsHolderId = null; // no subscribing at all
			// The collapse event fires before the request is sent, and only when the row id
			// matches a known partition.
			final Partition parition = snapshot.findPartition(collapsePartitionRowId);
			if (parition != null) {
				firePartitionCollapsed(parition);
			}

		} else {
			final Partition partition = snapshot.findPartition(expandPartitionRowId);
			if (partition == null) {
				logger.err("requestPartitionExpandCollapse error. not found partition with expandPartitionRowId=" + expandPartitionRowId);
				return;
			}

			if (debug) {
				logger.warning(" partition=" + partition);
			}

			final boolean changePartitionHolder = partition.hasOneAlt();
			positionsHolderId = snapshot.getHolderId();

			if (debug) {
				logger.warning(" changePartitionHolder=" + changePartitionHolder + "; positionsHolderId=" + positionsHolderId);
			}

			if (debug) {
				logger.warning("  expandPartitionRowId=" + expandPartitionRowId + "; collapsePartitionRowId=" + collapsePartitionRowId);
			}

			if (changePartitionHolder) {
				positionsHolderId = expandPartitionRowId;
			}
		}
		// The shared processor is copied to a local so that the same instance is both reset and
		// passed to the request.
		MainProcessor processor = m_processor;
		if (positionsHolderId != null && StringUtils.isEqual(positionsHolderId, expandPartitionRowId) && processor != null) {
			// expanded partition becomes the holder: wait for a fresh snapshot
			processor.resetSubscription();
		}

		sendExpandCollapseRequest(processor, positionsHolderId, expandPartitionRowId, collapsePartitionRowId);
	}

	public void requestVisibilityToggle(final String visibilityRowId, final String nativeVisibility) {
		if (AppConfig.isDebugEnabled()) {
			logger.warning("ZalbeVio.requestVisibilityToggle() rowId=" + visibilityRowId + "; partitionFlags=" + nativeVisibility);
		}

		if (m_subscription == null) {
			logger.err("VisibilityToggle attempt on unsubscribed portfolio!");
			return;
		}

		final PortfolioRequest request = PortfolioRequest.toggleVisibility(m_portfolioType, visibilityRowId, nativeVisibility);
		sendCommandWithProcessor(request);
	}

	/**
	 * Records the position only after sending, so a later server-driven request for the same
	 * position is recognised and delayed.
	 */
	public final void requestMoveViewportInt(final int pos) {
		final PortfolioRequest request = PortfolioRequest.moveViewport(m_portfolioType, pos);
		sendCommandWithProcessor(request);
		m_lastMoveViewportRequested = pos;
	}

	/**
	 * A null processor is allowed here and yields a command with a null handler.
	 */
	public final void sendExpandCollapseRequest(final MainProcessor processor, final String positionsHolderId, final String expandPartitionRowId, final String collapsePartitionRowId) {
		final QuotesSubscriptionListener command = createCommand(processor);
		final PortfolioRequest request = PortfolioRequest.expandCollapse(m_portfolioType, expandPartitionRowId, collapsePartitionRowId, positionsHolderId);

		if (AppConfig.isDebugEnabled()) {
			logger.warning("send ExpandCollapseRequest: expandPartitionRowId=" + expandPartitionRowId + "; collapsePartitionRowId=" + collapsePartitionRowId + "; positionsHolderId="
					+ positionsHolderId + " ...");
		}
		sendCommand(command, request);
	}

	/**
	 * Cancelling the previous id before sending means at most one request id is tracked per
	 * instance; responses still arrive through the handler built into each command.
	 */
	public final void sendCommand(final QuotesSubscriptionListener command, final PortfolioRequest request) {
		AppConfig.getInstance().cancelRequest(m_requestId);
		m_requestId = AppConfig.getInstance().sendRequest(request, command);
	}

	public final void sendCommandWithProcessor(final PortfolioRequest request) {
		final QuotesSubscriptionListener command = createCommand(m_processor);
		sendCommand(command, request);
	}

	public Account getAccount() {
		return m_account;
	}

	/**
	 * The contains check stops the same listener from being added twice, so it receives each event
	 * only once.
	 */
	public void addListener(final PortfolioListener listener) {
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	public String getHolderId() {
		return m_holderId;
	}

	public List getPartitionIds() {
		return m_partitionIds;
	}

	/**
	 * The command variant depends on m_mode at call time, so setMode affects only commands created
	 * afterwards.
	 */
	public QuotesSubscriptionListener createCommand(final ResponseHandler handler) {
		return m_portfolioType.createCommand(m_mode, handler);
	}

	public static AppConfig getSession() {
		return AppConfig.getInstance();
	}

	/**
	 * The snapshot is session-wide, so every ZalbeVio instance sees the same partitions and holder
	 * id.
	 */
	public static PortfolioSnapshot getCurrentSnapshot() {
		return getSession().getSnapshot();
	}

	/**
	 * Returns null when the session has no snapshot yet.
	 */
	public static List getSnapshotPartitions() {
		List partitions = null;
		final PortfolioSnapshot snapshot = getCurrentSnapshot();
		if (snapshot != null) {
			partitions = snapshot.getPartitions();
		}
		return partitions;
	}

	/**
	 * Returns null when there is no snapshot, or when the snapshot has no holder id.
	 */
	public static String getCurrentHolderId() {
		String holderId = null;
		final PortfolioSnapshot snapshot = getCurrentSnapshot();
		if (snapshot != null) {
			holderId = snapshot.getHolderId();
		}
		return holderId;
	}

	/**
	 * Each fire method wraps its call in a Given callback and hands it to ListenerList.forwardTo,
	 * which passes each registered listener to given as an Object, cast here to PortfolioListener.
	 */
	public final void fireForceViewportMove(final boolean fromUpdate) {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).forceViewportMove(fromUpdate);
			}
		});
	}

	/**
	 * Scans the storage rows linearly. Rows without data, which applyPositions creates outside the
	 * received range, are skipped. Requires initialize to have created m_storage.
	 */
	public PortfolioPosition findPosition(final String positionId) {
		final List positions = getPositions();
		for (final Iterator it = positions.iterator(); it.hasNext();) {
			final PositionEntry entry = (PositionEntry) it.next();
			final PortfolioPosition position = entry.getPosition();
			if (position != null && StringUtils.isEqual(position.getId(), positionId)) {
				return position;
			}
		}

		return null;
	}

	public final void fireFail(final String message, final boolean isAuth) {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).fail(message, isAuth);
			}
		});
	}

	public final void firePartitionCollapsed(final Partition partition) {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).onPortfolioCollapsed(ZalbeVio.this, partition);
			}
		});
	}

	public final void fireFullSynch() {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).fullSynch();
			}
		});
	}

	/**
	 * The viewport start and position array are captured once before forwarding, so every listener
	 * gets the same values. Slots for rows without data hold null.
	 */
	public final void fireOnPortfolio(final boolean isTeamFolder) {
		final int viewportStart = m_storage.getViewportPos();
		final List positions = m_storage.getPositions();
		final PortfolioPosition[] positionArray = new PortfolioPosition[positions.size()];
		int index = 0;
		for (final Iterator it = positions.iterator(); it.hasNext(); index++) {
			final PositionEntry entry = (PositionEntry) it.next();
			positionArray[index] = entry.getPosition();
		}
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).onPortfolio(ZalbeVio.this, positionArray, viewportStart, isTeamFolder);
			}
		});
	}

	public final void firePortfolioSort() {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).onPortfolioSort(ZalbeVio.this);
			}
		});
	}

	public final void firePartitionChanged(final Partition partition) {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).onPartitionChanged(ZalbeVio.this, partition);
			}
		});
	}

	public final void firePositionsChanged(final PositionsChangedEvent event) {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).onPositionsChanged(ZalbeVio.this, event);
			}
		});
	}

	public final void firePositionAdded(final PortfolioPosition position, final int pos) {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).onPositionAdded(ZalbeVio.this, position, pos);
			}
		});
	}

	public final void fireVisibilityChanged(final boolean visible) {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).onVisibilityChanged(ZalbeVio.this, visible);
			}
		});
	}

	public final void fireSymbolSearch(final Integer index) {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).symbolSearch(ZalbeVio.this, index);
			}
		});
	}

	public final void firePositionChanged(final PortfolioPosition position, final int listPos) {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).onPositionChanged(ZalbeVio.this, position, listPos);
			}
		});
	}

	public final void firePositionRemoved(final int pos) {
		m_listeners.forwardTo(new Given() {
			@Override
			public void given(final Object something) {
				((PortfolioListener) something).onPositionRemoved(ZalbeVio.this, pos);
			}
		});
	}

	/**
	 * Only commands created after this call use the new mode.
	 */
	public void setMode(final Mode mode) {
		m_mode = mode;
	}

	@Override
	public String toString() {
		return "ZalbeVio [mode=" + m_mode + ", account=" + m_account + ", portfolioType=" + m_portfolioType + ", sortingType=" + m_sortingType + ", reverseSort=" + m_reverseSort
				+ ", absSorted=" + m_absSorted + "]";
	}

	public ZalbeVioType getType() {
		return m_portfolioType;
	}

	public List getPositions() {
		return m_storage.getPositions();
	}

	/**
	 * Removing the last listener through this method also unsubscribes.
	 */
	public void removeListener(final PortfolioListener listener) {
		removeListenerAndMaybeUnsubscribe(listener, true);
	}

	/**
	 * When the last listener goes, the processor is reset, m_subscription and the move position
	 * are cleared, and the tracked request is cancelled. A narrowed subscription and a server
	 * unsubscribe are sent only when this object is the session's active portfolio for its type.
	 */
	public void removeListenerAndMaybeUnsubscribe(final PortfolioListener listener, final boolean removeAndUnsubscribe) {
		m_listeners.remove(listener);

		if (removeAndUnsubscribe && m_listeners.isEmpty() && m_processor != null) {
			if (Logger.isEnabled()) {
				Logger.info("ZalbeVio[" + m_account + "] no more listeners - unsubscribing...");
			}

			// Responses to the narrowing subscription only need logging, so a handler that only
			// logs replaces the processor.
			final ResponseHandler dummyHandler = new ResponseHandler() {

				@Override
				public void onFailure(final String info, final SectionRow row) {
					if (Logger.isEnabled()) {
						Logger.info("ZalbeVio[" + m_account + "].unsubscribe fail: " + info);
					}
				}

				@Override
				public void onSuccess(final SectionRow row) {
					if (Logger.isEnabled()) {
						Logger.info("ZalbeVio[" + m_account + "].unsubscribe OK: " + row);
					}
				}

				@Override
				public void onUpdate(final SectionRow row) {
					if (Logger.isEnabled()) {
						Logger.info("ZalbeVio[" + m_account + "].unsubscribe OK: " + row);
					}
				}

			};

			m_processor.resetSubscription();

			final boolean isActivePortfolio = getSession().getActivePortfolio(m_portfolioType) == this;
			if (isActivePortfolio) {
				// TOTALS_ONLY portfolios fall back to the totals scope with the account's family
				// code in the account code slot; every other type falls back to positions with no
				// account code.
				final DataScope scope = m_portfolioType.equals(ZalbeVioType.TOTALS_ONLY) ? DataScope.TOTALS_ONLY : DataScope.POSITIONS;
				final String groupId = m_portfolioType.equals(ZalbeVioType.TOTALS_ONLY) && m_account != null ? m_account.getFamilyCode() : null;
				createSubscription(groupId, scope, -1, -1, null, null, null, null, null, null, null, null, null, null, null, null, dummyHandler);
			} else {
				logger.warning("removePortfolioListener() : skip server unsubscribe due to this is not active portfolio! Type:" + m_portfolioType);
			}
			// Clearing the subscription makes later sort, search and move calls fail fast until
			// initialize runs again.
			m_subscription = null;
			m_lastMoveViewportRequested = 0;
			// Cancels whatever request id is tracked at this point and forgets it, so a later
			// sendCommand has nothing stale to cancel.
			getSession().cancelRequest(m_requestId); // in any case
			m_requestId = null;
			if (isActivePortfolio) {
				getSession().sendUnsubscribe(m_portfolioType.createCommand(null, null));
			}
		}
	}

	public static AppConfig currentSession() {
		return AppConfig.getInstance();
	}

	/**
	 * Passed to ZalbeVioType.createCommand to choose the command variant.
	 */
	public static enum Mode {

		NON_PARTITIONED, PARTITIONED;

	}

	/**
	 * Holds one PositionEntry per list slot and the viewport that decides which entries are live.
	 * The live window runs from viewportHeight rows before the viewport start to about two
	 * viewport heights after it, clamped to the list.
	 */
	public static class PositionStorage {

		/**
		 * Guards replacement of m_positions, structural changes to it, and m_viewportStart.
		 */
		public final Object lock = new Object();

		/**
		 * Replaced wholesale by applyPositions and clear rather than emptied, so callers holding
		 * an earlier list keep their old copy.
		 */
		public List m_positions = new ArrayList();

		/**
		 * Lookup of entries by position id; it is handed to each PositionEntry constructor and
		 * read by updatePositions and ZalbeVio.getPosition.
		 */
		public final Map m_positionsById = new HashMap();

		/**
		 * Overwritten by initialize, which may pass -1 when subscribe is used.
		 */
		public int m_viewportHeight = 1;

		public int m_viewportStart = 0;

		/**
		 * The last accepted generation id, or null, meaning the next id is accepted as is.
		 */
		public Integer m_genId = null;

		/**
		 * Last live index. For example, viewport 10, height 5 and size 100 give min(10-1+10, 99) =
		 * 19; size 15 would cap it at 14.
		 */
		public static int getLiveEnd(final int viewport, final int size, final int viewportHeight) {
			return Math.min(viewport - 1 + viewportHeight * 2, size - 1);
		}

		/**
		 * First live index. Viewport 10 with height 5 gives 5; a viewport at or past the end is
		 * first pulled back to size-1, so viewport 25, size 20 and height 5 give 19-5 = 14.
		 */
		public static int getLiveStart(final int viewport, final int size, final int viewportHeight) {
			return Math.max(0, ((viewport >= size) ? size - 1 : viewport) - viewportHeight);
		}

		public static PositionsChangedEvent takeChangesOf(final PositionStorage storage) {
			return storage.takeChanges();
		}

		/**
		 * Pulls the start back so that a full viewport fits. For example, size 30, height 10 and
		 * start 25 become 20; size 5 with height 10 gives -5, which the second check raises to 0.
		 */
		public final boolean trimViewport() {
			boolean changed = false;

			synchronized (lock) {
				final int maxSize = m_positions.size();

				if (m_viewportStart > (maxSize - m_viewportHeight)) {
					changed = true;
					m_viewportStart = maxSize - m_viewportHeight;
				}
				if (m_viewportStart < 0) {
					changed = true;
					m_viewportStart = 0;
				}

			}
			return changed;
		}

		/**
		 * Only the row list is replaced; the id map, viewport start and generation id stay as they
		 * were.
		 */
		public void clear() {
			synchronized (lock) {
				m_positions = new ArrayList();
			}
		}

		/**
		 * A start inside the given range moves to just before it, so the range [7,21] turns 19
		 * into 6; a start outside the range is returned unchanged.
		 */
		public final int clampViewportStart(final int viewportStart, final int liveStart, final int liveEnd) {

			// If the viewport start is in the Live Area pull position before the live position
			if ((viewportStart >= liveStart) && (viewportStart <= liveEnd)) {
				return Math.max(0, liveStart - 1);
			}
			return viewportStart;
		}

		/**
		 * An end inside the given range moves to just after it, capped at size, so the range
		 * [7,21] turns 10 into 22; an end outside the range is returned unchanged.
		 */
		public final int clampViewportEnd(final int viewportEnd, final int liveStart, final int liveEnd, final int size) {
			// If the viewport end is in the Live Area pull position after the live position
			if ((viewportEnd >= liveStart) && (viewportEnd <= liveEnd)) {
				return Math.min(size, liveEnd + 1);
			}
			return viewportEnd;
		}

		/**
		 * Tells whether a viewport starting at {@code newViewportStart} still lies within the current live area.
		 */
		public boolean isInLiveArea(final int newViewportStart) {
			// The size and start are read together under the lock so that the bounds come from one
			// consistent state. The height is read without the lock.
			final int storageViewportHeight = m_viewportHeight;

			final int storageSize;
			final int storageViewportStart;
			synchronized (lock) {
				storageSize = m_positions.size();
				storageViewportStart = m_viewportStart;
			}

			if (AppConfig.isDebugEnabled()) {
				Logger.debug("inLiveArea(newViewportStart=" + newViewportStart + ") storageSize=" + storageSize + "; storageViewportPos=" + storageViewportStart
						+ "; storageViewportHeight=" + storageViewportHeight);
			}
			// The first value below is the current last live index, the second is the last live
			// index for the new start, and the third is the current first live index. The new
			// start counts as live when it is at or after the first live index and either at most
			// the last live index minus the height, or the last live index would not change. For
			// example, start 10, height 5 and size 100 accept 12 (12 <= 19-5) but reject 16 (16 >
			// 14, and 25 differs from 19).
			final int liveStart = getLiveEnd(storageViewportStart, storageSize, storageViewportHeight);
			final int newLiveStart = getLiveEnd(newViewportStart, storageSize, storageViewportHeight);
			final int liveEnd = getLiveStart(storageViewportStart, storageSize, storageViewportHeight);
			if (AppConfig.isDebugEnabled()) {
				Logger.debug(" liveEnd=" + liveStart + "; newLiveEnd=" + newLiveStart + "; liveStart=" + liveEnd);
			}

			/*
			 * New viewport is in live area AND (the beginning of the nView is in the old LA OR the live area is completely sliding away)
			 */
			final boolean nIsInLive = (newViewportStart >= liveEnd) && ((newViewportStart <= (liveStart - storageViewportHeight)) || (liveStart == newLiveStart));

			if (AppConfig.isDebugEnabled()) {
				Logger.trace("In live area: " + nIsInLive + " nViewport" + newViewportStart + " oldV:" + storageViewportStart + " liveS:" + liveEnd + " liveE" + liveStart, true);
			}

			return nIsInLive;
		}

		/**
		 * Flips the entry's live flag only when it differs from newLive, recording its position
		 * and index. Returns null when nothing changed.
		 */
		public final PositionEntry collectChange(final PositionEntry entry, final int location, final List changed, final List indices, final boolean newLive) {
			if (entry.isLive() != newLive) {
				entry.setLive(!entry.isLive());
				changed.add(entry.getPosition());
				indices.add(new Integer(location));
				return entry;
			}

			return null;
		}

		/**
		 * The entry starts live and is marked not live if pos falls outside the window. The window
		 * is computed with the size after insertion, so the new row is counted.
		 */
		public PositionEntry addPosition(final PortfolioPosition data, final int pos, final Integer genId) {
			final PositionEntry entry = new PositionEntry(data, true, m_positionsById);

			final int vpStart;
			int size;
			final int vpHeight;
			synchronized (lock) {
				m_positions.add(pos, entry);
				size = m_positions.size();
				vpStart = m_viewportStart;
				vpHeight = m_viewportHeight;
			}

			final int liveStart = PositionStorage.getLiveStart(vpStart, size, vpHeight);
			final int liveEnd = PositionStorage.getLiveEnd(vpStart, size, vpHeight);
			final boolean isLive = (pos <= liveEnd) && (pos >= liveStart);

			if (!isLive) {
				entry.setLive(false);
			}
			if (AppConfig.isDebugEnabled()) {
				Logger.trace("Position " + pos + " added as live=" + isLive, true);
			}
			return entry;
		}

		public void removePosition(final int pos) {
			synchronized (lock) {
				m_positions.remove(pos);
			}
		}

		/**
		 * The index of the first received row comes from its positionIndex field tag. A list of
		 * listSize entries is rebuilt, with data only in the received range. For example, listSize
		 * 50, first index 10 and 5 rows fill slots 10 to 14 and leave the others null. An empty
		 * list keeps index -1 and fills no slot; an index that fails to parse aborts with false
		 * before storage changes.
		 */
		public boolean applyPositions(final List positions, final int viewportStart, final int listSize) {

			int firstIndex = -1;
			try {
				if (!positions.isEmpty()) {
					final PortfolioPosition position = (PortfolioPosition) positions.get(0);
					firstIndex = Integer.parseInt(FieldTags.positionIndex.getValue(position));
				}
			} catch (final NumberFormatException e) {
				Logger.error("Failed to parse position index!");
				return false;
			}

			final int updateLen = positions.size();
			final int liveStart = getLiveStart(viewportStart, listSize, m_viewportHeight);
			final int liveEnd = getLiveEnd(viewportStart, listSize, m_viewportHeight);
			final List array = new ArrayList(listSize);
			for (int i = 0; i < listSize; i++) {
				final boolean live = (i >= liveStart) && (i <= liveEnd);
				final PortfolioPosition data;
				if ((i >= firstIndex) && (i <= (firstIndex + updateLen - 1))) {
					data = (PortfolioPosition) positions.get(i - firstIndex);
				} else {
					data = null;
				}
				final PositionEntry posData = new PositionEntry(data, live, m_positionsById);
				array.add(posData);
			}
			// The viewport start and the new list are swapped in together under the lock, so
			// readers never see one without the other.
			synchronized (lock) {
				m_viewportStart = viewportStart;
				m_positions = array;
			}
			// The generation id is cleared because a rebuilt list is a new baseline: the next id
			// is accepted as is.
			clearGenId();
			return true;
		}

		/**
		 * First refreshes the existing entries whose id is already known, then rebuilds the whole
		 * list through applyPositions, whose result it returns.
		 */
		public boolean updatePositions(final List positions, final int viewportStart, final int listSize) {
			for (final Iterator it = positions.iterator(); it.hasNext();) {
				final PortfolioPosition position = (PortfolioPosition) it.next();
				final PositionEntry entry = (PositionEntry) m_positionsById.get(position.getId());
				if (entry != null) {
					entry.setPosition(position);
				}
			}
			return applyPositions(positions, viewportStart, listSize);
		}

		/**
		 * Updates the entry at list index index, which must be in range. When the update turns the
		 * entry active, the session is notified with its key and payload.
		 */
		public PositionEntry updatePosition(final PortfolioPosition position, final int index) {
			final PositionEntry entry = (PositionEntry) m_positions.get(index);
			final boolean wasActive = entry.isActive();
			entry.updateFrom(position, m_positionsById);
			if (entry.isActive() && !wasActive) {
				getSession().notifyLiveChanged(entry.getKey(), entry.getPayload());
			}
			return entry;
		}

		/**
		 * Returns the indices that leave the live window, or null when none do, and marks the new
		 * window live. For example, size 100 and height 5, moving from start 10 (live 5..19) to 12
		 * (live 7..21): the old start 5 stays 5, the old end 19 is pulled to 6, so entries 5 and 6
		 * go not live and 7 to 21 are set live.
		 */
		public int[] moveViewport(final int viewportStart) {
			int[] changedPositions = null;
			synchronized (lock) {
				final int size = m_positions.size();

				final int currentLiveStart = getLiveStart(m_viewportStart, size, m_viewportHeight);
				final int currentLiveEnd = getLiveEnd(m_viewportStart, size, m_viewportHeight);
				final int newLiveStart;
				final int newLiveEnd;

				m_viewportStart = viewportStart;
				newLiveStart = getLiveStart(m_viewportStart, size, m_viewportHeight);
				newLiveEnd = getLiveEnd(m_viewportStart, size, m_viewportHeight);

				final int rangeStart = clampViewportEnd(currentLiveStart, newLiveStart, newLiveEnd, size);
				final int rangeEnd = clampViewportStart(currentLiveEnd, newLiveStart, newLiveEnd);

				final int length = rangeEnd - rangeStart + 1;
				if (length > 0) {
					changedPositions = new int[length];
				}
				for (int i = rangeStart; i <= rangeEnd; i++) {
					final PositionEntry positionData = (PositionEntry) m_positions.get(i);
					positionData.setLive(false);
					changedPositions[i - rangeStart] = i;
				}

				for (int i = newLiveStart; i <= newLiveEnd; i++) {
					final PositionEntry positionData = (PositionEntry) m_positions.get(i);
					positionData.setLive(true);
				}
			}

			return changedPositions;
		}

		public List getPositions() {
			return m_positions;
		}

		public void clearGenId() {
			m_genId = null;
		}

		/**
		 * The first id after a clear is simply adopted. Incrementing updates must carry the
		 * previous id plus one, wrapping at 10, so 9 is followed by 0. Other updates must repeat
		 * the current id. A mismatch returns false and leaves the stored id unchanged.
		 */
		public boolean checkGenId(final Integer genId, final boolean incrementing) {
			if (m_genId == null) {
				m_genId = genId;
				return true;
			}

			boolean ok;
			if (incrementing) {
				final int next = (m_genId.intValue() + 1) % 10;
				ok = genId.intValue() == next;
				if (ok) {
					m_genId = genId;
				} else {
					Logger.debug("GenId failed exp:" + next + " inc:" + genId);
				}
			} else {

				ok = genId.intValue() == m_genId.intValue();

				if (!ok) {
					Logger.debug("GenId failed eq:" + m_genId + " inc:" + genId);
				}
			}

			return ok;
		}

		/**
		 * After a single insert or removal, only the rows next to the window's edges can have
		 * changed state. So the row just outside each end is turned not live, and the first and
		 * last rows inside are turned live. The viewport is then trimmed to the new size. Returns
		 * null for an empty list or when no flag changed.
		 */
		public final PositionsChangedEvent takeChanges() {
			if (m_positions.size() == 0) {
				return null;
			}

			final List changedPositions = new ArrayList(4);
			final List indices = new ArrayList(4);

			synchronized (lock) {
				final int size = m_positions.size();
				final int liveStart = getLiveStart(m_viewportStart, size, m_viewportHeight);
				final int liveEnd = getLiveEnd(m_viewportStart, size, m_viewportHeight);

				if (liveStart > 0) {
					collectChange((PositionEntry) m_positions.get(liveStart - 1), liveStart - 1, changedPositions, indices, false);
				}

				if (liveEnd < size - 1) {
					collectChange((PositionEntry) m_positions.get(liveEnd + 1), liveEnd + 1, changedPositions, indices, false);
				}

				collectChange((PositionEntry) m_positions.get(liveStart), liveStart, changedPositions, indices, true);

				collectChange((PositionEntry) m_positions.get(liveEnd), liveEnd, changedPositions, indices, true);

				if (AppConfig.isDebugEnabled()) {
					Logger.trace("LStart:" + liveStart + " lEnd:" + liveEnd + " size:" + size, true);
				}
			}

			final PositionsChangedEvent changesEvent;
			if (changedPositions.size() > 0) {
				final PortfolioPosition[] data = new PortfolioPosition[changedPositions.size()];
				final int[] changedIndices = new int[changedPositions.size()];
				for (int i = 0; i < data.length; i++) {
					data[i] = (PortfolioPosition) changedPositions.get(i);

					final int changedIndex = ((Integer) indices.get(i)).intValue();
					changedIndices[i] = changedIndex;
				}
				changesEvent = new PositionsChangedEvent(changedIndices, data);
			} else {
				changesEvent = null;
			}

			trimViewport();

			return changesEvent;
		}

		public void setViewportHeight(final int viewportHeight) {
			m_viewportHeight = viewportHeight;
		}

		@Override
		public String toString() {
			return "Storage[m_viewportStart=" + m_viewportStart + ", m_viewportHeight=" + m_viewportHeight + "]";
		}

		public int getViewportPos() {
			return m_viewportStart;
		}

	}

	/**
	 * An inner class, so it updates the outer instance's storage, partition ids and listeners
	 * directly. subscribed stays false until a full snapshot row arrives, and updates received
	 * before then are dropped.
	 */
	public class MainProcessor implements ResponseHandler {

		/**
		 * Set when a generation mismatch starts a resync; every row other than "F" is then ignored
		 * until an "F" row clears it.
		 */
		public volatile boolean fullSynchRequested;
		public volatile boolean subscribed;

		public MainProcessor() {
		}

		/**
		 * The failure is reported as an auth failure only when the row's type is "J".
		 */
		@Override
		public void onFailure(final String message, final SectionRow row) {
			logger.err("ZalbeVioProcessor  failed!:" + message);
			fireFail(message, row != null && StringUtils.isEqual(row.getType(), "J"));
		}

		/**
		 * Reports visibility only when the row carries a hidden flag, and fires a partition change
		 * for each partition the row lists.
		 */
		@Override
		public void onSuccess(final SectionRow row) {
			final Boolean hidden = row.isHidden();
			if (hidden != null) {
				fireVisibilityChanged(!hidden);
			}
			final List partitions = row.getPartitions();
			if (partitions != null) {
				for (final Iterator it = partitions.iterator(); it.hasNext();) {
					final Partition partition = (Partition) it.next();
					firePartitionChanged(partition);
				}
			}
		}

		/**
		 * Dispatches on the row's type string. Rows of type "Z" bypass the snapshot gate. Other
		 * rows first report matching partition updates, and are dropped until a full "S" or "T"
		 * row arrives. The generation check and any pending resync then decide whether the row is
		 * applied.
		 */
		@Override
		public void onUpdate(final SectionRow row) {
			final List positions = row.getPositions();
			final String sec = row.getType();
			final Integer genId = row.getGenId();
			final String secId = row.getHolderId();

			// Partition ids are collected from full rows before any gating, so they are kept even
			// for rows that are ignored later.
			if (row.isFull()) {
				final String partitionsList = row.getPartitionIdList();
				if (partitionsList != null) {
					final String[] arr = partitionsList.split(",");
					m_holderId = secId;
					for (int i = 0; i < arr.length; i++) {
						if (!m_partitionIds.contains(arr[i])) { // no dups
							m_partitionIds.add(arr[i]);
						}
					}
				}
			}

			final List partitions = row.getPartitions();
			final int partitionsNum = (partitions == null) ? -1 : partitions.size();
			final boolean debug = AppConfig.isDebugEnabled();

			// "Z" rows replace the session snapshot, then set its holder id, then fire a portfolio
			// event with isTeamFolder true. They fall through to the generation check below
			// without the subscribed gate.
			if (StringUtils.isEqual(sec, "Z")) {
				if (debug) {
					logger.warning("ZalbeVioMainProcessor.onPortfolio(SUB_TYPE_PARTITION_TREE) partitionsNum=" + partitionsNum);
					logger.warning(" partitions=" + partitions);
				}

				storePartitions(row);

				storeHolderId(row);

				fireOnPortfolio(true);
			} else {
				final PortfolioSnapshot snapshot = getCurrentSnapshot();
				boolean reacted = false;
				// Only partitions that the current snapshot already knows are reported, as the
				// snapshot's own objects.
				if (partitions != null && snapshot != null) { // Partition update
					if (debug) {
						logger.warning("ZalbeVioMainProcessor.onPortfolio() update for partitions: partitionsNum=" + partitionsNum);
						logger.warning(" partitions=" + partitions);
					}

					for (final Iterator it = partitions.iterator(); it.hasNext();) {
						final Partition newPartition = (Partition) it.next();
						final Partition existingPartition = snapshot.matchPartition(newPartition);
						if (existingPartition != null) {
							firePartitionChanged(existingPartition);
							reacted = true;
						}
					}
				}

				// The first full "S" or "T" row marks the processor subscribed; any earlier row
				// returns here, after the partition events above.
				if (!subscribed) {
					if (!row.isFull() || (!StringUtils.isEqual(sec, "S") && !StringUtils.isEqual(sec, "T"))) {
						if (!reacted) {
							logger.warning("Ignored - waiting for snapshot!");
						}
						return;
					}

					subscribed = true;
					LoginTelemetryManager.getInstance2().setScreen("portfolio");
				}

				if (StringUtils.isEqual(sec, "E")) {
					storeHolderId(row);
				}
			}

			// Clearing the id makes checkGenId adopt the id carried by this row as the new
			// baseline.
			if (StringUtils.isEqual(sec, "F")) {
				m_storage.clearGenId();
			}

			final boolean syncing = fullSynchRequested;

			// For example, a stored id of 4 and a "D" row with id 6 fails, so a full sync is
			// requested and this row is dropped. While a resync is already pending, a mismatch
			// does not send another request.
			if (genId != null) {

				final boolean incrementing = StringUtils.isEqual(sec, "D") || StringUtils.isEqual(sec, "A");
				final boolean ok = m_storage.checkGenId(genId, incrementing);

				if (!ok && !syncing) {
					requestFullSynch(true);
					return;
				}
			}

			if (syncing && !StringUtils.isEqual(sec, "F")) {
				logger.warning("Ignored - fullSynchRequested");
				return;
			}
			fullSynchRequested = false;

			final int listSize = positions.size();
			// Rows that carry a whole list are full "S", and any "F" or "T"; they rebuild storage
			// around the server's viewport.
			if ((row.isFull() && StringUtils.isEqual(sec, "S"))
					|| (StringUtils.isEqual(sec, "F")) || (StringUtils.isEqual(sec, "T"))) {
				final Integer nViewportStart = row.getViewportPosition();
				// With no rows received, the list size is taken as 0 rather than read from the
				// row.
				final Integer updateSize = (listSize > 0) ? row.getSize() : Integer.valueOf(0);

				if (nViewportStart == null || updateSize == null) {
					logger.err("Missing viewport position or list size! viewportPosition=" + nViewportStart + "; listSize=" + updateSize);
					onFailure(HtmlUtils.getMessage(HtmlUtils.ERROR_CODE), null);
					return;
				}

				// "T" rows first try updatePositions and additionally fire a sort event. If that
				// fails, they fall back to the same rebuild path as "S" and "F".
				if (StringUtils.isEqual(sec, "T") && m_storage.updatePositions(positions, nViewportStart, updateSize)) {

					// storePartitions replaces the snapshot before storeHolderId sets the holder
					// id on it; in the other order, the holder id would be lost with the old
					// snapshot.
					storePartitions(row);

					storeHolderId(row);

					fireOnPortfolio(false);
					firePortfolioSort();
				} else {
					if (!m_storage.applyPositions(positions, nViewportStart, updateSize)) {
						onFailure(HtmlUtils.getMessage(HtmlUtils.ERROR_CODE), null);
						return;
					}

					storePartitions(row);

					storeHolderId(row);

					fireOnPortfolio(false);
				}
			} else if (row.isFull() && StringUtils.isEqual(sec, "J")) {
				// A full "J" row only reports the viewport position it carries to listeners.
				final Integer nViewportStart = row.getViewportPosition();
				fireSymbolSearch(nViewportStart);
			} else if (StringUtils.isEqual(sec, "M")) {
				try {
					// Viewport-move rows shift the live window first, then apply each row at the
					// index given by its own index text. Listeners get both the updated indices
					// and those that left the window.
					final Integer viewportStart = row.getViewportPosition();
					if (viewportStart == null) {
						logger.err("Move viewport missing pos!");
						onFailure(HtmlUtils.getMessage(HtmlUtils.ERROR_CODE), null);
						return;
					}
					final int[] changedPositions = m_storage.moveViewport(viewportStart);
					final int[] indices = new int[listSize];
					for (int i = 0; i < listSize; i++) {
						final PortfolioPosition position = (PortfolioPosition) positions.get(i);
						final int pos = Integer.parseInt(position.getIndexText());
						m_storage.updatePosition(position, pos);
						indices[i] = pos;
					}

					firePositionsChanged(new PositionsChangedEvent(indices, changedPositions, ZalbeVio.this));
					fireForceViewportMove(false);

				} catch (final Exception e) {
					logger.err("Failed to process portfolio move!", e);
					fireFail(HtmlUtils.getMessage(HtmlUtils.ERROR_CODE), false);
				}
			} else if (listSize > 0) {
				try {
					final PortfolioSnapshot snapshot2 = getCurrentSnapshot();
					// Single-row changes are applied only when there is no snapshot, or the
					// snapshot has a holder id.
					if (snapshot2 == null || snapshot2.getHolderId() != null) {
						for (final Iterator it = positions.iterator(); it.hasNext();) {
							final PortfolioPosition position = (PortfolioPosition) it.next();
							final int pos = Integer.parseInt(position.getIndexText());
							if (StringUtils.isEqual(sec, "P")) {
								final PositionEntry positionData = m_storage.updatePosition(position, pos);
								firePositionChanged(positionData.getPosition(), pos);
							} else if (StringUtils.isEqual(sec, "D")) {

								// Each removal or insertion shifts later rows, so
								// applyStorageChanges runs after every row to fix the live flags
								// at the window edges and trim the viewport.
								m_storage.removePosition(pos);
								firePositionRemoved(pos);
								applyStorageChanges();
							} else if (StringUtils.isEqual(sec, "A")) {

								final PositionEntry positionData = m_storage.addPosition(position, pos, genId);
								firePositionAdded(positionData.getPosition(), pos);
								applyStorageChanges();
							} else {
								final PositionEntry positionData = m_storage.updatePosition(position, pos);
								firePositionChanged(positionData.getPosition(), pos);
							}
						}
					} else {
						logger.warning("ignored positions update - no storage or no positionsHolder. " + positions);
					}
				} catch (final Exception e) {
					logger.err("Failed to process portfolio update!", e);
					fireFail(HtmlUtils.getMessage(HtmlUtils.ERROR_CODE), false);
				}
			} else if (listSize == 0 && StringUtils.isEqual(sec, "D")) {
				// A "D" row with no rows empties the list, reports an empty portfolio, then runs
				// the edge fix-up; takeChanges returns null for an empty list.
				m_storage.clear();
				fireOnPortfolio(false);
				applyStorageChanges();
			}
		}

		/**
		 * A change event is fired only when takeChanges flipped a flag. A viewport-move event with
		 * fromUpdate true is fired when trimming moved the start.
		 */
		public final void applyStorageChanges() {
			final int currentStart = m_storage.getViewportPos();
			final PositionsChangedEvent event = ZalbeVio.PositionStorage.takeChangesOf(m_storage);
			if (event != null) {
				firePositionsChanged(event);
			}

			if (currentStart != m_storage.getViewportPos()) {
				fireForceViewportMove(true);
			}
		}

		/**
		 * Sets the flag before sending, so rows arriving meanwhile are ignored. The request reuses
		 * the current viewport start and sort settings and goes through sendCommandWithProcessor,
		 * so this processor receives the "F" reply.
		 */
		public final void requestFullSynch(final boolean notify) {
			logger.warning("requestFullSynch() notify=" + notify);
			fullSynchRequested = true;
			if (notify) {
				fireFullSynch();
			}
			final PortfolioRequest request = PortfolioRequest.fullSync(getTypeOf(ZalbeVio.this), m_storage.getViewportPos(), getSortingType(ZalbeVio.this),
					getReverseSort(ZalbeVio.this), getAbsSorted(ZalbeVio.this));
			notifyCommandSent(ZalbeVio.this, request);
		}

		public boolean isSubscribed() {
			return subscribed;
		}

		/**
		 * Also drops any pending resync, so the next full snapshot is accepted from a clean state.
		 */
		public void resetSubscription() {
			subscribed = false;
			fullSynchRequested = false;
		}

		/**
		 * Replaces the session snapshot only when the row lists partitions; otherwise the old
		 * snapshot and its holder id stay.
		 */
		public final void storePartitions(final SectionRow row) {
			final List partitions = row.getPartitions();
			if (partitions != null) {
				getSession().setSnapshot(new PortfolioSnapshot(partitions));
			}
		}

		/**
		 * An empty or missing holder id in the row leaves the snapshot's holder id unchanged.
		 */
		public final void storeHolderId(final SectionRow row) {
			final PortfolioSnapshot snapshot = ZalbeVio.getCurrentSnapshot();
			if (snapshot != null) {
				final String holder = row.getStorageHolderId();
				if (StringUtils.isNotEmpty(holder)) {
					snapshot.setHolderId(holder);
				}
			}
		}

	}

	///// ACCESS

	public static Boolean getAbsSorted(final ZalbeVio po) {
		return po.m_absSorted;
	}

	/**
	 * These static getters, setters and notify forwarders let code holding a ZalbeVio read its
	 * fields and fire its events. MainProcessor uses getTypeOf, getSortingType, getReverseSort,
	 * getAbsSorted and notifyCommandSent to build and send a full sync.
	 */
	public static Account getAccountOf(final ZalbeVio po) {
		return po.m_account;
	}

	public static List getPartitionIdsOf(final ZalbeVio po) {
		return po.m_partitionIds;
	}

	public static ILogger getLoggerOf(final ZalbeVio po) {
		return po.logger;
	}

	public static ZalbeVioType getTypeOf(final ZalbeVio po) {
		return po.m_portfolioType;
	}

	public static Boolean getReverseSort(final ZalbeVio po) {
		return po.m_reverseSort;
	}

	public static BaseLogic getSortingType(final ZalbeVio po) {
		return po.m_sortingType;
	}

	public static PositionStorage getStorage(final ZalbeVio po) {
		return po.m_storage;
	}

	public static void setHolderId(final ZalbeVio po, final String holderId) {
		po.m_holderId = holderId;
	}

	public static void notifyForceViewportMove(final ZalbeVio po, final boolean fromUpdate) {
		po.fireForceViewportMove(fromUpdate);
	}

	public static void notifyFail(final ZalbeVio po, final String message, final boolean isAuth) {
		po.fireFail(message, isAuth);
	}

	public static void notifyFullSynch(final ZalbeVio po) {
		po.fireFullSynch();
	}

	public static void notifyPositionAdded(final ZalbeVio po, final PortfolioPosition data, final int pos) {
		po.firePositionAdded(data, pos);
	}

	public static void notifyOnPortfolio(final ZalbeVio po, final boolean isTeamFolder) {
		po.fireOnPortfolio(isTeamFolder);
	}

	public static void notifyPortfolioSorted(final ZalbeVio po) {
		po.firePortfolioSort();
	}

	public static void notifyPartitionChanged(final ZalbeVio po, final Partition partition) {
		po.firePartitionChanged(partition);
	}

	public static void notifyPositionChanged(final ZalbeVio po, final PortfolioPosition newData, final int pos) {
		po.firePositionChanged(newData, pos);
	}

	public static void notifyPositionRemoved(final ZalbeVio po, final int pos) {
		po.firePositionRemoved(pos);
	}

	public static void notifyPositionsChanged(final ZalbeVio po, final PositionsChangedEvent event) {
		po.firePositionsChanged(event);
	}

	public static void notifyVisibilityChanged(final ZalbeVio po, final boolean visible) {
		po.fireVisibilityChanged(visible);
	}

	public static void notifySymbolSearch(final ZalbeVio po, final Integer index) {
		po.fireSymbolSearch(index);
	}

	public static void notifyViewportMoved(final ZalbeVio po, final int pos) {
		po.requestMoveViewportInt(pos);
	}

	public static void notifyCommandSent(final ZalbeVio po, final PortfolioRequest request) {
		po.sendCommandWithProcessor(request);
	}


	/** The held position with the id, or null (also before initialize). */
	public PortfolioPosition getPosition(final String id) {
		// Reads the id map directly, so entries dropped by clear can still be found until the map
		// changes.
		final PositionEntry entry = m_storage == null ? null : (PositionEntry) m_storage.m_positionsById.get(id);
		return entry != null ? entry.getPosition() : null;
	}
}
