package com.alvobex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules of UdpData's receive loop: bad packets and sizes are refused, good ones kept. */
public class UdpDataTest extends AppTestBase {

    static byte[] packet(int command, int... ints) {
        ByteBuffer b = ByteBuffer.allocate(20 + 8).putInt(command);
        for (int v : ints)
            b.putInt(v);
        return b.array();
    }

    /** A command 7 data packet: length, offset, frame timestamp, count and sequence, payload. */
    static byte[] data(int len, int offset, int stamp, int count, int seq, int payload) {
        ByteBuffer b = ByteBuffer.allocate(20 + payload).putInt(7).putInt(len).putInt(offset).putInt(stamp);
        b.put((byte) count).put((byte) seq);
        return b.array();
    }

    @Test
    public void badPacketsAndSizesAreRefused() throws Exception {
        FlashData fd = new FlashData();
        List<Message> got = new ArrayList<>();
        fd.myViewUpdateHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        fd.m_ds = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        fd.m_ds.setSoTimeout(5000);
        fd.strHost = "127.0.0.1";
        fd.m_iRoomId = 1;
        fd.m_strPassword = "";
        fd.m_bRunning = true;
        byte[] text = "大家好".getBytes(StandardCharsets.UTF_8);
        ByteBuffer talk = ByteBuffer.allocate(12 + text.length).putInt(4).putInt(text.length).putInt(1001).put(text);
        byte[][] sent = {
            packet(19, 7, -1),                  // negative packet count
            packet(19, 7, Integer.MAX_VALUE),   // a count whose buffer would overflow
            packet(19, 7, 2),                   // frame 7 in two packets
            data(100, 0, 7, 2, 1, 10),          // longer than the datagram carries
            data(10, 0, 7, 2, 3, 10),           // sequence past the count
            data(10, 2795, 7, 2, 2, 10),        // offset past the frame's buffer
            data(10, 0, 7, 2, 1, 10),           // good
            data(10, 0, 7, 2, 1, 10),           // repeated
            data(10, 0, 8, 2, 1, 10),           // no such frame
            packet(4, 500, 1001),               // text longer than the datagram
            talk.array(),
            packet(1, 0x02000000),              // status 2: the room closed
        };
        try (DatagramSocket out = new DatagramSocket()) {
            for (byte[] b : sent)
                out.send(new DatagramPacket(b, b.length, fd.m_ds.getLocalSocketAddress()));
        }
        fd.UdpData();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fd.pgkList.size());
        FrameEntry frame = fd.pgkList.peek();
        assertEquals(7, frame.timestamp);
        assertEquals(2800, frame.data.length);
        assertEquals(10, frame.index);
        assertEquals(1, frame.children.get(0).value);
        assertEquals(0, frame.children.get(1).value);
        assertEquals(2, got.size());
        assertEquals(4, got.get(0).what);
        assertEquals("大家好", got.get(0).obj);
        assertEquals(2, got.get(1).what);
        assertFalse(fd.m_bRunning);
        assertTrue(fd.m_ds.isClosed());
    }
}
