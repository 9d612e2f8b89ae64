/*
 * Has a single constant, SUCCESS, so a returned value carries no further information.
 */
package ru.calvevel.response.api_rent.enums;

/**
 * Result of setRentStatus.
 */
public enum SMSActivateRentStatus {
    SUCCESS
}
