package ibkeymodel;

import android.os.Parcel;

/**
 * The answer of a challenge the server completed: the new password it issued.
 */
public class ChallengeState extends DepositRequest {

    public ChallengeState(String password) {
        super(password);
    }

    protected ChallengeState(Parcel in) {
        super(in);
    }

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
