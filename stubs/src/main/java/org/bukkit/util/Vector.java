// Stands in for the Paper API: a velocity; nothing here moves.
package org.bukkit.util;

public class Vector {
    /**
     * Drops its arguments, unlike Bukkit's Vector, which stores x, y, z.
     */
    public Vector(double x, double y, double z) {}
}
