// Stands in for the Paper API: a stack lying on the ground; nothing here despawns.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(location);
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }

    public void setItemStack(ItemStack stack) { this.stack = stack; }

    public void setUnlimitedLifetime(boolean unlimited) {}

    @Override
    public String toString() { return "item " + stack + (glowing ? " glowing" : ""); }
}
