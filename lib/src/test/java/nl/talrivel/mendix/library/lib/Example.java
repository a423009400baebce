package nl.talrivel.mendix.library.lib;

import nl.talrivel.mendix.library.lib.http.DownloadFile;

import java.io.InputStream;
import java.util.Collections;

/**
 * Usage: Example NUMBER MULTIPLE LOCALE [URL]. Rounds NUMBER by MULTIPLE, spells NUMBER out with the
 * bundled Dutch rules and with LOCALE's rules, and downloads URL, when given, printing its size.
 */
public class Example {

    /**
     * At least three arguments are needed. Long.parseLong rejects a non-numeric NUMBER or
     * MULTIPLE.
     */
    public static void main(String[] args) throws Exception {
        long number = Long.parseLong(args[0]);
        long multiple = Long.parseLong(args[1]);
        System.out.println(number + " rounded by " + multiple + ": "
                + new RoundByMultiple().roundByMultiple(number, multiple));
        System.out.println("nl_NL_Inverse: " + new SpelloutNumbers().format((double) number));
        System.out.println(args[2] + ": " + new SpelloutNumbers(args[2]).format((double) number));

        if (args.length > 3) {
            // download returns null for non-HTTP URLs. try-with-resources skips close on a null
            // resource, so the null check below is reached.
            try (InputStream in = new DownloadFile().download(args[3], Collections.emptyMap())) {
                System.out.println(args[3] + ": " + (in == null ? "not an HTTP(S) URL" : in.readAllBytes().length + " bytes"));
            }
        }
    }
}
