/*
 * Lists the placements available for the Move Link instruction panel.
 */
package dev.thing451.frogportoverhaul.config;

public enum MoveLinkOverlayPosition {
   AUTO,
   TOP,
   ABOVE_HOTBAR
}
