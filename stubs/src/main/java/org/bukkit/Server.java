// Stands in for the Paper server: one world, its players, the plug-in from plugin.yml, and what follows each event.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final World world = new World();
    private final List<Player> players = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private JavaPlugin plugin;

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public List<Player> getOnlinePlayers() { return players; }

    public Entity getEntity(UUID id) {
        return world.getEntities().stream().filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public void broadcast(Component message) { players.forEach(p -> p.sendMessage(message)); }

    public Player join(String name, Consumer<String> out) {
        Player player = new Player(name, new Location(world, 0, 64, 0), out);
        players.add(player);
        return player;
    }

    public JavaPlugin load() throws ReflectiveOperationException { return plugin = JavaPlugin.load(this); }

    /**
     * Only calls onDisable, unlike Paper, which on disabling a plug-in also cancels its tasks and
     * unregisters its listeners.
     */
    public void stop() { plugin.onDisable(); }

    public void command(Player player, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) player.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void breakBlock(Player player, Material type) {
        Block block = new Block(type, new Location(world, 0, 64, 2));
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        HandlerList.call(event);
        if (!event.isDropItems()) return;
        for (ItemStack drop : block.getDrops(player.getInventory().getItemInMainHand())) {
            world.dropItemNaturally(block.getLocation(), drop);
        }
    }

    public void kill(Player killer, Material... drops) {
        LivingEntity mob = new LivingEntity(new Location(world, 2, 64, 0), killer);
        List<ItemStack> stacks = new ArrayList<>();
        for (Material drop : drops) stacks.add(new ItemStack(drop, 1));
        HandlerList.call(new EntityDeathEvent(mob, stacks));
        for (ItemStack drop : stacks) world.dropItemNaturally(mob.getLocation(), drop);
    }

    public void pickup(Player player) {
        for (Entity entity : List.copyOf(world.getEntities())) {
            if (!(entity instanceof Item item)) continue;
            EntityPickupItemEvent event = new EntityPickupItemEvent(player, item);
            HandlerList.call(event);
            if (event.isCancelled()) continue;
            Collection<ItemStack> left = player.getInventory().addItem(item.getItemStack()).values();
            if (left.isEmpty()) item.remove(); else item.setItemStack(left.iterator().next());
        }
    }

    public void drop(Player player, Material type) {
        ItemStack[] slots = player.getInventory().getContents();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || slots[i].getType() != type) continue;
            Item item = world.dropItem(player.getLocation(), slots[i]);
            slots[i] = null;
            HandlerList.call(new PlayerDropItemEvent(player, item));
            return;
        }
        player.sendMessage("You have no " + type + ".");
    }
}
