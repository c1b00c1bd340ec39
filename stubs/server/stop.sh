#!/usr/bin/env bash
# Stops the stand-in chat server started by start.sh, by the PID it wrote.
set -uo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")"
PIDFILE=.run/server.pid
[ -f "$PIDFILE" ] || { echo "stand-in server not running (no $PIDFILE)"; exit 0; }
PID="$(cat "$PIDFILE")"
if kill -0 "$PID" 2>/dev/null; then
  kill "$PID"
  for _ in $(seq 1 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.25; done
  kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
  echo "stand-in server stopped (pid $PID)"
else
  echo "stand-in server was not running (stale pid $PID)"
fi
rm -f "$PIDFILE"
