// Local stand-in backend for the app's cloud account and sync (Parse): the real parse-server on
// PostgreSQL, mounted at /parse on localhost with LiveQuery for the classes the app subscribes to.
// The application id and client key are the placeholders the app's SCParse uses. Started and
// stopped by start.sh / stop.sh beside this file.
const path = require('path');

const port = parseInt(process.env.PARSE_PORT || '1337', 10);
const runDir = process.env.PARSE_RUN_DIR || path.join(__dirname, 'run');
// parse-server opens its log files when it is loaded.
process.env.PARSE_SERVER_LOGS_FOLDER = path.join(runDir, 'logs');

const { ParseServer } = require('parse-server');
const { OutboxMailAdapter } = require('./mail-outbox');
const { recomputeObservingStatusStatistics } = require('./cloud/observing-statistics');

const options = {
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/skysafari_parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  appId: 'PARSE_APPLICATION_ID',
  clientKey: 'PARSE_CLIENT_KEY',
  masterKey: 'PARSE_MASTER_KEY',
  masterKeyIps: ['127.0.0.1', '::1'],
  appName: 'LiveSky (local stand-in)',
  port,
  host: '127.0.0.1',
  mountPath: '/parse',
  serverURL: `http://127.0.0.1:${port}/parse`,
  publicServerURL: `http://localhost:${port}/parse`,
  // The app creates its classes by saving their first objects.
  allowClientClassCreation: true,
  // The app reads the ObservingStatus that beginFollowingObservingStatus answers as a ParseObject.
  encodeParseObjectInCloudFunction: true,
  verifyUserEmails: true,
  preventLoginWithUnverifiedEmail: false,
  emailAdapter: new OutboxMailAdapter(path.join(runDir, 'outbox.log')),
  startLiveQueryServer: true,
  liveQuery: { classNames: ['ObservingStatus', 'ObservingStatusStatistics'] },
};

ParseServer.startApp(options)
  .then(() => recomputeObservingStatusStatistics())
  .then(() => console.log(`parse-server stand-in listening on http://localhost:${port}/parse`))
  .catch(error => {
    console.error(error);
    process.exit(1);
  });
