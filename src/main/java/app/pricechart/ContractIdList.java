/*
 * Turns the instruments array of a response into a list of records, one per conid, in array order,
 * creating any record the shared RecordManager does not yet hold.
 */
package app.pricechart;

import control.Record;
import control.RecordManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.contracts2.ConidEx;

public class ContractIdList extends InstrumentListResponse {
    public final List conids;

    public ContractIdList(JSONObject json) throws JSONException {
        super(json);
        // The list must exist before parseInstruments runs, since each parseInstrument call
        // appends to it.
        this.conids = new ArrayList<>();
        this.parseInstruments();
    }

    @Override
    public void parseInstrument(JSONObject instrument, RecordManager rm) throws JSONException {
        int conid = instrument.getInt("conid");
        Record record = rm.getOrCreateRecord(new ConidEx(Integer.toString(conid)), null, null);
        this.conids.add(record);
    }

    public List getConids() {
        return this.conids;
    }
}
