/*
 * Holds two nested enums: chatroom actions from login through leaving, and the states a chatroom
 * connection can report.
 */
package net.lantetix.phone.chatroom;

public class ChatroomTypes {

    public static enum ChatroomAction {
        UNKNOWN,
        LOGIN,
        CONNECT,
        ABNORMAL_CONNECTION,
        LEAVE
    }
    
    public static enum ConnectionStatus {
        CONNECTED,
        INVALID_PARAMETERS,
        ABNORMAL_CONNECTION,
        ERROR,
        LOGOUT,
        DISCONNECTED
    }

}
