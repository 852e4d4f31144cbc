/*
 * Holds the route strings, each of the form /group/name, for activities, a fragment and a
 * provider, plus module-name constants and two argument-key strings.
 */
package router

/**
 * Router路径映射
 */
object RouterPaths {

    const val mainActivityPath = "/main/router_activity_main"
    const val mainProviderPath = "/main/router_provider_main"

    const val dictationMainPath = "/dictation/main"
    const val dictationWordsPath = "/dictation/words"

    const val cameraActivityPath = "/camera/router_activity_camera"
    const val cameraFragmentPath = "/camera/router_fragment_camera"
    const val cameraSettingsPath = "/camera/router_activity_camera_settings"

    const val photoEditorPath = "/photoEditor/router_activity_photo_editor"

    /**
     * These are plain keys without the leading slash used by the route paths above.
     */
    object ModuleKeys {
        /**
         * 模块名称
         */
        const val mainModule = "module_main"
        const val dictationModule = "module_dictation"

        /**
         * 模块调用路径
         */
        const val argsPath = "args_path"

        const val argsFromModule = "args_from_module"
    }
}
