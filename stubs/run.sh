#!/bin/sh
# Starts the two stand-in servers built by `mvn -B verify`: the MV database stand-in on localhost:9000
# (data copied once from stubs/data/mv to target/mvdata, where record writes go) and the web services
# server stand-in (XQJ on localhost:3410, web services over HTTP on localhost:8181). Ctrl-C stops both.
S="$(cd "$(dirname "$0")" && pwd)"
CP="$S/target/stubs.jar:$(cat "$S/target/classpath.txt")"
DATA="$S/../target/mvdata"
[ -d "$DATA" ] || { mkdir -p "$DATA" && cp -r "$S/data/mv/." "$DATA/"; }
trap 'kill 0' INT TERM EXIT
java -cp "$CP" stubs.mvserver.MvServer 9000 "$DATA" &
java -cp "$CP" stubs.wsserver.WsServer 3410 8181 &
wait
