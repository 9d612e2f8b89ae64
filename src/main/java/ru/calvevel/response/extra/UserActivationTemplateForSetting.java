/*
 * Immutable template to send. It has no templateId field; only service, country and forward are
 * set, through the constructor.
 */
package ru.calvevel.response.extra;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A template to save as favourite; the list is posted as [{"service":"tg","country":0,"forward":false}].
 */
@Getter
@AllArgsConstructor
public class UserActivationTemplateForSetting {
    private final String service;
    private final int country;
    private final boolean forward;
}
