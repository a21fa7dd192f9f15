// Stands in for the Paper API: a block in the world, which drops itself.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final Material type;
    private final Location location;

    public Block(Material type, Location location) { this.type = type; this.location = location; }

    public Material getType() { return type; }

    public Location getLocation() { return location.clone(); }

    /**
     * The tool is ignored, unlike Paper.
     */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        return type.isItem() ? List.of(new ItemStack(type, 1)) : List.of();
    }
}
