/*
 * Offered rent lengths, each a whole number of hours, kept in reply order.
 */
package ru.calvevel.response;

import lombok.Getter;

import java.util.List;

/**
 * Rent lengths on offer, in hours: {"hours":[4,12,24]}.
 */
@Getter
public class SMSActivateRentRange {
    private List<Integer> hours;
}
