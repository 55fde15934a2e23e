package com.norrovel.dating.message.util;

import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.model.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over chat messages.
 */
public class IMTool {

    /** The pictures of a chat's image messages, in order; a local file keeps its file:/// body. */
    public static List<Picture> generateIMImage(List<Msg> msgs) {
        List<Picture> pictures = new ArrayList<>();
        for (Msg msg : msgs) {
            if (MsgType.TYPE.IMAGE.toString().equals(msg.getType())) {
                Picture picture = new Picture();
                picture.setId(msg.getMyID());
                picture.setUri(msg.getBody());
                picture.setMessageid(msg.getMessageid());
                picture.setFromLocal(msg.getBody().startsWith("file://") ? 1 : 0);
                pictures.add(picture);
            }
        }
        return pictures;
    }
}
