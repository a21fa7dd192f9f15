// Stands in for the Paper API: the world and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;

public class World {
    private final List<Entity> entities = new ArrayList<>();

    public List<Entity> getEntities() { return entities; }

    public Item dropItem(Location location, ItemStack stack) {
        Item item = new Item(location, stack);
        entities.add(item);
        return item;
    }

    /**
     * There is no random offset, unlike Paper.
     */
    public Item dropItemNaturally(Location location, ItemStack stack) { return dropItem(location, stack); }

    // Only text displays are spawned this way.
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<T> init) {
        T entity = type.cast(new TextDisplay(location));
        init.accept(entity);
        entities.add(entity);
        return entity;
    }
}
