package codec;

/** An object that writes itself to a string (see Decodable for the way back). */
public interface Encodable {
    String serialize();
}
