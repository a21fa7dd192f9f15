/*
 * A Bukkit plugin that runs one shared challenge: while active, each block a player breaks and
 * each mob a player kills advances a single global counter and drops 2^(n-1) copies of one item,
 * where n is that counter. Players sell items that have a price by pressing Q, which adds to one
 * shared balance until it reaches the goal and ends the game. The /squared command starts, stops
 * and resets this state, and every event handler checks the active flag first. Drops larger than
 * one stack leave a glowing ground pile, tracked by entity UUID, that hands out one stack per
 * pickup. A repeating task redraws the action-bar HUD every 5 ticks.
 */
package com.norvovio;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Registers itself as the event listener and owns all game state, so the counter and balance are
 * shared by every online player rather than kept per player.
 */
public class NorvoVio extends JavaPlugin implements Listener {

    /** Cap on the doubling exponent so we never overflow a long (1<<63 overflows). */
    private static final int MAX_DOUBLINGS = 62;
    /** Default sell goal required to win (overridden by /squared threshold). */
    private static final long DEFAULT_GOAL = 1_000_000_000L;
    /**
     * Changed only by /squared threshold and never reset by start or reset; both the HUD and the
     * win check in onDrop read it.
     */
    private long goal = DEFAULT_GOAL;
    /**
     * Formats with US grouping, so 1000000000 prints as "1,000,000,000" in chat, the HUD and
     * holograms.
     */
    private static final NumberFormat FMT = NumberFormat.getIntegerInstance(Locale.US);

    // ---- State ----
    private boolean active     = false;
    /**
     * Counts block breaks and mob kills together, and is the n used for the current drop size;
     * zeroed by start and reset.
     */
    private long    blocksBroken = 0;
    /**
     * Holds the size of the most recent drop for the HUD's "×N" field; start and reset leave it
     * unchanged, so the old value shows until the next break.
     */
    private long    lastDropTotal = 0;
    /**
     * One balance for the whole server, zeroed by start and reset and reported by stop.
     */
    private long    balance    = 0;  // tracks money earned from selling items

    /**
     * Null whenever no HUD timer is scheduled; each path that cancels it also clears it, so a
     * repeated start cannot leave two timers running.
     */
    private BukkitTask hudTask;

    // ---- Block / item value table ----
    /** Per-item price. Anything not listed here falls back to $1 for solid blocks, otherwise 0 (not sellable). */
    private static final Map<Material, Long> VALUES = new HashMap<>();

    /**
     * Plain map puts, so a later call for the same material replaces an earlier price.
     */
    private static void v(long val, Material... mats) {
        for (Material m : mats) VALUES.put(m, val);
    }

    /** Resolve the selling price of a single material. Solid blocks not in the
     *  table default to $1 so every mined block is sellable. */
    private static long blockValue(Material m) {
        // Listed materials use their table price; an unlisted solid block such as planks gets $1,
        // and any other unlisted material gets 0, which makes onDrop ignore it and tagPrice add no
        // lore.
        return VALUES.getOrDefault(m, m.isSolid() && m.isBlock() ? 1L : 0L);
    }

    static {
        // Basic ground blocks — cheap, high volume (cobble/dirt/stone spam)
        v(1,   Material.GRASS_BLOCK, Material.DIRT, Material.COARSE_DIRT,
               Material.ROOTED_DIRT, Material.MYCELIUM,
               Material.PODZOL);
        v(2,   Material.GRAVEL, Material.SAND, Material.RED_SAND);
        v(3,   Material.CLAY, Material.SANDSTONE, Material.RED_SANDSTONE);
        v(5,   Material.STONE, Material.COBBLESTONE, Material.STONE_BRICKS);
        v(6,   Material.ANDESITE, Material.DIORITE, Material.GRANITE);
        v(8,   Material.OAK_LOG, Material.BIRCH_LOG, Material.JUNGLE_LOG,
               Material.SPRUCE_LOG, Material.DARK_OAK_LOG, Material.ACACIA_LOG,
               Material.MANGROVE_LOG, Material.CHERRY_LOG,
               Material.OAK_LEAVES, Material.BIRCH_LEAVES, Material.JUNGLE_LEAVES,
               Material.SPRUCE_LEAVES, Material.DARK_OAK_LEAVES, Material.ACACIA_LEAVES,
               Material.MANGROVE_LEAVES, Material.CHERRY_LEAVES, Material.AZALEA_LEAVES);
        v(10,  Material.ICE, Material.SNOW_BLOCK, Material.POWDER_SNOW);
        v(15,  Material.MAGMA_BLOCK, Material.BASALT, Material.BLACKSTONE);
        v(20,  Material.PRISMARINE, Material.SEA_LANTERN);

        // Ores and ore-like blocks
        v(100,  Material.COAL_ORE,      Material.DEEPSLATE_COAL_ORE,       Material.COAL_BLOCK);
        v(250,  Material.IRON_ORE,      Material.DEEPSLATE_IRON_ORE,
               Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE);
        v(400,  Material.LAPIS_ORE,     Material.DEEPSLATE_LAPIS_ORE);
        v(600,  Material.GOLD_ORE,      Material.DEEPSLATE_GOLD_ORE,
               Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE);
        v(1000, Material.NETHER_QUARTZ_ORE, Material.NETHER_GOLD_ORE);
        v(5000, Material.DIAMOND_ORE,   Material.DEEPSLATE_DIAMOND_ORE,
               Material.EMERALD_ORE,   Material.DEEPSLATE_EMERALD_ORE,
               Material.ANCIENT_DEBRIS);
        v(2000, Material.GLOWSTONE,     Material.SHROOMLIGHT);
        v(3000, Material.OBSIDIAN,      Material.CRYING_OBSIDIAN);

        // Rare / valuable
        v(15000, Material.DIAMOND_BLOCK, Material.IRON_BLOCK);
        v(20000, Material.EMERALD_BLOCK, Material.GOLD_BLOCK);
        v(30000, Material.NETHERITE_SCRAP);
        v(50000, Material.BEACON);
        v(75000, Material.NETHERITE_BLOCK);
        v(250000, Material.DRAGON_EGG);

        // Mob drops / common items (sold via Q like everything else)
        v(3,    Material.ROTTEN_FLESH, Material.STRING,
               Material.FEATHER, Material.LEATHER);
        v(10,   Material.PORKCHOP, Material.BEEF, Material.CHICKEN,
               Material.MUTTON, Material.RABBIT, Material.COD, Material.SALMON,
               Material.RABBIT_HIDE);
        v(15,   Material.BONE, Material.SPIDER_EYE, Material.GUNPOWDER,
               Material.SLIME_BALL, Material.INK_SAC, Material.GLOW_INK_SAC,
               Material.ARROW);
        v(50,   Material.COAL, Material.REDSTONE, Material.LAPIS_LAZULI,
               Material.QUARTZ, Material.RAW_COPPER, Material.COPPER_INGOT);
        v(100,  Material.MAGMA_CREAM, Material.PHANTOM_MEMBRANE, Material.SHULKER_SHELL,
               Material.PRISMARINE_SHARD, Material.PRISMARINE_CRYSTALS);
        v(200,  Material.RAW_IRON, Material.IRON_INGOT,
               Material.AMETHYST_SHARD);
        v(400,  Material.RAW_GOLD, Material.GOLD_INGOT,
               Material.GLOWSTONE_DUST);
        v(1000, Material.ENDER_PEARL, Material.BLAZE_ROD, Material.GHAST_TEAR);
        v(5000, Material.DIAMOND, Material.EMERALD);
        v(8000, Material.NETHERITE_INGOT, Material.NETHER_STAR);
        v(50000, Material.TOTEM_OF_UNDYING, Material.HEART_OF_THE_SEA);
    }

    /** Bulk-drop placeholder: holds the extra blocks left over after a stack.
     *  Pickup is cancelled and items are handed over manually in safe chunks. */
    private static class BulkPile {
        /**
         * The material handed out on each pickup.
         */
        final Material type;
        /**
         * The true number of items still owed, which can be far larger than the one capped stack
         * shown on the ground.
         */
        long remaining;
        /**
         * The label above the pile; it is removed together with the pile.
         */
        final TextDisplay hologram;
        BulkPile(Material type, long remaining, TextDisplay hologram) {
            this.type = type; this.remaining = remaining; this.hologram = hologram;
        }
    }

    /**
     * Keyed by the UUID of the ground Item entity, so the pickup handler can match the entity that
     * was touched. Entries leave the map when a pile is emptied, or on stop, reset and disable.
     */
    private final Map<UUID, BulkPile> bulkPiles = new HashMap<>();

    // ----------------------------------------------------------------
    //  Lifecycle
    // ----------------------------------------------------------------

    @Override
    public void onEnable() {
        // Subscribes every @EventHandler method in this class.
        getServer().getPluginManager().registerEvents(this, this);

        // The executor always returns true, so Bukkit never prints the command's usage text; bad
        // input gets its own message instead.
        getCommand("squared").setExecutor((sender, cmd, label, args) -> {
            // With no arguments sub is the empty string, which falls to the default help message.
            String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
            switch (sub) {
                case "start" -> {
                    active        = true;
                    blocksBroken  = 0;
                    balance       = 0;
                    // Cancelling any existing timer first means a second start replaces the HUD
                    // task instead of adding another one.
                    if (hudTask != null) hudTask.cancel();
                    // A delay of 0 and a period of 5 ticks redraws everyone's action bar about
                    // four times per second at 20 TPS.
                    hudTask = getServer().getScheduler().runTaskTimer(this, this::broadcastHud, 0L, 5L);
                    broadcast("§d§l✦ EXPONENTIAL BLOCKS STARTED! §r§7Every block you break drops double the last. "
                            + "Drop (Q) any block to sell it. Goal: §e§l$" + FMT.format(goal));
                }
                case "stop" -> {
                    active = false;
                    // Removes leftover piles and their holograms so nothing keeps handing out
                    // items after the game ends.
                    clearBulkPiles();
                    if (hudTask != null) { hudTask.cancel(); hudTask = null; }
                    // Sends an empty component to blank the action bar, which would otherwise keep
                    // the last HUD text until it fades.
                    getServer().getOnlinePlayers().forEach(p -> p.sendActionBar(Component.empty()));
                    broadcast("§7Exponential blocks stopped. You broke §f" + FMT.format(blocksBroken)
                            + " §7block(s) and earned §e$" + FMT.format(balance) + "§7.");
                }
                // Leaves active and the HUD timer as they are, so a running game keeps going and
                // restarts from a drop of 1.
                case "reset" -> {
                    blocksBroken = 0;
                    balance      = 0;
                    clearBulkPiles();
                    broadcast("§7Exponential blocks reset back to block §f1 §7and §f$0§7.");
                }
                case "threshold" -> {
                    if (args.length < 2) {
                        sender.sendMessage("§7Current threshold: §e$" + FMT.format(goal));
                    } else {
                        try {
                            // Throws NumberFormatException for text such as "1e9" or for values
                            // outside the long range; both end at the usage message.
                            long value = Long.parseLong(args[1]);
                            // Returning here leaves the lambda early, so the goal is not changed;
                            // only values of at least 1 are accepted.
                            if (value <= 0) { sender.sendMessage("§cThreshold must be a positive number."); return true; }
                            // A goal set below the current balance does not end the game at once,
                            // because the win check runs only after a sale.
                            goal = value;
                            sender.sendMessage("§7Threshold set to §e$" + FMT.format(goal) + "§7.");
                        } catch (NumberFormatException ignored) {
                            sender.sendMessage("§cUsage: /squared threshold <amount>");
                        }
                    }
                }
                default -> sender.sendMessage("§7Use §f/squared start§7, §f/squared stop§7, "
                        + "§f/squared reset§7, or §f/squared threshold <amount>§7.");
            }
            return true;
        });
    }

    @Override
    public void onDisable() {
        // Cancel the timer before clearing piles so no HUD update runs against a half-cleared
        // state during shutdown.
        if (hudTask != null) { hudTask.cancel(); hudTask = null; }
        clearBulkPiles();
        HandlerList.unregisterAll(this);
    }

    // ----------------------------------------------------------------
    //  Core mechanic
    // ----------------------------------------------------------------

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        // When inactive the event is untouched, so vanilla drops happen as normal.
        if (!active) return;

        Player p     = event.getPlayer();
        // BlockBreakEvent fires before the block is removed, so this block still has the broken
        // type that resolveDropType inspects.
        Block  block = event.getBlock();

        // Stop vanilla drops — we replace them entirely
        event.setDropItems(false);

        // ---- Determine what dropped ----
        Material dropType = resolveDropType(block, p);

        // Drops and the floating number are placed at the block's corner location; each helper
        // adds its own offset.
        advanceAndDrop(p, block.getLocation(), dropType);
    }

    // ----------------------------------------------------------------
    //  Mob kills — same exponential counter as blocks
    // ----------------------------------------------------------------

    @EventHandler
    public void onMobKill(EntityDeathEvent event) {
        if (!active) return;
        // getKiller is null for deaths not caused by a player, so those mobs keep their normal
        // drops and do not move the counter.
        Player killer = event.getEntity().getKiller();
        if (killer == null) return;

        Material dropType = resolveMobDropType(event);
        // A mob with no drops does not advance the counter, and its (empty) drop list is left
        // alone.
        if (dropType == null) return;

        // Clear vanilla drops only once a type is known, so the multiplied stack replaces them
        // rather than adding to them.
        event.getDrops().clear();
        advanceAndDrop(killer, event.getEntity().getLocation(), dropType);
    }

    /** Pick a mob drop to multiply: the first non-air drop, or null if there is none. */
    private Material resolveMobDropType(EntityDeathEvent event) {
        // Order follows the event's drop list, so a mob that drops two item types is multiplied as
        // whichever appears first.
        for (ItemStack drop : event.getDrops()) {
            if (drop != null && !drop.getType().isAir()) return drop.getType();
        }
        return null;
    }

    private void advanceAndDrop(Player p, Location loc, Material dropType) {
        blocksBroken++;
        // The shift gives 2^(n-1): the 1st break gives 1, the 5th gives 16, the 63rd gives 2^62.
        // From the 64th break onward the exponent stays at 62, so the long never turns negative.
        // The int cast is lossless because the value is at most 62.
        long total = 1L << (int) Math.min(blocksBroken - 1, MAX_DOUBLINGS);
        giveDrops(loc, dropType, total);
        showFloatingAmount(loc, total);
        // Set after the drop so the HUD shows the size of the drop just made.
        lastDropTotal = total;
        // Only the acting player gets an immediate refresh; others see it on the next timer tick.
        updateHud(p);
    }

    // ----------------------------------------------------------------
    //  Selling — drop (Q) any valued item to convert it into money
    // ----------------------------------------------------------------

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (!active) return;
        Player p = event.getPlayer();
        Item dropped = event.getItemDrop();
        ItemStack stack = dropped.getItemStack();
        Material type = stack.getType();
        long value = blockValue(type);
        // Items with no price stay on the ground as a normal drop and do not count as sold.
        if (value <= 0) return;           // worthless → can't sell

        // Price times stack size, so dropping 64 stone at $5 each earns $320.
        long earned = value * stack.getAmount();
        // The event is not cancelled, so the item has already left the inventory; removing the
        // entity below deletes it.
        balance += earned;

        // Remove the dropped item so it vanishes and counts as "sold".
        dropped.remove();

        showMoneyGain(p.getLocation(), earned);
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
        updateHud(p);

        // Checked only after a sale; triggerWin clears active, so later drops are ignored.
        if (balance >= goal) triggerWin(p);
    }

    /** Ask the block what it drops with the player's current tool (e.g. silk touch). */
    private Material resolveDropType(Block block, Player p) {
        ItemStack tool = p.getInventory().getItemInMainHand();
        // getDrops with the held tool reflects what that tool would yield, for example silk touch
        // returning the block itself.
        for (ItemStack drop : block.getDrops(tool)) {
            if (drop != null && !drop.getType().isAir()) return drop.getType();
        }
        // Fallback: use the block itself if it's an item
        Material blockType = block.getType();
        // Reached when the tool yields nothing, so the block's own type is used, with cobblestone
        // for types that cannot be items.
        return blockType.isItem() ? blockType : Material.COBBLESTONE;
    }

    /** Drop one stack on the ground and put any overflow into a bulk pile. */
    private void giveDrops(Location loc, Material type, long total) {
        int stackSize = type.getMaxStackSize();
        // A non-positive max stack size falls back to 64 so the min below never yields zero or a
        // negative amount.
        if (stackSize <= 0) stackSize = 64;

        // One immediate main pile (≤ a full stack) - dropped on the ground, NOT in inventory.
        long mainAmount = Math.min(total, stackSize);
        // mainAmount is at most one stack, so the int cast cannot lose data. For example, a total
        // of 1,024 stone drops 64 here and leaves 960 for the pile.
        drop(loc, tagPrice(new ItemStack(type, (int) mainAmount)));

        long remaining = total - mainAmount;
        if (remaining > 0) {
            spawnBulkPile(loc, type, remaining, stackSize);
        }
    }

    /** Drop a single stack naturally at the given location. */
    private void drop(Location loc, ItemStack stack) {
        // With no world there is nowhere to drop, so the stack is skipped.
        World world = loc.getWorld();
        if (world == null) return;
        world.dropItemNaturally(loc, stack);
    }

    /** One visible, glowing floor pile for the overflow. */
    private void spawnBulkPile(Location loc, Material type, long remaining, int stackSize) {
        World world = loc.getWorld();
        if (world == null) return;
        // Centers the pile on the block's X and Z, just above its floor.
        Location centered = loc.clone().add(0.5, 0.1, 0.5);
        // The visible stack is capped at one stack; 960 remaining still shows only 64 items, and
        // BulkPile.remaining holds the real count.
        ItemStack visual = tagPrice(new ItemStack(type, (int) Math.min(remaining, stackSize)));
        Item item = world.dropItem(centered, visual);
        // Zero velocity keeps the pile at the block center, unlike dropItemNaturally, which
        // scatters items.
        item.setVelocity(new Vector(0, 0, 0));
        // Prevent it from despawning so the pile stays until fully collected.
        item.setUnlimitedLifetime(true);
        item.setGlowing(true);

        TextDisplay hologram = spawnPileHologram(centered, remaining);
        // Keyed by this Item's UUID, the same id onPickupBulkPile looks up.
        bulkPiles.put(item.getUniqueId(), new BulkPile(type, remaining, hologram));
    }

    /** Hologram above a pile showing how many items remain. */
    private TextDisplay spawnPileHologram(Location centeredLoc, long remaining) {
        World world = centeredLoc.getWorld();
        // Places the label 1.1 blocks above the pile.
        Location loc = centeredLoc.clone().add(0, 1.1, 0);
        return world.spawn(loc, TextDisplay.class, entity -> {
            entity.text(pileText(remaining));
            entity.setBillboard(Display.Billboard.CENTER);
            // A fully transparent background leaves only the shadowed text visible.
            entity.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            entity.setShadowed(true);
            entity.setSeeThrough(false);
            entity.setDefaultBackground(false);
            // Non-persistent displays are not saved with the chunk, so they do not come back after
            // an unload or restart.
            entity.setPersistent(false);
            // Uniform 0.35 scale with no rotation makes the label smaller than the ×N popups.
            entity.setTransformation(new Transformation(
                    new Vector3f(0, 0, 0),
                    new AxisAngle4f(0, 0, 0, 0),
                    new Vector3f(0.35f, 0.35f, 0.35f),
                    new AxisAngle4f(0, 0, 0, 0)));
        });
    }

    private Component pileText(long remaining) {
        return Component.text(FMT.format(remaining) + " remaining").color(NamedTextColor.GOLD)
                .decoration(TextDecoration.BOLD, true);
    }

    /** Player walking over a pile: pick it up manually and shrink stack safely. */
    @EventHandler
    public void onPickupBulkPile(EntityPickupItemEvent event) {
        // Only players are handled here.
        if (!(event.getEntity() instanceof Player p)) return;
        BulkPile pile = bulkPiles.get(event.getItem().getUniqueId());
        if (pile == null) return;
        // Cancelling keeps the capped visual stack on the ground while items are handed out in
        // chunks from the stored count.
        event.setCancelled(true); // we hand items out ourselves to stay safe
        int stackSize = pile.type.getMaxStackSize();
        if (stackSize <= 0) stackSize = 64;
        // One stack per pickup event; 960 stone at a stack size of 64 takes 15 pickups to empty
        // the pile.
        long chunk = Math.min(pile.remaining, stackSize);
        give(p, tagPrice(new ItemStack(pile.type, (int) chunk)));
        pile.remaining -= chunk;
        // Once empty, the item entity, its hologram and the map entry are all removed together, so
        // no orphan label remains.
        if (pile.remaining <= 0) {
            event.getItem().remove();
            pile.hologram.remove();
            bulkPiles.remove(event.getItem().getUniqueId());
        } else {
            // Otherwise the label is refreshed to show the new count.
            pile.hologram.text(pileText(pile.remaining));
        }
    }

    private void give(Player p, ItemStack stack) {
        // addItem returns the part that did not fit, and that part is dropped at the player's feet
        // so nothing is lost when the inventory is full.
        for (ItemStack leftover : p.getInventory().addItem(stack).values()) {
            p.getWorld().dropItemNaturally(p.getLocation(), leftover);
        }
    }

    private void clearBulkPiles() {
        for (Map.Entry<UUID, BulkPile> entry : bulkPiles.entrySet()) {
            entry.getValue().hologram.remove();
            // getEntity can return null, for example when the entity is gone or its chunk is not
            // loaded, so the removal is skipped in that case.
            Entity item = getServer().getEntity(entry.getKey());
            if (item != null) item.remove();
        }
        // Cleared after the loop, not inside it, to avoid modifying the map while iterating over
        // it.
        bulkPiles.clear();
    }

    /** Pop a large "×N" above the broken block and remove it after a short beat. */
    private void showFloatingAmount(Location blockLoc, long total) {
        // Centers the popup in the broken block's space.
        Location loc = blockLoc.clone().add(0.5, 0.5, 0.5);
        World world = loc.getWorld();
        if (world == null) return;

        Component text = Component.text("×" + FMT.format(total)).color(NamedTextColor.LIGHT_PURPLE)
                .decoration(TextDecoration.BOLD, true);
        TextDisplay td = world.spawn(loc, TextDisplay.class, entity -> {
            entity.text(text);
            entity.setBillboard(Display.Billboard.CENTER);
            entity.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            entity.setShadowed(true);
            entity.setSeeThrough(false);
            entity.setDefaultBackground(false);
            entity.setPersistent(false);
            entity.setTransformation(new Transformation(
                    new Vector3f(0, 0, 0),
                    new AxisAngle4f(0, 0, 0, 0),
                    new Vector3f(0.4f, 0.4f, 0.4f),
                    new AxisAngle4f(0, 0, 0, 0)));
        });
        // The popup lasts 20 ticks, about one second at 20 TPS.
        getServer().getScheduler().runTaskLater(this, td::remove, 20L); // remove after 1s
    }

    // ----------------------------------------------------------------
    //  HUD (actionbar, updated every 5 ticks)
    // ----------------------------------------------------------------

    private void updateHud(Player p) {
        // Fraction of the goal, capped at 1. A balance of 250,000,000 against a goal of
        // 1,000,000,000 gives 0.25, so 2 of the 10 segments are filled.
        double pct = Math.min(1.0, (double) balance / goal);
        int filled = (int) (pct * 10);
        StringBuilder bar = new StringBuilder("§a");
        // Filled segments take the leading green code, and each empty segment resets to gray.
        for (int i = 0; i < 10; i++) bar.append(i < filled ? "█" : "§7░");

        String hud = "§e§l$" + FMT.format(balance)
                   + " §r" + bar + " §e§l$" + FMT.format(goal) + " §7| §d§lBlock #" + FMT.format(blocksBroken)
                   + " §7→ ×" + FMT.format(lastDropTotal);

        p.sendActionBar(Component.text(hud));
    }

    /** Attach a "$N each" line to a stack's lore so players can read its sell price. */
    private ItemStack tagPrice(ItemStack stack) {
        // Items with no price are returned unchanged.
        long value = blockValue(stack.getType());
        if (value <= 0) return stack;
        ItemMeta meta = stack.getItemMeta();
        // Replaces any existing lore. Because it changes item metadata, tagged stacks will not
        // stack with untagged items of the same type.
        meta.lore(List.of(Component.text("$" + FMT.format(value) + " each").color(NamedTextColor.GREEN)
                .decoration(TextDecoration.ITALIC, false)));
        stack.setItemMeta(meta);
        return stack;
    }

    /** Pop a green "+$N" above the player when an item is sold. */
    private void showMoneyGain(Location loc, long earned) {
        // Floats the text 1.2 blocks above the player's feet.
        Location textLoc = loc.clone().add(0, 1.2, 0);
        World world = textLoc.getWorld();
        if (world == null) return;
        Component text = Component.text("+$" + FMT.format(earned)).color(NamedTextColor.GREEN)
                .decoration(TextDecoration.BOLD, true);
        TextDisplay td = world.spawn(textLoc, TextDisplay.class, entity -> {
            entity.text(text);
            entity.setBillboard(Display.Billboard.CENTER);
            entity.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            entity.setShadowed(true);
            entity.setSeeThrough(false);
            entity.setDefaultBackground(false);
            entity.setPersistent(false);
            entity.setTransformation(new Transformation(
                    new Vector3f(0, 0, 0),
                    new AxisAngle4f(0, 0, 0, 0),
                    new Vector3f(0.4f, 0.4f, 0.4f),
                    new AxisAngle4f(0, 0, 0, 0)));
        });
        getServer().getScheduler().runTaskLater(this, td::remove, 20L);
    }

    /**
     * Callback for the repeating HUD task started by /squared start.
     */
    private void broadcastHud() {
        for (Player p : getServer().getOnlinePlayers()) updateHud(p);
    }

    // ----------------------------------------------------------------
    //  Win
    // ----------------------------------------------------------------

    private void triggerWin(Player winner) {
        // Ends the game and its HUD timer, but leaves the balance, counter and piles for a later
        // stop or reset to report or clear.
        active = false;
        if (hudTask != null) { hudTask.cancel(); hudTask = null; }
        broadcast("§6§l★ " + winner.getName() + " REACHED $" + FMT.format(goal) + "! ★");
        getServer().getOnlinePlayers().forEach(p -> {
            // The title fades in over 5 ticks, stays for 100 and fades out over 20.
            p.sendTitle("§6§l$" + FMT.format(goal) + "!", "§e§lCHALLENGE COMPLETE!", 5, 100, 20);
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 0.8f);
        });
    }

    // ----------------------------------------------------------------
    //  Helpers
    // ----------------------------------------------------------------

    private void broadcast(String msg) {
        // Sends the message to every player and to the console.
        getServer().broadcast(Component.text(msg));
    }
}
