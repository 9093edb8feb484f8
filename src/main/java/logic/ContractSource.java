package logic;

/** The contracts a contract view chooses from, with their values. */
public interface ContractSource {
    int count();

    String symbol(int index);

    String description(int index);

    double value(int index);
}
