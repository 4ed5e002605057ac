#!/usr/bin/env bash
# Builds the mod and starts the stand-in dedicated server with it; commands are read from stdin, `stop` ends it.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -ntp -q package dependency:build-classpath -DskipTests -Dmdep.outputFile=target/classpath.txt
exec java -Dfml.dist=dedicated_server -javaagent:stubs/target/stubs.jar \
    -cp "mod/target/frogport-overhaul-1.0.0.jar:$(cat mod/target/classpath.txt)" net.minecraft.server.Main "${1:-run}"
