package proto;

/** Something that writes itself as text for storage. */
public interface Encodable {
    String encode();
}
