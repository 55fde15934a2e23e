package com.norrovel.dating.lib.constant.im;

/**
 * The kinds of chat message; each one's text is how the server and the store name it.
 */
public class MsgType {

    public enum TYPE {
        CHAT("chat"), IMAGE("image"), EMAIL("email"), WINK("wink"), WINK_BEEN_DELETED("wink_been_deleted"),
        MATCH_SUCCESS("match_success"), ALBUM_REQUEST("album_request"), ALBUM_ACCEPT("album_accept"),
        ADD_FREE_MEMBERSHIP("add_free_membership"), RETRACTED("retracted"), SYSINFO("sysinfo");

        private final String value;

        TYPE(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /** The kind a server text names; a text no kind has is a plain chat message. */
        public static String getTYPE(String value) {
            for (TYPE type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type.value;
                }
            }
            return CHAT.value;
        }
    }
}
