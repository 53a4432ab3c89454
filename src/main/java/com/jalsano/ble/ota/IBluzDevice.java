/*
 * Declares how a Bluetooth link is driven: connect and disconnect by BluetoothDevice, report
 * events through the two nested listeners, name the service and transmit and receive
 * characteristics as strings, and hand out an IBluzIO for data.
 */
package com.jalsano.ble.ota;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public interface IBluzDevice
{

    static interface OnConnectionListener
    {
        void onConnected(BluetoothDevice btDevice);

        void onDisconnected(BluetoothDevice btDevice);
    }

    static interface OnDiscoveryListener
    {
        public void onConnectionStateChanged(BluetoothDevice device, int newDeviceFoundCnt);
    }


    /**
     * Both connect and disconnect declare reflection exceptions, which callers must catch or
     * rethrow.
     */
    void connect(BluetoothDevice btDevice) throws InvocationTargetException, IllegalAccessException;

    void setOnConnectionListener(OnConnectionListener listener);

    void disconnect(BluetoothDevice btDevice) throws InvocationTargetException, IllegalAccessException;

    void setServiceAndCharacter(String service, String txChar, String rxChar);

    IBluzIO getIO();

    void release();

    void setOnDiscoveryListener(OnDiscoveryListener mOnDiscoveryListener);

    ArrayList<BluetoothDevice> getConnectedDeviceList();
}
