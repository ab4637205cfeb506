/*
 * Lists the states an invitation can be in, from either side: received, refused, agreed or sent
 * friend requests, plus received, accepted or declined group invitations.
 */
package com.obvoto.careasy.bean.chatbean;

public class InviteMessage {
    public enum InviteMesageStatus {
        /**
         * 收到了对方的邀请
         */
        BEINVITEED,
        /**
         * 收到了对方的拒绝
         */
        BEREFUSED,
        /**
         * 收到了对方的同意消息
         */
        BEAGREED,
        /**
         * 发出了申请
         */
        BEAPPLYED,
        /**
         * 同意了对方的申请/邀请
         */
        AGREED,
        /**
         * 拒绝了对方的申请/邀请
         */
        REFUSED,
        /**
         * 收到一条群聊邀请
         */
        GROUPINVITATION,
        /**
         * 接受邀请
         */
        GROUPINVITATION_ACCEPTED,
        /**
         * 拒绝邀请
         */
        GROUPINVITATION_DECLINED
    }
}
