package render.gl

import kotlin.annotation.AnnotationRetention

/**
 * 只允许该注解用于源码,比如constant常量,变量等,编译之后注解自动擦除
 */
@Retention(value = AnnotationRetention.SOURCE)
annotation class SourceOnly
