// Stands in for the Paper API: a display entity; how it is drawn is the client's part.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

public class Display extends Entity {
    public enum Billboard { CENTER }

    public Display(Location location) { super(location); }

    public void setBillboard(Billboard billboard) {}

    public void setTransformation(Transformation transformation) {}
}
