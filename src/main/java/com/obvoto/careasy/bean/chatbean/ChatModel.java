/*
 * Gives chat code one place to fetch contacts and robot users and to switch notification settings.
 * Both list getters build a ChatUserProvider from the context field and return its map as is. The
 * three setters pass the flag straight to the AppConfig singleton, so this model holds no settings
 * of its own.
 */
package com.obvoto.careasy.bean.chatbean;

import android.content.Context;

import com.obvoto.careasy.db.dao.ChatUserProvider;
import com.obvoto.careasy.utils.AppContextHolder;
import com.obvoto.careasy.utils.chatutils.AppConfig;

import java.util.Map;

public class ChatModel {

    /**
     * The application's context, which both list getters hand to the provider.
     */
    protected Context context = AppContextHolder.getContext();

    enum Key {
        VibrateAndPlayToneOn, VibrateOn, PlayToneOn, SpakerOn, DisabledGroups, DisabledIds
    }

    /**
     * get contact list  获取全部联系人列表
     */
    public Map<String, EaseUser> getContacts() {
        // Nothing is cached: each call builds a new provider and returns whatever map it gives.
        Map<String, EaseUser> userlist = new ChatUserProvider(context).getContactList();
        return userlist;
    }

    /**
     * get robot list  获取机器人列表
     */
    public Map<String, RobotUser> getRobotUsers() {
        Map<String, RobotUser> robotlist = new ChatUserProvider(context).getRobotList();
        return robotlist;
    }

    public void setVibrateAndPlayToneOn(boolean on) {
        AppConfig.getInstance().setVibrateAndPlayToneOn(on);
    }

    public void setVibrateOn(boolean on) {
        AppConfig.getInstance().setVibrateOn(on);
    }

    public void setPlayToneOn(boolean on) {
        AppConfig.getInstance().setPlayToneOn(on);
    }

}
