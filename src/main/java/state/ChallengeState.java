/*
 * Holds the challenge text the user typed so it survives the challenge screen being recreated. The
 * text is written to a Parcel as a single string and read back the same way.
 */
package state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The challenge the user typed on the challenge screen; kept over a recreation of the screen.
 */
public class ChallengeState implements Parcelable {

    private String m_challenge;

    public ChallengeState() {
    }

    /**
     * Reads the single string that writeToParcel wrote. Any field added later must be read here in
     * the same order it is written.
     */
    protected ChallengeState(Parcel in) {
        m_challenge = in.readString();
    }

    public String getChallenge() {
        return m_challenge;
    }

    public void setChallenge(String challenge) {
        m_challenge = challenge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_challenge);
    }

    /**
     * Android rebuilds the object from a Parcel through this CREATOR; without it the state cannot
     * be restored.
     */
    public static final Creator<ChallengeState> CREATOR = new Creator<ChallengeState>() {
        @Override
        public ChallengeState createFromParcel(Parcel in) {
            return new ChallengeState(in);
        }

        @Override
        public ChallengeState[] newArray(int size) {
            return new ChallengeState[size];
        }
    };
}
