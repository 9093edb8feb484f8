package zenralio.shared.persistent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ccpcloud.CcpQuotePage;

/**
 * A user's quotes page (watchlist or scanner) as the user storage keeps it: a persistent page that
 * is also backed up to the cloud. Pages are stored as the text {@link PersistentQuotePage#serialize}
 * writes.
 */
public class QuotePage extends PersistentQuotePage implements CcpQuotePage {
	private String m_uuid;
	private boolean m_hidden;

	public QuotePage(PersistentQuotePage other) {
		super(other);
		if (other instanceof QuotePage) {
			m_uuid = ((QuotePage) other).m_uuid;
			m_hidden = ((QuotePage) other).m_hidden;
		}
	}

	/** The pages of a stored text, or an empty list. */
	public static List<QuotePage> parseList(String text) {
		List<QuotePage> pages = new ArrayList<>();
		List<PersistentQuotePage> parsed = PersistentQuotePage.parse(text);
		if (parsed != null) {
			for (PersistentQuotePage p : parsed) {
				pages.add(new QuotePage(p));
			}
		}
		return pages;
	}

	public static String toStorageString(List pages) {
		return PersistentQuotePage.serialize(pages);
	}

	/** Pages the app provides are read-only and reserved; the user's own pages go to the cloud. */
	@Override
	public boolean isReserved() { return isReadOnly(); }

	public boolean isCloudBacked() { return !isReadOnly(); }

	/** Gives the page its cloud id the first time it is uploaded. */
	public void ensureUuid() {
		if (m_uuid == null) {
			m_uuid = UUID.randomUUID().toString();
		}
	}

	public String getUuid() { return m_uuid; }

	/** Whether the user hid the page from the quotes tabs. */
	public boolean isHidden() { return m_hidden; }

	public void setHidden(boolean hidden) { m_hidden = hidden; }
}
