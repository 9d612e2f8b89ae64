/*
 * Pairs each stored language index with its locale code; index 3 is skipped, so SPAIN's id 4
 * differs from its ordinal 3.
 */
package app.base.core.language

/**
 * The app's languages by their stored index ("language" 3 = follow the device, no language).
 */
enum class AppLanguage(val id: Int, val localeName: String) {
    RUSSIAN(0, "ru"),
    ENGLISH(1, "en"),
    CHINA(2, "zh"),
    SPAIN(4, "es")
}
