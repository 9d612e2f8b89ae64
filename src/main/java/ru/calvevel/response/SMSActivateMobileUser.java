/*
 * Login result that holds the credentials, apiKey and sessionId, next to the account's id, mail
 * address and cash back; userId is a long.
 */
package ru.calvevel.response;

import lombok.Getter;

import java.math.BigDecimal;

/**
 * The logged-in user from confirmEmailByCode:
 * {"apiKey":"...","sessionId":"...","userId":42,"userName":"user@mail.example","cashBack":0.00}
 */
@Getter
public class SMSActivateMobileUser {
    private String apiKey;
    private String sessionId;
    private long userId;
    /** The account's mail address. */
    private String userName;
    private BigDecimal cashBack;
}
