// Stand-in for Catnip's ConfigBase: only the integer config value Create's server config exposes.
package net.createmod.catnip.config;

public abstract class ConfigBase {
    public static class ConfigInt {
        private final int value;

        public ConfigInt(int defaultValue) {
            this.value = defaultValue;
        }

        /**
         * Always the default here; Catnip's reads the loaded config.
         */
        public Integer get() {
            return value;
        }
    }
}
