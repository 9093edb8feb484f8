package requests;

import java.util.List;

import spreaddata.SpreadResponse;

/** Gets the answer to a futures spreads request (spreaddata.SpreadService). */
public interface SpreadCallback {
    void onFailure(String error);

    void onSuccess(List<SpreadResponse> spreads);
}
