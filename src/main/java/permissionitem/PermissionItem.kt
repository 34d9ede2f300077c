package permissionitem

/**
 * 权限申请说明：申请期间展示给用户的文字
 *
 * @param title 说明文字
 */
class PermissionItem(val title: String)
