package com.velronia.sradef.auth;

public abstract class AbstractPage {
}
