// Stand-in for Create's logistics server config: the values the mod reads.
package com.simibubi.create.infrastructure.config;

import net.createmod.catnip.config.ConfigBase.ConfigInt;

public class CLogistics {
    /** How far (in blocks) a package port may reach its chain point; Create's default is 5. */
    public final ConfigInt packagePortRange = new ConfigInt(5);
}
