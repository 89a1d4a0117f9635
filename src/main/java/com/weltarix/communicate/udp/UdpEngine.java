/*
 * Exchanges UDP datagrams over one DatagramSocket that a receive thread and a sender consumer
 * thread share. init calls finalize to tear down any earlier socket and threads, binds a new
 * socket, sizes its buffers and starts both threads, returning 0 or -1. send splits a buffer into
 * datagrams addressed to peerAddress/peerPort, and asyncSend queues the data so the sender thread
 * can pass it to that same send. Incoming datagrams go to commCallback.onDataReceive on the
 * receive thread.
 */
package com.weltarix.communicate.udp;

import android.util.Log;

import com.weltarix.communicate.CommEngine;
import com.weltarix.communicate.concurrent.ConsumerThread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpEngine extends CommEngine<UdpParameter> {
	private DatagramSocket socket;
	private SenderThread senderThread;
	private ReceiveThread receiveThread;

	/**
	 * 1 MiB (1048576 bytes), used both as the requested socket buffer sizes and as the fixed
	 * receive buffer length.
	 */
	private final static int ECHO_MAX = 1024*1024;

	public UdpEngine(UdpParameter param) {
		super();
		configParameter(param);
	}

	@Override
	public void asyncSend(byte[] data, int offset, int length) {
		// Only queues the data; the transfer happens later on the sender thread. senderThread is
		// created in init, so init must have succeeded first.
		senderThread.addTask(new DataInfo(data,offset,length));
	}

	@Override
	public void finalize() {
		if (receiveThread != null)
            receiveThread.interrupt();
		receiveThread = null;
		if (senderThread != null)
			senderThread.interrupt();
		senderThread = null;
		
		if (socket != null) {
			if (!socket.isClosed()) {
				socket.close();
			}
			socket = null;
		}
		
	}

	@Override
	public int init() {
		// Closing the previous socket and stopping the old threads first lets init be called again
		// to rebind.
		finalize();
		try {
			// -1 binds any free local port, otherwise the configured port.
			if (commParameter.port == -1) {
				socket = new DatagramSocket();
			} else {
				socket = new DatagramSocket(commParameter.port);
			}
			socket.setReceiveBufferSize(ECHO_MAX);
			socket.setSendBufferSize(ECHO_MAX);
			receiveThread = new ReceiveThread(socket);
			receiveThread.start();
			senderThread = new SenderThread(socket);
			senderThread.start();
		} catch (SocketException e) {			
			e.printStackTrace();
			// Clears whatever was created before the failure, so send(DatagramPacket) then returns
			// false.
			finalize();
			return -1;
		}
		return 0;
	}

	@Override
	public boolean send(byte[] buffer, int offset, int len) {

		// 65507 is the largest UDP payload over IPv4. For example, len 150000 goes out as 65507,
		// 65507 and 18986 bytes.
		int udpLen = 65507;
		//超出udp最大尺寸分包发送
		try {
			InetAddress addr = InetAddress.getByName(commParameter.peerAddress);
			while  (len > 0) {
			    int packetLen = Math.min(udpLen, len);
                DatagramPacket dp;
                if ( commParameter.peerPort == -1) {
                    dp = new DatagramPacket(buffer, offset, packetLen);
                } else {
                    dp = new DatagramPacket(buffer, offset, packetLen, addr, commParameter.peerPort);
                }
                // Stops at the first failed datagram; chunks already sent are not undone.
                if (! send(dp)) {
                    return false;
                }

                offset += packetLen;
                len -= packetLen;
            }
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	public boolean send(DatagramPacket dp) {

		boolean result = true;
		if (socket != null) {
			try {
				socket.send(dp);
				Log.e("TAG","send success!!!");
                Log.e("TAG"," packet.getAddress()===="+dp.getAddress());
                Log.e("TAG","packet.getPort()===="+dp.getPort());
                Log.e("TAG","packet.getLength()===="+dp.getLength());
                Log.e("TAG","packet.getOffset()===="+dp.getOffset());
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	private class ReceiveThread extends Thread {

		DatagramSocket receiveSocket;
		public ReceiveThread(DatagramSocket socket) {
			receiveSocket = socket;
		}
		@Override
		public void run() {
			// One packet and its 1 MiB buffer are reused for every datagram.
			DatagramPacket packet = new DatagramPacket(new byte[ECHO_MAX], ECHO_MAX);
			while (! isInterrupted() && receiveSocket != null) {
				try {
					// receive shrinks the packet length to the last datagram's size, so the length
					// is reset or a later, larger datagram would be cut short.
					packet.setLength(ECHO_MAX);
					receiveSocket.receive(packet);
					if (packet.getLength() > 0) {
						commCallback.onDataReceive(packet.getData(), packet.getLength());
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Closing the socket in finalize makes receive throw, which ends the loop;
					// interrupt alone does not unblock receive.
					break;
				}
			}
		}
		
	}
	
	private class SenderThread extends ConsumerThread<DataInfo> {

		public SenderThread(DatagramSocket socket) {
			
		}
		@Override
		public void consume(DataInfo dataInfo) {
			send(dataInfo.data, dataInfo.start, dataInfo.length);
		}
		
	}
}
