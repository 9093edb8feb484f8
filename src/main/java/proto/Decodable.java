package proto;

/** Something that reads itself back from the text its {@link Encodable#encode()} wrote. */
public interface Decodable {
    void decode(String encoded);
}
