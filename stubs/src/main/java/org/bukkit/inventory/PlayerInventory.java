// Stands in for the Paper API: a player's 36 slots.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] items = new ItemStack[36];

    /**
     * Always slot 0, unlike Paper, which uses the selected hotbar slot.
     */
    public ItemStack getItemInMainHand() { return items[0] != null ? items[0] : new ItemStack(Material.AIR, 0); }

    /**
     * The live array, so writes change the inventory; Paper returns a copy.
     */
    public ItemStack[] getContents() { return items; }

    // Fills similar stacks first, then empty slots; returns what did not fit, by argument index.
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int left = stack.amount;
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < items.length && left > 0; slot++) {
                    ItemStack in = items[slot];
                    if (pass == 0 ? in == null || !in.isSimilar(stack) : in != null) continue;
                    if (in == null) (in = items[slot] = new ItemStack(stack.getType(), 0)).meta = stack.meta;
                    int moved = Math.min(left, stack.getType().getMaxStackSize() - in.amount);
                    in.amount += moved;
                    left -= moved;
                }
            }
            if (left > 0) {
                ItemStack rest = new ItemStack(stack.getType(), left);
                rest.meta = stack.meta;
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
