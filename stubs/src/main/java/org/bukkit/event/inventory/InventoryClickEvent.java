// Stand-in of the Bukkit server API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * Has no slot, action or clicked item, unlike Bukkit's event.
 */
public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, ClickType click) {
        this.view = view;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public ClickType getClick() {
        return click;
    }
}
