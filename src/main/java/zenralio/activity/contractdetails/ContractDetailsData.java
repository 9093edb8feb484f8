package zenralio.activity.contractdetails;

import android.content.Intent;

import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ContractDetails;
import app.contracts2.ContractInfo;
import app.contracts2.SecurityType;

import contract.ContractDetailsBuilder;

import control.Record;

/**
 * What a contract details screen shows: the contract the user picked and the record that carries
 * its market data.
 */
public class ContractDetailsData {
    /** The record fields a screen needs to name and open a contract. */
    public static final marketdata.IntFlags FIELDS = new marketdata.IntFlags(marketdata.ColumnIds.SYMBOL,
            marketdata.ColumnIds.SEC_TYPE, marketdata.ColumnIds.CONID_EX, marketdata.ColumnIds.CONTRACT_DESCRIPTION);

    private final Record m_record;
    private final ContractDetailsBuilder m_selectedContract;
    private final contractdata.ContractDetailsData m_data = new contractdata.ContractDetailsData.Builder().build();
    private zenralio.shared.activity.orders.OrderDataParcelable m_orderData;

    public ContractDetailsData(Record record, ContractDetailsBuilder selectedContract) {
        m_record = record;
        m_selectedContract = selectedContract;
    }

    /** The contract of a details screen's intent (the "zenralio.contractdetails.data" extra). */
    public ContractDetailsData(Intent intent) {
        this(ContractSelectedParcelable.requireFromIntent(intent));
    }

    /** The contract of a section's arguments (the same extra as the intent's), with the order data they carry. */
    public ContractDetailsData(android.os.Bundle args) {
        this(ContractSelectedParcelable.fromBundle(args));
        m_orderData = args.getParcelable("zenralio.act.order.orderData");
    }

    private ContractDetailsData(ContractSelectedParcelable selected) {
        this(selected.toRecord(), selected.getQuoteItem());
    }

    public Record record() {
        return m_record;
    }

    /** The order the details were opened with (null: none). */
    public zenralio.shared.activity.orders.OrderDataParcelable orderData() {
        return m_orderData;
    }

    /** The picked contract, as the screens pass it on. */
    public ContractSelectedParcelable contractSelectedParcelable() {
        return new ContractSelectedParcelable(m_selectedContract);
    }

    public SecurityType secType() {
        return getSecurityType();
    }

    public Record getRecord() {
        return m_record;
    }

    /** How the contract was opened (who opened it). */
    public contractdata.ContractDetailsData data() {
        return m_data;
    }

    public ContractDetailsBuilder getSelectedContract() {
        return m_selectedContract;
    }

    /** The record's security type; before the record knows it, the one of the picked contract. */
    public SecurityType getSecurityType() {
        String code = m_record.getSecType();
        if (SecurityType.isUnknownName(code) && m_selectedContract != null) {
            code = m_selectedContract.getSecTypeCode();
        }
        return SecurityType.fromCode(code);
    }

    /** The contract's details as the server sent them (empty until they arrive). */
    public ContractDetails contractDetails() {
        return getMainContract();
    }

    /** The description of the picked contract (symbol, exchanges, conidex). */
    public ContractInfo contractInfo() {
        return m_selectedContract != null ? new ContractSelectedParcelable(m_selectedContract).getContractInfo() : null;
    }

    /** The contract's details as the server sent them; empty ones (no fields) until they arrive. */
    public ContractDetails getMainContract() {
        ContractDetails details = m_record.getContractDetails();
        return details != null ? details : new ContractDetails();
    }

    @Override
    public String toString() {
        return "ContractDetailsData[" + m_record + "]";
    }

    /** A bond's quote has yields (bid, ask and last yield) besides its prices. */
    public static boolean hasYieldFields(app.contracts2.SecurityType secType) {
        return app.contracts2.SecurityType.isBond(secType);
    }
}
