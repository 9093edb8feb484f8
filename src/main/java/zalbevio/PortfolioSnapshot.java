package zalbevio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import portfolio.Partition;
import strings.StringUtils;

/**
 * The partition tree of the session's portfolio, as the last full reply gave it, and the id of
 * the partition that holds the listed positions.
 */
public class PortfolioSnapshot {

	public final List m_partitions;
	public volatile String m_holderId;

	public PortfolioSnapshot(final List partitions) {
		m_partitions = partitions == null ? new ArrayList() : partitions;
	}

	public List getPartitions() {
		return m_partitions;
	}

	public String getHolderId() {
		return m_holderId;
	}

	public void setHolderId(final String holderId) {
		m_holderId = holderId;
	}

	/** The partition with the given row id (its key), searched through the whole tree. */
	public Partition findPartition(final String rowId) {
		return find(m_partitions, rowId);
	}

	private static Partition find(final List partitions, final String rowId) {
		if (partitions == null || rowId == null) {
			return null;
		}
		for (final Iterator it = partitions.iterator(); it.hasNext();) {
			final Partition partition = (Partition) it.next();
			if (StringUtils.isEqual(partition.getKey(), rowId)) {
				return partition;
			}
			final Partition child = find(partition.getChildren(), rowId);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The partition of the snapshot that an update is for (same key), with the update's fields
	 * taken over; null when the snapshot has no such partition.
	 */
	public Partition matchPartition(final Partition update) {
		final Partition existing = findPartition(update.getKey());
		if (existing != null) {
			existing.addAll(update);
		}
		return existing;
	}
}
