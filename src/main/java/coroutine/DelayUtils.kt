package coroutine

/**
 * 协程延时
 */
object DelayUtils {

    /** 挂起 [timeMillis] 毫秒 */
    suspend fun delay(timeMillis: Long) = kotlinx.coroutines.delay(timeMillis)
}
