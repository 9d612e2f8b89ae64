package app.client.core.model.numbers

/**
 * One current rent, as the rent tab lists it.
 */
data class RentNumber(
    val id: Int,
    val phone: String?,
    val nameService: String?
)
