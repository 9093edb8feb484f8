/*
 * A Parcelable holder of one password string, so it can travel in a Bundle and be rebuilt through
 * CREATOR; ChallengeState reuses its parcel constructor.
 */
package ibkeymodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A password handed to the user by the device-authenticator flow (shown once, then forgotten).
 */
public class DepositRequest implements Parcelable {

    public final String password;

    public DepositRequest(String password) {
        this.password = password;
    }

    /**
     * Must read what writeToParcel writes, in the same order; a null password round-trips as null.
     */
    protected DepositRequest(Parcel in) {
        this.password = in.readString();
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(password);
    }

    public static final Creator<DepositRequest> CREATOR = new Creator<DepositRequest>() {
        @Override
        public DepositRequest createFromParcel(Parcel in) {
            return new DepositRequest(in);
        }

        @Override
        public DepositRequest[] newArray(int size) {
            return new DepositRequest[size];
        }
    };
}
