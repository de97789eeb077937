/*
 * Holds one block of raw data with a fixed capacity, a four-byte address and a recorded block
 * length. The setters copy values in, and the getters return the internal arrays themselves.
 */
package com.mivivex.ble_plugin.utils;

class HexData {
    private byte[] data;
    private int initDataLen;
    private int dataBlockLen = 0;
    private byte[] dataAddress = new byte[4];

    public HexData(int initValueLen) {
        this.initDataLen = initValueLen;
        this.data = new byte[this.initDataLen];
    }

    public byte[] getHexData() {
        return this.data;
    }

    public byte[] getAddress() {
        return this.dataAddress;
    }

    public int getDataBlockLength() {
        return this.dataBlockLen;
    }

    public boolean saveData(byte[] newData, int newLen) {
        // Rejects data longer than the capacity. Otherwise only the first newLen bytes are
        // overwritten, and the rest keep their old values.
        if (newLen > this.initDataLen) {
            return false;
        } else {
            for(int i = 0; i < newLen; ++i) {
                this.data[i] = newData[i];
            }
            return true;
        }
    }

    public boolean setBlockLen(int dataBlockLength) {
        this.dataBlockLen = dataBlockLength;
        return true;
    }

    public boolean setDataAddress(byte[] addr, short addrLen) {
        if (addrLen > 4) {
            return false;
        } else {
            // All four bytes are copied whatever addrLen is, so addr needs at least four elements.
            for(int i = 0; i < 4; ++i) {
                this.dataAddress[i] = addr[i];
            }
            return true;
        }
    }
}
