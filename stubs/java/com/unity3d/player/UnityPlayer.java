/*
 * Stand-in for Unity's player, which no registry serves: only the member that the plug-in calls.
 * It keeps each message (game object, method, text) so that the example and the tests can read
 * what Unity would have received.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Unlike Unity, nothing is delivered to any game object.
        messages.add(new String[] {gameObject, methodName, message});
    }
}
