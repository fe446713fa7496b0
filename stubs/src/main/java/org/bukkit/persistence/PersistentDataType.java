// Stand-in of the Bukkit server API.
package org.bukkit.persistence;

public final class PersistentDataType<Z> {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);

    private final Class<Z> type;

    private PersistentDataType(Class<Z> type) {
        this.type = type;
    }

    Z cast(Object value) {
        // A mismatched type gives null, while Bukkit throws.
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
