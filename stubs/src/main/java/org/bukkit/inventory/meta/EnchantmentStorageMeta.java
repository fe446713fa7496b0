// Stand-in of the Bukkit server API.
package org.bukkit.inventory.meta;

/** XSeries names it in code that the plug-in never runs; the class only has to exist. */
public class EnchantmentStorageMeta extends ItemMeta {
}
