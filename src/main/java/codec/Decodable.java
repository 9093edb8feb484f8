package codec;

/** An object that reads its state back from the string its serialize wrote. */
public interface Decodable {
    void deserialize(String s);
}
