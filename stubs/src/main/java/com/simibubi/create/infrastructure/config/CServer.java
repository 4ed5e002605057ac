// Stand-in for Create's server config root.
package com.simibubi.create.infrastructure.config;

public class CServer {
    public final CLogistics logistics = new CLogistics();
}
