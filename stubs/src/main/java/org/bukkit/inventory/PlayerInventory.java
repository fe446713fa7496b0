// Stand-in of the Bukkit server API.
package org.bukkit.inventory;

import java.util.Arrays;

/** Slots 0 to 35 are storage (0 to 8 the hotbar), 36 to 39 armour and 40 the off hand. */
public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory() {
        super(41);
    }

    public ItemStack getItemInMainHand() {
        return getItem(heldSlot);
    }

    public ItemStack getItemInOffHand() {
        return getItem(40);
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(getContents(), 36);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldSlot = slot;
    }
}
