/*
 * Koin module of the app-wide objects; single makes Koin build the one wrapper on first request,
 * taking its constructor argument from the graph.
 */
package app.main.core.di

import org.koin.dsl.module
import ru.galrinia.smsactivate.activity.addMoneyActivity.googlePlayBilling.BillingClientWrapper

/**
 * The app's Koin definitions: one billing client wrapper for the whole app, made with the
 * Android context that MyApplication declares.
 */
object AppModules {
    @JvmField
    val appModule = module {
        single { BillingClientWrapper(get()) }
    }
}
