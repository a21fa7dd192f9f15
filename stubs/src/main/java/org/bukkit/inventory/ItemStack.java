// Stands in for the Paper API: a stack of items.
package org.bukkit.inventory;

import java.util.Objects;

import net.kyori.adventure.text.TextComponent;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    int amount;
    ItemMeta meta = new ItemMeta();

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public ItemMeta getItemMeta() { return meta; }

    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    public boolean isSimilar(ItemStack other) {
        // Compares only type and lore, unlike Paper, which compares all item meta.
        return type == other.type && Objects.equals(meta.lore(), other.meta.lore());
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta.lore() == null ? ""
                : " " + meta.lore().stream().map(line -> ((TextComponent) line).content()).toList());
    }
}
