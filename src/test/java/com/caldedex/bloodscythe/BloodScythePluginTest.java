/*
 * Drives the Blood Scythe plug-in through scripted server commands and checks both the text the
 * server prints and the objects it exposes. Each test calls start, or craftWeapon which calls it,
 * to build a fresh server over the temporary plugins folder. run then feeds command lines and
 * returns only the output those lines produced. What a craft, a restart or a refused load leaves
 * on disk is read back from BloodScythe/state.yml. Timers are checked by advancing exact tick
 * counts with tick commands.
 */
package com.caldedex.bloodscythe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Enables the plug-in from plugin.yml on the test class path, as the stand-in server does, and drives it with player actions. */
class BloodScythePluginTest {
    /**
     * Nine cell contents in grid order, one item each, in the form the craft command takes them.
     */
    private static final String GRID = "REDSTONE NETHERITE_BLOCK REDSTONE BLAZE_ROD NETHERITE_AXE BLAZE_ROD REDSTONE HEAVY_CORE REDSTONE";
    /**
     * The grid as the server prints it when a refused craft leaves all nine cells untouched.
     */
    private static final String FULL_GRID = "Grid: [1 REDSTONE, 1 NETHERITE_BLOCK, 1 REDSTONE, 1 BLAZE_ROD, 1 NETHERITE_AXE,"
            + " 1 BLAZE_ROD, 1 REDSTONE, 1 HEAVY_CORE, 1 REDSTONE]";

    /**
     * JUnit gives each test a new temporary folder to use as the plugins directory.
     */
    @TempDir
    File plugins;
    /**
     * Collects everything the server prints; run clears it before each batch.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;
    private JavaPlugin plugin;

    private void start() throws Exception {
        // Output is encoded as UTF-8, the same charset run decodes with, so the § colour signs in
        // names and messages compare correctly.
        server = new StandInServer(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = server.enable(getClass().getClassLoader());
    }

    private void restart() throws Exception {
        // The old instance is disabled before a new one is enabled on the same server and folder,
        // so the test sees only what the plug-in keeps across that cycle.
        server.getPluginManager().disablePlugin(plugin);
        plugin = server.enable(getClass().getClassLoader());
    }

    private String run(String... lines) {
        // Clearing first means an assertion can only match text printed by this call, not by an
        // earlier step.
        output.reset();
        for (String line : lines) {
            server.execute(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private Player player(String name) {
        return server.getPlayerExact(name);
    }

    private Path stateFile() {
        return plugins.toPath().resolve("BloodScythe/state.yml");
    }

    private String state() throws Exception {
        return Files.readString(stateFile());
    }

    /** Player A at 0 64 0 crafts the weapon into slot 0 and holds it. */
    private void craftWeapon() throws Exception {
        start();
        // A LEFT take would leave the weapon on the cursor instead, as craftByHand shows.
        run("join A 0 64 0", "craft A " + GRID, "take A SHIFT_LEFT");
    }

    @Test
    void enableWritesFreshStateAndRegistersRecipe() throws Exception {
        start();
        assertTrue(plugin.isEnabled());
        // Exact text: a fresh file holds the flag and no other key.
        assertEquals("crafted: false\n", state());
        assertTrue(run("join A 0 64 0", "craft A " + GRID).contains("crafting result: 1 NETHERITE_AXE \"Blood Scythe\""));
    }

    @Test
    void craftByHandPutsWeaponOnCursorAndUsesOneOfEach() throws Exception {
        start();
        // GRID.substring(9) drops the leading "REDSTONE " (8 letters and a space), so the first
        // cell gets 5 redstone and the other eight cells stay as in GRID.
        String taken = run("join A 0 64 0", "craft A REDSTONE*5 " + GRID.substring(9), "take A LEFT");
        // One of each is used: the first cell goes from 5 to 4, and the other eight go from 1 to
        // nothing.
        assertTrue(taken.contains("Grid: [4 REDSTONE, nothing, nothing, nothing, nothing, nothing, nothing, nothing, nothing]"));
        assertTrue(taken.contains("[A] You crafted the one and only Blood Scythe."));
        ItemMeta meta = player("A").getItemOnCursor().getItemMeta();
        assertEquals("\u00a74\u00a7lBlood Scythe", meta.getDisplayName());
        assertEquals(4, meta.getLore().size());
        assertTrue(meta.isUnbreakable());
        assertEquals(Map.of(Enchantment.SHARPNESS, 10, Enchantment.EFFICIENCY, 10, Enchantment.FORTUNE, 4), meta.getEnchants());
        assertEquals("crafted: true\n", state());
        // In the same tick the crafter still matches the recipe but its craft is cancelled; after
        // one tick it matches no recipe at all.
        assertTrue(run("crafter " + GRID).contains("The crafter's craft was cancelled"));
        run("tick 1");
        assertTrue(run("crafter " + GRID).contains("The crafter matches no recipe"));
    }

    @Test
    void crafterCraftsOnceOnly() throws Exception {
        start();
        assertTrue(run("crafter " + GRID).contains("The crafter made 1 NETHERITE_AXE \"Blood Scythe\""));
        assertEquals("crafted: true\n", state());
        assertTrue(run("crafter " + GRID).contains("The crafter's craft was cancelled"));
    }

    @Test
    void staleGridsLoseTheWeaponOnceCrafted() throws Exception {
        start();
        // B and C open matching grids before A takes the weapon, so both of their tables still
        // show a result.
        run("join A 0 64 0", "join B 0 64 0", "join C 0 64 0", "craft B " + GRID, "craft C " + GRID, "craft A " + GRID, "take A LEFT");
        CraftingInventory tableB = (CraftingInventory) player("B").getOpenInventory().getTopInventory();
        CraftingInventory tableC = (CraftingInventory) player("C").getOpenInventory().getTopInventory();
        // A prepare event with no recipe clears C's result at once, while B's table, which got no
        // such event, keeps its result for now.
        server.getPluginManager().callEvent(new PrepareItemCraftEvent(tableC, null));
        assertNull(tableC.getResult());
        assertNotNull(tableB.getResult());
        assertTrue(run("craft A " + GRID).contains("crafting result: nothing"));
        // One tick later even B's table loses the result.
        run("tick 1");
        assertNull(tableB.getResult());
    }

    @Test
    void lockBlocksNearbyInventoriesUntilUnlocked() throws Exception {
        craftWeapon();
        // B, 5 blocks off on each axis, gets locked, and C, 6 blocks off along x only, does not;
        // sneaking and then unsneaking with the weapon held is what fires the lock.
        String locked = run("join B 5 69 -5", "join C 6 64 0", "sneak A", "unsneak A");
        assertTrue(locked.contains("[A] Locked 1 nearby player(s)."));
        assertTrue(locked.contains("[B] Your inventory is locked for 10 seconds!") && locked.contains("B's inventory was closed"));
        assertFalse(locked.contains("[C]"));
        String blocked = run("open B", "click B", "drop B", "hold B 1", "open C");
        for (String action : List.of("open B", "click B", "drop B", "hold B 1")) {
            assertTrue(blocked.contains(action + ": cancelled"), action);
        }
        assertTrue(blocked.contains("open C: went through"));
        // The lock lasts 200 ticks, the 10 seconds at 20 ticks per second: after 199 ticks B's
        // drop is still cancelled, and the 200th tick lifts the lock.
        run("tick 199");
        assertTrue(run("drop B").contains("cancelled"));
        assertTrue(run("tick 1").contains("[B] Your inventory is unlocked."));
        assertTrue(run("open B").contains("open B: went through"));
    }

    @Test
    void stormSpinsPlayersWithinTenBlocksFor600Ticks() throws Exception {
        craftWeapon();
        // B is 5 blocks from A (3 along x, 4 along z), and C is 20 blocks away.
        run("join B 3 64 4", "join C 20 64 0", "sneak A");
        assertTrue(run("leftclick A air").contains("Lightning at 0.0 64.0 0.0"));
        // A known vertical speed is set so the check after the tick can show that the spin keeps
        // it.
        player("B").setVelocity(new Vector(0, 0.5, 0));
        run("tick 1");
        Vector spin = player("B").getVelocity();
        // The unit direction from the centre to B is (0.6, 0, 0.8); one tick gives 0.42 along the
        // tangent (-0.8, 0, 0.6) plus 0.03 outward, so x = -0.336 + 0.018 = -0.318 and z = 0.252 +
        // 0.024 = 0.276, while y stays at 0.5.
        assertEquals(-0.8 * 0.42 + 0.6 * 0.03, spin.getX(), 1e-9);
        assertEquals(0.5, spin.getY(), 1e-9);
        assertEquals(0.6 * 0.42 + 0.8 * 0.03, spin.getZ(), 1e-9);
        assertEquals(0, player("C").getVelocity().lengthSquared());
        // After 1 + 599 = 600 ticks the storm still shows clouds; the next ten ticks show none.
        assertTrue(run("tick 599").contains("CLOUD"));
        assertFalse(run("tick 10").contains("CLOUD"));
    }

    @Test
    void sneakingHitStartsStorm() throws Exception {
        craftWeapon();
        assertTrue(run("join B 2 64 0", "sneak A", "hit A B").contains("[A] The Blood Scythe summoned a 30-second storm!"));
    }

    @Test
    void carrierGetsSoulParticlesAndHolderBloodDrops() throws Exception {
        craftWeapon();
        // Holding the weapon adds dust and lava drips to the soul particles it gives while
        // carried.
        assertTrue(run("tick 5").contains("Particles: {DUST=3, DRIPPING_LAVA=1, SOUL=3}"));
        // The hand moves to slot 1, so the weapon in slot 0 is carried but not held.
        run("hold A 1");
        assertTrue(run("tick 5").contains("Particles: {SOUL=3}"));
    }

    @Test
    void restartKeepsCooldownsAndCraftedFlag() throws Exception {
        start();
        server.getPluginManager().disablePlugin(plugin);
        // While the plug-in is disabled the grid yields nothing.
        assertTrue(run("join A 0 64 0", "craft A " + GRID).contains("crafting result: nothing"));
        plugin = server.enable(getClass().getClassLoader());
        // The sneaking left click starts the storm and its cooldown just before the restart.
        run("craft A " + GRID, "take A SHIFT_LEFT", "sneak A", "leftclick A air");
        restart();
        // No ticks pass, so the full 60 seconds is still reported after the restart.
        assertTrue(run("leftclick A air").contains("[A] That ability is on cooldown for 60s."));
        assertTrue(run("craft A " + GRID).contains("crafting result: nothing"));
    }

    @Test
    void unreadableStateLeavesPluginDisabledAndFileUnchanged() throws Exception {
        // Malformed YAML and a mapping without the crafted flag must both be refused.
        for (String content : List.of("crafted: [\n", "cooldowns: {}\n")) {
            // The file is written before start so that enable reads it; each pass builds a new
            // server over the same folder.
            Files.createDirectories(stateFile().getParent());
            Files.writeString(stateFile(), content);
            start();
            assertFalse(plugin.isEnabled(), content);
            assertEquals(content, state());
        }
    }

    @Test
    void refusedCraftsConsumeNothing() throws Exception {
        start();
        run("join A 0 64 0", "join B 0 64 0");
        // All 36 slots are filled, so a shift-click craft has nowhere to put the weapon.
        for (int slot = 0; slot < 36; slot++) {
            player("A").getInventory().setItem(slot, new ItemStack(Material.REDSTONE));
        }
        assertTrue(run("craft A " + GRID, "take A SHIFT_LEFT").contains("Make room in your inventory first."));
        player("A").setItemOnCursor(new ItemStack(Material.REDSTONE));
        assertTrue(run("take A LEFT").contains("Empty your cursor before crafting"));
        // A number-key take is refused outright and the grid stays whole.
        String numberKey = run("take A NUMBER_KEY");
        assertTrue(numberKey.contains("Use a normal click or shift-click") && numberKey.contains(FULL_GRID));
        CraftingInventory table = (CraftingInventory) player("A").getOpenInventory().getTopInventory();
        // Slot 9 is the last grid cell, as the printed grid shows; the left click that follows
        // leaves the other eight cells as they were.
        table.setItem(9, null);
        assertTrue(run("take A LEFT").contains("Grid: [1 REDSTONE, 1 NETHERITE_BLOCK, 1 REDSTONE, 1 BLAZE_ROD,"
                + " 1 NETHERITE_AXE, 1 BLAZE_ROD, 1 REDSTONE, 1 HEAVY_CORE, nothing]"));
        Files.delete(stateFile());
        // A directory in place of state.yml makes the save fail, so the craft is refused with the
        // grid intact.
        Files.createDirectories(stateFile().resolve("blocker"));
        String unsaved = run("craft B " + GRID, "take B LEFT");
        assertTrue(unsaved.contains("The craft could not be saved; no ingredients were consumed.") && unsaved.contains(FULL_GRID));
        // The inner directory goes first, because Files.delete refuses a directory that is not
        // empty.
        Files.delete(stateFile().resolve("blocker"));
        Files.delete(stateFile());
        // Now that saving works again, B's table, still full from before, gives B the weapon.
        run("craft A " + GRID, "take B LEFT");
        String second = run("take A SHIFT_LEFT");
        assertTrue(second.contains("[A] The Blood Scythe has already been crafted.") && second.contains(FULL_GRID));
    }

    @Test
    void abilitiesThatDoNotFireClaimNoCooldown() throws Exception {
        craftWeapon();
        run("join C 20 64 0");
        // A lock that finds no one claims no cooldown, so the next sneak and unsneak locks C as
        // soon as C is 2 blocks away.
        assertTrue(run("sneak A", "unsneak A").contains("[A] No other players are close enough to lock."));
        assertTrue(run("move C 2 64 0", "sneak A", "unsneak A").contains("[A] Locked 1 nearby player(s)."));
        // A cancelled block click makes no lightning, and the uncancelled one right after it does,
        // so the first click claimed no cooldown.
        assertFalse(run("sneak A", "leftclick A block cancelled").contains("Lightning"));
        assertTrue(run("leftclick A block").contains("Lightning"));
    }
}
