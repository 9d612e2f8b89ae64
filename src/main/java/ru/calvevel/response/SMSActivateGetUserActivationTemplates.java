/*
 * Holds the user's saved templates from the reply; each element is a UserActivationTemplate
 * carrying its templateId.
 */
package ru.calvevel.response;

import lombok.Getter;
import ru.calvevel.response.extra.UserActivationTemplate;

import java.util.List;

/**
 * {"templates":[{"templateId":1,"service":"tg","country":0,"forward":false}]}
 */
@Getter
public class SMSActivateGetUserActivationTemplates {
    private List<UserActivationTemplate> templates;
}
