// Stands in for the Paper API: a colour, which only a client would draw.
package org.bukkit;

public class Color {
    /**
     * All four values are ignored here, while Paper's Color keeps them.
     */
    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(); }
}
