/*
 * An enum with two constants: HOUR has ordinal 0 and DAY has ordinal 1, so reordering them changes
 * the ordinals.
 */
package app.shared.common.model

/**
 * The unit of a rent time step (Data.TimeStep).
 */
enum class TimeStepType {
    HOUR,
    DAY
}
