// Stands in for the Paper API: a floating text.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Color;
import org.bukkit.Location;

public class TextDisplay extends Display {
    private Component text;

    public TextDisplay(Location location) { super(location); }

    public void text(Component text) { this.text = text; }

    /**
     * Keeps no colour, unlike Paper, which stores it.
     */
    public void setBackgroundColor(Color color) {}

    public void setShadowed(boolean shadowed) {}

    public void setSeeThrough(boolean seeThrough) {}

    public void setDefaultBackground(boolean defaultBackground) {}

    @Override
    public String toString() { return "text \"" + ((TextComponent) text).content() + "\""; }
}
