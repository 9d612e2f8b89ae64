#!/usr/bin/env bash
# Starts the stand-in for the real SMS-activation web service (stubserver.StandInServer) on
# 127.0.0.1, port $1 (default 8089; 0 = any free port). Builds first when the classes are missing
# or older than the stand-in's or the client's sources.
set -euo pipefail
cd "$(dirname "$0")/.."
built=target/stand-in.built
if [ ! -f "$built" ] || [ ! -f target/classes/stubserver/StandInServer.class ] \
    || [ -n "$(find stubs/server stubs/data src/main/java/ru/calvevel -newer "$built" -type f | head -1)" ]; then
  mvn -q -DskipTests compile
  touch "$built"
fi
if [ ! -f target/stand-in.classpath ] || [ pom.xml -nt target/stand-in.classpath ]; then
  mvn -q dependency:build-classpath -Dmdep.outputFile=target/stand-in.classpath
fi
exec java -cp "target/classes:$(cat target/stand-in.classpath)" stubserver.StandInServer "${1:-8089}"
