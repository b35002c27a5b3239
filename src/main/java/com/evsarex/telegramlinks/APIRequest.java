/*
 * Builds a JSON request whose "method" entry is set at construction, and serializes it either as
 * plain JSON or in encrypted form. For encryption, a fresh eight-character key is appended to the
 * shared first key, the JSON is encrypted with that combined key by APIEncryption, and the eight
 * characters are prepended to the result so the receiver can split them back off.
 */
package com.evsarex.telegramlinks;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class APIRequest {
    private String method;

    public static final String EncryptionFirstKey = "YOUR_KEY";
    private JSONObject jObject = new JSONObject();

    public APIRequest(String method) {
        this.method = method;
        addParam("method", method);
    }

    public void addParam(String key, Object value) {
        try {
            // JSONObject.put replaces an existing entry, so adding "method" again would overwrite
            // the value set in the constructor.
            jObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonString(){
        return jObject.toString();
    }

    private String randomKey() {
        char[] chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*".toCharArray();
        StringBuilder key = new StringBuilder();
        Random random = new Random();
        // The loop always yields exactly eight characters, each drawn from the 70-character
        // alphabet; APIResponse relies on this fixed length when it splits a reply.
        for (int i = 0; i < 8; i++) {
            char c = chars[random.nextInt(chars.length)];
            key.append(c);
        }
        return key.toString();
    }

    private String mergeKeys(String key1, String key2) {
        String keyB = new StringBuilder(key2).reverse().toString();
        return key1.substring(0, 4) + keyB.substring(0, 4) + key1.substring(4, 8) + keyB.substring(4, 8);
    }

    public String getEncryptedData() throws Exception {
        String jsonStr = jObject.toString();

        String secondKey = randomKey();
        String key = EncryptionFirstKey + secondKey;

        // The output holds the plain eight key characters first, then the ciphertext.
        return secondKey + APIEncryption.encrypt(jsonStr, key);
    }
}
