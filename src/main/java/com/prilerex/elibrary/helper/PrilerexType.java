package com.prilerex.elibrary.helper;

/**
 * Casts an adapter's untyped item to the model class it holds.
 */
public class PrilerexType {
    public static <T> T getType(Object object, Class<T> type) {
        return type.cast(object);
    }
}
