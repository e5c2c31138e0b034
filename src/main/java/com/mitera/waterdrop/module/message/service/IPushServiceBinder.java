/*
 * Calls the push service exposes: connect, send a chat Message, and report whether it is running.
 */
package com.mitera.waterdrop.module.message.service;

import com.mitera.waterdrop.module.message.bean.Message;

public interface IPushServiceBinder {

    void connect();

    void sendChatMessage(Message message);

    boolean getPushServiceIsRunning();

}
