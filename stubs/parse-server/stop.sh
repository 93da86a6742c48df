#!/bin/bash
# Local stand-in backend for the app's cloud account and sync (Parse): stops the parse-server
# stand-in that start.sh started (by its pid file). PostgreSQL is left running; stop it with
# pg_ctlcluster if wanted.
cd "$(dirname "$0")"
PID_FILE=run/server.pid
if [ -f "$PID_FILE" ]; then
  PID=$(cat "$PID_FILE")
  if kill "$PID" 2>/dev/null; then
    for _ in $(seq 1 120); do
      kill -0 "$PID" 2>/dev/null || break
      sleep 0.5
    done
    kill -9 "$PID" 2>/dev/null || true
    echo "parse-server stand-in stopped (pid $PID)"
  fi
  rm -f "$PID_FILE"
else
  echo "parse-server stand-in is not running"
fi
