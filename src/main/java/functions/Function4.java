package functions;

/**
 * A function of one argument.
 */
public interface Function4<T, R> {
    R apply(T t);
}
