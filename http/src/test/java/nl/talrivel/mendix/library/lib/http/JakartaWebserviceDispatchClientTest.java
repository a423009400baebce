package nl.talrivel.mendix.library.lib.http;

/**
 * Runs lib's test against this part's Jakarta WebserviceDispatchClient, which comes ahead of
 * lib's javax class of the same name on this part's classpath.
 */
class JakartaWebserviceDispatchClientTest extends WebserviceDispatchClientTest {
}
