/*
 * Applies a precomputed syntax-colored rendering to the editor text, but only when that rendering
 * was built from exactly the same source string; otherwise the whole text is drawn in one base
 * color. The characters themselves are never changed, so cursor offsets map one to one.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class CodeSyntaxVisualTransformation(
    val highlightedSnapshot: Pair<String, AnnotatedString>?,
    val baseColor: Color,
) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val source = text.text
        // Reuse the highlighted text only if it was built for the current source; otherwise paint it in the base color
        val highlighted = highlightedSnapshot
            ?.takeIf { (snapshot, _) -> snapshot == source }
            ?.second
            ?: buildAnnotatedString {
                append(source)
                // Empty source yields an empty string with no style span.
                if (source.isNotEmpty()) {
                    addStyle(
                        SpanStyle(color = baseColor),
                        start = 0,
                        end = source.length,
                    )
                }
            }

        // Identity mapping is valid because either branch holds exactly the source characters.
        return TransformedText(highlighted, OffsetMapping.Identity)
    }
}
