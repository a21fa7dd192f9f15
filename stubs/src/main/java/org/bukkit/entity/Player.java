// Stands in for the Paper API: a player; what reaches the player is passed on as lines, colour codes stripped.
package org.bukkit.entity;

import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final Consumer<String> out;
    private final PlayerInventory inventory = new PlayerInventory();
    private String actionBar = "";

    public Player(String name, Location location, Consumer<String> out) {
        super(location, null);
        this.name = name;
        this.out = out;
    }

    public String getName() { return name; }

    public PlayerInventory getInventory() { return inventory; }

    public void sendMessage(String message) { out.accept(message.replaceAll("§.", "")); }

    public void sendMessage(Component message) { sendMessage(((TextComponent) message).content()); }

    public void sendActionBar(Component message) {
        String bar = "[action bar] " + ((TextComponent) message).content();
        // Passes on a bar only when its text changes, unlike Paper, which sends every call to the
        // client.
        if (!bar.equals(actionBar)) sendMessage(actionBar = bar);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage("[title] " + title + " / " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sendMessage("[sound] " + sound);
    }
}
