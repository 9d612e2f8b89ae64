/*
 * A saved template as read back; unlike UserActivationTemplateForSetting it carries its
 * templateId.
 */
package ru.calvevel.response.extra;

import lombok.Getter;

/**
 * A favourite activation template of the user: {"templateId":1,"service":"tg","country":0,"forward":false}.
 */
@Getter
public class UserActivationTemplate {
    private int templateId;
    private String service;
    private int country;
    private boolean forward;
}
