/*
 * Receives GCM push messages and, while the app is in the background, turns four message types
 * into a custom notification whose tap opens a launch activity with the sender, type and match id
 * in a bundle. Any other message type triggers a restart login instead of a notification.
 * runIntentInService takes a partial wake lock, created lazily under a shared monitor, before
 * starting the service, and onHandleIntent releases it after the base class has dealt with the
 * intent. onMessage optionally loads an icon bitmap first, then hands off to generateNotification.
 * A bound client can also use an AIDL stub to post a NotificationServiceEvent on the event bus.
 */
package com.norrovel.dating.lib.google.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.norrovel.dating.IAppSyncAidlInterface;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.NotificationServiceEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.FrescoBitmapCallback;
import com.norrovel.dating.lib.utils.FrescoLoadUtil;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Calendar;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class GCMIntentService extends GCMBaseIntentService implements IntentExtraDataKeyConfig
{

    /**
     * The class object is the monitor for creating and releasing the shared wake lock.
     */
    private static final Object LOCK = GCMIntentService.class;

    /**
     * Push type strings that produce a notification; every other type value leads to a restart
     * login.
     */
    private static final String NOTICE_TYPE_INTERESTED_IN_YOU = "3";
    /* 有人想要请求查看你的私密相册 */
    private static final String NOTICE_TYPE_SOMEONE_REQUESTS_PRIVATE_ALBUM = "5";
    /* 有人Verify Myself */
    private static final String NOTICE_TYPE_VERIFY = "12";
    /* 有人like me */
    private static final String NOTICE_TYPE_LIKE_ME = "14";
    private static PowerManager.WakeLock sWakeLock;
    /**
     * Activity class the notification opens; runIntentInService overwrites it on each call.
     */
    private static Class<?> launchActivityClazz;

    /**
     * Takes a partial wake lock, then starts this service with the intent. Any exception is caught,
     * so a failure leaves the service unstarted and lets the lock go.
     */
    static void runIntentInService(Context context, Intent intent, Class<?> clazz)
    {
        // Each call replaces the class kept for every later notification.
        launchActivityClazz = clazz;
        try
        {
            synchronized (LOCK)
            {
                if (sWakeLock == null)
                {
                    PowerManager pm = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
                    sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
                }
            }
            try
            {
                // A lock still held from an earlier intent is made non-counted and released, so
                // the acquire below leaves exactly one hold; otherwise holds would pile up across
                // intents.
                if (sWakeLock.isHeld())
                {
                    sWakeLock.setReferenceCounted(false);
                    sWakeLock.release();
                }
            }
            catch (Exception ex)
            {
                Log.e("GCMBaseIntentService", ex.getMessage());
            }
            sWakeLock.acquire();
            // Routes the intent to this service whatever component it named before.
            intent.setClassName(context, GCMIntentService.class.getName());
            context.startService(intent);
        }
        catch (Exception ex)
        {
            // the service did not start, so nothing lets the lock go but this
            if (sWakeLock != null && sWakeLock.isHeld())
            {
                sWakeLock.release();
            }
        }
    }

    /**
     * The wake lock taken for the intent is let go once it is handled.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // The base class handles the intent first, which leads to callbacks such as onMessage and
        // onRegistered, and only then is the wake lock let go.
        super.onHandleIntent(intent);
        synchronized (LOCK)
        {
            if (sWakeLock != null && sWakeLock.isHeld())
            {
                sWakeLock.release();
            }
        }
    }

    /**
     * 获得Registration ID时调用
     */
    @Override
    protected void onRegistered(Context context, String registrationId)
    {
        // Passes the new registration id on to the app's registration helper.
        GCMRegisterUtils.register(context, registrationId);
    }

    /**
     * 注销后调用
     */
    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        // Passes the removed registration id on to the app's registration helper.
        GCMRegisterUtils.unregister(context, registrationId);
    }

    /**
     * 接收到信息Deliver时调用
     */
    @Override
    protected void onMessage(final Context context, final Intent intent)
    {
        Log.i("GCMBaseIntentService", "Received message. Extras: " + intent.getExtras());

        // When the push names an icon, the notification waits for that image; on cancel, on
        // failure or with a null bitmap, no notification is posted at all.
        String icon = intent.getStringExtra("icon");

        if (!TextUtils.isEmpty(icon))
        {
            FrescoLoadUtil.getInstance().loadImageBitmap(icon, new FrescoBitmapCallback<Bitmap>()
            {
                @Override
                public void onSuccess(Uri imageUri, Bitmap bitmap)
                {
                    if (bitmap != null)
                    {
                        generateNotification(context, intent, bitmap);
                    }
                }

                @Override
                public void onCancel(Uri imageUri)
                {

                }

                @Override
                public void onFailure(Uri imageUri, Throwable throwable)
                {

                }
            });
        }
        else
        {
            // No icon: the notification is built without a downloaded head image.
            generateNotification(context, intent, null);
        }
    }

    /**
     * 删除Message时调用
     */
    @Override
    protected void onDeletedMessages(Context context, int total)
    {
    }

    /**
     * 接收到服务器发来的Error时调用
     */
    @Override
    public void onError(Context context, String errorId)
    {
    }

    /**
     * 接受Error后尝试恢复时调用
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        return super.onRecoverableError(context, errorId);
    }

    private void generateNotification(Context context, Intent intent, Bitmap mBitmap)
    {

        String message;

        Log.i("GCMIntentService", "Received the offline message");
        message = intent.getStringExtra("message");

        // An empty message drops the push before any type check.
        if (StringUtils.isEmpty(message))
        {
            return;
        }

        // Notifications are only built while the app is in the background; pushes that arrive in
        // the foreground are ignored here.
        if (com.norrovel.dating.lib.app.App.getInstance().isApplicationBroughtToBackground())
        {

            // 通过intent来获取服务器传来的数据
            String userid = intent.getStringExtra(GCMMessageConstant.MESSAGE_USER_ID);
            String type = intent.getStringExtra(GCMMessageConstant.MESSAGE_TYPE);
            String matchId = intent.getStringExtra(GCMMessageConstant.MATCH_ID);
            String from_user_name = intent.getStringExtra("body");
            Log.i("GCMIntentService", new StringBuilder().append("sender:").append(userid).append(",type:").append(type).append(",match_id:").append(matchId).append(",message：").append(message).append(",body:").append(from_user_name).toString());
            // No notification while the profile setup screen is the current activity.
            if (com.norrovel.dating.lib.app.App.getInstance() != null && com.norrovel.dating.lib.app.App.getInstance().currentActivity() != null && com.norrovel.dating.lib.app.App.getInstance().currentActivity().getComponentName().getClassName().contains("InitUserProfileActivity"))
                return;
            else
            {

                // Any type other than 3, 5, 12 or 14, including a missing type, only restarts the
                // login; for example, type "2" logs in and returns.
                if (!NOTICE_TYPE_LIKE_ME.equals(type) && !NOTICE_TYPE_VERIFY.equals(type) && !NOTICE_TYPE_INTERESTED_IN_YOU.equals(type) && !NOTICE_TYPE_SOMEONE_REQUESTS_PRIVATE_ALBUM.equals(type))
                {
                    RestClient.login(StartServiceType.TYPE.RESTART.toString());
                    return;
                }

                // The builder supplies the icons and colour, but the built notification then has
                // its content view, sound, intent and flags set directly on its fields.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(com.norrovel.dating.lib.app.App.getInstance());
                builder.setSmallIcon(R.mipmap.icon_push);
                builder.setColor(Color.TRANSPARENT);
                builder.setLargeIcon(BitmapFactory.decodeResource(com.norrovel.dating.lib.app.App.getInstance().getResources(), R.drawable.ic_launcher));
                Notification mNotification = builder.build();
                // Custom layout holding the subject, message, head image and time views; the
                // subject defaults to the app name.
                RemoteViews contentView = new RemoteViews(com.norrovel.dating.lib.app.App.getInstance().getPackageName(), R.layout.notification);
                contentView.setImageViewResource(R.id.icon_push, R.drawable.icon_push);
                contentView.setTextViewText(R.id.subject, ViewUtils.getString(R.string.mason_app_name));

                if (NOTICE_TYPE_INTERESTED_IN_YOU.equals(type))
                {

                    // Type 3: the sender id is the format argument of the message text.
                    contentView.setTextViewText(R.id.message, ViewUtils.getString(R.string.interested_in_you, userid));
                }
                else if (NOTICE_TYPE_SOMEONE_REQUESTS_PRIVATE_ALBUM.equals(type))
                {

                    // Type 5: the sender id both prefixes the text and fills the format argument.
                    contentView.setTextViewText(R.id.message, userid + " " + ViewUtils.getString(R.string.someone_requests_private_album, userid));
                }

                else if (NOTICE_TYPE_VERIFY.equals(type))
                {

                    if (!TextUtils.isEmpty(message))
                    {
                        contentView.setTextViewText(R.id.message, message);
                    }
                    else
                    {
                        Log.d("GCMBaseIntentService", "message empty!");
                    }
                    // Type 12 always shows a fixed check icon as the head image.
                    contentView.setImageViewBitmap(R.id.notification_head, ViewUtils.getBitmap(R.drawable.ic_push_ok));
                }
                else if (NOTICE_TYPE_LIKE_ME.equals(type))
                {

                    // Type 14 swaps roles: the message becomes the title and the "body" extra
                    // becomes the text, with the downloaded icon as head image when there is one.
                    contentView.setTextViewText(R.id.subject, message);
                    contentView.setTextViewText(R.id.message, from_user_name);
                    if (mBitmap != null)
                    {
                        contentView.setImageViewBitmap(R.id.notification_head, mBitmap);
                    }
                }

                // 设置通知栏显示时间
                Calendar ca = Calendar.getInstance();
                // Minutes are zero-padded but hours are not, so 9:05 shows as "9:05" and 14:30 as
                // "14:30".
                String minuteString = new StringBuilder().append(ca.get(Calendar.MINUTE)).append("").toString();
                if (ca.get(Calendar.MINUTE) < 10)
                {
                    minuteString = new StringBuilder().append("0").append(ca.get(Calendar.MINUTE)).toString();
                }

                contentView.setTextViewText(R.id.tv_Time, new StringBuilder().append(ca.get(Calendar.HOUR_OF_DAY)).append(":").append(minuteString).toString());


                // Replaces the content view from the builder with the custom layout.
                mNotification.contentView = contentView;

                // 通知声
                mNotification.defaults = Notification.DEFAULT_SOUND;

                // 设置Intent,用于在点击通知的时候传递数据
                Intent notificationIntent = new Intent("android.intent.action.MAIN");
                notificationIntent.setAction("android.intent.action.VIEW");
                // Brings an existing instance of the launch activity to the front instead of
                // stacking a new one.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Targets the class recorded by the latest runIntentInService call.
                notificationIntent.setClass(context, launchActivityClazz);

                Bundle b = new Bundle();
                b.putString(GCMMessageConstant.MESSAGE_USER_ID, userid);
                // At this point type is one of the four numeric strings, so it parses, and it is
                // stored as an int.
                b.putInt(GCMMessageConstant.MESSAGE_TYPE, Integer.parseInt(type));
                if (!TextUtils.isEmpty(matchId))
                {
                    b.putString(GCMMessageConstant.MATCH_ID, matchId);
                }

                notificationIntent.putExtra(GCMMessageConstant.BUNDLE_EXTRA, b);

                // A random request code keeps each PendingIntent distinct, because intents that
                // differ only in extras would otherwise share one and FLAG_UPDATE_CURRENT would
                // overwrite the earlier bundle.
                Random random = new Random();
                // PendingIntent:
                // PendingIntent.getActivity(Context context, int requestCode, Intent intent, int flags)
                // 第四个参数是FLAG_UPDATE_CURRENT
                // 如果已经存在相同的PendingIntent，就用新Intent的数据更新它
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        random.nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The notification is later posted with the parsed type as its id, so a new push
                // of the same type replaces the one shown before.
                mNotification.contentIntent = contentIntent;

                // 点击通知后消失
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;

                // 通知管理实例
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // 发送通知，id用于区分通知，如果id相同就会替换上一条通知
                mNotificationManager.notify(Integer.parseInt(type), mNotification);
            }
        }
    }

    /**
     * AIDL binder returned by onBind; its only call asks subscribers to refresh notifications.
     */
    public IAppSyncAidlInterface.Stub mBinder = new IAppSyncAidlInterface.Stub()
    {
        @Override
        public void getNotifications()
        {
            // Each call starts a new thread to post the event and returns at once, so the binder
            // caller never waits for subscribers.
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    EventBus.getDefault().post(new NotificationServiceEvent());

                }
            }).start();
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        // The base class result is discarded; clients always get the AIDL stub.
        super.onBind(intent);
        return mBinder;
    }
}
