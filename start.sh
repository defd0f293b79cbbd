#!/usr/bin/env bash
# Builds the service and starts it with Redis: bash start.sh [port], serving src/main/site.
# Extra JVM options (such as -Djpt.environment=production) go in JAVA_OPTS.
set -e
cd "$(dirname "$0")"
bash .ci/redis
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java $JAVA_OPTS -cp "target/classes:$(cat target/classpath.txt)" pt.sapo.travelapi.site.Main -r src/main/site -h 0.0.0.0 -p "${1:-8080}"
