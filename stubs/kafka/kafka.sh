#!/usr/bin/env bash
# Stand-in for the span Kafka cluster (yyeye.kafka.ip): a real one-node Apache Kafka 3.9 broker (KRaft) on
# 127.0.0.1, its jars fetched from Maven Central by this folder's pom.
#   bash stubs/kafka/kafka.sh start        runs the broker in the foreground (port $KAFKA_PORT, default 9092)
#   bash stubs/kafka/kafka.sh read [topic] prints the spans on topic zipkin (or the one given), one line each
set -eu
cd "$(dirname "$0")"
PORT=${KAFKA_PORT:-9092}
[ -f target/classes/ReadSpans.class ] && [ -d target/lib ] || mvn -B -q package
CP="target/classes:target/lib/*"
case "${1:-start}" in
  start)
    DATA="$PWD/target/kraft-$PORT"
    sed -e "s#@PORT@#$PORT#g" -e "s#@CONTROLLER_PORT@#$((PORT + 1))#g" -e "s#@DATA@#$DATA#g" server.properties > target/server-$PORT.properties
    if [ ! -f "$DATA/meta.properties" ]; then
      java -cp "$CP" -Dlog4j.configuration="file:$PWD/log4j.properties" kafka.tools.StorageTool format \
        -t "$(java -cp "$CP" kafka.tools.StorageTool random-uuid)" -c target/server-$PORT.properties
    fi
    exec java -Xmx512m -cp "$CP" -Dlog4j.configuration="file:$PWD/log4j.properties" kafka.Kafka target/server-$PORT.properties
    ;;
  read)
    exec java -cp "$CP" -Dlog4j.configuration="file:$PWD/log4j.properties" ReadSpans "127.0.0.1:$PORT" "${2:-zipkin}"
    ;;
  *)
    echo "usage: $0 start|read [topic]" >&2; exit 2
    ;;
esac
