// Stand-in of the Bukkit server API.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** A click on the result slot of a crafting screen; the recipe is the one the grid matches, or null. */
public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView view, ClickType click) {
        super(view, click);
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public CraftingInventory getInventory() {
        return (CraftingInventory) getView().getTopInventory();
    }

    public ItemStack getCurrentItem() {
        return getInventory().getResult();
    }
}
