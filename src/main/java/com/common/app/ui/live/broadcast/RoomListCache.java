/*
 * Static state handed from the room list to the live screen: rooms, tapped index, room type and
 * paging state, written on a tap and read by the live screen.
 */
package com.common.app.ui.live.broadcast;

import com.common.app.network.response.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Room list state handed from the room list to the live screen.
 */
public class RoomListCache {

    public static List<Room> rooms = new ArrayList<>();

    public static int roomType;

    public static int position;

    public static int page;

    public static boolean hasMore;

    static List<Room> getRoomsFromPosition() {
        try {
            if (rooms != null && !rooms.isEmpty()) {
                // Returns a view of rooms from position on; a position past the size throws, and
                // an empty list is returned instead.
                return rooms.subList(position, rooms.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static void clearRooms() {
        if (rooms != null) {
            rooms.clear();
        }

    }

}
