/*
 * Runs provider updates against WelbebexApi and turns script or config text into a colored
 * AnnotatedString for display. updateProvider moves the network call onto Dispatchers.IO and
 * reduces it to a success flag, so a caller on the main thread can simply suspend on it.
 * highlightScript lays a base text color over the whole source, then makes one regex pass per
 * token kind, adding a span over each match. The passes run in a fixed order, and where spans
 * overlap Compose lets the later ones take precedence, so string and comment colors replace the
 * colors of earlier passes inside them.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import com.github.welbebex.android.data.WelbebexApi
import com.github.welbebex.android.ui.theme.LoonExtraColors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * isRule chooses the "rules" or "proxies" provider kind, and only the Result's success is
 * returned, so any failed Result comes back as false.
 */
internal suspend fun updateProvider(name: String, isRule: Boolean): Boolean {
    return withContext(Dispatchers.IO) {
        if (isRule) {
            WelbebexApi.updateProviderResult("rules", name).isSuccess
        } else {
            WelbebexApi.updateProviderResult("proxies", name).isSuccess
        }
    }
}

/**
 * isDark only chooses between the light and dark variant of each syntax color; the source is
 * appended unchanged and only gains styles.
 */
internal fun highlightScript(source: String, isDark: Boolean): AnnotatedString {
    val keywordColor = Color((if (isDark) LoonExtraColors.syntaxKeywordDark else LoonExtraColors.syntaxKeywordLight).toULong())
    val builtinColor = Color((if (isDark) LoonExtraColors.syntaxBuiltinDark else LoonExtraColors.syntaxBuiltinLight).toULong())
    val keyColor = Color((if (isDark) LoonExtraColors.syntaxKeyDark else LoonExtraColors.syntaxKeyLight).toULong())
    val stringColor = Color((if (isDark) LoonExtraColors.syntaxStringDark else LoonExtraColors.syntaxStringLight).toULong())
    val numberColor = Color((if (isDark) LoonExtraColors.syntaxNumberDark else LoonExtraColors.syntaxNumberLight).toULong())
    val commentColor = Color((if (isDark) LoonExtraColors.syntaxCommentDark else LoonExtraColors.syntaxCommentLight).toULong())
    val textColor = Color((if (isDark) LoonExtraColors.syntaxTextDark else LoonExtraColors.syntaxTextLight).toULong())

    return buildAnnotatedString {
        append(source)
        if (source.isEmpty()) return@buildAnnotatedString

        addStyle(SpanStyle(color = textColor), 0, source.length)

        // Very large sources only get the base text color.
        if (source.length > 40000) return@buildAnnotatedString

        // Only capture group 2 of each YAML_KEY_REGEX match is styled, so the rest of the matched
        // text keeps the base color, and a match without that group adds nothing.
        YAML_KEY_REGEX.findAll(source).forEach { match ->
            val keyGroup = match.groups[2]
            if (keyGroup != null) {
                addStyle(
                    SpanStyle(color = keyColor, fontWeight = FontWeight.SemiBold),
                    keyGroup.range.first,
                    keyGroup.range.last + 1
                )
            }
        }

        // Regex ranges are inclusive while addStyle takes an exclusive end, hence last + 1: a
        // match over indices 3..7 is styled from 3 up to 8.
        NUMBER_REGEX.findAll(source).forEach { match ->
            addStyle(
                SpanStyle(color = numberColor),
                match.range.first,
                match.range.last + 1
            )
        }

        JS_BUILTIN_REGEX.findAll(source).forEach { match ->
            addStyle(
                SpanStyle(color = builtinColor),
                match.range.first,
                match.range.last + 1
            )
        }

        JS_KEYWORD_REGEX.findAll(source).forEach { match ->
            addStyle(
                SpanStyle(color = keywordColor, fontWeight = FontWeight.SemiBold),
                match.range.first,
                match.range.last + 1
            )
        }

        STRING_REGEX.findAll(source).forEach { match ->
            addStyle(
                SpanStyle(color = stringColor),
                match.range.first,
                match.range.last + 1
            )
        }

        // Comments are styled last, so their color and italics override any key, number, builtin,
        // keyword or string color applied inside them.
        COMMENT_REGEX.findAll(source).forEach { match ->
            addStyle(
                SpanStyle(color = commentColor, fontStyle = FontStyle.Italic),
                match.range.first,
                match.range.last + 1
            )
        }
    }
}
