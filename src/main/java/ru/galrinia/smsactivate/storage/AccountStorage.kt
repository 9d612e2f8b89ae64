package ru.galrinia.smsactivate.storage

/**
 * The account's balance as last shown on the billing screen, and that screen's count of confirmed
 * purchases.
 */
object AccountStorage {
    lateinit var balance: String

    @JvmField
    var counter: Int? = null
}
