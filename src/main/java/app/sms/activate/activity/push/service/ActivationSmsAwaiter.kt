/*
 * Reads every stored PushList row, across all activations and rents, straight from the service's
 * repository, with no API call.
 */
package app.sms.activate.activity.push.service

import ru.galrinia.smsactivate.activity.smsActivateActivity.service.ServicePushSms
import ru.galrinia.smsactivate.model.entity.PushList

/**
 * Loads the SMS the push service has recorded so far.
 */
class ActivationSmsAwaiter(private val service: ServicePushSms) {

    fun await(): List<PushList> = service.repository.getPushes()
}
