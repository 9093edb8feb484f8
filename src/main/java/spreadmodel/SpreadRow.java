package spreadmodel;

/** A row of the futures spreads list: a spread kind (0, SpreadGroup) or one of its ratios (1, SpreadSide). */
public interface SpreadRow {
    int KIND_GROUP = 0;
    int KIND_SIDE = 1;

    int getKind();
}
