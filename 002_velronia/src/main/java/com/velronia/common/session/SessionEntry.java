package com.velronia.common.session;

public class SessionEntry {
}
