// Stand-in for the obfuscated androidx.core notification-compat classes, which no published package
// holds: the builder, the two styles and the action hand on to the framework's own Notification
// classes, under the short names the code calls. build() gives the Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class i {

    public static class e extends Notification.Builder {

        public e(Context context, String channelId) {
            super(context, channelId);
        }

        public e s(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        public e t(CharSequence text) {
            setContentText(text);
            return this;
        }

        public e u(CharSequence subText) {
            setSubText(subText);
            return this;
        }

        public e al(int icon) {
            setSmallIcon(icon);
            return this;
        }

        public e d(Bitmap largeIcon) {
            setLargeIcon(largeIcon);
            return this;
        }

        public e ap(int color) {
            setColor(color);
            return this;
        }

        public e e(Uri sound) {
            setSound(sound);
            return this;
        }

        public e a(c_2 style) {
            setStyle(style.style);
            return this;
        }

        public e a(b_2 style) {
            setStyle(style.style);
            return this;
        }

        public e a(a_2 action) {
            addAction(action);
            return this;
        }

        public e a(PendingIntent contentIntent) {
            setContentIntent(contentIntent);
            return this;
        }

        public e b(PendingIntent deleteIntent) {
            setDeleteIntent(deleteIntent);
            return this;
        }

        public e q(String channelId) {
            setChannelId(channelId);
            return this;
        }
    }

    // The styles wrap the framework's own, whose class names the system knows.
    public static class c_2 {

        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public c_2 p(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public c_2 r(CharSequence text) {
            style.bigText(text);
            return this;
        }

        public c_2 q(CharSequence summary) {
            style.setSummaryText(summary);
            return this;
        }
    }

    public static class b_2 {

        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public b_2 b(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }

        public b_2 n(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public b_2 o(CharSequence summary) {
            style.setSummaryText(summary);
            return this;
        }
    }

    public static class a_2 extends Notification.Action {

        public a_2(int icon, CharSequence title, PendingIntent intent) {
            super(icon, title, intent);
        }
    }
}
