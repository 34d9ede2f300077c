/*
 * Forwards register, unregister and post to greenrobot's default EventBus, so every caller shares
 * that one bus.
 */
package app.live.notification

/**
 * 应用内事件总线：greenrobot EventBus 的默认实例
 */
object EventBus {

    private val bus: org.greenrobot.eventbus.EventBus get() = org.greenrobot.eventbus.EventBus.getDefault()

    fun register(subscriber: Any) = bus.register(subscriber)

    fun unregister(subscriber: Any) = bus.unregister(subscriber)

    fun post(event: Any) = bus.post(event)
}
