/*
 * Checks RoundByMultiple against hand-worked cases: nearer multiples, a value exactly halfway, a
 * negative input and a value above the int range.
 */
package nl.talrivel.mendix.library.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RoundByMultipleTest {

    @Test
    void roundsToTheNearestMultipleWithHalvesGoingUp() {
        RoundByMultiple round = new RoundByMultiple();
        assertEquals(15L, round.roundByMultiple(16L, 5L));
        assertEquals(20L, round.roundByMultiple(18L, 5L));
        // 15 lies halfway between 10 and 20, and the expected 20 shows that halves round up.
        assertEquals(20L, round.roundByMultiple(15L, 10L));
        assertEquals(15L, round.roundByMultiple(17L, 5L));
        assertEquals(-20L, round.roundByMultiple(-18L, 5L));
        assertEquals(5000000002L, round.roundByMultiple(5000000001L, 2L));
    }
}
