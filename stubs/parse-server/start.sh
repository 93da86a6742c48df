#!/bin/bash
# Local stand-in backend for the app's cloud account and sync (Parse): starts PostgreSQL (Debian's
# postgresql cluster on localhost), creates the database if needed, installs the pinned
# parse-server from package-lock.json if needed, and starts it in the background on
# http://localhost:1337/parse (LiveQuery on the same port). Waits until it answers, then returns.
# Needs Debian's postgresql and Node.js 20 (apt-get install -y postgresql). Run as root.
# Stop it with stop.sh. Log: run/server.log; mail the server "sends": run/outbox.log.
set -euo pipefail
cd "$(dirname "$0")"

PORT=${PARSE_PORT:-1337}
DB_NAME=skysafari_parse
DB_USER=parse
DB_PASSWORD=parse
RUN_DIR=$PWD/run
mkdir -p "$RUN_DIR"

if [ -f "$RUN_DIR/server.pid" ] && kill -0 "$(cat "$RUN_DIR/server.pid")" 2>/dev/null; then
  echo "parse-server stand-in already running (pid $(cat "$RUN_DIR/server.pid"))"
  exit 0
fi

# PostgreSQL: the first Debian cluster, made if there is none, started if it is down.
if [ -z "$(pg_lsclusters -h)" ]; then
  pg_createcluster "$(ls /usr/lib/postgresql | sort -V | tail -n1)" main
fi
read -r PG_VERSION PG_CLUSTER PG_PORT PG_STATUS _ < <(pg_lsclusters -h | head -n1)
if [ "$PG_STATUS" != "online" ]; then
  pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
fi
runuser -u postgres -- psql -q -p "$PG_PORT" -v ON_ERROR_STOP=1 \
  -v dbname="$DB_NAME" -v dbuser="$DB_USER" -v dbpass="$DB_PASSWORD" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'dbuser', :'dbpass')
  WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'dbuser') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'dbname', :'dbuser')
  WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'dbname') \gexec
SQL

if [ ! -d node_modules/parse-server ]; then
  npm ci --no-audit --no-fund
fi

export PARSE_PORT="$PORT" PARSE_RUN_DIR="$RUN_DIR"
export PARSE_DATABASE_URI="postgres://$DB_USER:$DB_PASSWORD@127.0.0.1:$PG_PORT/$DB_NAME"
nohup node server.js >> "$RUN_DIR/server.log" 2>&1 &
echo $! > "$RUN_DIR/server.pid"

for _ in $(seq 1 60); do
  if curl -sf "http://localhost:$PORT/parse/health" > /dev/null; then
    echo "parse-server stand-in running on http://localhost:$PORT/parse (pid $(cat "$RUN_DIR/server.pid"))"
    exit 0
  fi
  if ! kill -0 "$(cat "$RUN_DIR/server.pid")" 2>/dev/null; then
    break
  fi
  sleep 1
done
echo "parse-server stand-in did not start; see $RUN_DIR/server.log" >&2
tail -n 30 "$RUN_DIR/server.log" >&2
exit 1
