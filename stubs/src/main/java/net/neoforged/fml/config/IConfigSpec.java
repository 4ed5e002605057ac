// Stand-in for FML's IConfigSpec: a config's layout, which the tracker loads from and writes to a TOML file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec {
    /** Takes the values read from a file; returns true when one was missing or had to be corrected. */
    boolean load(UnmodifiableConfig values);

    /** The file text for the current values (the defaults before loading), with the spec's comments. */
    String write();
}
