package helpers;

/**
 * A saved sort of a quotes page: the key of the column sorted by and its direction.
 */
public class ExtendedEnum extends z8.ExtendedEnum {

    public ExtendedEnum(String sortKey, boolean ascending) {
        super(ascending ? 1 : 0, sortKey);
    }

    public String sortKey() {
        return name;
    }

    public boolean isAscending() {
        return value == 1;
    }
}
