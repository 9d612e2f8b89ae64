/*
 * A market entry read from the reply: a numeric id, a name and a url.
 */
package ru.calvevel.response;

import lombok.Getter;

/**
 * {"id":1,"name":"Google Play","url":"https://..."}
 */
@Getter
public class SMSActivateMarket {
    private int id;
    private String name;
    private String url;
}
