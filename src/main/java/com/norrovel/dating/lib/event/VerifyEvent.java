/*
 * Reports a verification result: which verification type ran, and whether a photo was verified on
 * its own or bound to that verification.
 */
package com.norrovel.dating.lib.event;

public class VerifyEvent implements BaseEvent
{
    /**
     * 验证类型
     */
    public int type = 0;

    /**
     * 如果在调拍摄验证页面之后回调isVerifyPhoto为true表示验证成功
     */
    public boolean isVerifyPhoto;

    /**
     * 如果type有variable或invitation验证的下标，isAlsoVerifyPhoto为true表示验证不仅是variable或invitation也验证了照片
     * 因为variable和invitation可以绑定照片验证，如果isAlsoVerifyPhoto为true，那么isVerifyPhoto设置状态默认为成功
     */
    public boolean isAlsoVerifyPhoto;
}
