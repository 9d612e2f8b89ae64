/*
 * A rented number; number is a long because values such as 79001234567 do not fit an int.
 */
package ru.calvevel.response.api_rent.extra;

import lombok.Getter;

/**
 * A rented number: {"id":1,"number":79001234567,"endDate":1700000000000} (endDate in epoch ms).
 */
@Getter
public class SMSActivateRentActivation {
    private int id;
    private long number;
    private long endDate;
}
