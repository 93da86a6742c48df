/*
 * Keeps one static RFCOMM socket to a telescope and runs request-response exchanges over it.
 * openConnection connects to the saved adapter address, or else tries each bonded device until one
 * connects. doTelescopeCommand then writes a command and reads the reply with a timeout that
 * restarts per byte, and closeConnection releases the socket. All methods share btSock, so only
 * one connection exists at a time.
 */
package com.norvelin.skysafari.scope;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvelin.skysafari.SkySafariActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnection
{
    public static final int    BT_PERMISSION_REQUEST_CODE = 101;

    /**
     * Null means not connected; every method here reads or replaces it.
     */
    static BluetoothSocket btSock;	// bluetooth socket connection to telescope

    /**
     * Keys into the default shared preferences; this class reads only the address key.
     */
    public static String   BT_ADAPTER_NAME_KEY = "BTAdapterName";
    public static String   BT_ADAPTER_ADDR_KEY = "BTAdapterAddr";


    // ********************************** BLUETOOTH METHODS **********************************

    public static BluetoothSocket openConnection ()
    {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null)
        {
            try
            {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                String selectedBTAddr = pref.getString(BT_ADAPTER_ADDR_KEY,null);

                // A saved address is tried alone, with no fallback to other bonded devices.
                if (selectedBTAddr != null)
                {
                    BluetoothDevice btDevice = btAdapter.getRemoteDevice(selectedBTAddr);
                    openSocket (btDevice);
                }
                else {
                    Set<BluetoothDevice> btSet = btAdapter.getBondedDevices();

                    Iterator<BluetoothDevice> bdi = btSet.iterator();
                    // Stops at the first device whose socket connects; a socket left from an
                    // earlier call keeps the loop from running and is returned as is.
                    while (btSock == null && bdi.hasNext()) {
                        BluetoothDevice btDevice = bdi.next();
                        openSocket(btDevice);
                    }
                }
            }
            catch (Exception e)
            {
                btSock = null;
                e.printStackTrace();
            }


        }

        // Null when nothing connected; with no adapter, the current btSock is returned unchanged.
        return btSock;
    }

    private static void openSocket (BluetoothDevice btDevice)
    {
        try
        {
            // A service-record socket with a fixed UUID is tried first.
            btSock = btDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            if (btSock != null) btSock.connect();
        }
        catch (Exception e1)			// alternate method for creating socket...
        {
            // A socket that was created but failed to connect is closed before the fallback.
            if (btSock != null) try { btSock.close(); } catch (IOException c1) { }
            btSock = null;
            e1.printStackTrace();

            try
            {
                // The fallback looks up createRfcommSocket by reflection and opens channel 1; if
                // that also fails, btSock ends null.
                Method method = btDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
                btSock = (BluetoothSocket) method.invoke(btDevice, Integer.valueOf(1));
                if (btSock != null) btSock.connect();
            }
            catch (Exception e2)
            {
                if (btSock != null) try { btSock.close(); } catch (IOException c2) { }
                btSock = null;
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 on success, -8 when the streams fail or reading throws, -9 when the write fails
     * and -13 on timeout; rc receives the reply plus a terminating zero byte, so it needs room for
     * bufsiz+1 bytes.
     */
    public static int doTelescopeCommand(byte[] buf, int buflen, byte[] rc, int bufsiz, byte stop_char, int timeout_ms)
    {
        int state = 0;
        byte[] ignored = new byte[256];

        // 1. Attempt to get the output and input streams from the socket
        OutputStream os;
        InputStream is;
        try
        {
            os = btSock.getOutputStream();
            is = btSock.getInputStream();

            // attempt to read any garbage still left in stream...
            while (buf != null && is.available() >= 1)
            {
                // Stale bytes are drained only when a command is being sent, so a read-only call
                // keeps any pending input.
                int avail = Math.min(is.available(), ignored.length);
                is.read(ignored, 0, avail);
            }
        }
        catch (Exception e)
        {
            state = -8;
            return state;
        }


        try
        {
            // 2. Write bytes to socket (sending telescope command)
            if (buflen > 0 && buf != null)
            {
                try
                {
                    // buflen is only tested for being positive; the whole buf array is written.
                    os.write(buf);
                    os.flush();
                }
                catch (Exception w)
                {
                    state = -9;
                    return state;
                }
            }

            // A bufsiz below 1 makes this a write-only command that does not wait for a reply.
            if (bufsiz < 1) return state;

            // 3. Attempt to read back telescope response; the timeout restarts after each byte received
            int read_len = 0;
            long stop_tick = System.currentTimeMillis() + timeout_ms;

            // 4. Read bytes into buffer until we reach terminator char or exceed buffer
            while (true)
            {
                if (System.currentTimeMillis() >= stop_tick)
                {
                    state = -13;	// timeout
                    break;
                }

                // wait until telescope sends a response
                if (is.available() < 1)
                {
                    // Polls every millisecond instead of blocking in read, so the timeout check
                    // keeps running.
                    Thread.sleep(1);
                    continue;
                }

                read_len += is.read(rc, read_len, 1);
                // Example: with timeout_ms 500, a reply arriving one byte every 400 ms never times
                // out, while a 500 ms silence at any point ends with -13.
                stop_tick = System.currentTimeMillis()+timeout_ms;

                // Stops once bufsiz bytes are read or, when stop_char is nonzero, right after that
                // character, which stays in rc.
                if (read_len >= bufsiz)  break;
                if (stop_char != 0)
                {
                    if (rc[read_len-1] == stop_char) break;
                }
            }

            // Also runs after a timeout, so rc holds whatever partial reply arrived.
            rc[read_len] = 0;
        }
        catch (Exception e)
        {
            // a timeout already detected is still reported as a timeout
            if (state != -13)
                state = -8;
        }

        return state;
    }



    public static void closeConnection()
    {
        if (btSock == null) return;	// already closed

        try
        {
            // If any close throws, btSock stays set and a later call tries again.
            btSock.getInputStream().close();
            btSock.getOutputStream().close();
            btSock.close();
            btSock = null;
        }
        catch (IOException e)
        {
        }

    }



}
