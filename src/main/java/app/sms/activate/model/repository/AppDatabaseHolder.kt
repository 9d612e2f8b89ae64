/*
 * Keeps one Room database per application object that Koin currently holds, and builds a new one
 * when that object changes. getDatabase is synchronized, so concurrent first calls build only one
 * instance.
 */
package app.sms.activate.model.repository

import android.content.Context

import androidx.room.Room

import org.koin.core.context.GlobalContext

import ru.galrinia.smsactivate.model.database.AppDatabase

/**
 * The app's one database, one per application (a new application, as each test starts, gets its own).
 */
object AppDatabaseHolder {

    private var application: Context? = null
    private var database: AppDatabase? = null

    /**
     * The push service asks from its constructor, before its own context is attached, so the
     * database is built on the application context Koin holds (MyApplication), not on [context].
     */
    @JvmStatic
    @Synchronized
    fun getDatabase(context: Context): AppDatabase {
        // Koin must already be started, because the application Context is read from GlobalContext
        // rather than taken from the argument.
        val application = GlobalContext.get().get<Context>()
        // The check is by identity: the same application object always gets the cached database
        // back.
        if (application !== this.application) {
            database = Room.databaseBuilder(application, AppDatabase::class.java, "smsactivate.db").build()
            this.application = application
        }
        return database!!
    }
}
