/*
 * Wraps an order type token so widgets that show toString display its display name; a null type
 * throws on toString.
 */
package alrafen;

import orders.OrderTypeToken;

public class OrderTypeHolder {

    public OrderTypeToken type;

    public OrderTypeHolder(final OrderTypeToken type) {
        this.type = type;
    }

    public OrderTypeToken getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.displayName();
    }
}
