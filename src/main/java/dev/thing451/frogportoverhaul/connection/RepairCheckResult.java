/*
 * Pairs the health found by a check with the delay until the next check.
 */
package dev.thing451.frogportoverhaul.connection;

import dev.thing451.frogportoverhaul.frogport.FrogportHealth;

public record RepairCheckResult(FrogportHealth health, int nextCheckDelayTicks) {
}
