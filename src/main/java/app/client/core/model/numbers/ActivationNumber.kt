package app.client.core.model.numbers

/**
 * One current activation, as the activation tab lists it (the columns of LiveActivations).
 * data is the creation time.
 */
data class ActivationNumber(
    val id: Int,
    val phoneNumber: Long?,
    val data: Any?,
    val nameService: String?,
    val idService: String,
    val idCountry: Int,
    val forwardService: Boolean,
    val smsText: String?
)
