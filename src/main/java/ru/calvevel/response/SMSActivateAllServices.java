/*
 * Holds a list of SMSActivateServiceInfo, set once through the Lombok-generated constructor and
 * read through getServices.
 */
package ru.calvevel.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import ru.calvevel.response.extra.SMSActivateServiceInfo;

import java.util.List;

/**
 * All services with their minimal price.
 */
@Getter
@AllArgsConstructor
public class SMSActivateAllServices {
    private final List<SMSActivateServiceInfo> services;
}
