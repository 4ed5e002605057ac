// Stand-in for Create's AllConfigs: the server config, kept in memory with Create's defaults.
package com.simibubi.create.infrastructure.config;

public class AllConfigs {
    private static final CServer SERVER = new CServer();

    public static CServer server() {
        return SERVER;
    }
}
