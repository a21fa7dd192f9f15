// Stands in for the Paper API: a class with event methods.
package org.bukkit.event;

public interface Listener {
}
