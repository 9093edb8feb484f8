package zalbevio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.brarovia.FieldTags;
import messages.AnnotationResult;
import messages.ApiError;
import messages.MessageType;
import portfolio.Partition;
import portfolio.PortfolioPosition;

/**
 * One reply row of a portfolio subscription. The header carries the row's section (S snapshot,
 * T sorted snapshot, F full sync, M viewport move, P/D/A changed, removed and added positions,
 * J search result, E expand/collapse, Z partition tree), the generation id, the viewport and list
 * size; the groups carry the positions ("P") and the partitions ("N").
 */
public class SectionRow {

	static {
		// The position value tags are registered with their class: load it before reading any row.
		PortfolioPosition.MARKET_VALUE.getId();
	}

	public final AnnotationResult m_header;
	public final List m_positions = new ArrayList();
	public List m_partitions;

	public SectionRow(final ApiError reply) {
		m_header = reply.getFields();
		for (final Iterator it = reply.groups().iterator(); it.hasNext();) {
			final MessageType group = (MessageType) it.next();
			if (PortfolioRequest.PARTITION_GROUP.equals(group.getType())) {
				if (m_partitions == null) {
					m_partitions = new ArrayList();
				}
				m_partitions.add(partitionOf(group));
			} else if (PortfolioRequest.POSITION_GROUP.equals(group.getType())) {
				m_positions.add(positionOf(group));
			}
		}
	}

	public static PortfolioPosition positionOf(final MessageType group) {
		final PortfolioPosition position = new PortfolioPosition();
		for (final Iterator it = group.entries().iterator(); it.hasNext();) {
			final MessageType.Entry e = (MessageType.Entry) it.next();
			final FieldTags.TagHandler tag = FieldTags.forFixId(e.tag);
			if (tag != null) {
				position.addField(tag.create(e.value));
			}
		}
		position.complete();
		return position;
	}

	public static Partition partitionOf(final MessageType group) {
		final Partition partition = new Partition();
		for (final Iterator it = group.entries().iterator(); it.hasNext();) {
			final MessageType.Entry e = (MessageType.Entry) it.next();
			final FieldTags.TagHandler tag = FieldTags.forFixId(e.tag);
			if (tag != null) {
				partition.addField(tag.create(e.value));
			}
		}
		return partition;
	}

	/** The row's section letter; null for a reply that is no section row. */
	public String getType() {
		return FieldTags.SECTION.getString(m_header);
	}

	/** A full row: the whole list (or the whole visible part of it) rather than a change. */
	public boolean isFull() {
		final String full = FieldTags.FULL_SNAPSHOT.getString(m_header);
		return "1".equals(full) || "true".equalsIgnoreCase(full);
	}

	public List getPositions() {
		return m_positions;
	}

	/** The partitions of the row; null when it carries none. */
	public List getPartitions() {
		return m_partitions;
	}

	public Integer getGenId() {
		return PortfolioRequest.GEN_ID.getInteger(m_header);
	}

	public String getHolderId() {
		return PortfolioRequest.HOLDER_ID.getString(m_header);
	}

	public String getStorageHolderId() {
		return PortfolioRequest.STORAGE_HOLDER_ID.getString(m_header);
	}

	public String getPartitionIdList() {
		return PortfolioRequest.PARTITION_IDS.getString(m_header);
	}

	public Integer getViewportPosition() {
		return PortfolioRequest.VIEWPORT_POS.getInteger(m_header);
	}

	public Integer getSize() {
		return PortfolioRequest.LIST_SIZE.getInteger(m_header);
	}

	/** Whether the portfolio is hidden; null when the row does not say. */
	public Boolean isHidden() {
		return PortfolioRequest.HIDDEN.getBoolean(m_header);
	}

	@Override
	public String toString() {
		return "SectionRow[" + m_header + ", positions=" + m_positions.size() + "]";
	}
}
