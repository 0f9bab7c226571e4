// Stand-in for the TUTK IOTC P2P SDK (com.tutk.IOTC), which no registry serves: Packet's helper
// that reads a 4-byte int out of a received buffer.
package com.tutk.IOTC;

public class Packet {

    /**
     * Reads the 4 bytes at offset as an int, most significant byte first when bigEndian is true
     * and least significant first otherwise. Fewer than 4 bytes from offset throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte[] data, int offset, boolean bigEndian) {
        if (bigEndian) {
            return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                    | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
        }
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
                | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
    }
}
