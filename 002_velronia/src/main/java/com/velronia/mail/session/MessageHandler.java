package com.velronia.mail.session;

public interface MessageHandler {
}
