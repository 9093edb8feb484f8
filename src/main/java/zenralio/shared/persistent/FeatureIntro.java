package zenralio.shared.persistent;

import proto.ProtoMessage;

/**
 * The one-time feature introductions (dialogs that present a feature once). Each keeps its state,
 * when it was last shown and how often it was put off; {@link FeatureIntroStore} saves them all.
 * Saved as a ProtoMessage: 1 name, 2 state, 3 time shown, 4 times put off.
 */
public enum FeatureIntro {
	/** The alert (MTA) screen. */
	MTA(1, true),
	/** Crypto trading (CryptoIntroDialogFragment). */
	CRYPTO(3, true),
	/** Crypto Plus (CryptoPlusIntroDialogFragment). */
	CRYPTO_PLUS(2, true);

	public enum State {
		STATE_INITIAL,
		STATE_TO_BE_SHOWN,
		STATE_SHOWN
	}

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private final int m_priority;
	private final boolean m_need24HourWait;
	private State m_state = State.STATE_INITIAL;
	private long m_shownTime;
	private int m_laterCount;

	FeatureIntro(int priority, boolean need24HourWait) {
		m_priority = priority;
		m_need24HourWait = need24HourWait;
	}

	public int priority() { return m_priority; }
	public boolean need24HourWait() { return m_need24HourWait; }

	public State state() { return m_state; }
	public void state(State state) { m_state = state; }

	/** Every intro may be shown; a feature that is not available keeps its intro queued. */
	public boolean canBeShown() { return true; }

	public boolean isShown() { return m_state == State.STATE_SHOWN; }

	public void markShown() {
		m_state = State.STATE_SHOWN;
		m_shownTime = System.currentTimeMillis();
	}

	/** The user put the intro off: it stays queued. */
	public void showLater() {
		m_state = State.STATE_TO_BE_SHOWN;
		m_laterCount++;
		m_shownTime = System.currentTimeMillis();
	}

	public boolean wasShownLessThan24hAgo() {
		return m_shownTime > 0 && System.currentTimeMillis() - m_shownTime < DAY_MS;
	}

	/** A new user has nothing to be introduced to. */
	public void applyDefaultsForNewUser() {
		m_laterCount = 0;
	}

	/** An upgrading user sees the intro from scratch. */
	public void applyDefaultsForUpgradeUser() {
		m_laterCount = 0;
		m_shownTime = 0;
	}

	public String encode() {
		ProtoMessage msg = new ProtoMessage();
		msg.setString(1, name());
		msg.setString(2, m_state.name());
		msg.setLong(3, m_shownTime);
		msg.setInt(4, m_laterCount);
		return msg.encode();
	}

	public void init(ProtoMessage msg) {
		String state = msg.getString(2);
		if (state != null) {
			try {
				m_state = State.valueOf(state);
			} catch (IllegalArgumentException e) {
				m_state = State.STATE_INITIAL;
			}
		}
		m_shownTime = msg.getLong(3);
		m_laterCount = msg.getInt(4);
	}

}
