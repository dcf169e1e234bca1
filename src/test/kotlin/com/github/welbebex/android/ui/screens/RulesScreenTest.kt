/*
 * Drives RuleTesterSheet with a five-rule list and swaps the input through snapshot state. For
 * each input it checks which rule type the sheet reports as the first match, and at which 1-based
 * position.
 */
package com.github.welbebex.android.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.github.welbebex.android.data.ParsedRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val rules = listOf(
        ParsedRule("DOMAIN-SUFFIX", "example.com", "Mail", false),
        ParsedRule("IP-CIDR", "10.0.0.0/8", "Lan", true),
        ParsedRule("IP-CIDR6", "2001:db8::/32", "Six", true),
        ParsedRule("GEOIP", "CN", "DIRECT", false),
        ParsedRule("MATCH", "", "Final", false),
    )

    @Test
    fun testerMatchesDomainCidrAndCidr6ElseFallsToMatch() {
        // Snapshot state, so each reassignment below recomposes the sheet before the next finder
        // runs.
        var input by mutableStateOf("www.example.com")
        compose.setContent { RuleTesterSheet("en", rules, input, { input = it }, {}) }
        compose.onNodeWithText("DOMAIN-SUFFIX (", substring = true).assertExists()
        compose.onNodeWithText("#1").assertExists()

        input = "10.20.30.40"
        compose.onNodeWithText("IP-CIDR (", substring = true).assertExists()
        compose.onNodeWithText("#2").assertExists()

        // A bracketed IPv6 address with a port: 2001:db8::7 lies in 2001:db8::/32, and the IPv4
        // rule at #2 does not take it.
        input = "[2001:db8::7]:443"
        compose.onNodeWithText("IP-CIDR6 (", substring = true).assertExists()
        compose.onNodeWithText("#3").assertExists()

        // Outside every range: the GEOIP rule is skipped (and counted), MATCH takes it.
        input = "192.168.1.1"
        compose.onNodeWithText("MATCH (", substring = true).assertExists()
        compose.onNodeWithText("#5").assertExists()
        compose.onNodeWithText("1 dynamic rules", substring = true).assertExists()
    }
}
