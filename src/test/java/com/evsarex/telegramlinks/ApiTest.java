/*
 * Checks WebAPIRequest and APIResponse against the LinksServer that AppTestBase starts: first a
 * request round trip, then the ways a reply becomes an error. Results come back through the
 * listener into the two fields, and send idles the main looper until the listener has run.
 */
package com.evsarex.telegramlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ApiTest extends AppTestBase {
    /**
     * Written by the listener on the main looper; send waits until response is non-null.
     */
    private boolean success;
    private APIResponse response;

    private void send(String method, boolean showError) throws Exception {
        WebAPIRequest request = new WebAPIRequest(RuntimeEnvironment.getApplication(),
                new WebAPIRequest.WebAPIRequestListener() {
                    @Override
                    public void onWebAPIRequestResult(WebAPIRequest request, String method, boolean ok, APIResponse answer) {
                        success = ok;
                        response = answer;
                    }
                }, method);
        request.addParam("link_id", "3");
        request.exec(false, showError);
        // onPostExecute runs on the main looper, which waitFor keeps idling.
        waitFor(() -> response != null);
    }

    @Test
    public void requestAndResponseRoundTrip() throws Exception {
        send("link.like", false);
        assertTrue(success);
        assertEquals(3, response.getIntOutput("link_id"));
        assertEquals(4, response.getIntOutput("like_count"));
        assertEquals("1", response.getStrOutput("liked"));
    }

    @Test
    public void responseErrors() throws Exception {
        // Decoding failures need no server: a body too short to hold its prefix, and a body whose
        // text after the first eight characters does not decrypt.
        assertEquals("invalid response", new APIResponse("short").error);
        assertEquals("Error decrypting data", new APIResponse("abcdefghNotCipherText").error);
        // Builds a reply as the test expects it: this eight-character key, then JSON encrypted
        // under EncryptionFirstKey joined with that key.
        String secondKey = "k3y!ABCD";
        APIResponse refused = new APIResponse(secondKey + APIEncryption.encrypt(
                "{\"success\":true,\"error\":\"banned\"}", APIRequest.EncryptionFirstKey + secondKey));
        // The error field wins even though success is true in the JSON.
        assertEquals("banned", refused.error);
        assertFalse(refused.success);

        // showError is true, so the server's error text also shows as a toast.
        send("link.delete", true);
        assertFalse(success);
        assertEquals("unknown method", response.error);
        assertEquals("unknown method", ShadowToast.getTextOfLatestToast());
    }
}
