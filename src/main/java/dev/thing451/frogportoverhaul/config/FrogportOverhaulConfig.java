/*
 * Defines the mod's client and server settings as NeoForge ModConfigSpec schemas and exposes typed
 * static getters over them. A static initializer builds each holder class against its own builder
 * and only then builds that builder into a spec, so every value object exists before any getter
 * runs. Most getters catch the IllegalStateException thrown by an unloaded config and return a
 * hard-coded fallback equal to the declared default, so code that runs early sees defaults. The
 * connection-action getters combine a master switch with per-action switches, and
 * connectionActionEnabled maps FrogportConnectionAction constants onto them.
 */
package dev.thing451.frogportoverhaul.config;

import dev.thing451.frogportoverhaul.connection.FrogportConnectionAction;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Static-only holder; the private constructor below blocks instantiation, so all access goes
 * through the static fields and getters.
 */
public final class FrogportOverhaulConfig {
   /**
    * Each holder is paired with the spec built from the same builder: code reads values through
    * the holder, while the spec is the built schema those values belong to.
    */
   public static final Server SERVER;
   public static final ModConfigSpec SERVER_SPEC;
   public static final Client CLIENT;
   public static final ModConfigSpec CLIENT_SPEC;

   static {
      // Each holder constructor must run before build(), because build() only covers values
      // already defined on that builder; reversing the two calls would leave the holder's values
      // outside the built spec.
      ModConfigSpec.Builder clientBuilder = new ModConfigSpec.Builder();
      CLIENT = new Client(clientBuilder);
      CLIENT_SPEC = clientBuilder.build();
      // A separate builder keeps server values in their own spec, independent of the client values
      // defined above.
      ModConfigSpec.Builder serverBuilder = new ModConfigSpec.Builder();
      SERVER = new Server(serverBuilder);
      SERVER_SPEC = serverBuilder.build();
   }

   private FrogportOverhaulConfig() {
   }

   /**
    * Same catch-and-fallback pattern as safeBoolean, written out inline; the false fallback
    * matches the OFF default, so an unloaded config never reports Guardian as on.
    */
   public static boolean guardianEnabled() {
      try {
         return SERVER.guardianEnabled.get();
      } catch (IllegalStateException ignored) {
         return false;
      }
   }

   /**
    * Master switch for the connection controls; the three per-action getters below AND with it, so
    * turning it off reports every one of them disabled even when its own switch is on.
    */
   public static boolean connectionControlsEnabled() {
      return safeBoolean(SERVER.connectionControlsEnabled, true);
   }

   /**
    * Example: master false and moveLinkEnabled true gives false; with && short-circuiting, the
    * moveLink value is not read at all in that case.
    */
   public static boolean moveLinkEnabled() {
      return connectionControlsEnabled() && safeBoolean(SERVER.moveLinkEnabled, true);
   }

   public static boolean autoConnectEnabled() {
      return connectionControlsEnabled() && safeBoolean(SERVER.autoConnectEnabled, true);
   }

   public static boolean retrySavedLinkEnabled() {
      return connectionControlsEnabled() && safeBoolean(SERVER.retrySavedLinkEnabled, true);
   }

   /**
    * Not gated by the master switch, unlike the action getters; the fallback 3 equals the default,
    * and the loaded value is declared within 1-10.
    */
   public static int relinkAttemptsBeforeAutoLink() {
      return safeInteger(SERVER.relinkAttemptsBeforeAutoLink, 3);
   }

   /**
    * True when at least one of the three gated actions is on; with the master switch off all three
    * return false, so this returns false as well.
    */
   public static boolean anyConnectionActionEnabled() {
      return moveLinkEnabled() || autoConnectEnabled() || retrySavedLinkEnabled();
   }

   /**
    * Switch expression over the enum with no default branch: adding a constant to
    * FrogportConnectionAction stops this from compiling until a case is added, and a null action
    * throws NullPointerException.
    */
   public static boolean connectionActionEnabled(FrogportConnectionAction action) {
      return switch (action) {
         case AUTO_CONNECT -> autoConnectEnabled();
         case RETRY_SAVED_LINK -> retrySavedLinkEnabled();
         // These two actions report disabled whatever the config holds.
         case FIND_NEW_LINK, CLEAR_SAVED_LINK -> false;
      };
   }

   /**
    * Feature toggles default ON, so the true fallback allows the feature when read before the
    * config loads.
    */
   public static boolean capacityConfigurationEnabled() {
      return safeBoolean(SERVER.capacityConfigurationEnabled, true);
   }

   public static boolean redstoneConfigurationEnabled() {
      return safeBoolean(SERVER.redstoneConfigurationEnabled, true);
   }

   /**
    * Client-side getters from here on read CLIENT values; every fallback matches the default
    * declared in the Client constructor.
    */
   public static boolean moveLinkOverlayEnabled() {
      return safeBoolean(CLIENT.moveLinkOverlayEnabled, true);
   }

   /**
    * Read inline because the helpers only accept boolean and integer values; AUTO is both the
    * fallback and the declared default.
    */
   public static MoveLinkOverlayPosition moveLinkOverlayPosition() {
      try {
         return CLIENT.moveLinkOverlayPosition.get();
      } catch (IllegalStateException ignored) {
         return MoveLinkOverlayPosition.AUTO;
      }
   }

   /**
    * Returns 360 before load; a loaded value is declared within 160-720.
    */
   public static int moveLinkOverlayMaxTextWidth() {
      return safeInteger(CLIENT.moveLinkOverlayMaxTextWidth, 360);
   }

   /**
    * Percent value declared within 0-100, with 75 as both default and fallback.
    */
   public static int moveLinkOverlayBackgroundOpacityPercent() {
      return safeInteger(CLIENT.moveLinkOverlayBackgroundOpacityPercent, 75);
   }

   public static boolean moveLinkOverlayTextShadow() {
      return safeBoolean(CLIENT.moveLinkOverlayTextShadow, true);
   }

   public static boolean faultEyesEnabled() {
      return safeBoolean(CLIENT.faultEyesEnabled, true);
   }

   public static boolean lastKnownLinkVisualEnabled() {
      return safeBoolean(CLIENT.lastKnownLinkVisualEnabled, true);
   }

   /**
    * The only client boolean that defaults OFF, so its fallback is false rather than true.
    */
   public static boolean fullDiagnosticsEnabled() {
      return safeBoolean(CLIENT.fullDiagnosticsEnabled, false);
   }

   public static boolean constrainTooltipHeight() {
      return safeBoolean(CLIENT.constrainTooltipHeight, true);
   }

   public static boolean showTooltipModifierHints() {
      return safeBoolean(CLIENT.showTooltipModifierHints, true);
   }

   /**
    * 0 is the default and, per the option's description, means the limit is calculated from the
    * screen height instead of being fixed.
    */
   public static int maximumTooltipLines() {
      return safeInteger(CLIENT.maximumTooltipLines, 0);
   }

   /**
    * Server value with a declared range of 16-2048; 128 is both the default and the fallback.
    */
   public static int destinationInspectionLimit() {
      return safeInteger(SERVER.destinationInspectionLimit, 128);
   }

   // Reading a value before its config is loaded throws; fall back to the default then.
   private static boolean safeBoolean(ModConfigSpec.BooleanValue value, boolean fallback) {
      try {
         return value.get();
      } catch (IllegalStateException ignored) {
         return fallback;
      }
   }

   /**
    * Integer counterpart of safeBoolean; the Integer from get() is unboxed on return.
    */
   private static int safeInteger(ModConfigSpec.IntValue value, int fallback) {
      try {
         return value.get();
      } catch (IllegalStateException ignored) {
         return fallback;
      }
   }

   /**
    * Client-only settings in three categories: moveLinkOverlay, tooltips and visuals.
    */
   public static final class Client {
      /**
       * Each final field is assigned exactly once in the constructor; a new option needs both a
       * field here and a define call there, placed inside the right category.
       */
      public final ModConfigSpec.BooleanValue fullDiagnosticsEnabled;
      public final ModConfigSpec.BooleanValue constrainTooltipHeight;
      public final ModConfigSpec.IntValue maximumTooltipLines;
      public final ModConfigSpec.BooleanValue showTooltipModifierHints;
      public final ModConfigSpec.BooleanValue moveLinkOverlayEnabled;
      public final ModConfigSpec.EnumValue<MoveLinkOverlayPosition> moveLinkOverlayPosition;
      public final ModConfigSpec.IntValue moveLinkOverlayMaxTextWidth;
      public final ModConfigSpec.IntValue moveLinkOverlayBackgroundOpacityPercent;
      public final ModConfigSpec.BooleanValue moveLinkOverlayTextShadow;
      public final ModConfigSpec.BooleanValue faultEyesEnabled;
      public final ModConfigSpec.BooleanValue lastKnownLinkVisualEnabled;

      /**
       * Private so only the outer static initializer can construct it, against the client builder.
       */
      private Client(ModConfigSpec.Builder builder) {
         // Top-level description set before any category is opened.
         builder.comment("Create: Frogport Reworked client settings.", "These options affect only your own interface and visuals.", "They do not change Frogport behavior for the server or other players.");
         // Each pushCategory call here is matched by a builder.pop() after that category's values;
         // keep them paired so the next category stays at top level rather than nesting.
         FrogportConfigBuilder.pushCategory(builder, "moveLinkOverlay", "moveLinkOverlay", "Controls the instruction panel shown while choosing a new Chain Conveyor connection.", "All options in this category affect only your client.");
         this.moveLinkOverlayEnabled = FrogportConfigBuilder.booleanValue(builder, "enabled", "moveLinkOverlayEnabled", true, "Show persistent instructions for the entire Move Link selection session.", "Turning this off hides only the instructions; Move Link itself still works.", "Default: ON.");
         this.moveLinkOverlayPosition = FrogportConfigBuilder.enumValue(builder, "position", "moveLinkOverlayPosition", MoveLinkOverlayPosition.AUTO, "Choose where the Move Link instruction panel appears.", "Automatic moves the panel when the current GUI scale leaves too little room.", "Default: Automatic.");
         // The three numbers follow the same default, minimum, maximum order as the defineInRange
         // calls below: default 360, allowed 160-720.
         this.moveLinkOverlayMaxTextWidth = FrogportConfigBuilder.integerValue(builder, "maxTextWidth", "moveLinkOverlayMaxTextWidth", 360, 160, 720, "Maximum width before the instructions wrap onto additional lines.", "Unit: GUI-scaled pixels. Default: 360. Range: 160-720.");
         this.moveLinkOverlayBackgroundOpacityPercent = FrogportConfigBuilder.integerValue(builder, "backgroundOpacityPercent", "moveLinkOverlayBackgroundOpacityPercent", 75, 0, 100, "Controls how dark the instruction-panel background appears.", "0 is fully transparent and 100 is fully opaque.", "Unit: percent. Default: 75%. Range: 0-100%.");
         this.moveLinkOverlayTextShadow = FrogportConfigBuilder.booleanValue(builder, "textShadow", "moveLinkOverlayTextShadow", true, "Draw a shadow behind the instruction text to improve readability.", "Default: ON.");
         builder.pop();
         FrogportConfigBuilder.pushCategory(builder, "tooltips", "tooltips", "Controls Frogport information shown while wearing Engineer's Goggles.", "These options affect only your client.");
         this.constrainTooltipHeight = FrogportConfigBuilder.booleanValue(builder, "constrainTooltipHeight", "constrainTooltipHeight", true, "Remove lower-priority lines when a Frogport tooltip would extend beyond the screen.", "Recommended for large GUI scales and smaller displays.", "Default: ON.");
         // The minimum 0 doubles as the automatic setting; any value from 1 to 80 is a fixed cap.
         this.maximumTooltipLines = FrogportConfigBuilder.integerValue(builder, "maximumLines", "maximumTooltipLines", 0, 0, 80, "Optional hard limit for the total number of Frogport tooltip lines.", "Use 0 to calculate the limit automatically from the current screen height.", "Unit: lines. Default: Automatic (0). Range: 0-80.");
         this.showTooltipModifierHints = FrogportConfigBuilder.booleanValue(builder, "showModifierHints", "showTooltipModifierHints", true, "Show the Shift and Ctrl help lines at the bottom of Frogport tooltips.", "Turning this off does not disable the expanded tooltip views.", "Default: ON.");
         this.fullDiagnosticsEnabled = FrogportConfigBuilder.booleanValue(builder, "fullDiagnosticsEnabled", "fullDiagnosticsEnabled", false, "Allow Shift+Ctrl to show the complete developer-oriented diagnostics view.", "This is intended for troubleshooting and bug reports, not normal play.", "Default: OFF.");
         builder.pop();
         FrogportConfigBuilder.pushCategory(builder, "visuals", "visuals", "Controls optional Frogport status visuals.", "These options affect only your client and never change server behavior.");
         // Client setting whose description ties it to the server's Guardian flag, so turning it
         // on here shows nothing while Guardian is off.
         this.faultEyesEnabled = FrogportConfigBuilder.booleanValue(builder, "faultEyesEnabled", "faultEyesEnabled", true, "Show crossed eyes on a Frogport that the Connection Guardian has marked as faulted.", "This setting has an effect only when the server has Connection Guardian enabled.", "Default: ON.");
         this.lastKnownLinkVisualEnabled = FrogportConfigBuilder.booleanValue(builder, "lastKnownLinkEnabled", "lastKnownLinkVisualEnabled", true, "While wearing Engineer's Goggles, show a guide toward a disconnected Frogport's saved connection.", "This changes only the local visual guide; it does not reconnect the Frogport.", "Default: ON.");
         builder.pop();
      }
   }

   /**
    * Server settings in features, connectionControls, guardian with nested performance and
    * intervals, and diagnostics.
    */
   public static final class Server {
      /**
       * Several values, such as the per-tick limits and retry intervals, have no getter in the
       * outer class, so any use reads the field on SERVER directly and gets no pre-load fallback.
       */
      public final ModConfigSpec.BooleanValue connectionControlsEnabled;
      public final ModConfigSpec.BooleanValue moveLinkEnabled;
      public final ModConfigSpec.BooleanValue autoConnectEnabled;
      public final ModConfigSpec.BooleanValue retrySavedLinkEnabled;
      public final ModConfigSpec.IntValue relinkAttemptsBeforeAutoLink;
      public final ModConfigSpec.BooleanValue capacityConfigurationEnabled;
      public final ModConfigSpec.BooleanValue redstoneConfigurationEnabled;
      public final ModConfigSpec.BooleanValue guardianEnabled;
      public final ModConfigSpec.IntValue connectionChecksPerTick;
      public final ModConfigSpec.IntValue repairSearchesPerTick;
      public final ModConfigSpec.IntValue networkScansPerTick;
      public final ModConfigSpec.IntValue processingBudgetMicros;
      public final ModConfigSpec.IntValue healthyCheckIntervalSeconds;
      public final ModConfigSpec.IntValue healthyCheckJitterSeconds;
      public final ModConfigSpec.IntValue failureCheckIntervalSeconds;
      public final ModConfigSpec.IntValue waitingChunkCheckIntervalSeconds;
      public final ModConfigSpec.IntValue unconfiguredCheckIntervalSeconds;
      public final ModConfigSpec.IntValue automaticReconnectDelaySeconds;
      public final ModConfigSpec.IntValue firstRepairRetrySeconds;
      public final ModConfigSpec.IntValue secondRepairRetrySeconds;
      public final ModConfigSpec.IntValue faultedRetryIntervalSeconds;
      public final ModConfigSpec.BooleanValue stateChangeLoggingEnabled;
      public final ModConfigSpec.IntValue stateChangeLogCooldownSeconds;
      public final ModConfigSpec.IntValue diagnosticsPermissionLevel;
      public final ModConfigSpec.IntValue destinationInspectionLimit;

      private Server(ModConfigSpec.Builder builder) {
         builder.comment("Create: Frogport Reworked server settings.", "These options are authoritative for the current world or dedicated server.", "They affect every connected player and should be changed only by server administrators.");
         // Features category: only capacity and redstone toggles are defined inside it.
         FrogportConfigBuilder.pushCategory(builder, "features", "features", "Controls optional Frogport capacity and redstone configuration tools.", "Operation modes are always available. Disabling another tool preserves its existing Frogport data and blocks new changes server-side.");
         this.capacityConfigurationEnabled = FrogportConfigBuilder.booleanValue(builder, "capacityConfigurationEnabled", "capacityConfigurationEnabled", true, "Allow players to change the number of usable package slots in a Frogport.", "When disabled, each Frogport keeps its current capacity and no stored packages are removed.", "Default: ON.");
         this.redstoneConfigurationEnabled = FrogportConfigBuilder.booleanValue(builder, "redstoneConfigurationEnabled", "redstoneConfigurationEnabled", true, "Allow players to change a Frogport's powered redstone action.", "When disabled, each Frogport keeps its current redstone behavior.", "Default: ON.");
         builder.pop();
         FrogportConfigBuilder.pushCategory(builder, "connectionControls", "connectionControls", "Player-facing controls shown directly in the main Frogport GUI for choosing or restoring a Chain Conveyor link.", "These controls are separate from Connection Guardian. Manual actions remain available while Guardian is disabled.");
         // The switch the moveLink, autoConnect and retrySavedLink getters all depend on.
         this.connectionControlsEnabled = FrogportConfigBuilder.booleanValue(builder, "enabled", "connectionControlsEnabled", true, "Show and allow Move Link plus the contextual Re-Link or Auto Link button in the main Frogport GUI.", "When disabled, no connection-control action is accepted by the server. Existing and saved links are preserved.", "Default: ON.");
         this.moveLinkEnabled = FrogportConfigBuilder.booleanValue(builder, "moveLinkEnabled", "moveLinkEnabled", true, "Allow players to select an exact Chain Conveyor point using Move Link.", "Move Link never performs a nearest-chain search.", "Default: ON.");
         this.autoConnectEnabled = FrogportConfigBuilder.booleanValue(builder, "autoConnectEnabled", "autoConnectEnabled", true, "Allow Auto Link to connect a disconnected Frogport to the nearest valid loaded chain point.", "For Frogports with a saved link, Auto Link becomes available only after Re-Link reaches its failed-attempt limit.", "Default: ON.");
         this.retrySavedLinkEnabled = FrogportConfigBuilder.booleanValue(builder, "retrySavedLinkEnabled", "retrySavedLinkEnabled", true, "Allow Re-Link to retry only the exact saved chain point.", "This action never substitutes a different nearby chain.", "Default: ON.");
         // Example with the default 3: per the description, the third failed Re-Link changes the
         // contextual button to Auto Link.
         this.relinkAttemptsBeforeAutoLink = FrogportConfigBuilder.integerValue(builder, "relinkAttemptsBeforeAutoLink", "relinkAttemptsBeforeAutoLink", 3, 1, 10, "Number of failed manual Re-Link attempts before the contextual button changes to Auto Link.", "The saved original point remains intact until Auto Link successfully installs a new connection.", "Default: 3. Range: 1-10 attempts.");
         builder.pop();
         // The guardian category stays open across the performance and intervals categories, so
         // both nest under it until the double pop further down.
         FrogportConfigBuilder.pushCategory(builder, "guardian", "guardian", "Optional recovery system for restoring a Frogport's exact saved Chain Conveyor connection.", "Connection Guardian is disabled by default; Create retains normal connection control while it is off.");
         // Defined directly on the builder instead of through a helper; the stored key is
         // connectionManagementEnabled while the translation key uses guardianEnabled, so renaming
         // the define string would stop existing config files' values under the old key from being
         // read.
         this.guardianEnabled = builder.comment("Enable Frogport Reworked's optional Connection Guardian.", "Guardian remembers and restores the exact saved connection when that original chain point becomes valid again.", "When disabled, Create controls connection behavior and Frogport Reworked performs no background repair work.", "Default: OFF.")
            .translation(FrogportConfigBuilder.translationKey("guardianEnabled"))
            .define("connectionManagementEnabled", false);
         // Nested under guardian because that category has not been popped yet.
         FrogportConfigBuilder.pushCategory(builder, "performance", "performance", "Advanced server-work limits for Connection Guardian.", "Increase these values only when a large network is recovering too slowly; higher values can use more tick time.", "Only used while Connection Guardian is enabled.");
         // defineInRange takes name, default, minimum and maximum: here default 3, allowed 1-64.
         this.connectionChecksPerTick = builder.comment("Maximum inexpensive Frogport checks across all dimensions per tick.")
            .translation(FrogportConfigBuilder.translationKey("connectionChecksPerTick"))
            .defineInRange("connectionChecksPerTick", 3, 1, 64);
         this.repairSearchesPerTick = builder.comment("Maximum expensive target searches across all dimensions per tick.")
            .translation(FrogportConfigBuilder.translationKey("repairSearchesPerTick"))
            .defineInRange("repairSearchesPerTick", 1, 1, 16);
         this.networkScansPerTick = builder.comment("Maximum new conveyor-component scans across all dimensions per tick.")
            .translation(FrogportConfigBuilder.translationKey("networkScansPerTick"))
            .defineInRange("networkScansPerTick", 1, 1, 16);
         // Default 750, allowed 100-10000; the description calls it a soft budget rather than a
         // hard limit.
         this.processingBudgetMicros = builder.comment("Soft Guardian processing-time budget per server tick.")
            .translation(FrogportConfigBuilder.translationKey("processingBudgetMicros"))
            .defineInRange("processingBudgetMicros", 750, 100, 10000);
         // Closes performance only; guardian stays open for intervals.
         builder.pop();
         FrogportConfigBuilder.pushCategory(builder, "intervals", "intervals", "Advanced timing controls for Connection Guardian checks and retries.", "Shorter intervals react faster but can increase server work.", "Only used while Connection Guardian is enabled.");
         this.healthyCheckIntervalSeconds = builder.comment("Base safety-poll interval for healthy Frogports.")
            .translation(FrogportConfigBuilder.translationKey("healthyCheckIntervalSeconds"))
            .defineInRange("healthyCheckIntervalSeconds", 25, 5, 300);
         // Range starts at 0, unlike the other intervals, which start at 1 or more.
         this.healthyCheckJitterSeconds = builder.comment("Randomized staggering above and below the healthy interval.")
            .translation(FrogportConfigBuilder.translationKey("healthyCheckJitterSeconds"))
            .defineInRange("healthyCheckJitterSeconds", 5, 0, 60);
         this.failureCheckIntervalSeconds = builder.comment("Poll interval while confirming a suspected failure.")
            .translation(FrogportConfigBuilder.translationKey("failureCheckIntervalSeconds"))
            .defineInRange("failureCheckIntervalSeconds", 2, 1, 30);
         this.waitingChunkCheckIntervalSeconds = builder.comment("Safety-poll interval while the saved target path is unloaded.")
            .translation(FrogportConfigBuilder.translationKey("waitingChunkCheckIntervalSeconds"))
            .defineInRange("waitingChunkCheckIntervalSeconds", 30, 5, 300);
         this.unconfiguredCheckIntervalSeconds = builder.comment("Safety-poll interval for an unconfigured Frogport.")
            .translation(FrogportConfigBuilder.translationKey("unconfiguredCheckIntervalSeconds"))
            .defineInRange("unconfiguredCheckIntervalSeconds", 15, 2, 300);
         // Minimum 10, so this delay cannot be configured below 10 while the other intervals can
         // go lower.
         this.automaticReconnectDelaySeconds = builder.comment("Minimum delay before Guardian attempts exact saved-target restoration when the opt-in Guardian is enabled.")
            .translation(FrogportConfigBuilder.translationKey("automaticReconnectDelaySeconds"))
            .defineInRange("automaticReconnectDelaySeconds", 15, 10, 300);
         // Together with the next two values these describe a retry sequence: 5 after the first
         // failed round, 15 after the second, then 45 once faulted by default.
         this.firstRepairRetrySeconds = builder.comment("Delay after the first complete repair round fails.")
            .translation(FrogportConfigBuilder.translationKey("firstRepairRetrySeconds"))
            .defineInRange("firstRepairRetrySeconds", 5, 1, 120);
         this.secondRepairRetrySeconds = builder.comment("Delay after the second complete repair round fails.")
            .translation(FrogportConfigBuilder.translationKey("secondRepairRetrySeconds"))
            .defineInRange("secondRepairRetrySeconds", 15, 1, 300);
         this.faultedRetryIntervalSeconds = builder.comment("Low-frequency retry interval after the Frogport becomes faulted.")
            .translation(FrogportConfigBuilder.translationKey("faultedRetryIntervalSeconds"))
            .defineInRange("faultedRetryIntervalSeconds", 45, 5, 600);
         // The first pop closes intervals and the second closes guardian; dropping either would
         // leave diagnostics nested inside guardian.
         builder.pop();
         builder.pop();
         // Back at top level after the double pop.
         FrogportConfigBuilder.pushCategory(builder, "diagnostics", "diagnostics", "Logging and administrator-command settings for troubleshooting.", "Logging is disabled by default to keep normal servers quiet.");
         // Range 0-4 covers Minecraft's permission levels, with 2 as the default.
         this.diagnosticsPermissionLevel = builder.comment("Minecraft permission level required to use /frogportreworked guardian status.", "0 allows all players; 2 is the normal operator level.", "Default: 2. Range: 0-4.")
            .translation(FrogportConfigBuilder.translationKey("diagnosticsPermissionLevel"))
            .defineInRange("diagnosticsPermissionLevel", 2, 0, 4);
         // Lives in the server diagnostics category even though its getter is listed with the
         // other outer-class getters.
         this.destinationInspectionLimit = builder.comment("Maximum loaded Chain Conveyors inspected while resolving a fixed Frogport destination for diagnostics.", "This limits tooltip inspection work only; it does not change Create package routing.", "Default: 128. Range: 16-2048 conveyors.")
            .translation(FrogportConfigBuilder.translationKey("destinationInspectionLimit"))
            .defineInRange("destinationInspectionLimit", 128, 16, 2048);
         // Defined after the two ranged values although its field is declared before them; the
         // cooldown that follows only matters when this is on.
         this.stateChangeLoggingEnabled = builder.comment("Write meaningful Frogport state changes to the server log while keeping normal healthy checks silent.", "Recommended only for troubleshooting. Default: OFF.")
            .translation(FrogportConfigBuilder.translationKey("stateChangeLoggingEnabled"))
            .define("stateChangeLoggingEnabled", false);
         // 0 is allowed, and the description calls it a minimum time between identical events for
         // the same Frogport.
         this.stateChangeLogCooldownSeconds = builder.comment("Minimum time before the same Frogport can repeat an identical log event.", "Only used when Frogport state logging is enabled.", "Unit: seconds. Default: 30. Range: 0-3600.")
            .translation(FrogportConfigBuilder.translationKey("stateChangeLogCooldownSeconds"))
            .defineInRange("stateChangeLogCooldownSeconds", 30, 0, 3600);
         // Closes diagnostics, leaving the builder at top level before the static initializer
         // calls build().
         builder.pop();
      }
   }
}
