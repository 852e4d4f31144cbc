package render.gl

/**
 * 适应模式，保证图像完整展示，同时保持原有比例
 */
const val FIT = 0

/**
 * 裁剪模式，图像撑满屏幕，但需要裁剪，同时保持原有比例
 */
const val FILL = 1

/**
 * 拉伸模式，咋拉咋滴
 */
const val STRETCH = 2
