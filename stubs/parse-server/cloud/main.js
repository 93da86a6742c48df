// Local stand-in backend for the app's cloud account and sync (Parse): the cloud functions the
// app calls (scparse/SCParseUser, UserData, UserObservingStatus, ObservingListFragment,
// SubscriptionsFragment, SubscriptionSubscribedFragment), and the triggers that keep the
// ObservingStatus follower count and the OneSky statistics up to date.
/* global Parse */

const { recomputeObservingStatusStatistics } = require('./observing-statistics');

// Same value as ObservingStatus.ERR_USER_NOT_SKYCASTING in the app.
const ERR_USER_NOT_SKYCASTING = 1001;

// Private class, read and written with the master key only: one row per user following a
// skycast.
const FOLLOWER_CLASS = 'SkycastFollower';

function requireUser(request) {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'A logged-in user is required.');
  }
  return request.user;
}

// Params: { email }. Sends the account's verification email again (SCParseUser
// .resendVerificationEmail); the app shows its own message on success and the error text on
// failure.
Parse.Cloud.define('ResendVerifyEmail', async request => {
  const user = requireUser(request);
  const email = request.params.email;
  if (!email) {
    throw new Parse.Error(Parse.Error.EMAIL_MISSING, 'An email address is required.');
  }
  await user.fetch({ useMasterKey: true });
  if (String(email).toLowerCase() !== String(user.get('email') || '').toLowerCase()) {
    throw new Parse.Error(Parse.Error.EMAIL_NOT_FOUND, `${email} is not the email of this account.`);
  }
  if (user.get('emailVerified') === true) {
    throw new Parse.Error(Parse.Error.OTHER_CAUSE, `${email} is already verified.`);
  }
  await Parse.User.requestEmailVerification(email);
  return `Verification email sent to ${email}`;
});

// Params: { <className>: <the app's last sync time of that class as java.util.Date.toString(),
// or ""> , ... }. Answers true when the calling user has an object of one of these classes that
// changed after that time (UserData.shouldPullNewDataFromServer pulls then). The app's time text
// has whole seconds only, so changes within the second of the last sync are not seen; a time
// that does not parse counts as a change.
Parse.Cloud.define('hasChangesSinceUpdatedAt', async request => {
  const user = requireUser(request);
  for (const [className, since] of Object.entries(request.params)) {
    const query = new Parse.Query(className).equalTo('user', user);
    if (since !== '') {
      const time = Date.parse(since);
      if (Number.isNaN(time)) {
        return true;
      }
      query.greaterThanOrEqualTo('updatedAt', new Date(time + 1000));
    }
    if (await query.first({ useMasterKey: true })) {
      return true;
    }
  }
  return false;
});

// Params: { observingStatusID }. Records the caller as a follower of that skycast and answers the
// skycaster's ObservingStatus as seen by the caller (UserObservingStatus
// .beginFollowingObservingStatus then subscribes to it by LiveQuery).
Parse.Cloud.define('beginFollowingObservingStatus', async request => {
  const user = requireUser(request);
  const id = request.params.observingStatusID;
  const status = await new Parse.Query('ObservingStatus').get(id, { useMasterKey: true });
  if (status.get('skycasting') !== true) {
    throw new Parse.Error(ERR_USER_NOT_SKYCASTING, 'This user is not skycasting.');
  }
  const known = await new Parse.Query(FOLLOWER_CLASS)
    .equalTo('observingStatusID', id)
    .equalTo('userID', user.id)
    .first({ useMasterKey: true });
  if (!known) {
    const follower = new Parse.Object(FOLLOWER_CLASS);
    follower.setACL(new Parse.ACL());
    await follower.save({ observingStatusID: id, userID: user.id }, { useMasterKey: true });
    const count = await new Parse.Query(FOLLOWER_CLASS).equalTo('observingStatusID', id).count({ useMasterKey: true });
    status.set('followerCount', count);
    await status.save(null, { useMasterKey: true });
  }
  return new Parse.Query('ObservingStatus').get(id, { sessionToken: user.getSessionToken() });
});

function exportValue(value) {
  return String(value).replace(/[\r\n]+/g, ' ');
}

function sortOrderOf(skyObject) {
  const n = parseInt(skyObject.sortOrder, 10);
  return Number.isNaN(n) ? 0 : n;
}

// Params: { observingListID }. Answers the text of the caller's observing list as an observing
// list file, which the app writes to <title>.skylist and shares (ObservingListFragment
// .shareObservingList). The text starts with the version line by which the app recognises an
// observing list file (SkySafariActivity.getFileType) and the version the app writes
// (OldStyleObservingList); the layout of the app's native settings files is not in its source,
// so each sky object follows as a "SkyObject" line and one tab-indented key=value line per field
// the app stored for it (SkyObjectHashMap), plus its DefaultIndex (SkyObjectID).
Parse.Cloud.define('exportObservingList', async request => {
  const user = requireUser(request);
  const id = request.params.observingListID;
  const list = await new Parse.Query('ObservingList').get(id, { useMasterKey: true });
  if (!list.get('user') || list.get('user').id !== user.id || list.get('deleted') === true) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Observing list not found.');
  }
  const auxes = await new Parse.Query('ObservingListAux')
    .equalTo('observingList', list)
    .notEqualTo('deleted', true)
    .ascending('createdAt')
    .limit(1000)
    .find({ useMasterKey: true });
  const skyObjects = [];
  for (const holder of [list, ...auxes]) {
    skyObjects.push(...Object.values(holder.get('skyObjects') || {}));
  }
  skyObjects.sort((a, b) => sortOrderOf(a) - sortOrderOf(b));

  const lines = ['SkySafariObservingListVersion=3.0'];
  skyObjects.forEach((skyObject, index) => {
    lines.push('SkyObject');
    for (const [key, value] of Object.entries(skyObject)) {
      if (key !== 'sortOrder' && value !== null && typeof value !== 'object') {
        lines.push(`\t${key}=${exportValue(value)}`);
      }
    }
    lines.push(`\tDefaultIndex=${index}`);
  });
  return lines.join('\n') + '\n';
});

// Params: { userId }. Would open a payment provider's customer portal for the user's
// subscription; this stand-in has no payment provider, so every account is unpaid and has no
// customer there: the app then opens the web portal's subscription page instead.
Parse.Cloud.define('stripe-createCustomerPortalForParseUser', async request => {
  const user = requireUser(request);
  if (request.params.userId !== user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'userId is not the calling user.');
  }
  throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No subscription customer for this user.');
});

// A skycast that stops loses its followers; the next one counts its own.
Parse.Cloud.beforeSave('ObservingStatus', async request => {
  const status = request.object;
  if (request.original && status.dirty('skycasting') && status.get('skycasting') !== true) {
    const followers = await new Parse.Query(FOLLOWER_CLASS)
      .equalTo('observingStatusID', status.id)
      .limit(10000)
      .find({ useMasterKey: true });
    await Parse.Object.destroyAll(followers, { useMasterKey: true });
    status.set('followerCount', 0);
  }
});

function recomputeLater() {
  recomputeObservingStatusStatistics().catch(error => console.error('ObservingStatusStatistics:', error));
}

Parse.Cloud.afterSave('ObservingStatus', recomputeLater);
Parse.Cloud.afterDelete('ObservingStatus', recomputeLater);
Parse.Cloud.afterSave('UserClientInfo', request => {
  if (request.object.get('excludeFromStatistics') !== (request.original && request.original.get('excludeFromStatistics'))) {
    recomputeLater();
  }
});
