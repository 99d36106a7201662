/*
 * Checks CryptoUtils: encrypting and then decrypting gives back the input, non-ASCII text
 * included; decrypt returns null for text that is no payload; the key is derived from SHA-1 hex.
 */
package sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        String raw = "{\"name\":\"设备\",\"count\":7}";
        String encrypted = CryptoUtils.encrypt(raw);
        assertNotEquals(raw, encrypted);
        assertEquals(raw, CryptoUtils.decrypt(encrypted));
    }

    @Test
    public void decryptOfTextThatIsNoPayloadIsNull() {
        assertNull(CryptoUtils.decrypt("not a payload"));
    }

    @Test
    public void keyAndHexAreSixteenCharsOfSha1() {
        // The first value is the standard SHA-1 hex digest of abc; the key must equal the first 16
        // hex characters of the digest of the fixed prefix plus the seed.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CryptoUtils.sha1Hex("abc"));
        String key = new String(CryptoUtils.deriveKey("k"));
        assertEquals(CryptoUtils.sha1Hex("AES_KEY_PLACEHOLDER_k").substring(0, 16), key);
    }
}
