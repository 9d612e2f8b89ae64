/*
 * Exposes the build's environment number as a plain static field that Java can read without a
 * getter.
 */
package app.base.core.config

/**
 * The build's environment, copied into AppConfig.environment at start-up.
 */
object AppEnvironment {
    @JvmField
    val environment: Int = 0
}
