// Stand-in of a Bukkit server (see README): loads the plug-in jars in plugins/ and turns typed player
// actions into the events the plug-in listens to, printing what the players would see.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server {
    private static final String USAGE = "usage: join|move|quit|give|inv|hold|swap|drop|pickup|open|click|drag|sneak|unsneak"
            + "|leftclick|hit|craft|take NAME ..., crafter M1..M9, tick N, restart, stop (see README)";

    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final World world = new World();
    private final File pluginsFolder;
    private final PrintStream out;

    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        server.loadJars();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.execute(line);
            }
        }
        server.disableAll();
    }

    /** Loads and enables the plug-in that the loader's plugin.yml names, as a server start does. */
    public JavaPlugin enable(ClassLoader loader) throws IOException, ReflectiveOperationException {
        JavaPlugin plugin = pluginManager.loadPlugin(loader, pluginsFolder);
        plugins.add(plugin);
        pluginManager.enablePlugin(plugin);
        out.println(plugin.getName() + (plugin.isEnabled() ? " is enabled" : " is disabled"));
        return plugin;
    }

    private void loadJars() throws IOException, ReflectiveOperationException {
        File[] jars = pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
        }
    }

    private void disableAll() {
        plugins.forEach(pluginManager::disablePlugin);
        plugins.clear();
    }

    /** Carries out one typed action and prints what the players see. */
    public void execute(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            run(words);
        } catch (IOException | ReflectiveOperationException exception) {
            out.println("restart failed: " + exception);
        } catch (RuntimeException unreadable) {
            out.println(USAGE);
        }
        for (Player player : players.values()) {
            player.messages.forEach(message -> out.println("[" + player.getName() + "] " + plain(message)));
            player.messages.clear();
            for (; player.closedInventories > 0; player.closedInventories--) {
                out.println(player.getName() + "'s inventory was closed");
            }
        }
        world.lightning.forEach(strike -> out.printf("Lightning at %.1f %.1f %.1f%n", strike.getX(), strike.getY(), strike.getZ()));
        world.lightning.clear();
    }

    private void run(String[] words) throws IOException, ReflectiveOperationException {
        Player player = words.length > 1 ? players.get(words[1]) : null;
        if (player == null && !words[0].matches("join|crafter|tick|restart")
                || words[0].equals("hit") && !players.containsKey(words[2])) {
            throw new IllegalArgumentException("No such player");
        }
        PlayerInventory inventory = player == null ? null : player.getInventory();
        switch (words[0]) {
            case "join" -> players.put(words[1], new Player(words[1], location(words)));
            case "move" -> player.teleport(location(words));
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(words[1]);
            }
            case "give" -> inventory.setItem(Integer.parseInt(words[2]),
                    new ItemStack(Material.valueOf(words[3]), words.length > 4 ? Integer.parseInt(words[4]) : 1));
            case "inv" -> printInventory(player);
            case "hold" -> {
                int slot = Integer.parseInt(words[2]);
                if (slot >= 0 && slot < 9 && fire(new PlayerItemHeldEvent(player), words)) {
                    inventory.setHeldItemSlot(slot);
                }
            }
            case "swap" -> {
                if (fire(new PlayerSwapHandItemsEvent(player), words)) {
                    ItemStack offHand = inventory.getItemInOffHand();
                    inventory.setItem(40, inventory.getItemInMainHand());
                    inventory.setItem(inventory.getHeldItemSlot(), offHand);
                }
            }
            case "drop" -> {
                if (fire(new PlayerDropItemEvent(player), words)) {
                    // The whole held stack is removed, while the game's drop key throws one item.
                    inventory.setItem(inventory.getHeldItemSlot(), null);
                }
            }
            case "pickup" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2]));
                // Only an empty slot takes the item, while the game first merges it into matching
                // stacks.
                if (fire(new EntityPickupItemEvent(player), words) && inventory.firstEmpty() >= 0) {
                    inventory.setItem(inventory.firstEmpty(), item);
                }
            }
            case "open" -> {
                InventoryView chest = new InventoryView(player, new Inventory(27));
                if (fire(new InventoryOpenEvent(chest), words)) {
                    player.openInventory(chest);
                }
            }
            case "click" -> fire(new InventoryClickEvent(player.getOpenInventory(), ClickType.LEFT), words);
            case "drag" -> fire(new InventoryDragEvent(player.getOpenInventory()), words);
            case "sneak", "unsneak" -> {
                boolean sneaking = words[0].equals("sneak");
                if (fire(new PlayerToggleSneakEvent(player, sneaking), words)) {
                    player.setSneaking(sneaking);
                }
            }
            case "leftclick" -> {
                PlayerInteractEvent click = new PlayerInteractEvent(player,
                        Action.valueOf("LEFT_CLICK_" + words[2].toUpperCase()), EquipmentSlot.HAND);
                click.setCancelled(words.length > 3 && words[3].equals("cancelled"));
                fire(click, words);
            }
            case "hit" -> fire(new EntityDamageByEntityEvent(player), words);
            case "craft" -> craft(player, grid(words, 2));
            case "take" -> take(player, ClickType.valueOf(words[2]));
            case "crafter" -> {
                Recipe recipe = getCraftingRecipe(grid(words, 1));
                if (recipe == null) {
                    out.println("The crafter matches no recipe");
                    return;
                }
                CrafterCraftEvent craft = new CrafterCraftEvent(recipe, recipe.getResult());
                pluginManager.callEvent(craft);
                out.println(craft.isCancelled() ? "The crafter's craft was cancelled" : "The crafter made " + describe(craft.getResult()));
            }
            case "tick" -> {
                scheduler.advance(Long.parseLong(words[1]));
                if (!world.particles.isEmpty()) {
                    out.println("Particles: " + world.particles);
                }
                world.particles.clear();
                for (Player each : players.values()) {
                    if (each.velocitySet) {
                        out.println(each.getName() + "'s velocity: " + each.getVelocity());
                    }
                    each.velocitySet = false;
                }
            }
            case "restart" -> {
                disableAll();
                loadJars();
            }
            default -> throw new IllegalArgumentException(words[0]);
        }
    }

    /** Fires the event with the player's action and tells whether it went through. */
    private boolean fire(Event event, String[] words) {
        pluginManager.callEvent(event);
        out.println(String.join(" ", words) + (event.isCancelled() ? ": cancelled" : ": went through"));
        return !event.isCancelled();
    }

    private Location location(String[] words) {
        float yaw = words.length > 6 ? Float.parseFloat(words[5]) : 0;
        float pitch = words.length > 6 ? Float.parseFloat(words[6]) : 0;
        return new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]), yaw, pitch);
    }

    /** Nine slots from the words at start on: a material, MATERIAL*N for a stack, or AIR. */
    private static ItemStack[] grid(String[] words, int start) {
        ItemStack[] grid = new ItemStack[9];
        for (int slot = 0; slot < 9; slot++) {
            String[] spec = words[start + slot].split("\\*");
            Material type = Material.valueOf(spec[0]);
            grid[slot] = type.isAir() ? null : new ItemStack(type, spec.length > 1 ? Integer.parseInt(spec[1]) : 1);
        }
        return grid;
    }

    /** Opens a crafting table holding the grid and shows the result the recipes give. */
    public void craft(Player player, ItemStack[] grid) {
        CraftingInventory table = new CraftingInventory();
        table.setMatrix(grid);
        Recipe recipe = getCraftingRecipe(grid);
        table.setResult(recipe == null ? null : recipe.getResult());
        player.openInventory(new InventoryView(player, table));
        pluginManager.callEvent(new PrepareItemCraftEvent(table, recipe));
        out.println(player.getName() + "'s crafting result: " + describe(table.getResult()));
    }

    /** Clicks the result of the open crafting table; an uncrafted take moves it and uses one of each ingredient. */
    public void take(Player player, ClickType click) {
        InventoryView view = player.getOpenInventory();
        CraftingInventory table = (CraftingInventory) view.getTopInventory();
        if (table.getResult() == null) {
            out.println("There is no result to take");
        } else if (fire(new CraftItemEvent(getCraftingRecipe(table.getMatrix()), view, click),
                new String[] {"take", player.getName(), click.name()})) {
            ItemStack result = table.getResult();
            if (click == ClickType.LEFT || click == ClickType.RIGHT) {
                // The cursor is replaced whatever it held, while the game takes a result only onto
                // an empty cursor or a matching stack.
                view.setCursor(result);
            } else {
                // Every other click, such as a shift-click, makes one result and puts it in the
                // first empty slot, while the game's shift-click crafts as many as the grid
                // allows.
                player.getInventory().setItem(player.getInventory().firstEmpty(), result);
            }
            ItemStack[] grid = table.getMatrix();
            for (ItemStack ingredient : grid) {
                ingredient.setAmount(ingredient.getAmount() - 1);
            }
            table.setMatrix(Arrays.stream(grid).map(item -> item.getAmount() > 0 ? item : null).toArray(ItemStack[]::new));
            Recipe recipe = getCraftingRecipe(table.getMatrix());
            table.setResult(recipe == null ? null : recipe.getResult());
        }
        out.println("Grid: " + Arrays.stream(table.getMatrix()).map(StandInServer::describe).toList());
        out.println("Result: " + describe(table.getResult()) + "; cursor: " + describe(view.getCursor()));
        printInventory(player);
    }

    private void printInventory(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                out.println("  slot " + slot + ": " + describe(contents[slot]));
            }
        }
        out.println("  held slot " + player.getInventory().getHeldItemSlot() + ", cursor: "
                + describe(player.getItemOnCursor()) + ", velocity: " + player.getVelocity());
    }

    private static String describe(ItemStack item) {
        if (item == null) {
            return "nothing";
        }
        ItemMeta meta = item.getItemMeta();
        String name = meta.getDisplayName() == null ? "" : " \"" + plain(meta.getDisplayName()) + "\"";
        return item.getAmount() + " " + item.getType() + name + (meta.getEnchants().isEmpty() ? "" : " " + meta.getEnchants());
    }

    /** The text without its colour codes. */
    private static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    /** The first registered recipe whose shape, at some offset in the 3x3 grid, matches its materials. */
    public Recipe getCraftingRecipe(ItemStack[] grid) {
        // Bukkit's version also takes a world; here only shaped recipes are read, since any other
        // kind fails the cast, and unlike the game a mirrored shape does not match.
        for (Recipe recipe : recipes.values()) {
            String[] shape = ((ShapedRecipe) recipe).getShape();
            Map<Character, Material> ingredients = ((ShapedRecipe) recipe).getIngredientMap();
            for (int offset = 0; offset < 9; offset++) {
                boolean matches = offset / 3 + shape.length <= 3 && offset % 3 + shape[0].length() <= 3;
                for (int slot = 0; slot < 9 && matches; slot++) {
                    int row = slot / 3 - offset / 3;
                    int column = slot % 3 - offset % 3;
                    Material wanted = row >= 0 && row < shape.length && column >= 0 && column < shape[row].length()
                            ? ingredients.get(shape[row].charAt(column)) : null;
                    matches = wanted == (grid[slot] == null ? null : grid[slot].getType());
                }
                if (matches) {
                    return recipe;
                }
            }
        }
        return null;
    }

    /**
     * This lookup is case-sensitive, while Bukkit's getPlayerExact ignores case.
     */
    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * This is a copy taken now, while Bukkit returns a live, unmodifiable view.
     */
    @Override
    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(UUID id) {
        return world.getUID().equals(id) ? world : null;
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(((ShapedRecipe) recipe).getKey(), recipe) == null;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }
}
