/*
 * Checks round trips through CryptoUtils and SecureStore: the hex output hides the plaintext,
 * AuthHelper reads the same hex, and stored values come back through the store while the raw
 * preference does not hold the plaintext. Missing or empty stores read as null.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.alipay.apmobilesecuritysdk.f.SecureStore;
import com.renmetor.myapplication2.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import api.AuthHelper;

public class CryptoTest extends AppTest {

    @Test
    public void encryptedHexDecryptsBackAndIsHeaderValue() {
        String hex = CryptoUtils.encrypt("T123456");
        assertNotEquals("T123456", hex);
        assertEquals("T123456", CryptoUtils.decrypt(hex));
        assertEquals("T123456", AuthHelper.decrypt(hex));
        // The two-argument overloads take the key explicitly; with getKey() on both sides they
        // must carry non-ASCII text through intact.
        assertEquals("值", CryptoUtils.decrypt(CryptoUtils.getKey(), CryptoUtils.encrypt(CryptoUtils.getKey(), "值")));
        // Hex that does not decrypt must give null rather than an exception.
        assertNull(CryptoUtils.decrypt("00FF"));
    }

    @Test
    public void secureStoreKeepsValuesInPreferencesAndFiles() {
        SecureStore.writePreference(RuntimeEnvironment.getApplication(), "store", "token", "abc");
        assertEquals("abc", SecureStore.readPreference(RuntimeEnvironment.getApplication(), "store", "token"));
        // Reading the preference file directly shows that writePreference stores an encoded form,
        // not the plaintext.
        assertNotEquals("abc", RuntimeEnvironment.getApplication().getSharedPreferences("store", 0).getString("token", null));
        SecureStore.writeFile("file_store", "token", "xyz");
        assertEquals("xyz", SecureStore.readFile("file_store", "token"));
    }

    @Test
    public void emptyKeyOrMissingValueGivesNull() {
        // Each case must return null rather than throw: an empty store name, a missing key, an
        // empty file name and a file never written.
        assertNull(SecureStore.readPreference(RuntimeEnvironment.getApplication(), "", "token"));
        assertNull(SecureStore.readPreference(RuntimeEnvironment.getApplication(), "store", "missing"));
        assertNull(SecureStore.readFile("", "token"));
        assertNull(SecureStore.readFile("no_such_store", "token"));
    }
}
