// Stand-in of the Bukkit server API.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Keyed {
    /**
     * Only these three are registered, so getByKey gives null for any other key.
     */
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();
    public static final Enchantment SHARPNESS = new Enchantment("sharpness");
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    public static final Enchantment FORTUNE = new Enchantment("fortune");

    private final NamespacedKey key;

    private Enchantment(String name) {
        key = NamespacedKey.minecraft(name);
        BY_KEY.put(key, this);
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.key();
    }
}
