// Stand-in for Catnip's ConfigBase: only the integer config value Create's server config exposes.
package net.createmod.catnip.config;

public abstract class ConfigBase {
    public static class ConfigInt {
        private final int defaultValue;
        private final int min;
        private final int max;
        private int value;

        public ConfigInt(int defaultValue, int min, int max) {
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        public Integer get() {
            return value;
        }

        /** Sets the value; one outside min..max falls back to the default, as a config file would. */
        public void set(int value) {
            this.value = value < min || value > max ? defaultValue : value;
        }
    }
}
