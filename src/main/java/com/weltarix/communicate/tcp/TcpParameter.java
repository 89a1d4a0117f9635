/*
 * Host and port read by the TCP engines; port starts at -1, so set it before init.
 */
package com.weltarix.communicate.tcp;

import com.weltarix.communicate.CommParameter;

public class TcpParameter extends CommParameter {
    public String host;
    public int port = -1;

    @Override
    public void initFromFile(String filePath) {

    }
}
