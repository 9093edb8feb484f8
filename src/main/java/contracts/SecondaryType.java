package contracts;

public class SecondaryType {
}
