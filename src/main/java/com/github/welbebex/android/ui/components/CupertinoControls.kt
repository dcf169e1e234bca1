/*
 * The iOS-style controls: buttons, the spinning activity indicator, the segmented control, the
 * switch, and the text fields with their placeholder decorator. Each draws from the Loon palette
 * and typography, so it follows the light or dark theme the provider sets.
 */
package com.github.welbebex.android.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicSecureTextField
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.TextObfuscationMode
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosGreen
import com.github.welbebex.android.ui.theme.LocalLoonColors
import com.github.welbebex.android.ui.theme.LocalReduceMotion
import com.github.welbebex.android.ui.theme.LoonCard
import com.github.welbebex.android.ui.theme.LoonRed
import com.github.welbebex.android.ui.theme.LoonTextMuted
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.base
import com.github.welbebex.android.ui.theme.body

/**
 * A rounded button with a [title] and an optional leading [icon] (drawable id), at least 48dp
 * high; it shrinks while pressed. [style]: Filled (blue fill, white text), Tinted (pale blue fill,
 * blue text), Plain (blue text only) or Destructive (pale red fill, red text). A disabled button
 * is dimmed and ignores taps. Give [modifier] a width (weight, fillMaxWidth) to widen it.
 */
@Composable
fun CupertinoButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: CupertinoButtonStyle = CupertinoButtonStyle.Filled,
    icon: Int? = null,
    enabled: Boolean = true,
) {
    val shape = RoundedCornerShape(12.dp)
    val (fill, content) =
        when (style) {
            CupertinoButtonStyle.Filled -> IosBlue to Color.White
            CupertinoButtonStyle.Tinted -> IosBlue.copy(alpha = 0.12f) to IosBlue
            CupertinoButtonStyle.Plain -> Color.Transparent to IosBlue
            CupertinoButtonStyle.Destructive -> LoonRed.copy(alpha = 0.12f) to LoonRed
        }
    Box(
        modifier = modifier
            .clip(shape)
            .background(if (enabled) fill else fill.copy(alpha = fill.alpha * 0.5f))
            .iosPressable(enabled = enabled, shape = shape, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        RowContentLambda(0, icon, enabled, content, title, DpSize.Unspecified, false, Modifier)()
    }
}

/**
 * The iOS spinner: [numberOfTicks] spokes in [color] around a [size] circle, the brightest one
 * going round once a second.
 */
@Composable
fun CupertinoActivityIndicator(
    modifier: Modifier = Modifier,
    size: Dp = 20.dp,
    color: Color = LoonTextSecondary,
    numberOfTicks: Int = 12,
) {
    val transition = rememberInfiniteTransition(label = "activityIndicator")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = numberOfTicks.toFloat(),
        animationSpec = infiniteRepeatable(tween(durationMillis = 1000, easing = LinearEasing)),
        label = "activityIndicatorPhase",
    )
    Canvas(modifier.size(size)) {
        ActivityIndicatorTicks(phase, numberOfTicks.toByte(), color)(this)
    }
}

/**
 * A segmented control: one segment per item of [items], labelled by [labelProvider]; the segment
 * equal to [selected] carries the sliding white thumb, and tapping another calls [onSelect].
 */
@Composable
fun <T> CupertinoSegmentedControl(
    items: List<T>,
    selected: T,
    onSelect: (T) -> Unit,
    labelProvider: (T) -> String,
    modifier: Modifier = Modifier,
) {
    val selectedIndex = items.indexOf(selected)
    val reduceMotion = LocalReduceMotion.current
    val offset by animateFloatAsState(
        targetValue = selectedIndex.coerceAtLeast(0).toFloat(),
        animationSpec = if (reduceMotion) tween(0) else tween(220),
        label = "segmentOffset",
    )
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(34.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(LocalLoonColors.current.tertiaryBg)
            .padding(2.dp),
    ) {
        if (selectedIndex >= 0 && items.isNotEmpty()) {
            Box(Modifier.width(maxWidth / items.size).fillMaxHeight()) {
                SegmentedThumb(selectedIndex, offset, false)
            }
        }
        Row(Modifier.fillMaxSize().selectableGroup()) {
            items.forEachIndexed { index, item ->
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    SegmentedControlItem(index, index == selectedIndex, true, labelProvider(item)) { onSelect(item) }
                }
            }
        }
    }
}

/** One segment's label, filling the space its control gives it. */
@Composable
internal fun SegmentedControlItem(
    index: Int,
    selected: Boolean,
    enabled: Boolean,
    label: String,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .selectable(selected = selected, enabled = enabled, role = Role.Tab, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (enabled) LoonTextPrimary else LoonTextMuted,
            style = base(13f, if (selected) FontWeight.SemiBold else FontWeight.Medium, -0.1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The selection thumb, one segment wide, moved [offset] segment widths from the start (mirrored
 * in right-to-left layouts); it shrinks a little while [pressed].
 */
@Composable
internal fun SegmentedThumb(
    index: Int,
    offset: Float,
    pressed: Boolean,
) {
    val mirrored = LocalLayoutDirection.current == LayoutDirection.Rtl
    val shape = RoundedCornerShape(7.dp)
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer {
                TranslationXScope(offset, mirrored)(this)
                if (pressed) {
                    scaleX = 0.95f
                    scaleY = 0.95f
                }
            }
            .shadow(2.dp, shape)
            .background(if (LocalLoonColors.current.isDark) Color(0xFF636366) else LoonCard, shape),
    )
}

/**
 * The iOS switch: a green track when [checked], grey when not, with a sliding white knob; tapping
 * calls [onCheckedChange] with the new value. Disabled switches are dimmed and ignore taps.
 */
@Composable
fun CupertinoSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Box(
        modifier.toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange),
    ) {
        CupertinoSwitchVisual(checked, enabled)
    }
}

/** The switch's drawing alone (51x31dp track and knob), for rows that handle the toggle. */
@Composable
fun CupertinoSwitchVisual(
    checked: Boolean,
    enabled: Boolean,
) {
    val reduceMotion = LocalReduceMotion.current
    val track by animateColorAsState(
        if (checked) IosGreen else LocalLoonColors.current.switchOff,
        animationSpec = if (reduceMotion) tween(0) else tween(200),
        label = "switchTrack",
    )
    val knobOffset by animateFloatAsState(
        if (checked) 20f else 0f,
        animationSpec = if (reduceMotion) tween(0) else tween(200),
        label = "switchKnob",
    )
    Box(
        Modifier
            .size(51.dp, 31.dp)
            .alpha(if (enabled) 1f else 0.4f)
            .clip(CircleShape)
            .background(track)
            .padding(2.dp),
    ) {
        Box(
            Modifier
                .padding(start = knobOffset.dp)
                .size(27.dp)
                .shadow(2.dp, CircleShape)
                .background(Color.White, CircleShape),
        )
    }
}

/**
 * A one-or-more-line text field on a rounded grey fill, showing [label] as its placeholder while
 * empty. [singleLine] keeps the text on one line; the transformation and keyboard options are
 * handed to the underlying BasicTextField.
 */
@Composable
fun CupertinoTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    singleLine: Boolean = false,
    enabled: Boolean = true,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(LocalLoonColors.current.tertiaryBg)
            .padding(horizontal = 12.dp, vertical = 11.dp),
        enabled = enabled,
        textStyle = body().copy(color = LoonTextPrimary),
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(IosBlue),
        decorationBox = { innerTextField -> CupertinoTextFieldDecorator(value.isEmpty(), label.orEmpty(), innerTextField) },
    )
}

/**
 * A password field over [state], styled as CupertinoTextField with [label] as placeholder;
 * [textObfuscationMode] decides whether the last typed character shows briefly.
 */
@Composable
fun CupertinoSecureTextField(
    state: TextFieldState,
    modifier: Modifier = Modifier,
    label: String,
    textObfuscationMode: TextObfuscationMode = TextObfuscationMode.RevealLastTyped,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    BasicSecureTextField(
        state = state,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(LocalLoonColors.current.tertiaryBg)
            .padding(horizontal = 12.dp, vertical = 11.dp),
        textStyle = body().copy(color = LoonTextPrimary),
        keyboardOptions = keyboardOptions,
        cursorBrush = SolidColor(IosBlue),
        decorator = TextFieldDecorator { innerTextField ->
            CupertinoTextFieldDecorator(state.text.isEmpty(), label, innerTextField)
        },
        textObfuscationMode = textObfuscationMode,
    )
}

/**
 * Decoration of the app's text fields: [placeholder] in muted text behind the field while
 * [isEmpty], then the field itself ([innerTextField]).
 */
@Composable
fun CupertinoTextFieldDecorator(
    isEmpty: Boolean,
    placeholder: String,
    innerTextField: @Composable () -> Unit,
) {
    Box(contentAlignment = Alignment.CenterStart) {
        if (isEmpty) {
            Text(placeholder, color = LoonTextMuted, style = body(), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        innerTextField()
    }
}
