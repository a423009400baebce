/*
 * Rounds a whole number to the nearest multiple of a step, with ties rounding up (e.g. 10 by 4
 * gives 12).
 */
package nl.talrivel.mendix.library.lib;

public class RoundByMultiple {

    public Long roundByMultiple(Long number, Long multiple) {

        long remainder = Math.floorMod(number, multiple);
        if (remainder == 0) {
            return number;
        }

        int offset = 1;

        // Rounds down only when strictly closer below: 7 by 5 has remainder 2 against 3, giving 5;
        // 8 by 5 gives 10.
        if (remainder < multiple - remainder) {
            offset = 0;
        }

        long multipleOfTarget = Math.floorDiv(number, multiple) + offset;
        return multipleOfTarget * multiple;
    }
}
