package app.sms.activate.model.repository

import android.content.Context

import androidx.room.Room

import org.koin.core.context.GlobalContext

import ru.galrinia.smsactivate.model.database.AppDatabase

/**
 * The app's one database.
 */
object AppDatabaseHolder {

    @Volatile
    private var database: AppDatabase? = null

    /**
     * The push service asks from its constructor, before its own context is attached, so the
     * database is built on the application context Koin holds (MyApplication), not on [context].
     */
    @JvmStatic
    fun getDatabase(context: Context): AppDatabase =
        database ?: synchronized(this) {
            database ?: Room.databaseBuilder(GlobalContext.get().get<Context>(), AppDatabase::class.java, "smsactivate.db")
                .build()
                .also { database = it }
        }
}
