// Stand-in of the Bukkit server API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/** Keeps what the player would see: chat messages, closed screens and a newly set velocity. */
public class Player implements HumanEntity {
    public final List<String> messages = new ArrayList<>();
    public int closedInventories;
    public boolean velocitySet;
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView ownView = new InventoryView(this, inventory);
    private InventoryView openView = ownView;
    private ItemStack cursor;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean sneaking;

    public Player(String name, Location location) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.location = location.clone();
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location destination) {
        location = destination.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(id) == this;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    public Vector getVelocity() {
        return new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    public void setVelocity(Vector newVelocity) {
        velocity = new Vector(newVelocity.getX(), newVelocity.getY(), newVelocity.getZ());
        velocitySet = true;
    }

    /** The player's own inventory screen when no other screen is open. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    /**
     * Only swaps the screen; Bukkit also fires an InventoryOpenEvent.
     */
    public void openInventory(InventoryView view) {
        openView = view;
    }

    /** Back to the own screen; what the cursor held goes into a free slot, as the game does. */
    public void closeInventory() {
        // No InventoryCloseEvent fires here, unlike in Bukkit.
        closedInventories++;
        openView = ownView;
        int slot = inventory.firstEmpty();
        // With no free slot the item stays on the cursor, while the game drops it on the ground.
        if (cursor != null && slot >= 0) {
            inventory.setItem(slot, cursor);
            cursor = null;
        }
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }
}
