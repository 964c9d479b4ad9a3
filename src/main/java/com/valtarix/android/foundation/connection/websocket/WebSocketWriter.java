package com.valtarix.android.foundation.connection.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.valtarix.android.foundation.connection.apache.NameValuePair;
import com.valtarix.android.foundation.connection.websocket.WebSocketMessage.BinaryMessage;
import com.valtarix.android.foundation.connection.websocket.WebSocketMessage.ClientHandshake;
import com.valtarix.android.foundation.connection.websocket.WebSocketMessage.Close;
import com.valtarix.android.foundation.connection.websocket.WebSocketMessage.ConnectionLost;
import com.valtarix.android.foundation.connection.websocket.WebSocketMessage.Error;
import com.valtarix.android.foundation.connection.websocket.WebSocketMessage.Ping;
import com.valtarix.android.foundation.connection.websocket.WebSocketMessage.Pong;
import com.valtarix.android.foundation.connection.websocket.WebSocketMessage.RawTextMessage;
import com.valtarix.android.foundation.connection.websocket.WebSocketMessage.TextMessage;
import com.valtarix.android.foundation.utility.QLog;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.nio.channels.SocketChannel;
import java.util.Random;

/**
 * WebSockets writer. 
 * 
 * This writes WebSockets messages from a message queue as WebSockets
 * data frames over a socket.
 */
public class WebSocketWriter extends Handler {
	
	private static final String TAG = WebSocketWriter.class.getName();
	private static final boolean DEBUG = true;

	private final Handler mMaster;
	private final Looper mLooper;	
	private final SocketChannel mSocket;
	private final WebSocketOptions mOptions;
	
	private final Random mRng = new Random();
	private final ByteBufferOutputStream mBuffer;

	
    /**
     * Create new WebSockets background writer.
     * 
     * @param looper The message looper of the background thread on which
     * this object is created.
     * @param master The message handler of master (foreground thread).
     * @param socket The socket channel created on foreground thread.
     * @param options WebSockets connection options.
     */
	public WebSocketWriter(Looper looper, Handler master, SocketChannel socket, WebSocketOptions options) {
		super(looper);
		
		mLooper = looper;
		mMaster = master;
		mSocket = socket;
		mOptions = options;
		
        /*
         * Reusable buffer for preparing frames (max frame payload plus frame header).
         */
		mBuffer = new ByteBufferOutputStream(options.getMaxFramePayloadSize() + 14,	256 * 1024);
		
		if (DEBUG ) QLog.d(TAG, "created");
	}


    /**
     * Forward message to background writer.
     *
     * @param msg Message to send to background writer.
     */
	public void forward(Object msg) {
		Message message = obtainMessage();
		message.obj = msg;
		sendMessage(message);
	}
	
	
    /**
     * Notify master (foreground thread).
     *
     * @param msg Message to send to master.
     */
	private void notify(Object msg) {
		Message message = mMaster.obtainMessage();
		message.obj = msg;
		mMaster.sendMessage(message);
	}
	
	
    /**
     * Create new key for WebSockets handshake.
     *
     * @return WebSockets handshake key (Base64 encoded).
     */
	private String newHandshakeKey() {
		
		final byte[] ba = new byte[16];
		mRng.nextBytes(ba);
		return Base64.encodeToString(ba, Base64.NO_WRAP);
	}
	
	
    /**
     * Create new (random) frame mask.
     *
     * @return (random) frame mask (4 octets).
     */
	private byte[] newFrameMask() {
		
		final byte[] ba = new byte[4];
		mRng.nextBytes(ba);
		return ba;
	}
	
	
    /**
     * Process WebSockets client handshake and send to server.
     *
     * @see WebSocketMessage.ClientHandshake
     * @param message Client handshake message from master.
     * @throws UnsupportedEncodingException When unknown character encoding encountered for string to byte array conversion.
     */
	private void sendClientHandshake(ClientHandshake message) throws UnsupportedEncodingException {

		String path;
		if (message.mQuery != null) {
			path = message.mPath + "?" + message.mQuery;
		} else {
			path = message.mPath;
		}
		
		/// GET /appliances/manager HTTP/1.1 
		mBuffer.write("GET " + path + " HTTP/1.1");
		mBuffer.crlf();
		
		/// Host: server.example.com 
		mBuffer.write("Host: " + message.mHost);
		mBuffer.crlf();
		
		/// Upgrade: WebSocket 
		mBuffer.write("Upgrade: WebSocket");
		mBuffer.crlf();
		
		/// Connection: Upgrade 
		mBuffer.write("Connection: Upgrade");
		mBuffer.crlf();
		
		/// Sec-WebSocket-Key: c3BsZQ==nonce==
		mBuffer.write("Sec-WebSocket-Key: " + newHandshakeKey());
		mBuffer.crlf();

		/// Origin: http://example.com 
		if (message.mOrigin != null && !message.mOrigin.equals("")) {
			mBuffer.write("Origin: " + message.mOrigin);
			mBuffer.crlf();
		}
		
		/// Sec-WebSocket-Protocol: chat, superchat  
		if (message.mSubprotocols != null && message.mSubprotocols.length > 0) {
			mBuffer.write("Sec-WebSocket-Protocol: ");
			for (int i = 0; i < message.mSubprotocols.length; ++i) {
				mBuffer.write(message.mSubprotocols[i]);
				if (i != message.mSubprotocols.length - 1) {
					mBuffer.write(", ");
				}
			}
			mBuffer.crlf();
		}
		
		/// Sec-WebSocket-Version: 13 
		mBuffer.write("Sec-WebSocket-Version: 13");
		mBuffer.crlf();
			
		/// add other server custom header like: token
		if (message.mHeaderList != null) {
			for (NameValuePair nvp : message.mHeaderList) {
				mBuffer.write(nvp.getName()+":"+nvp.getValue());
				mBuffer.crlf();
			}
		}
		
		/// finish with empty line
		mBuffer.crlf();		
		
	}

		
    /**
     * Process WebSockets close and send to server.
     *
     * @see WebSocketMessage.Close
     * @param message Close message from master.
     * @throws WebSocketException When close payload exceeds 125 octets.
     * @throws UnsupportedEncodingException When unknown character encoding for string to byte array conversion encountered.
     */
	private void sendClose(Close message) throws WebSocketException, UnsupportedEncodingException {
		
		if (message.mCode > 0) {
			
			byte[] payload = null;

			if (message.mReason != null && !message.mReason.equals("")) {
				byte[] pReason = message.mReason.getBytes("UTF-8");
				payload = new byte[2 + pReason.length];
				for (int i = 0; i < pReason.length; ++i) {
					payload[2 + i] = pReason[i];
				}
			} else {
				payload = new byte[2];
			}
			
			if (payload != null && payload.length > 125) {
				throw new WebSocketException("close payload exceeds 125 octets");
			}
			
			payload[0] = (byte) ((message.mCode >> 8) & 0xff);
			payload[1] = (byte) (message.mCode & 0xff);

			sendFrame(8, true, payload);

		} else {
			sendFrame(8, true, null);
		}
		
	}

		
    /**
     * Process WebSockets ping and send to server.
     *
     * @see WebSocketMessage.Ping
     * @param message Ping message from master.
     * @throws WebSocketException When ping payload exceeds 125 octets.
     */
	private void sendPing(Ping message) throws WebSocketException {
		
		if (message.mPayload != null && message.mPayload.length > 125) {
			throw new WebSocketException("ping payload exceeds 125 octets");
		}
		sendFrame(9, true, message.mPayload);
		
	}

		
    /**
     * Process WebSockets pong and send to server.
     *
     * @see WebSocketMessage.Pong
     * @param message Pong message from master.
     * @throws WebSocketException When pong payload exceeds 125 octets.
     */	
	private void sendPong(Pong message) throws WebSocketException {
		
		if (message.mPayload != null && message.mPayload.length > 125) {
			throw new WebSocketException("pong payload exceeds 125 octets");
		}
		sendFrame(10, true, message.mPayload);		
		
	}

		
    /**
     * Process WebSockets binary message and send to server.
     *
     * @see WebSocketMessage.BinaryMessage
     * @param message Binary message from master.
     * @throws WebSocketException When message payload exceeds limits.
     */	
	private void sendBinaryMessage(BinaryMessage message) throws WebSocketException {
		
		if (message.mPayload.length > mOptions.getMaxMessagePayloadSize()) {
			throw new WebSocketException("message payload exceeds payload limit");
		}
		sendFrame(2, true, message.mPayload);
		
	}
	

    /**
     * Process WebSockets text message and send to server.
     *
     * @see WebSocketMessage.TextMessage
     * @param message Text message from master.
     * @throws WebSocketException When message payload exceeds limits.
     * @throws UnsupportedEncodingException When unknown character encoding for string to byte array conversion encountered.
     */	
	private void sendTextMessage(TextMessage message) throws WebSocketException, UnsupportedEncodingException {
		
		byte[] payload = message.mPayload.getBytes("UTF-8");
		if (payload.length > mOptions.getMaxMessagePayloadSize()) {
			throw new WebSocketException("message payload exceeds payload limit");
		}
		sendFrame(1, true, payload);
	}
	
	
    /**
     * Process WebSockets raw text message and send to server.
     *
     * @see WebSocketMessage.RawTextMessage
     * @param message Raw text message from master.
     * @throws WebSocketException When message payload exceeds limits.
     */	
	private void sendRawTextMessage(RawTextMessage message) throws WebSocketException {
		
		if (message.mPayload.length > mOptions.getMaxMessagePayloadSize()) {
			throw new WebSocketException("message payload exceeds payload limit");
		}
		sendFrame(1, true, message.mPayload);
		
	}
	

    /**
     * Sends a WebSockets frame to server (voids payload).
     * 
     * @param opcode Frame opcode.
     * @param fin True if this is a final fragment.
     * @param payload Payload (or null).
     */
	protected void sendFrame(int opcode, boolean fin, byte[] payload) {
        if (payload != null) {
        	sendFrame(opcode, fin, payload, 0, payload.length);
        } else {
        	sendFrame(opcode, fin, null, 0, 0);
        }
	}
	
	
   /**
    * Sends a WebSockets frame to server (voids payload).
    * 
    * @param opcode Frame opcode.
    * @param fin True if this is a final fragment.
    * @param payload Payload array or null (payload gets modified/masked in-place!).
    */
    protected void sendFrame(int opcode, boolean fin, byte[] payload, int offset, int length) {
       
        byte b0 = 0;
        if (fin) {
           b0 |= (byte)(1 << 7);
        }
        b0 |= (byte)opcode;
       
        mBuffer.write(b0);
       
        byte b = 0;
        byte[] mask = null;
       
        if (mOptions.getMaskClientFrames()) {
           /// when WebSockets client masks payload, it MUST set mask bit to 1
           b |= (byte)(1 << 7);
        }

        long len = length;
        
        if (len <= 125) {
           
           b |= (byte)len;
           mBuffer.write(b);
           
        } else if (len <= 0xffff) {
           
           b |= 126;
           mBuffer.write(b);
           
           /// 16-bit extended payload length (network byte order)
           mBuffer.write(new byte[] {(byte)((len >> 8) & 0xff), (byte)(len & 0xff)});
           
        } else {
           
           b |= 127;
           mBuffer.write(b);
           
           /// 64-bit extended payload length (network byte order)
           mBuffer.write(new byte[] {(byte)((len >> 56) & 0xff), (byte)((len >> 48) & 0xff),
                   (byte)((len >> 40) & 0xff), (byte)((len >> 32) & 0xff), (byte)((len >> 24) & 0xff),
                   (byte)((len >> 16) & 0xff), (byte)((len >> 8) & 0xff), (byte)(len & 0xff)});
        }
       
        if (mOptions.getMaskClientFrames()) {
            mask = newFrameMask();
            mBuffer.write(mask[0]);
            mBuffer.write(mask[1]);
            mBuffer.write(mask[2]);
            mBuffer.write(mask[3]);
        }

        if (len > 0) {
            
        	if (mOptions.getMaskClientFrames()) {
	            /// masking payload
	            for (int i = 0; i < len; ++i) {
	               payload[offset + i] = (byte)(payload[offset + i] ^ mask[i % 4]);
	            }
        	}
           
            mBuffer.write(payload, offset, length);           
        }
       
    }
	
						
    /**
     * Message handler (does message mapping).
     *
     * @param msg Message to handle.
     */
	@Override
	public void handleMessage(Message msg) {

		try {
			
			/// clear the buffer we use for preparing a message (frame)
			mBuffer.clear();
			
			/// handle message from master (might throw)
			processMessage(msg.obj);
			
			/// send prepared message (frame) over socket
			mBuffer.flip();		
			
			/// for non-blocking/multiplexed only ..
			/// .. break down into appropriate chunks
			while(mBuffer.remaining() > 0) {
				mSocket.write(mBuffer.getBuffer());	
			}
			
		} catch (SocketException e) {
				
			if (DEBUG) QLog.d(TAG, "run() : SocketException (" + e.toString() + ")");
			
			notify(new ConnectionLost());

		} catch (Exception e) {
			
			e.printStackTrace();
			notify(new Error(e));
			
		}
		
	}
	
	
    /**
     * Process message received from message handler.
     *
     * Override this in derived class!
     *
     * @param msg The message received from master.
     * @throws WebSocketException When invalid message was received or error condition is reached.
     * @throws UnsupportedEncodingException Unknown character encoding during "byte[] to String" or "String to byte[]" conversion for sending messages.
     */		
	protected void processMessage(Object msg) throws WebSocketException, UnsupportedEncodingException {

		if (msg instanceof TextMessage) {
			sendTextMessage((TextMessage) msg);

		} else if (msg instanceof RawTextMessage) {
			sendRawTextMessage((RawTextMessage) msg);

		} else if (msg instanceof BinaryMessage) {
			sendBinaryMessage((BinaryMessage) msg);

		} else if (msg instanceof Ping) {
			sendPing((Ping)msg);

		} else if (msg instanceof Pong) {
			sendPong((Pong)msg);

		} else if (msg instanceof Close) {
			sendClose((Close)msg);
			
		} else if (msg instanceof WebSocketMessage.ClientHandshake) {
			sendClientHandshake((ClientHandshake) msg);
			
		} else if (msg instanceof WebSocketMessage.Quit) {	
			mLooper.quit();
			if (DEBUG) QLog.d(TAG, "ended");
			
		} else {
			processAppMessage(msg);
		}

	}

	
	protected void processAppMessage(Object msg) throws WebSocketException {
		throw new WebSocketException("unknown message received by WebSocketWriter");
	}
	
	
}
