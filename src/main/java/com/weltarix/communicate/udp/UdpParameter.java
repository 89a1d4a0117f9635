package com.weltarix.communicate.udp;

import com.weltarix.communicate.CommParameter;

public class UdpParameter extends CommParameter {
	public String peerAddress;
	/**
	 * -1 binds any free local port; other values bind that port.
	 */
	public int port = -1; //if is -1, client
	public int peerPort = -1; //if is -1, server

	@Override
	public void initFromFile(String filename) {
	}

}
