// Local stand-in backend for the app's cloud account and sync (Parse): the mail adapter. This
// machine sends no mail, so each message parse-server would send (account verification, password
// reset) is appended as one JSON line to the outbox file, where a person or a test reads the link.
const fs = require('fs');
const path = require('path');

class OutboxMailAdapter {
  constructor(file) {
    this.file = file;
    fs.mkdirSync(path.dirname(file), { recursive: true });
  }

  write(message) {
    fs.appendFileSync(this.file, JSON.stringify(Object.assign({ date: new Date().toISOString() }, message)) + '\n');
  }

  sendMail({ to, subject, text }) {
    this.write({ to, subject, text });
    return Promise.resolve();
  }

  sendVerificationEmail({ link, appName, user }) {
    return this.sendMail({ to: user.get('email'), subject: `Please verify your e-mail for ${appName}`, text: link });
  }

  sendPasswordResetEmail({ link, appName, user }) {
    return this.sendMail({ to: user.get('email') || user.get('username'), subject: `Password reset for ${appName}`, text: link });
  }
}

module.exports = { OutboxMailAdapter };
