/*
 * Adds one unique, craftable weapon to a Bukkit server, along with two abilities that holding it
 * unlocks. On enable, the plugin resolves version-specific materials and particles by name and
 * loads a YAML state file. It registers the shaped recipe only while that file says the item has
 * never been crafted. Every craft path writes the crafted flag to disk before the item appears, so
 * the item exists at most once. Sneak-tapping locks nearby players' inventories, and sneak plus
 * left-click or sneak plus hit raises a storm that spins players. Ability cooldowns are persisted
 * in the same state file, and a repeating task draws particles around anyone carrying the weapon.
 */
package com.caldedex.bloodscythe;

import com.cryptomorin.xseries.XEnchantment;
import com.cryptomorin.xseries.XMaterial;
import com.cryptomorin.xseries.particles.XParticle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The class is both the plugin and its own event listener, registered with itself in onEnable; all
 * mutable state is kept in the fields below and touched only from server-thread handlers and
 * scheduled tasks.
 */
@SuppressWarnings("deprecation")
public final class BloodScythePlugin extends JavaPlugin implements Listener {

    /**
     * Converted to milliseconds for the lock expiry and to ticks (times 20, so 200) for the
     * scheduled unlock.
     */
    private static final long LOCK_SECONDS = 10;
    /**
     * Stored as an absolute expiry under cooldowns.inventory-lock in the state file, so it
     * survives restarts.
     */
    private static final long LOCK_COOLDOWN_SECONDS = 360;
    private static final long STORM_COOLDOWN_SECONDS = 60;
    /**
     * 600 ticks; the storm task adds 2 per run and runs every 2 ticks, so it runs 300 times.
     */
    private static final int STORM_TICKS = 20 * 30;
    /**
     * Half the edge of an axis-aligned cube around the user, so players up to 5 blocks away on
     * each axis are caught.
     */
    private static final double LOCK_HALF_SIZE = 5.0;
    /**
     * Horizontal radius both for which players are spun and for where the storm's outer ring is
     * drawn.
     */
    private static final double STORM_RADIUS = 10.0;
    /**
     * Passed as the data argument when spawning the blood particle, which needs dust options for
     * its colour and size.
     */
    private static final Particle.DustOptions BLOOD_DUST =
            new Particle.DustOptions(Color.fromRGB(150, 0, 0), 1.0f);

    /**
     * Holds players who pressed sneak while holding the weapon; releasing sneak while still
     * holding it fires the lock. Left-click and hit handlers remove the entry so a storm combo
     * does not also trigger a lock.
     */
    private final Set<UUID> armedSneaks = new HashSet<>();
    /**
     * Maps a player UUID to the epoch millisecond when their lock ends; it lives only in memory,
     * so onDisable drops every lock.
     */
    private final Map<UUID, Long> inventoryLocks = new HashMap<>();
    /**
     * Last storm input per player, used so that inputs less than 150 ms apart start at most one
     * storm attempt.
     */
    private final Map<UUID, Long> lastStormInput = new HashMap<>();

    private NamespacedKey itemKey;
    private NamespacedKey recipeKey;
    private File stateFile;
    /**
     * Holds both the crafted flag and the cooldowns map; every write goes through saveState.
     */
    private YamlConfiguration state;
    /**
     * In-memory copy of the persisted flag, set only after a successful load or save.
     */
    private boolean crafted;

    /**
     * These stay null until onEnable resolves them through the cross-version name lookups.
     */
    private Material axe;
    private Material redstone;
    private Material netheriteBlock;
    private Material blazeRod;
    private Material heavyCore;
    private Particle bloodParticle;
    private Particle dripParticle;
    private Particle soulParticle;
    private Particle cloudParticle;

    @Override
    public void onEnable() {
        // itemKey is the persistent-data marker that identifies the weapon; recipeKey identifies
        // the recipe for removal and matching.
        itemKey = new NamespacedKey(this, "blood_scythe");
        recipeKey = new NamespacedKey(this, "blood_scythe_recipe");
        stateFile = new File(getDataFolder(), "state.yml");
        // Any missing material, particle, enchantment or failed recipe registration throws
        // IllegalStateException, which the catch below turns into a disabled plugin.
        try {
            axe = requireMaterial("NETHERITE_AXE");
            redstone = requireMaterial("REDSTONE");
            netheriteBlock = requireMaterial("NETHERITE_BLOCK");
            blazeRod = requireMaterial("BLAZE_ROD");
            heavyCore = requireMaterial("HEAVY_CORE");
            // The names are tried in order, so the later name is only a fallback for servers where
            // the first one does not resolve.
            bloodParticle = requireParticle("DUST", "REDSTONE");
            dripParticle = requireParticle("DRIPPING_LAVA", "DRIP_LAVA");
            soulParticle = requireParticle("SOUL");
            cloudParticle = requireParticle("CLOUD");
            // An unreadable state disables the plugin instead of defaulting to not crafted, which
            // would reopen the recipe for a second craft.
            if (!loadState()) {
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
            // Clears any recipe already registered under this key, so that a crafted state leaves
            // no recipe and re-registration starts from an empty key.
            Bukkit.removeRecipe(recipeKey);
            if (!crafted) {
                registerRecipe();
            }
            getServer().getPluginManager().registerEvents(this, this);
            // Runs immediately and then every 5 ticks for as long as the plugin is enabled.
            getServer().getScheduler().runTaskTimer(this, this::emitWeaponParticles, 0L, 5L);
        } catch (IllegalStateException exception) {
            getLogger().log(Level.SEVERE, "Could not initialize the Blood Scythe", exception);
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // recipeKey is null if onEnable never reached its first line.
        if (recipeKey != null) {
            Bukkit.removeRecipe(recipeKey);
        }
        armedSneaks.clear();
        inventoryLocks.clear();
        lastStormInput.clear();
    }

    /**
     * An empty lookup result throws, which aborts onEnable.
     */
    private Material requireMaterial(String material) {
        return XMaterial.matchXMaterial(material)
                .map(XMaterial::parseMaterial)
                .orElseThrow(() -> new IllegalStateException("Missing material: " + material));
    }

    /**
     * Returns the first name that resolves on the running server; if none resolves, it throws with
     * the whole list.
     */
    private Particle requireParticle(String... names) {
        for (String name : names) {
            Particle particle = XParticle.of(name).map(XParticle::get).orElse(null);
            if (particle != null) {
                return particle;
            }
        }
        throw new IllegalStateException("Missing particle: " + Arrays.toString(names));
    }

    /**
     * Returns false only when an existing file cannot be read or lacks a boolean crafted flag. A
     * missing file is treated as a fresh start and written out at once, so the result depends on
     * that save. Cooldown entries are not checked here.
     */
    private boolean loadState() {
        state = new YamlConfiguration();
        if (!stateFile.exists()) {
            crafted = false;
            state.set("crafted", false);
            return saveState();
        }
        try {
            state.load(stateFile);
        } catch (IOException | InvalidConfigurationException exception) {
            getLogger().log(Level.SEVERE, "Cannot read Blood Scythe state; refusing to reset it", exception);
            return false;
        }
        // A file that parses but has no boolean flag, such as an empty file, is refused rather
        // than read as false.
        if (!state.isBoolean("crafted")) {
            getLogger().severe("Blood Scythe state is missing its crafted flag; refusing to reset it");
            return false;
        }
        crafted = state.getBoolean("crafted");
        return true;
    }

    /**
     * Writes the whole state to a temporary file in the data folder, then moves it over state.yml,
     * so a failed write never truncates the existing file.
     */
    private boolean saveState() {
        Path tempFile = null;
        try {
            Path directory = getDataFolder().toPath();
            Files.createDirectories(directory);
            // Creating the file in the same directory keeps the move a rename on one filesystem.
            tempFile = Files.createTempFile(directory, "state-", ".tmp");
            Files.writeString(tempFile, state.saveToString(), StandardCharsets.UTF_8);
            try {
                Files.move(
                        tempFile,
                        stateFile.toPath(),
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (AtomicMoveNotSupportedException exception) {
                // The fallback still replaces the file in one move call, but without the atomic
                // guarantee.
                Files.move(tempFile, stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException exception) {
            getLogger().log(Level.SEVERE, "Could not save Blood Scythe state", exception);
            return false;
        } finally {
            // After a successful move the temporary path is already gone, so this only removes
            // leftovers from a failed write or move.
            if (tempFile != null) {
                try {
                    Files.deleteIfExists(tempFile);
                } catch (IOException ignore) {
                    // Best-effort cleanup of the temporary file.
                }
            }
        }
    }

    private void registerRecipe() {
        // The recipe's displayed result is a freshly built, marked weapon. The grid rows R N R, B
        // A B, R H R must match the order that validMatrix checks.
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, createScythe());
        recipe.shape("RNR", "BAB", "RHR");
        recipe.setIngredient('R', redstone);
        recipe.setIngredient('N', netheriteBlock);
        recipe.setIngredient('B', blazeRod);
        recipe.setIngredient('A', axe);
        recipe.setIngredient('H', heavyCore);
        // A false return throws, which makes onEnable disable the plugin.
        if (!Bukkit.addRecipe(recipe)) {
            throw new IllegalStateException("Could not register the Blood Scythe recipe");
        }
    }

    /**
     * Each call builds a new stack. Identification relies on the marker byte set below, not on the
     * display name, so renaming the item does not change isScythe.
     */
    private ItemStack createScythe() {
        ItemStack item = new ItemStack(axe);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            throw new IllegalStateException("Netherite axe has no item metadata");
        }
        meta.setDisplayName(ChatColor.DARK_RED + "" + ChatColor.BOLD + "Blood Scythe");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Tap Shift: lock nearby inventories for 10s",
                ChatColor.DARK_GRAY + "Inventory lock cooldown: 360s",
                ChatColor.GRAY + "Shift + left-click: summon a 30s storm",
                ChatColor.DARK_GRAY + "Storm cooldown: 60s"));
        meta.setUnbreakable(true);
        // addEnchant is called with the level restriction ignored, which allows levels above the
        // normal maximum, such as Sharpness 10.
        addEnchantment(meta, "SHARPNESS", 10);
        addEnchantment(meta, "EFFICIENCY", 10);
        addEnchantment(meta, "FORTUNE", 4);
        meta.getPersistentDataContainer().set(itemKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    private void addEnchantment(ItemMeta meta, String enchantment, int level) {
        // Throws both when the name does not resolve and when the meta refuses the enchantment.
        if (!meta.addEnchant(XEnchantment.matchXEnchantment(enchantment)
                .map(XEnchantment::getEnchant)
                .orElseThrow(() -> new IllegalStateException("Missing enchantment: " + enchantment)),
                level, true)) {
            throw new IllegalStateException("Could not add enchantment: " + enchantment);
        }
    }

    /**
     * True only for a netherite axe whose persistent data holds the marker byte 1; an ordinary
     * netherite axe has no marker and returns false.
     */
    private boolean isScythe(ItemStack item) {
        if (item == null || item.getType() != axe || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        Byte marker = meta.getPersistentDataContainer().get(itemKey, PersistentDataType.BYTE);
        return marker != null && marker == 1;
    }

    private boolean isBloodRecipe(Recipe recipe) {
        // A null or unkeyed recipe fails the instanceof test and returns false.
        return recipe instanceof Keyed keyedRecipe
                && recipeKey.equals(keyedRecipe.getKey());
    }

    /**
     * Compares the 3x3 grid in row-major order against the fixed shape, requiring at least one
     * item per slot. The 2x2 player grid has a length of 4 and is always rejected.
     */
    private boolean validMatrix(ItemStack[] matrix) {
        if (matrix.length != 9) {
            return false;
        }
        Material[] expected = {
                redstone, netheriteBlock, redstone,
                blazeRod, axe, blazeRod,
                redstone, heavyCore, redstone
        };
        for (int index = 0; index < expected.length; index++) {
            if (matrix[index] == null
                    || matrix[index].getType() != expected[index]
                    || matrix[index].getAmount() < 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Persists the flag first. On a failed save it restores the in-memory value and returns false,
     * so the caller consumes nothing and gives nothing.
     */
    private boolean markCrafted() {
        state.set("crafted", true);
        if (!saveState()) {
            state.set("crafted", false);
            return false;
        }
        crafted = true;
        // Runs on the next tick, after the current handler returns. It removes the recipe and
        // blanks the weapon from any crafting grid another player still has open, so a preview
        // there cannot be taken.
        Bukkit.getScheduler().runTask(this, () -> {
            Bukkit.removeRecipe(recipeKey);
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.getOpenInventory().getTopInventory() instanceof CraftingInventory crafting
                        && isScythe(crafting.getResult())) {
                    crafting.setResult(null);
                }
            }
        });
        return true;
    }

    /**
     * Runs regardless of cancellation. Once crafted, it blanks any output that comes from this
     * recipe or is a marked weapon, even if a grid was prepared before the recipe was removed.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (crafted && (isBloodRecipe(event.getRecipe())
                || isScythe(event.getInventory().getResult()))) {
            event.getInventory().setResult(null);
        }
    }

    /**
     * Every craft of this recipe is cancelled and carried out by hand. That way, ingredients are
     * removed and the item is handed out only after the crafted flag has been saved.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!isBloodRecipe(event.getRecipe())
                && !isScythe(event.getCurrentItem())) {
            return;
        }
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // A locked player's craft stays cancelled, with no message.
        if (isInventoryLocked(player.getUniqueId())) {
            return;
        }
        CraftingInventory crafting = event.getInventory();
        if (crafted) {
            crafting.setResult(null);
            player.sendMessage(ChatColor.RED + "The Blood Scythe has already been crafted.");
            return;
        }
        ItemStack[] matrix = crafting.getMatrix();
        if (!validMatrix(matrix)) {
            // An incomplete or altered pattern is refused without a message.
            return;
        }
        // Only plain and shift clicks are accepted, because the delivery below handles only the
        // cursor and a storage slot; number-key or drop clicks get a message.
        ClickType click = event.getClick();
        boolean shiftClick = click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT;
        boolean normalClick = click == ClickType.LEFT || click == ClickType.RIGHT;
        if (!shiftClick && !normalClick) {
            player.sendMessage(ChatColor.RED
                    + "Use a normal click or shift-click to craft the Blood Scythe.");
            return;
        }
        // A free slot is found before the flag is saved, so a full inventory is refused without
        // using up the single craft.
        int targetSlot = -1;
        if (shiftClick) {
            targetSlot = emptyStorageSlot(player);
            if (targetSlot < 0) {
                player.sendMessage(ChatColor.RED + "Make room in your inventory first.");
                return;
            }
        } else if (!isEmpty(event.getView().getCursor())) {
            player.sendMessage(ChatColor.RED + "Empty your cursor before crafting the Blood Scythe.");
            return;
        }

        // Built before the flag is saved, so an exception while building the item leaves crafted
        // unset.
        ItemStack reward = createScythe();
        if (!markCrafted()) {
            player.sendMessage(ChatColor.RED + "The craft could not be saved; no ingredients were consumed.");
            return;
        }
        // validMatrix proved every slot holds at least one item. A single item is removed, and a
        // larger stack is cloned with one fewer, so 5 redstone becomes 4.
        for (int index = 0; index < matrix.length; index++) {
            ItemStack ingredient = matrix[index].clone();
            if (ingredient.getAmount() == 1) {
                matrix[index] = null;
            } else {
                ingredient.setAmount(ingredient.getAmount() - 1);
                matrix[index] = ingredient;
            }
        }
        crafting.setMatrix(matrix);
        // Clears the shown result so the same output cannot be taken again before the next-tick
        // cleanup.
        crafting.setResult(null);

        if (shiftClick) {
            // Storage indices from getStorageContents address the same slots in setItem, so the
            // free slot found earlier receives the item.
            player.getInventory().setItem(targetSlot, reward);
        } else {
            event.getView().setCursor(reward);
        }
        player.sendMessage(ChatColor.DARK_RED + "You crafted the one and only Blood Scythe.");
    }

    /**
     * An automated crafter produces its own result, so this handler only gates it. The craft
     * proceeds only if the item was not yet crafted and the flag saves; otherwise it is cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCrafterCraft(CrafterCraftEvent event) {
        if (!isBloodRecipe(event.getRecipe()) && !isScythe(event.getResult())) {
            return;
        }
        if (crafted || !markCrafted()) {
            event.setCancelled(true);
        }
    }

    private boolean isEmpty(ItemStack item) {
        // Null, air and non-positive amounts all count as empty.
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    /**
     * Scans only the main storage slots and returns the first empty index, or -1 when all are
     * occupied.
     */
    private int emptyStorageSlot(Player player) {
        ItemStack[] storage = player.getInventory().getStorageContents();
        for (int index = 0; index < storage.length; index++) {
            if (isEmpty(storage[index])) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Runs at MONITOR with ignoreCancelled, so it reacts only to the final, uncancelled toggle.
     * Pressing sneak arms or disarms depending on the held item, and releasing fires the lock only
     * if the player was armed and still holds the weapon.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        UUID id = player.getUniqueId();
        if (event.isSneaking()) {
            if (isScythe(player.getInventory().getItemInMainHand())) {
                armedSneaks.add(id);
            } else {
                armedSneaks.remove(id);
            }
            return;
        }
        // remove returns true only for an armed entry and consumes it, so one release fires at
        // most once.
        if (armedSneaks.remove(id) && isScythe(player.getInventory().getItemInMainHand())) {
            activateInventoryLock(player);
        }
    }

    /**
     * Cancelled events are not skipped, so air clicks are handled even when they arrive cancelled.
     * A block click that another listener cancelled is still respected below. Only main-hand
     * clicks while sneaking with the weapon count.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLeftClick(PlayerInteractEvent event) {
        Action action = event.getAction();
        if ((action != Action.LEFT_CLICK_AIR && action != Action.LEFT_CLICK_BLOCK)
                || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.isSneaking() || !isScythe(player.getInventory().getItemInMainHand())) {
            return;
        }
        // Disarms before any early return, so releasing sneak after this combo does not also lock
        // inventories.
        armedSneaks.remove(player.getUniqueId());
        if (action == Action.LEFT_CLICK_BLOCK && event.isCancelled()) {
            return;
        }
        // Cancels the click itself, so the block is not hit or broken by the same input.
        event.setCancelled(true);
        activateStorm(player);
    }

    /**
     * A sneaking hit with the weapon is the other storm trigger; the hit itself is left alone, and
     * a cancelled hit only disarms.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityHit(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)
                || !player.isSneaking()
                || !isScythe(player.getInventory().getItemInMainHand())) {
            return;
        }
        armedSneaks.remove(player.getUniqueId());
        if (!event.isCancelled()) {
            activateStorm(player);
        }
    }

    /**
     * Inventory locks are deliberately left in place, so a player who rejoins before the expiry is
     * still locked; stale entries are dropped lazily.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        armedSneaks.remove(id);
        lastStormInput.remove(id);
    }

    /**
     * The path holds no player id, so each ability has one cooldown for the whole server, stored
     * as an absolute expiry in milliseconds.
     */
    private boolean claimCooldown(Player player, String abilityKey, long cooldownSeconds) {
        String path = "cooldowns." + abilityKey;
        long now = System.currentTimeMillis();
        long previous = state.getLong(path, 0L);
        if (previous > now) {
            // Rounds the remaining time up: 1500 ms left gives (1500 + 999) / 1000 = 2 seconds.
            long remaining = ((previous - now) + 999) / 1000;
            player.sendMessage(ChatColor.RED + "That ability is on cooldown for "
                    + remaining + "s.");
            return false;
        }
        state.set(path, now + cooldownSeconds * 1000L);
        if (!saveState()) {
            // A previous value of 0 means the key was absent, so it is removed rather than written
            // back as 0.
            state.set(path, previous == 0L ? null : previous);
            player.sendMessage(ChatColor.RED + "The ability could not be saved; please try again.");
            return false;
        }
        return true;
    }

    /**
     * Collects players in the same world within the cube. If nobody is there, it returns with a
     * message before the cooldown is claimed, so an empty activation costs nothing.
     */
    private void activateInventoryLock(Player user) {
        Location center = user.getLocation();
        List<Player> nearby = new ArrayList<>();
        for (Player other : user.getWorld().getPlayers()) {
            if (other.getUniqueId().equals(user.getUniqueId())) {
                continue;
            }
            Location location = other.getLocation();
            if (Math.abs(location.getX() - center.getX()) <= LOCK_HALF_SIZE
                    && Math.abs(location.getY() - center.getY()) <= LOCK_HALF_SIZE
                    && Math.abs(location.getZ() - center.getZ()) <= LOCK_HALF_SIZE) {
                nearby.add(other);
            }
        }
        if (nearby.isEmpty()) {
            user.sendMessage(ChatColor.GRAY + "No other players are close enough to lock.");
            return;
        }
        if (!claimCooldown(user, "inventory-lock", LOCK_COOLDOWN_SECONDS)) {
            return;
        }
        // Every player locked by this activation shares one expiry value, which the cleanup task
        // compares against.
        long unlockAt = System.currentTimeMillis() + LOCK_SECONDS * 1000L;
        List<UUID> locked = new ArrayList<>();
        for (Player target : nearby) {
            UUID id = target.getUniqueId();
            inventoryLocks.put(id, unlockAt);
            locked.add(id);
            // Closes any container the target already has open, since the open handler only blocks
            // new ones.
            target.closeInventory();
            target.sendMessage(ChatColor.RED + "Your inventory is locked for 10 seconds!");
        }
        user.sendMessage(ChatColor.DARK_RED + "Locked " + nearby.size() + " nearby player(s).");
        // Removes only entries whose expiry still equals this activation's, so a later lock with a
        // newer expiry is not lifted early; an entry already removed by isInventoryLocked gets no
        // unlock message.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            for (UUID id : locked) {
                Long expiry = inventoryLocks.get(id);
                if (expiry != null && expiry == unlockAt) {
                    inventoryLocks.remove(id);
                    Player target = Bukkit.getPlayer(id);
                    if (target != null) {
                        target.sendMessage(ChatColor.GREEN + "Your inventory is unlocked.");
                    }
                }
            }
        }, LOCK_SECONDS * 20L);
    }

    /**
     * Expiry is checked against the clock on every query, so a lock ends on time even before the
     * scheduled task runs; the reached entry is removed here.
     */
    private boolean isInventoryLocked(UUID playerId) {
        Long expiry = inventoryLocks.get(playerId);
        if (expiry == null) {
            return false;
        }
        if (expiry <= System.currentTimeMillis()) {
            inventoryLocks.remove(playerId);
            return false;
        }
        return true;
    }

    /**
     * Deferred by one tick; online status and the lock are rechecked when it runs, because the
     * player may have left or been unlocked meanwhile.
     */
    private void closeLockedInventoryNextTick(Player player) {
        Bukkit.getScheduler().runTask(this, () -> {
            if (player.isOnline() && isInventoryLocked(player.getUniqueId())) {
                player.closeInventory();
            }
        });
    }

    /**
     * Blocks opening containers while locked; a click inside an already open screen is handled by
     * the click and drag handlers below.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (event.getPlayer() instanceof Player player && isInventoryLocked(player.getUniqueId())) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "Your inventory is locked.");
        }
    }

    /**
     * Runs at LOWEST so the cancellation is in place before other listeners see the click; the
     * screen is then closed on the next tick.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player && isInventoryLocked(player.getUniqueId())) {
            event.setCancelled(true);
            closeLockedInventoryNextTick(player);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player player && isInventoryLocked(player.getUniqueId())) {
            event.setCancelled(true);
            closeLockedInventoryNextTick(player);
        }
    }

    /**
     * Dropping, picking up, swapping hands and changing the held slot are all cancelled while
     * locked, so nothing in the inventory moves.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrop(PlayerDropItemEvent event) {
        if (isInventoryLocked(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player player && isInventoryLocked(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        if (isInventoryLocked(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onHeldSlotChange(PlayerItemHeldEvent event) {
        if (isInventoryLocked(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * The time is recorded on every input, accepted or not, so an input within 150 ms of the
     * previous one is ignored before any cooldown check.
     */
    private void activateStorm(Player user) {
        long now = System.currentTimeMillis();
        Long last = lastStormInput.put(user.getUniqueId(), now);
        if (last != null && now - last < 150L) {
            return;
        }
        if (!claimCooldown(user, "storm", STORM_COOLDOWN_SECONDS)) {
            return;
        }
        World world = user.getWorld();
        // Cloned so the storm stays where it started even when the user moves.
        Location center = user.getLocation().clone();
        // The lightning effect is visual only and deals no damage.
        world.strikeLightningEffect(center);
        user.sendMessage(ChatColor.DARK_RED + "The Blood Scythe summoned a 30-second storm!");
        new BukkitRunnable() {
            private int elapsed;

            @Override
            public void run() {
                // Ends after 600 ticks, or once the world is no longer loaded as the same object.
                if (elapsed >= STORM_TICKS || Bukkit.getWorld(world.getUID()) != world) {
                    cancel();
                    return;
                }
                spinPlayers(world, center);
                drawStorm(world, center, elapsed);
                elapsed += 2;
            }
        }.runTaskTimer(this, 0L, 2L);
    }

    /**
     * Affects every player in the world, including the user, who is within 10 blocks horizontally
     * and 8 vertically; only horizontal velocity is replaced, while vertical velocity is kept.
     */
    private void spinPlayers(World world, Location center) {
        for (Player target : world.getPlayers()) {
            Location location = target.getLocation();
            double deltaX = location.getX() - center.getX();
            double deltaZ = location.getZ() - center.getZ();
            double horizontalSquared = deltaX * deltaX + deltaZ * deltaZ;
            if (horizontalSquared > STORM_RADIUS * STORM_RADIUS
                    || Math.abs(location.getY() - center.getY()) > 8.0) {
                continue;
            }
            double distance = Math.sqrt(horizontalSquared);
            double radialX;
            double radialZ;
            // A player at the centre has no outward direction, so a stable angle is taken from the
            // low 16 bits of the UUID hash, mapped onto 0 to 2π.
            if (distance < 0.01) {
                double angle = (target.getUniqueId().hashCode() & 0xFFFF) * (Math.PI * 2.0)
                        / 65536.0;
                radialX = Math.cos(angle);
                radialZ = Math.sin(angle);
            } else {
                radialX = deltaX / distance;
                radialZ = deltaZ / distance;
            }
            // Tangential motion spins the target around the center; the clamped
            // radial term pushes it toward a ring 5.5 blocks out.
            double vortexStrength = 0.42;
            // The radial vector points away from the centre: at distance 2 the pull is +0.21
            // outward, at 9 it is -0.21 inward, and at 0.5 the raw 0.30 is clamped to 0.22.
            double pull = Math.max(-0.22, Math.min(0.22, (5.5 - distance) * 0.06));
            // Rotating the radial unit vector by 90 degrees gives a fixed sideways speed of 0.42,
            // which produces the circling motion.
            double tangentialX = -radialZ * vortexStrength;
            double tangentialZ = radialX * vortexStrength;
            target.setVelocity(new Vector(tangentialX + radialX * pull,
                    target.getVelocity().getY(),
                    tangentialZ + radialZ * pull));
        }
    }

    /**
     * Draws 32 points on a spiral of three turns (6π) whose radius grows from 2 to 10 and whose
     * height rises from 0.2 to 8.2, with a soul particle on every fifth point. A 16-point ring is
     * drawn at the full radius. Both rotate with the tick: the spiral by 0.14 rad per tick, the
     * ring at half that rate.
     */
    private void drawStorm(World world, Location center, int tick) {
        double spin = tick * 0.14;
        for (int index = 0; index < 32; index++) {
            double progress = index / 31.0;
            double angle = spin + progress * Math.PI * 6.0;
            double radius = 2.0 + progress * (STORM_RADIUS - 2.0);
            Location pillar = center.clone().add(
                    Math.cos(angle) * radius,
                    0.2 + progress * 8.0,
                    Math.sin(angle) * radius);
            world.spawnParticle(cloudParticle, pillar, 1, 0.12, 0.10, 0.12, 0.01);
            if (index % 5 == 0) {
                world.spawnParticle(soulParticle, pillar, 1, 0.05, 0.05, 0.05, 0.0);
            }
        }
        for (int index = 0; index < 16; index++) {
            double angle = (Math.PI * 2.0 * index / 16.0) + spin * 0.5;
            Location edge = center.clone().add(
                    Math.cos(angle) * STORM_RADIUS,
                    0.3,
                    Math.sin(angle) * STORM_RADIUS);
            world.spawnParticle(cloudParticle, edge, 1, 0.10, 0.10, 0.10, 0.01);
        }
    }

    /**
     * Runs every 5 ticks. Soul particles appear around anyone carrying the weapon anywhere in
     * their inventory, and blood drops are added only when it is in a hand.
     */
    private void emitWeaponParticles() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            boolean mainHand = isScythe(player.getInventory().getItemInMainHand());
            boolean offHand = isScythe(player.getInventory().getItemInOffHand());
            boolean carried = mainHand || offHand;
            if (!carried) {
                // getContents also covers armour and off-hand slots, so any carried copy counts.
                for (ItemStack item : player.getInventory().getContents()) {
                    if (isScythe(item)) {
                        carried = true;
                        break;
                    }
                }
            }
            if (!carried) {
                continue;
            }
            World world = player.getWorld();
            Location bodyLocation = player.getLocation().add(0.0, 1.0, 0.0);
            world.spawnParticle(soulParticle, bodyLocation, 3, 0.35, 0.55, 0.35, 0.01);

            if (!mainHand && !offHand) {
                continue;
            }
            Vector facing = player.getLocation().getDirection().setY(0);
            // Looking straight up or down leaves no horizontal direction, so a fixed +Z vector
            // replaces it instead of normalising a zero vector.
            if (facing.lengthSquared() < 1e-6) {
                facing = new Vector(0, 0, 1);
            } else {
                facing.normalize();
            }
            // A horizontal vector perpendicular to facing; the main hand uses +0.32 along it and
            // the off hand -0.32, and the main hand wins when both hold the weapon.
            Vector side = new Vector(-facing.getZ(), 0.0, facing.getX());
            Location hand = player.getLocation().add(0.0, 1.05, 0.0)
                    .add(facing.multiply(0.42))
                    .add(side.multiply(mainHand ? 0.32 : -0.32));
            // Three dust points spaced 0.18 blocks downward under the hand position, followed by
            // one lava drip.
            for (int index = 0; index < 3; index++) {
                Location drop = hand.clone().subtract(0.0, index * 0.18, 0.0);
                world.spawnParticle(bloodParticle, drop, 1, 0.05, 0.02, 0.05, 0.0, BLOOD_DUST);
            }
            world.spawnParticle(dripParticle, hand, 1, 0.06, 0.02, 0.06, 0.0);
        }
    }
}
