package qc;

import java.util.List;

import app.pricechart.FactorMetadataParams;

/** Saves a changed screener under its id; the body is that of a create plus the id. */
public class UpdateRequest extends CreateScreenerRequest {
    public UpdateRequest(String id, String name, FactorMetadataParams selector, List locations, String direction,
                         List filters, List factors) {
        super(id, name, selector, locations, direction, filters, factors);
    }

    public String getId() {
        return id;
    }
}
