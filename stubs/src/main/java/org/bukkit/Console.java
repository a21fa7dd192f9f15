// Stands in for the Paper server's console: loads the plug-in, then plays what one player types.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.entity.Player;

public class Console {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        Player steve = server.join("Steve", System.out::println);
        System.out.println(server.load().getClass().getSimpleName() + " enabled. Steve is online. Type /squared, "
                + "break MATERIAL, kill [MATERIAL...], pickup, drop MATERIAL, tick N or look; end of input stops.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                // Runs the line as Steve; Paper's console runs commands as the console itself,
                // with no slash needed.
                if (words[0].startsWith("/")) server.command(steve, line.trim().substring(1));
                else switch (words[0]) {
                    case "break" -> server.breakBlock(steve, material(words[1]));
                    case "kill" -> server.kill(steve, Arrays.stream(words, 1, words.length).map(Console::material)
                            .toArray(Material[]::new));
                    case "pickup" -> server.pickup(steve);
                    case "drop" -> server.drop(steve, material(words[1]));
                    case "tick" -> server.getScheduler().tick(Integer.parseInt(words[1]));
                    case "look" -> {
                        steve.getWorld().getEntities().forEach(System.out::println);
                        Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull)
                                .forEach(stack -> System.out.println("inventory " + stack));
                    }
                    case "" -> { }
                    default -> System.out.println("Unknown: " + words[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
        System.out.println("Server stopped.");
    }

    private static Material material(String name) { return Material.valueOf(name.toUpperCase(Locale.ROOT)); }
}
