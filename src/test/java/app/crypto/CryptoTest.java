package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.alipay.apmobilesecuritysdk.f.a_2;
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
        assertEquals("值", CryptoUtils.decrypt(CryptoUtils.getKey(), CryptoUtils.encrypt(CryptoUtils.getKey(), "值")));
        assertNull(CryptoUtils.decrypt("00FF"));
    }

    @Test
    public void secureStoreKeepsValuesInPreferencesAndFiles() {
        a_2.a(RuntimeEnvironment.getApplication(), "store", "token", "abc");
        assertEquals("abc", a_2.a(RuntimeEnvironment.getApplication(), "store", "token"));
        assertNotEquals("abc", RuntimeEnvironment.getApplication().getSharedPreferences("store", 0).getString("token", null));
        a_2.a("file_store", "token", "xyz");
        assertEquals("xyz", a_2.a("file_store", "token"));
    }

    @Test
    public void emptyKeyOrMissingValueGivesNull() {
        assertNull(a_2.a(RuntimeEnvironment.getApplication(), "", "token"));
        assertNull(a_2.a(RuntimeEnvironment.getApplication(), "store", "missing"));
        assertNull(a_2.a("", "token"));
        assertNull(a_2.a("no_such_store", "token"));
    }
}
