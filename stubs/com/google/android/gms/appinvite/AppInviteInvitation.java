/*
 * Stand-in for App Invites, which are not served here: the builder makes the invite Intent from its
 * fields, and the ids of the sent invitations are read back from the result Intent. No screen
 * answers the invite Intent on this machine.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteInvitation {
    public static final String ACTION_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_EMAIL_HTML_CONTENT = "email_html_content";
    public static final String EXTRA_EMAIL_SUBJECT = "email_subject";
    public static final String EXTRA_INVITATION_IDS = "invitation_ids";

    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = data == null ? null : data.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return ids == null ? new String[0] : ids;
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION_INVITE);

        public IntentBuilder(CharSequence title) {
            intent.putExtra(EXTRA_TITLE, title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String htmlContent) {
            intent.putExtra(EXTRA_EMAIL_HTML_CONTENT, htmlContent);
            return this;
        }

        public IntentBuilder setEmailSubject(String subject) {
            intent.putExtra(EXTRA_EMAIL_SUBJECT, subject);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
