/*
 * Builds a section row whose JSON gets a CEX entry only when a cex value was given. The name and
 * section are passed to the superclass.
 */
package zenralio.activity.melneno;

import org.json.JSONException;
import org.json.JSONObject;

import melneno.SectionRow;

public class CexRequest extends SectionRow {
    public final String cex;

    public CexRequest(String name, String section, String cex) {
        super(name, section);
        this.cex = cex;
    }

    @Override
    public void fillJson(JSONObject jsonObject) throws JSONException {
        // A null cex leaves the JSON object untouched instead of writing an explicit null entry.
        if (cex != null) {
            jsonObject.put("CEX", cex);
        }
    }
}
