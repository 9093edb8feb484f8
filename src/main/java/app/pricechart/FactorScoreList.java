/*
 * Reads each instrument's conid, overall score and factor_scores array, and stores them as one
 * TripleData per instrument holding the record, the score and the list of factor values.
 */
package app.pricechart;

import control.Record;
import control.RecordManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.contracts2.ConidEx;

import utils.TripleData;

public class FactorScoreList extends InstrumentListResponse {
    public final List scores;

    public FactorScoreList(JSONObject json) throws JSONException {
        super(json);
        // Created before parseInstruments because each parsed instrument is appended here.
        this.scores = new ArrayList<>();
        this.parseInstruments();
    }

    @Override
    public void parseInstrument(JSONObject instrument, RecordManager rm) throws JSONException {
        int conid = instrument.getInt("conid");
        Record record = rm.getOrCreateRecord(new ConidEx(Integer.toString(conid)), null, null);
        // score and factor_scores are required; if either is missing, JSONException stops the
        // whole constructor.
        Double score = instrument.getDouble("score");
        List factorScores = new ArrayList();
        JSONArray factorScoresJson = instrument.getJSONArray("factor_scores");

        for(int i = 0; i < factorScoresJson.length(); ++i) {
            factorScores.add(factorScoresJson.getDouble(i));
        }

        this.scores.add(new TripleData(record, score, factorScores));
    }

    public List getScores() {
        return this.scores;
    }
}
