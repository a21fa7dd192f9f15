/*
 * Drives the NorvoVio plug-in end to end through a Server with one player, Steve, loading the
 * plug-in before each test and stopping it after. Steve's messages collect in seen, and say
 * returns only the lines that one command produced. look lists every entity in the world as text,
 * in spawn order. Game time moves only when a test ticks the scheduler, so the action bar, the
 * piles and anything removed on a timer show up only after such calls.
 */
package com.norvovio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Loads the plug-in from plugin.yml, as the console does, and plays the jobs through the server. */
class NorvoVioTest {
    private static final String USAGE = "Use /squared start, /squared stop, /squared reset, or /squared threshold <amount>.";
    private static final String TOTEM = "item TOTEM_OF_UNDYING x1 [$50,000 each]";

    /**
     * Every line Steve receives, with colour codes stripped; a repeated action bar adds no line,
     * because Player passes on only changes.
     */
    private final List<String> seen = new ArrayList<>();
    private final Server server = new Server();
    private final Player steve = server.join("Steve", seen::add);
    private Object plugin;

    @BeforeEach
    void load() throws Exception {
        plugin = server.load();
    }

    /**
     * HandlerList keeps listeners in a static map shared by all tests, so this stop is what must
     * keep one test's listener from handling the next test's events.
     */
    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Clearing first makes the returned copy hold only this command's replies, and the copy stays
     * fixed while later events keep adding to seen.
     */
    private List<String> say(String command) {
        seen.clear();
        server.command(steve, command);
        return List.copyOf(seen);
    }

    private List<String> look() {
        return steve.getWorld().getEntities().stream().map(Object::toString).toList();
    }

    private void kill(int times, Material drop) {
        for (int i = 0; i < times; i++) server.kill(steve, drop);
    }

    @Test
    void loadsAndAnswersUnknownArgumentsWithUsage() {
        assertInstanceOf(NorvoVio.class, plugin);
        assertEquals(List.of(USAGE), say("squared"));
        assertEquals(List.of(USAGE), say("squared fly"));
    }

    @Test
    void thresholdShowsSetsAndRejects() {
        assertEquals(List.of("Current threshold: $1,000,000,000"), say("squared threshold"));
        assertEquals(List.of("Threshold set to $5,000."), say("squared threshold 5000"));
        assertEquals(List.of("Threshold must be a positive number."), say("squared threshold 0"));
        assertEquals(List.of("Usage: /squared threshold <amount>"), say("squared threshold abc"));
        // Neither the refused zero nor abc changed the 5000 set before them.
        assertEquals(List.of("Current threshold: $5,000"), say("squared threshold"));
    }

    @Test
    void startRunsTheHudAndResetAndStopClearPiles() {
        assertEquals(List.of("✦ EXPONENTIAL BLOCKS STARTED! Every block you break drops double the last. "
                + "Drop (Q) any block to sell it. Goal: $1,000,000,000"), say("squared start"));
        seen.clear();
        // Ten ticks give one action bar line, not ten, since Player drops repeats of the same bar.
        server.getScheduler().tick(10);
        assertEquals(List.of("[action bar] $0 ░░░░░░░░░░ $1,000,000,000 | Block #0 → ×0"), seen);

        kill(2, Material.TOTEM_OF_UNDYING);
        server.getScheduler().tick(20);
        assertEquals(List.of("Exponential blocks reset back to block 1 and $0."), say("squared reset"));
        assertEquals(List.of(TOTEM, TOTEM), look());

        kill(2, Material.TOTEM_OF_UNDYING);
        // Stop blanks the bar, which shows as the bare prefix, and counts only the two kills made
        // since the reset.
        assertEquals(List.of("[action bar] ", "Exponential blocks stopped. You broke 2 block(s) and earned $0."),
                say("squared stop"));
        seen.clear();
        // No line and no pile after thirty ticks: the timer and the piles ended with the game.
        server.getScheduler().tick(30);
        assertEquals(List.of(), seen);
        assertEquals(List.of(TOTEM, TOTEM, TOTEM, TOTEM), look());
    }

    @Test
    void breakingDropsDoubleTheLastAsAStackAndAPile() {
        server.breakBlock(steve, Material.STONE);
        assertEquals(List.of("item STONE x1"), look());
        steve.getWorld().getEntities().clear();

        say("squared start");
        List<String> expected = new ArrayList<>();
        // Block n drops 2^(n−1), so n runs 1, 2, 4 and on up to 128 over eight breaks; each loose
        // stack is capped at 64, so the eighth block drops 64 at once.
        for (int n = 1; n <= 128; n *= 2) {
            server.breakBlock(steve, Material.STONE);
            expected.add("item STONE x" + Math.min(n, 64) + " [$5 each]");
        }
        assertEquals("[action bar] $0 ░░░░░░░░░░ $1,000,000,000 | Block #8 → ×128", seen.get(seen.size() - 1));
        assertEquals("text \"×128\"", look().get(look().size() - 1));
        // Twenty ticks later the ×n texts are gone, and the other 64 of the eighth block's 128 lie
        // as one glowing pile labelled 64 remaining.
        server.getScheduler().tick(20);
        expected.addAll(List.of("item STONE x64 [$5 each] glowing", "text \"64 remaining\""));
        assertEquals(expected, look());
    }

    @Test
    void killingMultipliesTheFirstDropUnlessThereIsNoneOrNoKiller() {
        say("squared start");
        // The kill with no drops and the kill with no killer leave the count alone, so the two
        // beef kills still give x1 and then x2; leather never appears, because only the first drop
        // is kept.
        server.kill(steve);
        server.kill(null, Material.BEEF);
        server.kill(steve, Material.BEEF, Material.LEATHER);
        server.kill(steve, Material.BEEF, Material.LEATHER);
        server.getScheduler().tick(20);
        assertEquals(List.of("item BEEF x1", "item BEEF x1 [$10 each]", "item BEEF x2 [$10 each]"), look());
    }

    @Test
    void walkingOverAPileHandsOutOneStackAndWhatDoesNotFitFallsAtTheFeet() {
        say("squared start");
        kill(3, Material.TOTEM_OF_UNDYING);
        server.getScheduler().tick(20);
        server.pickup(steve);
        assertEquals(List.of(TOTEM + " glowing", "text \"2 remaining\""), look());

        steve.getInventory().addItem(new ItemStack(Material.DIRT, 64 * 31));
        server.pickup(steve);
        assertEquals(List.of(TOTEM + " glowing", "text \"1 remaining\"", TOTEM), look());
    }

    @Test
    void droppingSellsUnlistedBlocksAtOneDollarAndLeavesWorthlessItems() {
        steve.getInventory().addItem(new ItemStack(Material.STONE, 10), new ItemStack(Material.BRICKS, 3),
                new ItemStack(Material.STICK, 2));
        server.drop(steve, Material.STONE);
        say("squared start");
        seen.clear();
        server.drop(steve, Material.BRICKS);
        server.drop(steve, Material.STICK);
        // Three bricks at $1 each make $3, with a sound and a new action bar; the sticks add no
        // line.
        assertEquals(List.of("[sound] ENTITY_EXPERIENCE_ORB_PICKUP",
                "[action bar] $3 ░░░░░░░░░░ $1,000,000,000 | Block #0 → ×0"), seen);
        assertEquals(List.of("item STONE x10", "text \"+$3\"", "item STICK x2"), look());
        server.getScheduler().tick(20);
        assertEquals(List.of("item STONE x10", "item STICK x2"), look());
    }

    @Test
    void reachingTheGoalWinsAndStopsTheGame() {
        say("squared threshold 50");
        say("squared start");
        // Nine stone at $5 each make $45 of the $50 goal, so the one cobblestone, worth $5, lands
        // exactly on it.
        steve.getInventory().addItem(new ItemStack(Material.STONE, 9), new ItemStack(Material.COBBLESTONE, 1));
        server.drop(steve, Material.STONE);
        seen.clear();
        server.drop(steve, Material.COBBLESTONE);
        assertEquals(List.of("[sound] ENTITY_EXPERIENCE_ORB_PICKUP", "[action bar] $50 ██████████ $50 | Block #0 → ×0",
                "★ Steve REACHED $50! ★", "[title] $50! / CHALLENGE COMPLETE!", "[sound] UI_TOAST_CHALLENGE_COMPLETE"),
                seen);
        // With the game over after the win, a broken block drops one plain item again.
        server.breakBlock(steve, Material.DIRT);
        assertEquals("item DIRT x1", look().get(look().size() - 1));
    }

    @Test
    void serverStopClearsPilesAndUnregistersTheListener() {
        say("squared start");
        kill(2, Material.TOTEM_OF_UNDYING);
        server.stop();
        server.breakBlock(steve, Material.DIRT);
        assertEquals(List.of(TOTEM, TOTEM, "item DIRT x1"),
                look().stream().filter(entity -> !entity.startsWith("text \"×")).toList());
    }
}
