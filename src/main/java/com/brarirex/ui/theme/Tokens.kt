package com.brarirex.ui.theme

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Text colours of three strengths. */
object AppColors {
    val TextPrimary = Color(0xFF1B1F24)
    val TextSecondary = Color(0xFF44505C)
    val TextTertiary = Color(0xFF6B7580)
}

object AppSpace {
    val x1 = 4.dp
}

object AppType {
    val body = 14.sp
    val caption = 12.sp
}

object Radius {
    val xl = 24.dp
}

/** Fully rounded ends. */
val pillShape: Shape = RoundedCornerShape(50)

/** True when movement should be cut to a minimum. */
val LocalReducedMotion = staticCompositionLocalOf { false }

/** Animation timings; a reduced-motion setting makes every change instant. */
object Motion {
    fun <T> enter(reduced: Boolean): FiniteAnimationSpec<T> = if (reduced) snap() else tween(220)
    fun <T> exit(reduced: Boolean): FiniteAnimationSpec<T> = if (reduced) snap() else tween(150)
    fun <T> normal(reduced: Boolean): FiniteAnimationSpec<T> = if (reduced) snap() else tween(250)
}
