/*
 * Declares a byte stream for device data, with buffered, single-value and typed reads, plus write
 * and flush.
 */
package com.jalsano.ble.ota;

public interface IBluzIO
{

    public int read(byte[] buffer, int offset, int readLength) throws Exception;
    
    public int read() throws Exception;

    public int readInt() throws Exception;

    public short readShort() throws Exception;

    public void write(byte[] data) throws Exception;

    public void flush() throws Exception;

}
