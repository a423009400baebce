/*
 * Checks that the no-argument SpelloutNumbers and one built for "nl_NL_Inverse" give the same
 * Dutch words for integers, a negative double and a BigDecimal, and that another locale such as
 * "en" is spelled out too.
 */
package nl.talrivel.mendix.library.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class SpelloutNumbersTest {

    @Test
    void spellsDutchWithTheBundledRulesAndOtherLocalesWithIcu() {
        // Both instances run the same assertions, so any difference between the no-argument
        // constructor and the named rule set fails here.
        for (SpelloutNumbers dutch : new SpelloutNumbers[] {new SpelloutNumbers(), new SpelloutNumbers("nl_NL_Inverse")}) {
            assertEquals("eenentwintig", dutch.format(21));
            assertEquals("tweeënveertig", dutch.format(42));
            assertEquals("duizend tweehonderdvierendertig", dutch.format(1234));
            assertEquals("tweeduizend", dutch.format(2000));
            assertEquals("een miljoen", dutch.format(1000000));
            assertEquals("min zeven", dutch.format(-7.0));
            assertEquals("drie komma vijf", dutch.format(new BigDecimal("3.5")));
        }
        assertEquals("twenty-one", new SpelloutNumbers("en").format(21));
    }
}
