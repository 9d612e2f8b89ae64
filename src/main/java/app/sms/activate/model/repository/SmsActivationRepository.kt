/*
 * Wraps the PushList DAO. ActivationSmsFetcher uses the per-id rows to find new messages and the
 * total row count to number the rows it adds.
 */
package app.sms.activate.model.repository

import ru.galrinia.smsactivate.model.database.AppDatabase
import ru.galrinia.smsactivate.model.entity.PushList

/**
 * The push service's records (table PushList): each SMS of an activation or a rent it has seen,
 * and whether it showed a notification for it.
 */
class SmsActivationRepository(private val database: AppDatabase) {

    fun getPushes(): List<PushList> = database.pushListDao.all

    fun getPushes(id: Int, isRent: Boolean): List<PushList> = database.pushListDao.getByActivationId(id, isRent)

    fun addPush(push: PushList) {
        database.pushListDao.insert(push)
    }
}
