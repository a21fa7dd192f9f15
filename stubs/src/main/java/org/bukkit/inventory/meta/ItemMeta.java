// Stands in for the Paper API: what an item carries besides its type and amount.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public class ItemMeta {
    private List<Component> lore;

    public List<Component> lore() { return lore; }

    public void lore(List<Component> lore) { this.lore = lore; }
}
