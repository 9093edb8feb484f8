package zenralio.shared.activity.orders;

import control.Record;

/**
 * What an order ticket's controller keeps beside the order: the record of the contract's
 * underlying, and the allocation preset new orders start with.
 */
public class OrderContext {
    private Record m_underlyingRecord;
    private AllocationPreset m_allocationPreset;
    private Boolean m_allocationPresetEnabled;

    public Record getUnderlyingRecord() { return m_underlyingRecord; }

    public void setUnderlyingRecord(Record record) { m_underlyingRecord = record; }

    public AllocationPreset getAllocationPreset() { return m_allocationPreset; }

    public void setAllocationPreset(AllocationPreset preset) {
        m_allocationPreset = preset;
        m_allocationPresetEnabled = preset != null;
    }

    public Boolean isAllocationPresetEnabled() { return m_allocationPresetEnabled; }
}
