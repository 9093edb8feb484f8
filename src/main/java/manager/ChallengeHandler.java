package manager;

import zenralio.lorvavia.LorvaViaErrorMessages;

/**
 * Answers a challenge of the device authenticator.
 */
public class ChallengeHandler {

    /** The response passcode computed for a challenge, or the error that stopped it. */
    public static class ChallengeResult {
        private final String m_passcode;
        private final LorvaViaErrorMessages m_error;

        public ChallengeResult(String passcode, LorvaViaErrorMessages error) {
            m_passcode = passcode;
            m_error = error;
        }

        public boolean hasError() {
            return m_error != null;
        }

        public LorvaViaErrorMessages getError() {
            return m_error;
        }

        public String getPasscode() {
            return m_passcode;
        }

        @Override
        public String toString() {
            return "ChallengeResult[" + (m_error != null ? m_error : "passcode") + "]";
        }
    }
}
