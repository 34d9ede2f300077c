/*
 * Reads a string field from any bean by serializing it to a Gson JSON tree and trying several
 * candidate field names in order.
 */
package mine

import app.live.notification.GsonHelper
import com.google.gson.JsonObject

/**
 * 按字段名从接口 bean 中取值（同一字段在不同接口中写法不同）
 */
object BeanFieldPicker {

    /** 依次按 [names] 取第一个非空白的字符串字段，都没有时返回 null */
    fun pickString(bean: Any?, vararg names: String): String? {
        // A null bean, or one that does not serialize to a JSON object (such as a list or a bare
        // string), gives null.
        val json = bean?.let { GsonHelper.getGson().toJsonTree(it) } as? JsonObject ?: return null
        // Name order is priority. Numbers, booleans, nulls and blank strings are skipped. For
        // example, MemberLevelBean(zbid = null, zbId = "42") picked with "zbid", "zbId" gives
        // "42".
        return names.firstNotNullOfOrNull { name ->
            json.get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                ?.asString?.takeIf { it.isNotBlank() }
        }
    }
}
