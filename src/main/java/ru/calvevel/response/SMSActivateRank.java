/*
 * Account rank kept as the raw reply string, not mapped to an enum.
 */
package ru.calvevel.response;

import lombok.Getter;

/**
 * {"rank":"bronze"}
 */
@Getter
public class SMSActivateRank {
    private String rank;
}
