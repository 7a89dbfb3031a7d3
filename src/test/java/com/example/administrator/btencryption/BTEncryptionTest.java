/*
 * Checks what the BTEncryption constructor does to the bytes it is given and to its sendData
 * array. The first test shows that it writes the ciphered word back into the caller's array, most
 * significant byte first. The second shows that two inputs differing only in the first byte still
 * differ after ciphering when the next byte has its high bit set.
 */
package com.example.administrator.btencryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Under Robolectric, as the app loads it: the native library binds to one class loader.
@RunWith(RobolectricTestRunner.class)
public class BTEncryptionTest {

    @Test
    public void packetCarriesTheCipheredFirstWordBigEndianAndKeepsTheOthers() {
        byte[] data = {1, 2, 3, 4};
        BTEncryption encryption = new BTEncryption(0xFF0110, 0x50, data);
        // The first slot of sendData holds the ciphered word, and the second and third slots hold
        // the two other constructor arguments unchanged.
        int word = encryption.sendData[0];
        assertNotEquals(0x01020304, word);
        // The array passed in is overwritten in place: for this to pass, its four bytes must equal
        // the word from sendData[0] split high byte first.
        assertArrayEquals(new byte[]{(byte) (word >> 24), (byte) (word >> 16), (byte) (word >> 8), (byte) word}, data);
        assertEquals(0xFF0110, encryption.sendData[1]);
        assertEquals(0x50, encryption.sendData[2]);
    }

    @Test
    public void packetsDifferingInTheFirstByteStayApartWhenALaterByteIsHigh() {
        // Only byte 0 differs between the two arrays, and byte 1 is 0x80, so its top bit is set.
        byte[] first = {0, (byte) 0x80, 0, 0};
        byte[] second = {(byte) 0xFF, (byte) 0x80, 0, 0};
        new BTEncryption(0xFF0110, 0x50, first);
        new BTEncryption(0xFF0110, 0x50, second);
        assertFalse(Arrays.equals(first, second));
    }
}
