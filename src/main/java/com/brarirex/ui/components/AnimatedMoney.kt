/*
 * Shows a Long amount formatted by afn() and animates each change: the new text slides in
 * vertically while the old slides out, both fading. The transition spec is built once per
 * reduced-motion setting and handed to AnimatedContent, which runs it with the old and new
 * amounts.
 */
package com.brarirex.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.brarirex.ui.format.afn
import com.brarirex.ui.theme.LocalReducedMotion
import com.brarirex.ui.theme.Motion

/**
 * Animated AFN amount: numeric content with a vertical roll. [AnimatedContent] with a short
 * slide + crossfade, timed by [Motion] and the reduced-motion setting.
 */
@Composable
fun AnimatedAfn(
    amount: Long,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
) {
    // Timings from Motion depend on this flag, so it also keys the remembered spec below.
    val reduced = LocalReducedMotion.current
    // The lambda is rebuilt only when the reduced-motion flag changes, not on every recomposition.
    val roll: AnimatedContentTransitionScope<Long>.() -> ContentTransform = remember(reduced) {
        {
            // Example: 100 to 250 gives up = true, so the new text enters from one full height
            // below while the old exits upward.
            val up = targetState > initialState // increasing value rolls upward, decreasing rolls down
            (slideInVertically(Motion.enter(reduced)) { if (up) it else -it } + fadeIn(Motion.enter(reduced)))
                .togetherWith(
                    slideOutVertically(Motion.exit(reduced)) { if (up) -it else it } + fadeOut(Motion.exit(reduced)),
                )
                .using(SizeTransform(clip = false) { _, _ -> Motion.normal(reduced) })
        }
    }
    // The content lambda gets each state's own value, so the outgoing Text keeps showing the old
    // amount during the transition.
    AnimatedContent(
        targetState = amount,
        modifier = modifier,
        transitionSpec = roll,
        label = "afn",
    ) { value -> Text(text = value.afn(), color = color, style = style) }
}
