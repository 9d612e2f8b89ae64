/*
 * Groups plain data types as classes nested in Data, which has no members of its own. Being data
 * classes, they get value equality, copy and toString from their fields.
 */
package ru.galrinia.smsactivate.data

import androidx.annotation.Keep
import app.shared.common.model.TimeStepType
import java.io.Serializable
import java.math.BigDecimal

@Keep
class Data {

    /**
     * Every field is typed Serializable, so any serializable value fits and readers must cast to
     * the type they expect.
     */
    @Keep
    data class Purchase(
        val orderId: Serializable,
        val packageName: Serializable,
        val productId: Serializable,
        val purchaseTime: Serializable,
        val purchaseState: Serializable,
        val purchaseToken: Serializable,
        val quantity: Serializable,
        val acknowledged: Serializable,
    )

    /**
     * BigDecimal keeps the balance as an exact decimal, with no binary floating-point rounding.
     */
    data class AccountBalance(
        val balance: BigDecimal
    )

    /**
     * price and retail_price are Strings, so any arithmetic or comparison on them first needs
     * parsing.
     */
    data class TopCountryToService(
        val shortNameService: String,
        val forward: Boolean,
        val idCountry: Int,
        val nameCountry: String,
        val nameRu: String,
        val nameEn: String,
        val nameCh: String,
        val count: Int,
        val price: String,
        val retail_price: String
    )

    data class TimeStep(
        val value: Int,
        val type: TimeStepType
    )

    /**
     * idFavoriteActivation may be null, while country_id is always present.
     */
    data class ObjectCountry(
        val idFavoriteActivation: Int?,
        val country_id: Int
    )

    data class ObjectService(
        val shortNameService: String,
        val forward: Boolean
    )

    /**
     * ColorMark may be null, but TextMark may not, so a note can exist without a colour.
     */
    data class ObjectMarkerNote(
        val idActivation: Int,
        val data: String,
        val nameService: String,
        val idService: String,
        val idCountry: Int,
        val numberPhone: Long,
        val forwardService: Boolean,
        val ColorMark: Int?,
        val TextMark: String,
    )

    /**
     * listNumber holds phone numbers as Long, the same type as numberPhone.
     */
    data class CallNumberList(
        val idActivation: Long,
        val idService: String,
        val nameService: String,
        val idCountry: Int,
        val numberPhone: Long,
        val forwardService: Boolean,
        val price: BigDecimal,
        val listNumber: List<Long>,
    )

    data class ReactivationList(
        val idActivation: Long,
        val idService: String,
        val nameService: String,
        val idCountry: Int,
        val numberPhone: Long,
        val price: BigDecimal
    )

    data class DisplaySelectedCountry(
        val position: Int,
        val idCountry: Int
    )

    /**
     * All three fields are Ints, so nameMarker holds a number, not text.
     */
    data class MarkerElement(
        val colorMarker: Int,
        val idMarker: Int,
        val nameMarker: Int
    )
}
