// Stand-in for the serial port device library (native termios code), which is not served here;
// only the members this app calls. It opens the device path as a plain file, so the engine runs
// against a pty or FIFO; baud rate and flags are not applied.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    /**
     * A device that cannot be opened gives an IOException (FileNotFoundException), which the
     * engine catches. A FIFO open waits until its other end is opened.
     */
    public SerialPort(File device, int baudrate, int flags) throws IOException {
        inputStream = new FileInputStream(device);
        try {
            outputStream = new FileOutputStream(device);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
    }
}
