/*
 * Posts a system notification whose title and text come from a builder kept in a static field.
 * Creating a Builder stores its Context statically; tittle, content and time write into the static
 * builder, creating it on first use, and return that builder rather than the receiver, so values
 * persist across builders until overwritten. create wraps the static builder, and notifyInfo reads
 * it to post a notification that opens MainActivity, with default sound, under a fixed id.
 */
package com.welvivik.administrator.therapeuticapparatus.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.welvivik.administrator.therapeuticapparatus.R;
import com.welvivik.administrator.therapeuticapparatus.ui.MainActivity;

public class NotifyUtil {

    private static Context mContext;
    private static Builder mBuilder;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void notifyInfo() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The time value is only logged here; it does not reach the notification.
        Log.d("test","mBuilder.getTime()----------->"+mBuilder.getTime());

        Intent myIntent = new Intent(mContext,MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(mContext,0,myIntent,0);

        Notification n = new Notification.Builder(mContext).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(mBuilder.getTittle()).setContentText(mBuilder.getContent()).setContentIntent(contentIntent).build();
        // Assigning defaults replaces any other default flags with sound only.
        n.defaults = Notification.DEFAULT_SOUND;
        // Because the id is fixed at 1, each post replaces the previous notification that has this
        // id.
        notificationManager.notify(1, n);
    }

    private NotifyUtil(Builder builder) {
        mBuilder = builder;

    }


    public static class Builder {
        private String tittle;//设置标题
        private String content;//设置内容
        private long time;//设置关联时间

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * This writes to the static builder, not to this object, and returns the shared builder;
         * content and time work the same way.
         */
        public Builder tittle(String tittle) {
            if (mBuilder == null) {
                mBuilder = new Builder(mContext);
            }
            mBuilder.setTittle(tittle);
            return mBuilder;
        }

        public Builder content(String content) {

            if (mBuilder == null) {
                mBuilder = new Builder(mContext);
            }
            mBuilder.setContent(content);
            return mBuilder;
        }

        public Builder time(long time) {
            if (mBuilder == null) {
                mBuilder = new Builder(mContext);
            }
            mBuilder.setTime(time);
            return mBuilder;
        }

        /**
         * The NotifyUtil constructor stores the same static builder again, so every NotifyUtil
         * instance reads the same values.
         */
        public NotifyUtil create() {
            if (mBuilder == null) {
                mBuilder = new Builder(mContext);
            }
            NotifyUtil notifyUtil = new NotifyUtil(mBuilder);
            return notifyUtil;
        }

        private void setTittle(String tittle) {
            this.tittle = tittle;
        }

        private String getTittle() {
            return tittle;
        }

        private String getContent() {
            return content;
        }

        private void setContent(String content) {
            this.content = content;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

}
