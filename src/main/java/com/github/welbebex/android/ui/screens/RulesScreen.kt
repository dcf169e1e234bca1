/*
 * Shows the routing rule list and lets the user search it, filter it, inspect a rule and test a
 * destination against it. RulesScreen keeps the query, filter, selection, sheet flags and tester
 * input in Compose state. It filters the indexed rules and sends them either to a single list or,
 * on expanded width, to a list beside a detail pane. The detail, filter and tester bottom sheets
 * are drawn by RulesSheetsHost from a state object and a callback object built at the end of
 * RulesScreen. The tester walks the rules in order and reports the first one that a typed host, IP
 * or port would hit, passing over types listed in DYNAMIC_RULE_TYPES. Helpers at the end format a
 * rule as its comma-separated syntax and parse IPv4 and IPv6 literals into byte arrays for CIDR
 * checks.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.welbebex.android.R
import com.github.welbebex.android.core.model.TunnelMode
import com.github.welbebex.android.data.ParsedRule
import com.github.welbebex.android.i18n.AppStrings
import com.github.welbebex.android.i18n.LocalAppLanguage
import com.github.welbebex.android.ui.components.CupertinoActionSheet
import com.github.welbebex.android.ui.components.CupertinoActionSheetItem
import com.github.welbebex.android.ui.components.CupertinoDetailRow
import com.github.welbebex.android.ui.components.CupertinoModalBottomSheet
import com.github.welbebex.android.ui.components.CupertinoNavBar
import com.github.welbebex.android.ui.components.CupertinoSearchBar
import com.github.welbebex.android.ui.components.bounceOverscroll
import com.github.welbebex.android.ui.components.iosPressable
import com.github.welbebex.android.ui.components.rememberClipboardCopy
import com.github.welbebex.android.ui.components.rememberIosHaptic
import com.github.welbebex.android.ui.theme.IosBlue
import com.github.welbebex.android.ui.theme.IosOrange
import com.github.welbebex.android.ui.theme.LocalWindowWidthClass
import com.github.welbebex.android.ui.theme.LoonBg
import com.github.welbebex.android.ui.theme.LoonCard
import com.github.welbebex.android.ui.theme.LoonDangerText
import com.github.welbebex.android.ui.theme.LoonInfoText
import com.github.welbebex.android.ui.theme.LoonResponsiveContent
import com.github.welbebex.android.ui.theme.LoonSeparator
import com.github.welbebex.android.ui.theme.LoonTextMuted
import com.github.welbebex.android.ui.theme.LoonTextPrimary
import com.github.welbebex.android.ui.theme.LoonTextSecondary
import com.github.welbebex.android.ui.theme.LoonTheme
import com.github.welbebex.android.ui.theme.LoonWarningText
import com.github.welbebex.android.ui.theme.RoundedCornerShape
import com.github.welbebex.android.ui.theme.WindowWidthClass
import java.util.Locale

// Rule types whose match depends on runtime data the tester cannot evaluate locally.
val DYNAMIC_RULE_TYPES =
    setOf("GEOIP", "GEOSITE", "RULE-SET", "PROCESS-NAME", "PROCESS-PATH", "AND", "OR", "NOT", "SUB-RULE")

/**
 * Lists one rule's fields as key/value rows inside a rounded block. It emits its heading and
 * spacer with no container of its own, so the caller's Column stacks them. Both the detail sheet
 * and the expanded detail pane use it.
 */
@Composable
fun RuleAttributesCard(rule: IndexedRule, language: String, onCopy: (String) -> Unit) {
    val parsed = rule.rule
    val cardShape = RoundedCornerShape(10.dp)

    Text(AppStrings.get("rules_attributes", language), style = LoonTheme.type.subtitleStrong, color = LoonTextSecondary)
    Spacer(Modifier.height(6.dp))
    Column(
        modifier =
        Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(LoonBg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The type row pairs the raw type with its localized description, e.g. DOMAIN-SUFFIX
        // followed by the text that getRuleTypeDescription gives for it.
        CupertinoDetailRow(
            key = AppStrings.get("rules_field_type", language),
            value = "${parsed.type} (${getRuleTypeDescription(parsed.type, language)})",
        )
        // A blank payload, as on MATCH rules, is shown as the localized match-all text. Copying is
        // then turned off, because the shown text is not the payload itself.
        val payloadValue = parsed.payload.ifBlank { AppStrings.get("rules_match_all", language) }
        val canCopy = parsed.payload.isNotBlank()
        CupertinoDetailRow(
            key = AppStrings.get("rules_field_payload", language),
            value = payloadValue,
            copyable = canCopy,
            onClick = { onCopy(parsed.payload) },
        )
        CupertinoDetailRow(
            key = AppStrings.get("rules_field_target", language),
            value = rule.rule.target,
            accent =
            when {
                // Targets are compared ignoring case: REJECT gets the danger color, DIRECT the
                // secondary color and any other policy name the info color. RuleCell and
                // RuleTesterMatchCard use the same mapping.
                rule.rule.target.equals("REJECT", ignoreCase = true) -> LoonDangerText
                rule.rule.target.equals("DIRECT", ignoreCase = true) -> LoonTextSecondary
                else -> LoonInfoText
            },
        )
        // The DNS row reflects only the no-resolve flag and does not look at the rule type.
        CupertinoDetailRow(
            key = AppStrings.get("rules_field_dns", language),
            value =
            if (parsed.noResolve) {
                AppStrings.get("rules_no_resolve", language)
            } else {
                AppStrings.get("rules_standard_resolve", language)
            },
        )
        // The index in IndexedRule is zero-based, so the first rule of the source list shows as 1
        // in the {n} template, whatever filter is active.
        CupertinoDetailRow(
            key = AppStrings.get("rules_field_order", language),
            value = AppStrings.get("rules_order_value", language).replace("{n}", (rule.index + 1).toString()),
        )
    }
}

/**
 * Draws one tappable list row: a bold first line with the payload (or a match-all badge) and the
 * target, and a muted meta line below. The number comes from IndexedRule, so rows keep the numbers
 * of the unfiltered list.
 */
@Composable
fun RuleCell(
    rule: IndexedRule,
    onClick: () -> Unit,
) {
    val language = LocalAppLanguage.current
    val parsed = rule.rule
    // REJECT and DIRECT are shown in upper case whatever case the rule used, so target "reject"
    // displays as REJECT. Any other target is shown as written, in the info color.
    val (targetColor, targetDisplay) =
        when {
            parsed.target.equals("REJECT", ignoreCase = true) -> LoonDangerText to "REJECT"
            parsed.target.equals("DIRECT", ignoreCase = true) -> LoonTextSecondary to "DIRECT"
            else -> LoonInfoText to parsed.target
        }
    // MATCH rules get a localized badge instead of their blank payload. For other types the
    // payload is the headline, falling back to the type name when the payload is blank.
    val typeBadge =
        if (parsed.type.equals("MATCH", ignoreCase = true)) {
            AppStrings.get("rules_match_all_badge", language)
        } else {
            parsed.payload.ifBlank { parsed.type }
        }
    Column(
        modifier =
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .iosPressable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 11.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight with fill = false lets this text shrink and ellipsize only when the target
            // needs the room, so a long payload is cut before the target is.
            Text(
                text = typeBadge,
                modifier = Modifier.weight(1f, fill = false),
                color = LoonTextPrimary,
                style = LoonTheme.type.body.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = targetDisplay,
                color = targetColor,
                style = LoonTheme.type.callout.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(4.dp))
        // The meta line repeats the type, since the headline shows the payload.
        RuleCellMetaRow(index = rule.index, rule = parsed)
    }
}

/**
 * Renders the second line of a rule row as separate texts joined by middle dots, e.g. index 0 of a
 * no-resolve DOMAIN rule reads "#1 · DOMAIN · no-resolve". Only the type text is limited to one
 * line with an ellipsis.
 */
@Composable
fun RuleCellMetaRow(
    index: Int,
    rule: ParsedRule,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text = "#${index + 1}", color = LoonTextMuted, style = LoonTheme.type.subtitle)
        Text(text = " · ", color = LoonTextMuted, style = LoonTheme.type.subtitle)
        Text(text = rule.type, color = LoonTextSecondary, style = LoonTheme.type.subtitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The no-resolve segment and its separator appear only when the flag is set.
        if (rule.noResolve) {
            Text(text = " · ", color = LoonTextMuted, style = LoonTheme.type.subtitle)
            Text(text = "no-resolve", color = LoonTextMuted, style = LoonTheme.type.subtitle)
        }
    }
}

/**
 * Shows a rule's attributes and raw syntax in a modal bottom sheet, the compact-width counterpart
 * of the right pane in RulesExpandedTwoPane.
 */
@Composable
fun RuleDetailSheet(
    rule: IndexedRule,
    language: String,
    onCopy: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on the ParsedRule, so the raw text is rebuilt only when a different rule is shown.
    val rawText = remember(rule.rule) { formatRawRuleText(rule.rule) }
    CupertinoModalBottomSheet(
        onDismiss = onDismiss,
        title = AppStrings.get("rules_detail_title", language),
        header = {
            Text(
                getRuleTypeDescription(rule.rule.type, language),
                color = LoonTextSecondary,
                style = LoonTheme.type.subtitle,
            )
        },
        content = {
            Column {
                RuleAttributesCard(
                    rule = rule,
                    language = language,
                    onCopy = onCopy,
                )
                Spacer(Modifier.height(16.dp))
                RuleSyntaxCopyCard(
                    rawRule = rawText,
                    language = language,
                    onCopy = onCopy,
                )
            }
        },
    )
}

/**
 * Lists every RuleFilter entry, in declaration order, as an action-sheet item. The message fills
 * {a} with the number of rules left after filtering and {b} with the total, e.g. 12 and 340.
 * Choosing an item only calls onSelect; closing the sheet is left to the caller.
 */
@Composable
fun RuleFilterActionSheet(
    language: String,
    filter: RuleFilter,
    filteredCount: Int,
    totalCount: Int,
    onSelect: (RuleFilter) -> Unit,
    onDismiss: () -> Unit,
) {
    CupertinoActionSheet(
        onDismiss = onDismiss,
        title = AppStrings.get("rules_filter_title", language),
        message =
        AppStrings.get("rules_filter_message", language)
            .replace("{a}", filteredCount.toString())
            .replace("{b}", totalCount.toString()),
        items =
        RuleFilter.entries.map { entry ->
            CupertinoActionSheetItem(
                text =
                if (entry == filter) {
                    // The selected entry's label is put into {label} of the marker template
                    // instead of being shown bare.
                    AppStrings.get("filter_selected_mark", language)
                        .replace("{label}", AppStrings.get(entry.labelKey, language))
                } else {
                    AppStrings.get(entry.labelKey, language)
                },
                onClick = { onSelect(entry) },
            )
        },
        cancelLabel = AppStrings.get("cancel", language),
    )
}

/**
 * Shows the rule's comma-separated syntax in a pressable row with a copy icon. A tap anywhere on
 * the row fires a light haptic, then builds a CopyValueAction from the haptic, the copy callback,
 * the raw text and the language and invokes it at once.
 */
@Composable
fun RuleSyntaxCopyCard(
    rawRule: String,
    language: String,
    onCopy: (String) -> Unit,
) {
    val haptic = rememberIosHaptic()
    val cardShape = RoundedCornerShape(10.dp)
    Text(AppStrings.get("rules_syntax_label", language), style = LoonTheme.type.subtitleStrong, color = LoonTextSecondary)
    Spacer(Modifier.height(6.dp))
    Row(
        modifier =
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clip(cardShape)
            .background(LoonBg)
            .iosPressable(
                shape = cardShape,
                onClick = {
                    haptic.light()
                    CopyValueAction(haptic, onCopy, rawRule, language, 0).invoke()
                },
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f) gives the text all the width the icon leaves, and with no maxLines a long
        // rule wraps instead of being cut.
        Text(
            text = rawRule,
            modifier = Modifier.weight(1f),
            color = LoonTextPrimary,
            style = LoonTheme.type.value.copy(fontWeight = FontWeight.SemiBold),
        )
        Spacer(Modifier.width(8.dp))
        Icon(painter = painterResource(R.drawable.ic_ms_content_copy), contentDescription = AppStrings.get("rules_copy_desc", language), modifier = Modifier.size(16.dp), tint = IosBlue)
    }
}

/**
 * Shows the rule the tester found, using the same row layout as RuleAttributesCard but without the
 * DNS row or copy support. When dynamic rules were passed over before the match, a warning line
 * follows.
 */
@Composable
fun RuleTesterMatchCard(
    result: RuleMatchResult,
    language: String,
) {
    val rule = result.rule
    Text(AppStrings.get("rules_test_match", language), style = LoonTheme.type.subtitleStrong, color = LoonTextSecondary)
    Spacer(Modifier.height(6.dp))
    Column(
        modifier =
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(LoonBg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CupertinoDetailRow(
            key = AppStrings.get("rules_field_type", language),
            value = "${rule.type} (${getRuleTypeDescription(rule.type, language)})",
        )
        CupertinoDetailRow(
            key = AppStrings.get("rules_field_payload", language),
            value = rule.payload.ifBlank { AppStrings.get("rules_match_all", language) },
        )
        CupertinoDetailRow(
            key = AppStrings.get("rules_field_target", language),
            value = rule.target,
            accent =
            when {
                rule.target.equals("REJECT", ignoreCase = true) -> LoonDangerText
                rule.target.equals("DIRECT", ignoreCase = true) -> LoonTextSecondary
                else -> LoonInfoText
            },
        )
        // result.index is the rule's position in the full rule list handed to the tester, so the
        // shown order is that index plus one.
        CupertinoDetailRow(
            key = AppStrings.get("rules_field_order", language),
            value = AppStrings.get("rules_order_value", language).replace("{n}", (result.index + 1).toString()),
        )
    }
    // skippedDynamicRules counts only the dynamic rules above the matched one, because the scan
    // stops at the first match. For example, two GEOIP rules above a DOMAIN match give 2.
    if (result.skippedDynamicRules > 0) {
        Spacer(Modifier.height(8.dp))
        Text(
            AppStrings.get("rules_test_skipped_notice", language)
                .replace("{n}", result.skippedDynamicRules.toString()),
            color = LoonWarningText,
            style = LoonTheme.type.subtitle,
        )
    }
}

/**
 * Bottom sheet that tests a typed destination against the rules. The search bar edits the hoisted
 * testerInput through onTesterInputChange, and the local inputState holds a trimmed copy that
 * drives matching. The match is computed inside remember, so it runs again only when the trimmed
 * input or the rules list changes.
 */
@Composable
fun RuleTesterSheet(
    language: String,
    rules: List<ParsedRule>,
    testerInput: String,
    onTesterInputChange: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts from the trimmed hoisted text, so a reopened sheet shows the result for the saved
    // input at once.
    val inputState = remember { mutableStateOf(testerInput.trim()) }

    // Each new testerInput, and any change in the rule count, copies the trimmed text into
    // inputState. That changes the remember key below and reruns matching.
    LaunchedEffect(testerInput, rules.size) {
        inputState.value = testerInput.trim()
    }

    // Null means either that there is no input or that no rule matched. The UI below tells these
    // apart by checking inputState for blank text.
    val matchResult: RuleMatchResult? =
        remember(inputState.value, rules) {
            run {
                if (inputState.value.isEmpty()) {
                    return@run null
                }
                val trimmedInput = inputState.value.trim()
                if (trimmedInput.isEmpty()) {
                    return@run null
                }
                // Parse input into host + optional port. Supports IP literals, bracketed IPv6
                // ([::1] or [::1]:8080), IPv4:port, and bare hostnames. Unbracketed IPv6
                // without port is treated as a bare host (cannot reliably split).
                fun parseInput(raw: String): Pair<String, Int?> {
                    // Bare integer = port-only input → host blank, port set
                    raw.toIntOrNull()?.takeIf { it in 1..65535 }?.let { return Pair("", it) }
                    // Bracketed form: "[::1]:8080" gives endBracket 4, host "::1" and rest
                    // ":8080", so the port is 8080. endBracket must exceed 1, so "[]" falls
                    // through and is treated as a plain host. A port outside 1..65535, or anything
                    // other than ":port" after the bracket, gives a null port but keeps the host.
                    if (raw.startsWith("[")) {
                        val endBracket = raw.indexOf(']')
                        if (endBracket > 1) {
                            val host = raw.substring(1, endBracket)
                            val rest = raw.substring(endBracket + 1)
                            val port =
                                if (rest.startsWith(":")) {
                                    rest.substring(1).toIntOrNull()?.takeIf { it in 1..65535 }
                                } else {
                                    null
                                }
                            return Pair(host, port)
                        }
                    }
                    // host:port (only when there is exactly one colon — otherwise it's an
                    // unbracketed IPv6 which we cannot split safely)
                    val firstColon = raw.indexOf(':')
                    val lastColon = raw.lastIndexOf(':')
                    // Exactly one colon, not at position 0: "example.com:443" splits into
                    // ("example.com", 443). With an invalid port such as "example.com:99999" there
                    // is no split, and the whole string, colon included, becomes the host.
                    if (firstColon > 0 && firstColon == lastColon) {
                        val port = raw.substring(lastColon + 1).toIntOrNull()?.takeIf { it in 1..65535 }
                        if (port != null) return Pair(raw.substring(0, lastColon), port)
                    }
                    // Everything else, such as "::1" or "example.com", is a host with no port.
                    return Pair(raw, null)
                }
                // Port payloads are lists split on '/' or ',' whose parts are single ports or
                // lo-hi ranges. For example, "80/443,8000-8100" matches 8080 through its range
                // part. Parts that do not parse are skipped, and input without a port never
                // matches.
                fun portMatches(payload: String, port: Int?): Boolean {
                    if (port == null) return false
                    for (part in payload.split("/", ",")) {
                        val p = part.trim()
                        if (p.isEmpty()) continue
                        val dash = p.indexOf('-')
                        // dash > 0 requires a number before the dash. A part starting with '-'
                        // goes to the single-port branch and compares as a negative number, which
                        // cannot equal a port from parseInput.
                        if (dash > 0) {
                            val lo = p.substring(0, dash).trim().toIntOrNull() ?: continue
                            val hi = p.substring(dash + 1).trim().toIntOrNull() ?: continue
                            if (port in lo..hi) return true
                        } else {
                            if (p.toIntOrNull() == port) return true
                        }
                    }
                    return false
                }
                // Checks whether ip lies in the network written as address/prefix. Both sides must
                // be the same family (4 or 16 bytes), and the prefix must lie between 0 and the
                // bit count of that family. A prefix of 0 matches any address of the same family.
                fun cidrMatches(payload: String, ip: ByteArray): Boolean {
                    val parts = payload.split('/')
                    if (parts.size != 2) return false
                    var prefix = parts[1].trim().toIntOrNull() ?: return false
                    val network = parseIpLiteral(parts[0].trim()) ?: return false
                    if (network.size != ip.size || prefix < 0 || prefix > network.size * 8) return false
                    // Compare whole bytes first, then the leading bits of the last partial byte.
                    for (i in ip.indices) {
                        if (prefix <= 0) break
                        val a = ip[i].toInt() and 0xff
                        val b = network[i].toInt() and 0xff
                        if (prefix >= 8) {
                            if (a != b) return false
                            prefix -= 8
                        } else {
                            // 255 shl (8 - prefix) also sets bits above the low byte, so both
                            // sides are ANDed with 0xff before comparing.
                            val mask = 255 shl (8 - prefix)
                            if ((a and mask and 0xff) != (b and mask and 0xff)) return false
                            prefix = 0
                        }
                    }
                    return true
                }
                // The lowercased host serves the suffix and keyword checks. rawHost keeps its case
                // for DOMAIN, which compares ignoring case anyway, and for IP parsing.
                val (rawHost, port) = parseInput(trimmedInput)
                val host = rawHost.lowercase()
                // Port-only input leaves rawHost empty, so it is neither an IP nor a domain and
                // can only hit MATCH or port rules.
                val inputIp = if (rawHost.isNotEmpty()) parseIpLiteral(rawHost) else null
                // Domain rules only apply to a non-empty host that is not an IP literal
                val hostIsDomain = rawHost.isNotEmpty() && inputIp == null
                var firstMatch: RuleMatchResult? = null
                var skipped = 0
                // Rules are tried in list order, and the first hit wins. Types in
                // DYNAMIC_RULE_TYPES are counted and passed over; unknown types simply do not
                // match and are not counted.
                for ((i, rule) in rules.withIndex()) {
                    val type = rule.type.uppercase()
                    if (type in DYNAMIC_RULE_TYPES) {
                        skipped++
                        continue
                    }
                    val payload = rule.payload
                    val matched =
                        when (type) {
                            "MATCH" -> true
                            "DOMAIN" -> hostIsDomain && payload.equals(rawHost, ignoreCase = true)
                            "DOMAIN-SUFFIX" -> {
                                // DOMAIN-SUFFIX matches the suffix itself or any subdomain. Suffix
                                // "example.com" hits "example.com" and "api.example.com" but not
                                // "badexample.com", because endsWith checks for a leading dot. An
                                // empty suffix never matches.
                                val suffix = payload.lowercase()
                                hostIsDomain && suffix.isNotEmpty() && (host == suffix || host.endsWith(".$suffix"))
                            }
                            "DOMAIN-KEYWORD" -> hostIsDomain && host.contains(payload.lowercase())
                            "PORT", "DST-PORT" -> portMatches(payload, port)
                            "IP-CIDR", "IP-CIDR6" -> inputIp != null && cidrMatches(payload, inputIp)
                            else -> false
                        }
                    // i from withIndex is the position in the full rules list, and skipped holds
                    // the dynamic rules seen so far, all of which sit above this rule.
                    if (matched) {
                        firstMatch = RuleMatchResult(i, skipped, rule)
                        break
                    }
                }
                firstMatch
            }
        }

    CupertinoModalBottomSheet(
        onDismiss = onDismiss,
        title = AppStrings.get("rules_test", language),
        confirmLabel = null,
        content = {
            Column {
                // The bar shows the untrimmed hoisted text so typing is not disturbed; only
                // matching uses the trimmed copy.
                CupertinoSearchBar(
                    query = testerInput,
                    onQueryChange = onTesterInputChange,
                    placeholder = AppStrings.get("rules_test_placeholder", language),
                    clearLabel = AppStrings.get("clear", language),
                    topDivider = false,
                    bottomDivider = false,
                )
                // Blank input shows nothing, a null result shows the no-match text, and anything
                // else shows the match card.
                when {
                    inputState.value.isBlank() -> {
                        // Nothing to show until there is input.
                    }
                    matchResult == null -> {
                        Text(
                            AppStrings.get("rules_test_no_match", language),
                            color = LoonDangerText,
                            style = LoonTheme.type.body,
                        )
                    }
                    else -> {
                        RuleTesterMatchCard(
                            result = matchResult,
                            language = language,
                        )
                    }
                }
            }
        },
    )
}

/**
 * Centered icon and message for an empty list. A non-blank query selects the no-match text;
 * otherwise the empty-list text is used.
 */
@Composable
fun RulesEmptyPlaceholder(
    query: String,
    language: String,
) {
    Box(
        modifier = Modifier.fillMaxWidth().padding(top = 80.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                painter = painterResource(R.drawable.ic_ms_rule),
                contentDescription = null,
                modifier = Modifier.size(44.dp),
                tint = LoonTextMuted.copy(alpha = 0.5f),
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text =
                if (query.isNotBlank()) {
                    AppStrings.get("rules_no_match", language)
                } else {
                    AppStrings.get("rules_empty", language)
                },
                color = LoonTextSecondary,
                style = LoonTheme.type.body,
            )
        }
    }
}

/**
 * Expanded-width layout: the list on the left and the selected rule's details on the right, in two
 * equal-weight panes split by a 0.5dp separator. Selection comes from the caller, so tapping a row
 * here only reports the rule through onRuleClick.
 */
@Composable
fun RulesExpandedTwoPane(
    language: String,
    query: String,
    data: RulesListData,
    selectedRule: IndexedRule?,
    onQueryChange: (String) -> Unit,
    onRuleClick: (IndexedRule) -> Unit,
    onCopy: (String) -> Unit,
    modifier: Modifier,
) {
    Row(modifier = modifier) {
        Box(Modifier.weight(1f).fillMaxHeight()) {
            RulesListContent(
                language = language,
                query = query,
                data = data,
                onQueryChange = onQueryChange,
                onRuleClick = onRuleClick,
            )
        }
        Box(
            Modifier
                .fillMaxHeight()
                .width(0.5.dp)
                .background(LoonSeparator),
        )
        Box(
            modifier = Modifier.weight(1f).fillMaxHeight().padding(16.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            if (selectedRule != null) {
                // Cached per selected ParsedRule, the same way RuleDetailSheet caches its raw
                // text.
                val rawText = remember(selectedRule.rule) { formatRawRuleText(selectedRule.rule) }
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = LoonCard,
                ) {
                    Column(Modifier.padding(16.dp)) {
                        RuleAttributesCard(
                            rule = selectedRule,
                            language = language,
                            onCopy = onCopy,
                        )
                        Spacer(Modifier.height(16.dp))
                        RuleSyntaxCopyCard(
                            rawRule = rawText,
                            language = language,
                            onCopy = onCopy,
                        )
                    }
                }
            } else {
                // With no selection, the right pane reuses the empty placeholder. The empty query
                // makes it show the empty-list text rather than the no-match text.
                RulesEmptyPlaceholder(query = "", language = language)
            }
        }
    }
}

/**
 * Scrollable list whose first item is the search bar, so the bar scrolls away with the rules. The
 * bottom padding adds the navigation bar inset to 28dp, letting the last row scroll clear of the
 * system bar.
 */
@Composable
fun RulesListContent(
    language: String,
    query: String,
    data: RulesListData,
    onQueryChange: (String) -> Unit,
    onRuleClick: (IndexedRule) -> Unit,
) {
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    LazyColumn(
        modifier = Modifier.fillMaxSize().bounceOverscroll(),
        contentPadding = PaddingValues(top = 4.dp, bottom = 28.dp + bottomInset),
    ) {
        item {
            CupertinoSearchBar(
                query = query,
                onQueryChange = onQueryChange,
                placeholder = AppStrings.get("rules_search_placeholder", language),
                clearLabel = AppStrings.get("clear", language),
                topDivider = false,
                bottomDivider = false,
            )
        }
        // The banner appears for any tunnel mode other than RULE.
        if (data.mode != TunnelMode.RULE) {
            item {
                RulesModeNoticeBanner(mode = data.mode, language = language)
            }
        }
        // data.rules is already filtered, so an empty list can mean there are no rules at all or
        // none left after search and filter. RulesEmptyPlaceholder picks its text only by whether
        // the query is blank.
        if (data.rules.isEmpty()) {
            item {
                RulesEmptyPlaceholder(query = query, language = language)
            }
        } else {
            items(data.rules) { rule ->
                RuleCell(rule = rule, onClick = { onRuleClick(rule) })
            }
        }
    }
}

/**
 * Orange notice for modes other than RULE: GLOBAL gets its own text and any other mode gets the
 * direct text.
 */
@Composable
fun RulesModeNoticeBanner(
    mode: TunnelMode,
    language: String,
) {
    val notice =
        if (mode == TunnelMode.GLOBAL) {
            AppStrings.get("rules_notice_global", language)
        } else {
            AppStrings.get("rules_notice_direct", language)
        }
    // The outer padding comes before clip and background, so it spaces the banner from the screen
    // edges, while the inner padding sits inside the tinted area.
    Row(
        modifier =
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 8.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(IosOrange.copy(alpha = 0.12f))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_ms_info),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = IosOrange,
        )
        Spacer(Modifier.width(10.dp))
        Text(
            text = notice,
            color = LoonWarningText,
            style = LoonTheme.type.callout.copy(fontWeight = FontWeight.Medium),
        )
    }
}

/**
 * Top bar with back navigation and two text buttons. The first shows the current filter's label
 * and opens the filter sheet; the second opens the tester. Both only call back and leave the state
 * to RulesScreen.
 */
@Composable
fun RulesNavBar(
    language: String,
    filter: RuleFilter,
    onBack: () -> Unit,
    onFilterClick: () -> Unit,
    onTesterClick: () -> Unit,
) {
    val buttonShape = RoundedCornerShape(10.dp)
    CupertinoNavBar(
        title = AppStrings.get("rules_screen_title", language),
        showBack = true,
        onBack = onBack,
        actions = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = AppStrings.get(filter.labelKey, language),
                    modifier =
                    Modifier
                        .clip(buttonShape)
                        .iosPressable(shape = buttonShape, onClick = onFilterClick)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = IosBlue,
                    style = LoonTheme.type.callout,
                )
                Text(
                    text = AppStrings.get("rules_test", language),
                    modifier =
                    Modifier
                        .clip(buttonShape)
                        .iosPressable(shape = buttonShape, onClick = onTesterClick)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = IosBlue,
                    style = LoonTheme.type.callout,
                )
            }
        },
    )
}

/**
 * Entry point of the screen: it owns all screen state and wires it to the list, the two-pane
 * layout and the sheets. Query, filter and tester input are held with rememberSaveable. The sheet
 * flags and the selected rule use plain remember and start over whenever the composable is
 * recreated.
 */
@Composable
fun RulesScreen(
    rules: List<ParsedRule>,
    rulesVersion: Int,
    mode: TunnelMode,
    onBack: () -> Unit,
) {
    val language = LocalAppLanguage.current
    val copyToClipboard = rememberClipboardCopy()
    val haptic = rememberIosHaptic()
    // On EXPANDED width the body switches to two panes and the detail sheet is kept from opening.
    val isExpanded = LocalWindowWidthClass.current == WindowWidthClass.EXPANDED

    var query by rememberSaveable { mutableStateOf("") }
    var filter by rememberSaveable { mutableStateOf(RuleFilter.entries.first()) }
    var showFilterSheet by remember { mutableStateOf(false) }
    var selectedRule by remember { mutableStateOf<IndexedRule?>(null) }
    var showRuleTester by remember { mutableStateOf(false) }
    var testerInput by rememberSaveable { mutableStateOf("") }

    // Each rule is paired with its index once per rules list, so filtered views keep the original
    // numbering.
    val indexedRules = remember(rules) { rules.mapIndexed { index, rule -> IndexedRule(index, rule) } }
    // Reset to the full list whenever indexedRules changes, so a new rules list shows up at once;
    // the effect below then applies search and filter.
    var filteredRules by remember(indexedRules) { mutableStateOf<List<IndexedRule>>(indexedRules) }

    // Filtering runs in an effect keyed on the list, the query and the filter. A rule stays when
    // the filter accepts it and, for a non-blank trimmed query, when its formatted text contains
    // the query ignoring case. Because the formatted text includes the target, searching "reject"
    // also finds rules by target.
    LaunchedEffect(indexedRules, query, filter) {
        val needle = query.trim()
        filteredRules =
            indexedRules.filter { indexed ->
                filter.matches(indexed.rule) &&
                    (needle.isEmpty() || formatRawRuleText(indexed.rule).contains(needle, ignoreCase = true))
            }
    }

    // rulesVersion travels in RulesListData along with the mode, the filter and the filtered
    // rules.
    val data = RulesListData(mode, filter, rulesVersion, filteredRules)

    // Insets: the status bar on top, the display cutout only on the sides, and IME padding so the
    // search bars stay above the keyboard. RulesListContent handles the bottom navigation inset
    // itself.
    Column(
        modifier =
        Modifier
            .fillMaxSize()
            .background(LoonBg)
            .statusBarsPadding()
            .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal))
            .imePadding(),
    ) {
        RulesNavBar(
            language = language,
            filter = filter,
            onBack = onBack,
            onFilterClick = {
                haptic.light()
                showFilterSheet = true
            },
            onTesterClick = {
                haptic.light()
                showRuleTester = true
            },
        )
        if (isExpanded) {
            RulesExpandedTwoPane(
                language = language,
                query = query,
                data = data,
                selectedRule = selectedRule,
                onQueryChange = { query = it },
                onRuleClick = {
                    haptic.light()
                    selectedRule = it
                },
                onCopy = { copyToClipboard(it) },
                modifier = Modifier.fillMaxWidth().weight(1f),
            )
        } else {
            // On compact width the list is wrapped in LoonResponsiveContent. Tapping a row sets
            // selectedRule, which opens the detail sheet through RulesSheetsHost.
            LoonResponsiveContent(modifier = Modifier.fillMaxWidth().weight(1f)) {
                RulesListContent(
                    language = language,
                    query = query,
                    data = data,
                    onQueryChange = { query = it },
                    onRuleClick = {
                        haptic.light()
                        selectedRule = it
                    },
                )
            }
        }
    }

    // The sheets come after the Column so they draw over the screen. The state and callback
    // arguments are positional, so their order must match the parameters of RulesSheetsState and
    // RulesSheetsCallbacks.
    RulesSheetsHost(
        language = language,
        state =
        RulesSheetsState(
            rules,
            indexedRules.size,
            filteredRules.size,
            filter,
            if (!isExpanded) selectedRule else null,
            showFilterSheet,
            showRuleTester,
            testerInput,
        ),
        callbacks =
        RulesSheetsCallbacks(
            { selectedRule = null },
            { showFilterSheet = false },
            { showRuleTester = false },
            { text: String -> copyToClipboard(text) },
            { selected: RuleFilter ->
                haptic.light()
                // Choosing a filter applies it and closes the sheet in one step. The filter effect
                // above then recomputes filteredRules, and with it the count the filter sheet
                // shows next time.
                filter = selected
                showFilterSheet = false
            },
            { input: String -> testerInput = input },
        ),
    )
}

/**
 * Draws each sheet whose condition holds: the detail sheet when a rule is active, and the filter
 * and tester sheets by their flags. The three checks are independent of one another.
 */
@Composable
fun RulesSheetsHost(
    language: String,
    state: RulesSheetsState,
    callbacks: RulesSheetsCallbacks,
) {
    val activeDetailRule = state.activeDetailRule
    if (activeDetailRule != null) {
        RuleDetailSheet(
            rule = activeDetailRule,
            language = language,
            onCopy = callbacks.onCopy,
            onDismiss = callbacks.onDismissDetail,
        )
    }
    if (state.showFilterSheet) {
        RuleFilterActionSheet(
            language = language,
            filter = state.selectedFilter,
            filteredCount = state.filteredCount,
            totalCount = state.totalCount,
            onSelect = callbacks.onSelectFilter,
            onDismiss = callbacks.onDismissFilter,
        )
    }
    if (state.showRuleTester) {
        // The tester gets the full rule list, not the filtered one, so its results and order
        // numbers ignore search and filter.
        RuleTesterSheet(
            language = language,
            rules = state.rules,
            testerInput = state.testerInput,
            onTesterInputChange = callbacks.onTesterInputChange,
            onDismiss = callbacks.onDismissTester,
        )
    }
}

// Turns one side of an IPv6 "::" split into 16-bit groups; an embedded IPv4 tail yields two groups.
fun expandIpv6Groups(part: String): List<Int>? {
    if (part.isEmpty()) return emptyList()
    val groups = ArrayList<Int>()
    val pieces = part.split(':')
    for ((index, piece) in pieces.withIndex()) {
        // An empty piece comes from a stray colon, as in ":::" or a trailing single colon, and
        // rejects the address.
        if (piece.isEmpty()) return null
        if (piece.contains('.')) {
            // A dotted IPv4 part is allowed only as the last piece.
            if (index != pieces.size - 1) return null
            val v4 = parseIpv4Bytes(piece) ?: return null
            groups.add(((v4[0].toInt() and 0xff) shl 8) or (v4[1].toInt() and 0xff))
            groups.add(((v4[2].toInt() and 0xff) shl 8) or (v4[3].toInt() and 0xff))
        } else {
            // More than four hex digits cannot fit in one group. The range check below also
            // rejects a sign that toIntOrNull accepts, e.g. "-1".
            if (piece.length > 4) return null
            val value = piece.toIntOrNull(16) ?: return null
            if (value < 0 || value > 65535) return null
            groups.add(value)
        }
    }
    return groups
}

/**
 * Rebuilds a rule's comma-separated syntax: type, then the payload when not blank, then the
 * target, then the no-resolve flag. DOMAIN-SUFFIX with payload example.com and target Proxy gives
 * "DOMAIN-SUFFIX,example.com,Proxy", and a MATCH rule with a blank payload gives "MATCH,DIRECT".
 * RulesScreen searches this same text, and the copy card shows it.
 */
fun formatRawRuleText(rule: ParsedRule): String =
    buildString {
        append(rule.type)
        if (rule.payload.isNotBlank()) {
            append(",").append(rule.payload)
        }
        append(",").append(rule.target)
        if (rule.noResolve) {
            append(",no-resolve")
        }
    }

/**
 * Maps a rule type to a localized description, upper-casing with Locale.ROOT so the match does not
 * depend on the device locale. IP-CIDR and IP-CIDR6 share one key, and any type not listed, such
 * as DST-PORT or AND, falls back to the custom description.
 */
fun getRuleTypeDescription(
    type: String,
    language: String,
): String =
    when (type.uppercase(Locale.ROOT)) {
        "IP-CIDR", "IP-CIDR6" -> AppStrings.get("rule_type_ip_cidr", language)
        "DOMAIN" -> AppStrings.get("rule_type_domain", language)
        "DOMAIN-SUFFIX" -> AppStrings.get("rule_type_domain_suffix", language)
        "DOMAIN-KEYWORD" -> AppStrings.get("rule_type_domain_keyword", language)
        "GEOIP" -> AppStrings.get("rule_type_geoip", language)
        "MATCH" -> AppStrings.get("rule_type_match", language)
        "PROCESS-NAME" -> AppStrings.get("rule_type_process", language)
        "RULE-SET" -> AppStrings.get("rule_type_rule_set", language)
        "PORT" -> AppStrings.get("rule_type_port", language)
        else -> AppStrings.get("rule_type_custom", language)
    }

// Parses an IPv4 or IPv6 literal (zone id stripped) into 4 or 16 bytes, or null if invalid.
fun parseIpLiteral(text: String): ByteArray? {
    // Text without a colon is treated as IPv4 and passed on untrimmed. Only the IPv6 path trims
    // and strips a zone id, so "fe80::1%eth0" becomes "fe80::1".
    if (!text.contains(':')) {
        return parseIpv4Bytes(text)
    }
    var address = text.trim()
    val zoneIndex = address.indexOf('%')
    if (zoneIndex >= 0) {
        address = address.substring(0, zoneIndex)
    }
    if (address.isEmpty()) return null
    // Splitting on "::" gives at most two halves; a third half means "::" appeared twice, and the
    // address is rejected.
    val halves = address.split("::")
    if (halves.size > 2) return null
    val compressed = halves.size == 2
    val head = expandIpv6Groups(halves[0]) ?: return null
    val tail =
        if (compressed) {
            expandIpv6Groups(halves[1]) ?: return null
        } else {
            emptyList()
        }
    val total = head.size + tail.size
    // Without "::" exactly eight groups are required; with it, up to eight, and the missing groups
    // are zero. "::" alone gives two empty halves and sixteen zero bytes.
    if (total > 8 || (!compressed && total != 8)) return null
    val bytes = ByteArray(16)
    head.forEachIndexed { index, group ->
        val pos = index * 2
        bytes[pos] = ((group shr 8) and 0xff).toByte()
        bytes[pos + 1] = (group and 0xff).toByte()
    }
    // Groups after "::" are right-aligned; the gap between is zero-filled.
    val gap = 8 - total
    tail.forEachIndexed { index, group ->
        val pos = (head.size + gap + index) * 2
        bytes[pos] = ((group shr 8) and 0xff).toByte()
        bytes[pos + 1] = (group and 0xff).toByte()
    }
    return bytes
}

fun parseIpv4Bytes(text: String): ByteArray? {
    val parts = text.split('.')
    if (parts.size != 4) return null
    val bytes = ByteArray(4)
    for ((index, part) in parts.withIndex()) {
        val value = part.toIntOrNull() ?: return null
        if (value < 0 || value > 255) return null
        bytes[index] = value.toByte()
    }
    return bytes
}
