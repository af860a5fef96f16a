/*
 * Turns a streaming type and a player event into an integer event code. Only three events, in four
 * streaming types, get codes, which run from 1 to 12. Every other combination returns -1.
 */
package net.lantetix.phone.config;

public class PlayerEventCodes {
    public enum PlayerEvent { START_PLAY, COMPLETE_PLAY, PLAY, CONTINUE_PLAY, VIDEO_PLAYING, PAUSE, FULL_SCREEN, EXIT_FULL_SCREEN, SHARE, SEEK, PORTRAIT, LANDSCAPE, DANMAKU_ON, DANMAKU_OFF, RETRY, SOUND_ON, SOUND_OFF, PREV_VIDEO, NEXT_VIDEO, PLAY_PROGRESS, VIDEO_TITLE, GO_TO_CHAT_ROOM, RELATED_VIDEOS, REMIND_ON, REMIND_OFF, PLAY_TIME }

    /**
     * Codes come in blocks of three. Types 0, 1, 2 and 100 start at 1, 4, 7 and 10, and
     * VIDEO_PLAYING, COMPLETE_PLAY and PLAY_TIME add 0, 1 and 2 within a block. For example, type
     * 2 with PLAY_TIME gives 7 + 2 = 9. Type 3, or the event PAUSE, gives -1, and so does a null
     * event, because == against null matches no branch and throws nothing.
     */
    public static final int getEventCode(short streamingType, PlayerEventCodes.PlayerEvent event) {
        int eventCode = -1;
        if (streamingType == 0) {
            if (event == PlayerEventCodes.PlayerEvent.VIDEO_PLAYING)
                eventCode = 1;
            else if (event == PlayerEventCodes.PlayerEvent.COMPLETE_PLAY)
                eventCode = 2;
            else if (event == PlayerEventCodes.PlayerEvent.PLAY_TIME)
                eventCode = 3;
        } else if (streamingType == 1) {
            if (event == PlayerEventCodes.PlayerEvent.VIDEO_PLAYING)
                eventCode = 4;
            else if (event == PlayerEventCodes.PlayerEvent.COMPLETE_PLAY)
                eventCode = 5;
            else if (event == PlayerEventCodes.PlayerEvent.PLAY_TIME)
                eventCode = 6;
        } else if (streamingType == 2) {
            if (event == PlayerEventCodes.PlayerEvent.VIDEO_PLAYING)
                eventCode = 7;
            else if (event == PlayerEventCodes.PlayerEvent.COMPLETE_PLAY)
                eventCode = 8;
            else if (event == PlayerEventCodes.PlayerEvent.PLAY_TIME)
                eventCode = 9;
        } else if (streamingType == 100) {
            if (event == PlayerEventCodes.PlayerEvent.VIDEO_PLAYING)
                eventCode = 10;
            else if (event == PlayerEventCodes.PlayerEvent.COMPLETE_PLAY)
                eventCode = 11;
            else if (event == PlayerEventCodes.PlayerEvent.PLAY_TIME)
                eventCode = 12;
        }
        return eventCode;
    }
}
