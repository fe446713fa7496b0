// Stand-in of the Bukkit server API.
package org.bukkit.event.block;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class CrafterCraftEvent extends Event implements Cancellable {
    private final Recipe recipe;
    /**
     * Final here; Bukkit's event lets handlers change it through setResult.
     */
    private final ItemStack result;

    public CrafterCraftEvent(Recipe recipe, ItemStack result) {
        this.recipe = recipe;
        this.result = result;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public ItemStack getResult() {
        return result;
    }
}
