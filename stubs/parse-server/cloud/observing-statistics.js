// Local stand-in backend for the app's cloud account and sync (Parse): keeps the one
// ObservingStatusStatistics record that the app's OneSky mode reads and follows by LiveQuery
// (scparse/UserObservingStatusStatistics, ObservingStatusStatistics).
//
// The record counts the users whose ObservingStatus says they are observing and was saved within
// the active window, grouped by the sky object they observe, leaving out users whose
// UserClientInfo has excludeFromStatistics set.
/* global Parse */

const ACTIVE_WINDOW_MS = 15 * 60 * 1000;
const QUERY_LIMIT = 10000;

// Identity of an observed sky object: the fields of the app's SkyObjectHashMap that make up its
// SkyObjectID.
function skyObjectKey(skyObject) {
  return ['file', 'region', 'index', 'catnum', 'name'].map(key => String(skyObject[key] ?? '')).join('|');
}

async function computeAndSave() {
  const excluded = new Set();
  const exclusions = await new Parse.Query('UserClientInfo')
    .equalTo('excludeFromStatistics', true)
    .limit(QUERY_LIMIT)
    .find({ useMasterKey: true });
  for (const info of exclusions) {
    if (info.get('user')) {
      excluded.add(info.get('user').id);
    }
  }

  const statuses = await new Parse.Query('ObservingStatus')
    .equalTo('observing', true)
    .greaterThan('updatedAt', new Date(Date.now() - ACTIVE_WINDOW_MS))
    .limit(QUERY_LIMIT)
    .find({ useMasterKey: true });

  const observers = new Set();
  const objects = new Map();
  for (const status of statuses) {
    const user = status.get('user');
    if (!user || excluded.has(user.id)) {
      continue;
    }
    observers.add(user.id);
    const skyObject = status.get('observedSkyObject');
    if (!skyObject) {
      continue;
    }
    const key = skyObjectKey(skyObject);
    if (!objects.has(key)) {
      objects.set(key, { skyObject, users: new Set() });
    }
    objects.get(key).users.add(user.id);
  }

  const activeSkyObjects = [...objects.values()]
    .map(entry => Object.assign({}, entry.skyObject, { userCount: entry.users.size }))
    .sort((a, b) => b.userCount - a.userCount);

  let statistics = await new Parse.Query('ObservingStatusStatistics')
    .ascending('createdAt')
    .first({ useMasterKey: true });
  if (!statistics) {
    statistics = new Parse.Object('ObservingStatusStatistics');
    const acl = new Parse.ACL();
    acl.setPublicReadAccess(true);
    statistics.setACL(acl);
  }
  statistics.set('activeSkyObjects', activeSkyObjects);
  statistics.set('totalActiveObservers', observers.size);
  await statistics.save(null, { useMasterKey: true });
  return statistics;
}

// Runs are chained so that two saves never race to create the record.
let pending = Promise.resolve();

function recomputeObservingStatusStatistics() {
  pending = pending.catch(() => {}).then(computeAndSave);
  return pending;
}

module.exports = { recomputeObservingStatusStatistics };
