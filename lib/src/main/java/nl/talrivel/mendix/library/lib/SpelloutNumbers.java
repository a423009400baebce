/*
 * Turns numbers into spelled-out words with ICU rule-based formatting. The formatter is either
 * built from a rule file on the classpath, using its inverse cardinal rule set, or is ICU's
 * built-in spellout for a named locale. It is chosen once in the constructor, and every format
 * overload then delegates to it.
 */
package nl.talrivel.mendix.library.lib;

import com.ibm.icu.text.RuleBasedNumberFormat;
import com.ibm.icu.util.ULocale;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Scanner;

public class SpelloutNumbers {
	
	private RuleBasedNumberFormat numberFormat ;

    public SpelloutNumbers() {
    	init();
    }

    public SpelloutNumbers(String locale) {
    	// The special name "nl_NL_Inverse" selects the rule file instead of a locale; any other
    	// string is handed to ICU as a locale id.
    	if("nl_NL_Inverse".equals(locale)) {
    		init();
    	} else {
            ULocale localeObject = new ULocale(locale);
            numberFormat = new RuleBasedNumberFormat(localeObject, RuleBasedNumberFormat.SPELLOUT);
    	}
    }

    private void init() {
    	InputStream resourceAsStream = SpelloutNumbers.class.getResourceAsStream("/nl.txt");

    	//read the rule description resource into a string, try-with-resources
    	try (Scanner scanner = new Scanner(resourceAsStream, "UTF-8")) {
    		// The "\A" delimiter matches only at the start of input, so next() returns the whole
    		// stream as one token; an empty file yields an empty description.
    		Scanner delimtedScanner = scanner.useDelimiter("\\A");
    		String description = delimtedScanner.hasNext() ? delimtedScanner.next() : "";


    		numberFormat = new RuleBasedNumberFormat(description);
    		// The rule set named here must be defined in the loaded file, or ICU rejects it.
    		numberFormat.setDefaultRuleSet("%spellout-cardinal-inverse");
    	}
    }

    public String format(BigDecimal number) {
        return numberFormat.format(number);
    }

    public String format(double number) {
        return numberFormat.format(number);
    }
    
    public String format(int number) {
        return numberFormat.format(number);
    }
}
