// The start command, not a test: the stub servers come up, then the app runs from its launcher
// under Robolectric (its host here) with the native library, on a device with an IMEI and
// READ_PHONE_STATE granted, and the room list it shows is printed.
// Run: mvn -q test -Dtest=StartApp -Dquiet=false
package com.alvobex;

import java.util.HashMap;

import org.junit.Test;

public class StartApp extends AppTestBase {
    @Test
    public void start() {
        BrastActivity a = roomList();
        System.out.println("== room list (" + a.rooms.size() + " rooms) ==");
        for (HashMap<String, Object> room : a.rooms)
            System.out.println(room.get("roomid") + "  " + room.get("t") + " / " + room.get("d") + "  users "
                    + room.get("u") + ("1".equals(room.get("signed")) ? "  [locked]" : ""));
    }
}
