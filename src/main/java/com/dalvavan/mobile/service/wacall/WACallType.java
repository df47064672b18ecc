package com.dalvavan.mobile.service.wacall;

/**
 * The kinds of WhatsApp call notification that WACallListener tells apart.
 */
public enum WACallType {
    INCOMING_VOICE_CALL,
    INCOMING_VIDEO_CALL,
    MISSED_VOICE_CALL,
    MISSED_VIDEO_CALL,
    CALLING,
    RINGING,
    ON_GOING_VOICE_CALL,
    ON_GOING_VIDEO_CALL,
    UNKNOWN
}
