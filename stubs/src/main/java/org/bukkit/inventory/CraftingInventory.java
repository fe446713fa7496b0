// Stand-in of the Bukkit server API.
package org.bukkit.inventory;

import java.util.Arrays;

/** Slot 0 is the result, slots 1 to 9 the grid, row by row. */
public class CraftingInventory extends Inventory {
    public CraftingInventory() {
        super(10);
    }

    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(getContents(), 1, 10);
    }

    public void setMatrix(ItemStack[] matrix) {
        for (int index = 0; index < 9; index++) {
            setItem(index + 1, matrix[index]);
        }
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}
