#!/usr/bin/env bash
# Builds the service and starts it with Redis and the stand-in of the outside APIs (stubs/standin):
# bash start.sh [port], serving src/main/site.
# Extra JVM options (such as -Djpt.environment=production) go in JAVA_OPTS.
set -e
cd "$(dirname "$0")"
bash .ci/redis
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" standin.OutsideApis 18090 stubs/standin/outside-apis.json &
trap 'kill $!' EXIT
java $JAVA_OPTS -cp "$CP" pt.sapo.travelapi.site.Main -r src/main/site -h 0.0.0.0 -p "${1:-8080}"
