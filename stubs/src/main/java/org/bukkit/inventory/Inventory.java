// Stand-in of the Bukkit server API.
package org.bukkit.inventory;

import java.util.Arrays;

/** Slots hold the stacks themselves; an empty slot holds null. */
public class Inventory {
    private final ItemStack[] items;

    public Inventory(int size) {
        items = new ItemStack[size];
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    /** The first storage slot that holds nothing, or -1. */
    public int firstEmpty() {
        return Arrays.asList(getStorageContents()).indexOf(null);
    }
}
