/*
 * The Loon text styles. base() builds every style from a size, weight and tracking in the font the
 * user picked (LocalAppFont); the named styles below are the app's fixed scale, read either as
 * functions (body()), through LoonTheme.type / loonText, or as the Ms* values.
 */
package com.github.welbebex.android.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.github.welbebex.android.ui.LocalAppFont

/**
 * A text style of [size] sp, [weight] and [letterSpacing] sp in the user's font; [lineHeight] (sp)
 * stays the font's own when null.
 */
@Composable
@ReadOnlyComposable
fun base(
    size: Float,
    weight: FontWeight,
    letterSpacing: Float,
    lineHeight: Float? = null,
): TextStyle =
    TextStyle(
        fontFamily = LocalAppFont.current.fontFamily,
        fontSize = size.sp,
        fontWeight = weight,
        letterSpacing = letterSpacing.sp,
        lineHeight = lineHeight?.sp ?: TextUnit.Unspecified,
    )

/** Running text and row titles. */
@Composable @ReadOnlyComposable
fun body() = base(15f, FontWeight.Normal, -0.2f)

/** Secondary running text, a step below body. */
@Composable @ReadOnlyComposable
fun callout() = base(14f, FontWeight.Normal, -0.15f)

/** Emphasised lines a step above body (titles of empty states, sheet rows). */
@Composable @ReadOnlyComposable
fun calloutLarge() = base(16f, FontWeight.Normal, -0.25f)

/** Captions, subtitles and metadata. */
@Composable @ReadOnlyComposable
fun subtitle() = base(12.5f, FontWeight.Normal, -0.05f)

/** Section headers and labels at caption size. */
@Composable @ReadOnlyComposable
fun subtitleStrong() = base(12.5f, FontWeight.SemiBold, -0.05f)

/** Values shown beside a label (cell trailing text, statistics). */
@Composable @ReadOnlyComposable
fun value() = base(15f, FontWeight.Medium, -0.2f)

/** Text buttons and actions. */
@Composable @ReadOnlyComposable
fun button() = base(15f, FontWeight.SemiBold, -0.2f)

/** Title of a navigation bar. */
@Composable @ReadOnlyComposable
fun navTitle() = base(17f, FontWeight.SemiBold, -0.4f)

/** Smallest labels (badges, symbol keys). */
@Composable @ReadOnlyComposable
fun micro() = base(10.5f, FontWeight.Medium, 0f)

/** Short strong labels under icons (tab bar, action tiles). */
@Composable @ReadOnlyComposable
fun actionLabelStrong() = base(11f, FontWeight.SemiBold, 0f)

/** Title of a grouped-list cell. */
@Composable @ReadOnlyComposable
fun cellTitle() = base(15.5f, FontWeight.Normal, -0.2f)

/** The named styles as one value, for `LoonTheme.type.body` and `loonText.body`. */
@Immutable
class LoonTypography(
    val body: TextStyle,
    val callout: TextStyle,
    val calloutLarge: TextStyle,
    val subtitle: TextStyle,
    val subtitleStrong: TextStyle,
    val value: TextStyle,
    val button: TextStyle,
    val navTitle: TextStyle,
    val micro: TextStyle,
    val actionLabelStrong: TextStyle,
    val cellTitle: TextStyle,
)

@Composable
@ReadOnlyComposable
internal fun loonTypography() =
    LoonTypography(
        body(), callout(), calloutLarge(), subtitle(), subtitleStrong(), value(), button(), navTitle(), micro(),
        actionLabelStrong(), cellTitle(),
    )

/** Same as LoonTheme.type, under the name the request-log screen reads. */
val loonText: LoonTypography
    @Composable @ReadOnlyComposable
    get() = loonTypography()

// The Ms* names the DNS screen uses for the same scale; MsCaption is the one size below subtitle.
val MsBody: TextStyle @Composable @ReadOnlyComposable get() = body()
val MsCallout: TextStyle @Composable @ReadOnlyComposable get() = callout()
val MsCaption: TextStyle @Composable @ReadOnlyComposable get() = base(11.5f, FontWeight.Normal, 0f)
val MsSubtitle: TextStyle @Composable @ReadOnlyComposable get() = subtitle()
val MsValue: TextStyle @Composable @ReadOnlyComposable get() = value()
