package contract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.brarovia.FieldTags;
import app.contracts2.ContractDescription;
import control.AppConfig;
import messages.ApiError;

/** The contract request of a selector (control.AppConfig.requestContract) and its answers. */
public class ContractUtils {

    /** A contract the selector can ask the details of: its key ("conid@exchange") and the contract. */
    public static class ContractEntry {
        private final String m_key;
        private final Contract m_contract;

        public ContractEntry(String key, Contract contract) {
            m_key = key;
            m_contract = contract;
        }

        public Object getKey() { return m_key; }
        public Contract getContract() { return m_contract; }
    }

    /**
     * The answer of a contract request: onSuccess gets the contracts of each reply
     * (ContractDescription) and whether more replies follow (FLAG 1); a reply with an error text goes
     * to onFailure.
     */
    public interface ContractCallback extends AppConfig.MessageHandler {
        void onSuccess(List contracts, boolean hasPending);

        @Override
        default void onMessage(ApiError reply) {
            String error = reply.errorText();
            if (error != null && error.length() > 0) {
                onFailure(error);
                return;
            }
            List contracts = new ArrayList();
            contracts.add(new ContractDescription(reply.getFields()));
            onSuccess(contracts, "1".equals(reply.getValue(FieldTags.FLAG.getTag())));
        }
    }

    /** The contracts of an answer that name a contract (a conid). */
    public static List toContractList(List contracts) {
        List list = new ArrayList();
        for (Object o : contracts) {
            if (o instanceof ContractDescription && ((ContractDescription) o).getConid() > 0) {
                list.add(o);
            }
        }
        return list;
    }

    /** {"pending": whether more answers follow (left out when null), "contracts": [{conid, symbol, description}]}. */
    public static JSONObject buildResult(Boolean pending, List contracts) {
        JSONObject result = new JSONObject();
        try {
            if (pending != null) {
                result.put("pending", pending.booleanValue());
            }
            if (contracts != null) {
                JSONArray array = new JSONArray();
                for (Object o : contracts) {
                    ContractDescription c = (ContractDescription) o;
                    array.put(new JSONObject().put("conid", c.getConid()).put("symbol", c.getSymbol())
                            .put("description", c.getDescription()));
                }
                result.put("contracts", array);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
