/*
 * Process-wide singleton. The init block sets balance to an empty string, so reading it never hits
 * an uninitialized lateinit, and counter stays null until first set.
 */
package ru.galrinia.smsactivate.storage

/**
 * The account's balance as the app last read it (the main screen through AppConfig.setBalance, the
 * billing screen after a purchase), and the billing screen's count of confirmed purchases.
 */
object AccountStorage {
    lateinit var balance: String

    @JvmField
    var counter: Int? = null

    init {
        balance = ""
    }
}
