#!/bin/bash
# Starts the server replacement as a process, then runs the app under Robolectric (its host)
# from its launcher; the screens it reaches are saved under target/screens/.
set -e
cd "$(dirname "$0")/.."
PORT=${PORT:-18080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile
# its key store for https (CONNECT port PORT + 2): the options build/resources.sh wrote
java @target/tls/server.args -cp "target/classes:$(cat target/cp.txt)" com.lorsalia.server.Server "$PORT" \
    > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 2
mvn -B -q surefire:test -Dtest=StartApp -Dsp.server="127.0.0.1:$PORT:$((PORT + 1)):$((PORT + 2))"
ls target/screens
