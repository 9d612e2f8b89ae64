package ru.galrinia.smsactivate.activity.smsActivateActivity.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import app.sms.activate.activity.push.service.ActivationSmsAwaiter
import app.sms.activate.activity.push.service.ActivationSmsFetcher
import app.sms.activate.model.repository.AppDatabaseHolder
import app.sms.activate.model.repository.SmsActivationRepository

import ru.calvevel.SMSActivatePrivacyApi
import ru.galrinia.smsactivate.R
import ru.galrinia.smsactivate.activity.smsActivateActivity.SMSActivate

/**
 * Foreground service that checks for SMS of activations.
 * The class works with [SMSActivatePrivacyApi].
 * Features:
 * - The service runs in the foreground with a group summary notification.
 * - After start, every 15 seconds it checks whether an SMS has arrived and shows it
 * as a notification ([showActivationNotification], [showRentNotification]).
 */
class ServicePushSms : Service() {

    /**
     * Id of the notification channel for the foreground (group summary) notification.
     */
    val groupKey = "push_activation_sms_group"
    /**
     * Id of the notification channel for SMS notifications.
     */
    val channelId = "push_activation_sms"
    /**
     * API SMSActivatePrivacy
     * @see SMSActivatePrivacyApi
     */
    val privacyApi = SMSActivatePrivacyApi()
    /**
     * Repository to work with SQLite database
     * @see SmsActivationRepository
     */
    val repository: SmsActivationRepository

    /**
     * Time (epoch millis, Moscow zone) when the service was last started
     */
    var startTimeMillis = 0L
    /**
     * Task checking for SMS every 15 seconds
     */
    lateinit var schedule: ScheduledFuture<*>
    /**
     * Runs [schedule]; shut down with the service
     */
    val executor = Executors.newSingleThreadScheduledExecutor()

    init {
        repository = SmsActivationRepository(
            AppDatabaseHolder.getDatabase(this)
        )
    }

    companion object {
        /**
         * Runs the activation check on the IO dispatcher and waits for its result.
         */
        @JvmStatic
        suspend fun loadSmsActivations(service: ServicePushSms) =
            CoroutineScope(Dispatchers.IO).async {
                // Suspends the caller until the awaiter finishes; the work itself runs on the IO
                // dispatcher.
                val activationSmsAwaiter = ActivationSmsAwaiter(service)
                activationSmsAwaiter.await()
            }.await()

        /**
         * Starts checking for an SMS of the active activation on the IO dispatcher.
         * @param keySMS Personal key for [SMSActivatePrivacyApi]
         * @see showActivationNotification
         */
        @JvmStatic
        fun getSmsActivation(service: ServicePushSms, keySMS: String) {
            // The scheduled Runnable waits for the fetch, so a fetch slower than 15 seconds delays
            // the next one instead of overlapping it, and cancel(true) interrupts the wait.
            runBlocking(Dispatchers.IO) {
                val activationSmsFetcher = ActivationSmsFetcher(service, keySMS)
                activationSmsFetcher.extractOrFetchSms()
            }
        }

        /**
         * Function showing notification and shortcode from SMS received
         * @param title title of notification
         * @param description text of notification
         * @param count notification id
         */
        @JvmStatic
        fun showActivationNotification(
            service: ServicePushSms,
            title: String,
            description: String,
            count: Int
        ) {
            try {
                val notificationBuilder = NotificationCompat.Builder(service, service.channelId)
                val mAction = Intent(service, SMSActivate::class.java)
                mAction.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                mAction.putExtra("Activation", "ac")
                // Intents that differ only in extras match the same PendingIntent, so each
                // notification's id is its request code and it keeps its own extra.
                val pMAction =
                    PendingIntent.getActivity(service, count, mAction, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                notificationBuilder.setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setContentText(service.getString(R.string.sms_push) + " $description")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setLights(Color.BLUE, 500, 5000)
                    .setColor(ContextCompat.getColor(service, R.color.colorAccent))
                    .setContentIntent(pMAction)
                    .setSound(Uri.parse("android.resource://${service.packageName}/${R.raw.sms}"))
                    .setAutoCancel(true)

                // Для Android Oreo (8.0) и выше
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val audioAttributes =
                        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    // Creating a channel that already exists does not change its importance or
                    // sound, so the settings below apply only on first creation.
                    val channel = NotificationChannel(
                        service.channelId,
                        "ANDROID CHANNEL",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    channel.description = service.getString(R.string.app_name)
                    channel.enableLights(true)
                    channel.lightColor = Color.BLUE
                    channel.setSound(
                        Uri.parse("android.resource://${service.packageName}/${R.raw.sms}"),
                        audioAttributes
                    )

                    val notificationManager =
                        service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.createNotificationChannel(channel)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The group is set only on API 24–25. On Oreo and above these notifications
                    // are not tied to the summary group.
                    notificationBuilder.setGroup("GROUP_KEY")
                }

                val notificationManager =
                    service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // A repeated count replaces the earlier notification. A count of 1 replaces the
                // foreground notification posted in onCreate.
                notificationManager.notify(count, notificationBuilder.build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Function shows notification that opens the rent screen
         * @param title title of notification
         * @param description text of notification
         * @param count notification id
         */
        @JvmStatic
        fun showRentNotification(
            service: ServicePushSms,
            title: String,
            description: String,
            count: Int
        ) {
            try {
                val notificationBuilder = NotificationCompat.Builder(service, service.channelId)
                val mAction = Intent(service, SMSActivate::class.java)
                mAction.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                mAction.putExtra("Rent", "re")
                val pMAction =
                    PendingIntent.getActivity(service, count, mAction, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                notificationBuilder.setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setContentText(service.getString(R.string.sms_push) + " $description")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setLights(Color.BLUE, 500, 5000)
                    .setContentIntent(pMAction)
                    .setColor(ContextCompat.getColor(service, R.color.colorAccent))
                    .setSound(Uri.parse("android.resource://${service.packageName}/${R.raw.sms}"))
                    .setAutoCancel(true)

                // Для Oreo и выше
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val audioAttributes =
                        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    val channel = NotificationChannel(
                        service.channelId,
                        "ANDROID CHANNEL",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    channel.description = service.getString(R.string.app_name)
                    channel.enableLights(true)
                    channel.lightColor = Color.BLUE
                    channel.setSound(
                        Uri.parse("android.resource://${service.packageName}/${R.raw.sms}"),
                        audioAttributes
                    )

                    val notificationManager =
                        service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.createNotificationChannel(channel)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notificationBuilder.setGroup("GROUP_KEY")
                }

                val notificationManager =
                    service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.notify(count, notificationBuilder.build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Function for cancel tasks for background service
         * @see schedule
         */
        @JvmStatic
        fun cancelSchedule(service: ServicePushSms) {
            try {
                // If schedule was never assigned, reading it throws
                // UninitializedPropertyAccessException, which the catch below absorbs.
                // cancel(true) also interrupts a run in progress.
                if (!service.schedule.isCancelled)
                    service.schedule.cancel(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    override fun onCreate() {
        super.onCreate()
        val notificationBuilder = NotificationCompat.Builder(this, groupKey)
        val mAction = Intent(this, SMSActivate::class.java)
        mAction.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        val pMAction =
            PendingIntent.getActivity(this, 0, mAction, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        notificationBuilder.setContentTitle(getString(R.string.app_name))
            .setSmallIcon(R.drawable.ic_launcher_notification)
            .setContentText(getString(R.string.emptySMS))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pMAction)
            .setGroup("GROUP_KEY")
            .setGroupSummary(true)
            .setColor(ContextCompat.getColor(this, R.color.colorAccent))
        // The channel must exist before startForeground on Oreo and above, or the notification
        // cannot be posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                groupKey,
                "ANDROID CHANNEL GROUP",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = getString(R.string.app_name)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

        }
        // Id 1 is reserved for this summary notification; SMS notifications should use other ids.
        startForeground(1, notificationBuilder.build())
    }

    override fun onDestroy() {
        // Stopping the service stops its checks and the executor's thread.
        cancelSchedule(this)
        executor.shutdownNow()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        try {
            // A missing "inputExtra" throws here and is caught below. schedule then stays
            // unassigned and no check ever runs, while the service stays in the foreground.
            val keySMS = intent.getStringExtra("inputExtra")!!
            val zonedTimeMoscow =
                ZonedDateTime.now(ZoneId.of("Europe/Moscow"))
            // Epoch millis do not depend on the zone, so this equals the current instant in any
            // zone.
            startTimeMillis = zonedTimeMoscow.toInstant().toEpochMilli()
            val handler: Runnable = Runnable {
                getSmsActivation(this, keySMS)
            }
            // The first check runs at once (delay 0), then every 15 seconds, on the service's one
            // executor; the task of an earlier start is cancelled first.
            if (this::schedule.isInitialized) cancelSchedule(this)
            schedule = executor.scheduleAtFixedRate(handler, 0, 15, TimeUnit.SECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The system will not recreate the service after killing it, so intent is never
        // redelivered as null.
        return START_NOT_STICKY
    }
}
