package proto;

/** A store that can be written to and read from one stored text. */
public interface Persistable extends Encodable, Decodable {
}
