// Stands in for the Paper API: anything in the world; nothing here moves or is saved.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private final Location location;
    protected boolean glowing;

    public Entity(Location location) { this.location = location; }

    public UUID getUniqueId() { return id; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public void remove() { getWorld().getEntities().remove(this); }

    public void setGlowing(boolean glowing) { this.glowing = glowing; }

    public void setPersistent(boolean persistent) {}

    public void setVelocity(Vector velocity) {}
}
