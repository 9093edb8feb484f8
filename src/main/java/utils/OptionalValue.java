/*
 * Immutable holder of one value or none, with null meaning none. Factory methods choose between
 * the shared EMPTY instance and a new holder. filter, map and evaluate return empty whenever no
 * value is present, so calls can be chained without null checks. equals and hashCode compare only
 * the held value.
 */
package utils;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public final class OptionalValue<T>
{
	/**
	 * Shared empty instance; empty() casts it to any type, which works because it holds no value.
	 */
	public static final OptionalValue EMPTY = new OptionalValue();
	public final T value;
	
	/**
	 * Builds a separate empty holder; equals still treats it as equal to EMPTY, since both values
	 * are null.
	 */
	public OptionalValue()
	{
		value = null;
    }
	
	public OptionalValue(T value)
	{
		// Rejects null with NullPointerException; use ofNullable or empty() for a missing value.
		Objects.requireNonNull(value);
		this.value = value;
    }
	
	@SuppressWarnings("unchecked")
	public static <T> OptionalValue<T> empty() {
		return (OptionalValue<T>) EMPTY;
    }
	
	public static <T> OptionalValue<T> of(T value) {
		return new OptionalValue<>(value);
    }
	
	public static <T> OptionalValue<T> ofNullable(T value) {
		return (value == null) ? empty() : of(value);
    }
	
	public OptionalValue<T> filter(Predicate<? super T> predicate)
	{
		Objects.requireNonNull(predicate);
		if (!isPresent())
		{
			return this;
		}
		else
		{
			// Keeps this holder when the predicate passes and gives the shared empty one when it
			// fails.
			return predicate.test(this.value) ? this : OptionalValue.empty();
        }
    }
	
	public T get()
	{
		if (value == null)
		{
			throw new NoSuchElementException("No value present");
		}
		return value;
    }
	
	public void ifPresent(Consumer<? super T> consumer)
	{
		if (this.value != null)
		{
			consumer.accept(this.value);
        }
    }
	
	public void ifPresentOrElse(Consumer<? super T> action, Runnable elseAction)
	{
		if (value != null)
		{
			action.accept(value);
		}
		else
		{
			elseAction.run();
		}
    }
	
	public boolean isPresent() {
		return value != null;
    }
	
	public <U> OptionalValue<U> map(Function<? super T, ? extends U> mapper)
	{
		Objects.requireNonNull(mapper);
		if (!isPresent())
		{
			return empty();
		}
		else
		{
			// A mapper that returns null gives an empty result rather than a failure.
			return ofNullable(mapper.apply(value));
        }
    }
	
	public T orElse(T other)
	{
		return (value != null) ? value : other;
    }
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (!(obj instanceof OptionalValue))
		{
			return false;
		}
		
		OptionalValue other = (OptionalValue) obj;
		// Two empty holders are equal, as are two holders whose values are equal.
		return Objects.equals(value, other.value);
    }
	
	@Override
	public String toString()
	{
		return (value != null) ? String.format("Optional[%s]", value) : "Optional.empty";
    }
	
	@Override
	public int hashCode()
	{
		return Objects.hashCode(value);
    }

	/** The predicate's answer for the value; empty when there is no value. */
	public OptionalValue<Boolean> evaluate(Predicate<? super T> predicate)
	{
		// The predicate runs only when a value exists, so evaluate on an empty holder never calls
		// it.
		return value == null ? OptionalValue.<Boolean>empty() : OptionalValue.of(predicate.test(value));
	}

	/** True only for a present Boolean.TRUE. */
	public boolean isTrue()
	{
		// Works for any T: a value that is not a Boolean, or no value, gives false.
		return Boolean.TRUE.equals(value);
	}

	/** Runs the action with the value when there is one; returns this. */
	public OptionalValue<T> then(Consumer<? super T> action)
	{
		ifPresent(action);
		return this;
	}
}
