/*
 * Runs the guardian status command from the console and as the player, checking that its answer
 * follows the server config switch for the Connection Guardian and the player's permission level.
 */
package dev.thing451.frogportoverhaul.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class GuardianStatusCommandTest {
    @Test
    void guardianStatusFollowsTheServerConfigAndThePermissionLevel() {
        GameFixture.start();
        // The command works with or without a leading slash; with the Guardian off it only says
        // so, and the data command run from the console asks for a player.
        assertEquals(List.of("Connection Guardian is disabled. Create controls Frogport reconnection."),
            GameFixture.console("/frogportreworked guardian status"));
        assertEquals(List.of("This command must be run by a player looking at a Frogport."),
            GameFixture.console("frogportreworked data status"));

        // A restart with the Guardian enabled gives the full report, all zero counts since no
        // Frogport exists.
        GameFixture.start("guardian.connectionManagementEnabled=true");
        List<String> status = GameFixture.console("frogportreworked guardian status");
        assertTrue(status.get(0).contains("Guardian Status"), status.toString());
        assertTrue(status.stream().anyMatch(line -> line.startsWith("Frogports: 0 loaded / 0 tracked")), status.toString());
        assertTrue(status.stream().anyMatch(line -> line.startsWith("Budget time: 0 / 750")), status.toString());

        // a player below diagnosticsPermissionLevel (2 by default) cannot run it
        GameFixture.player().permissionLevel = 0;
        // At level 0 the report never reaches the player's messages; at level 2 it does.
        GameFixture.server().getCommands().performPrefixedCommand(
            GameFixture.player().createCommandSourceStack(), "frogportreworked guardian status");
        assertTrue(GameFixture.shownMessages().stream().noneMatch(line -> line.contains("Guardian Status")));
        GameFixture.player().permissionLevel = 2;
        GameFixture.server().getCommands().performPrefixedCommand(
            GameFixture.player().createCommandSourceStack(), "frogportreworked guardian status");
        assertTrue(GameFixture.shownMessages().stream().anyMatch(line -> line.contains("Guardian Status")));
    }
}
