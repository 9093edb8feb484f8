package utils;

import java.util.Objects;

/**
 * Two values held together (a pair of margins, an old and a new value, a request and its answer).
 */
public class MarginPair<A, B> implements java.io.Serializable {
   public final A valueOne;
   public final B valueTwo;

   public MarginPair(A valueOne, B valueTwo) {
      this.valueOne = valueOne;
      this.valueTwo = valueTwo;
   }

   public A getValueOne() {
      return valueOne;
   }

   public B getValueTwo() {
      return valueTwo;
   }

   /** The first value (same as first()). */
   public A getFirst() {
      return valueOne;
   }

   public A first() {
      return valueOne;
   }

   public B second() {
      return valueTwo;
   }

   /** The second value (same as second()). */
   public B getSecond() {
      return valueTwo;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof MarginPair)) {
         return false;
      }
      MarginPair<?, ?> other = (MarginPair<?, ?>) o;
      return Objects.equals(valueOne, other.valueOne) && Objects.equals(valueTwo, other.valueTwo);
   }

   @Override
   public int hashCode() {
      return Objects.hash(valueOne, valueTwo);
   }

   @Override
   public String toString() {
      return "MarginPair [m_valOne=" + valueOne + ", m_valTwo=" + valueTwo + "]";
   }
}
