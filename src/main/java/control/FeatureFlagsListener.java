package control;

import marketdata.IntFlags;

import portfolio.PartitionAllocationFlags;

/** A record listener that asks for market data fields and for the fields of the record's partitions. */
public interface FeatureFlagsListener extends LoginListener {
    PartitionAllocationFlags partitionFields();

    IntFlags fields();

    @Override
    default IntFlags getFields() {
        return fields();
    }
}
